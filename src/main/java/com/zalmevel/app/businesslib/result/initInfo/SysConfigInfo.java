/*
 * Holds Android client security and behaviour switches as a flat set of public fields, most of
 * them strings, with getter and setter pairs for many of them. Because every field is public, code
 * can read or assign values directly, and the accessors add no checks or conversion. Unset string
 * fields are null and unset ints are 0.
 */
package com.zalmevel.app.businesslib.result.initInfo;

public class SysConfigInfo {

    public String android_face_actions;
    /**
     * Reads 0 until assigned; it has a getter, getAndorid_face_live_random, but no setter, so
     * writes go through the public field.
     */
    public int android_face_live_random;
    public String and_network;//是否允许切换网络
    public String and_safe;
    public String and_screenshot;//是否允许截屏
    public String and_ssl;
    public String and_proxy;//是否允许代理
    public String and_root;
    public String and_clipboard_protect;
    /**
     * Backed by getGrayscale and setGrayscale rather than accessors named after the field, so
     * anything that maps bean properties by name sees grayscale for this value.
     */
    public String and_app_gray;
    public String and_custom_check_url;
    public String and_app_security_check;
    public String and_evil_url_check;
    public String and_evil_wifi_check;
    public String jsapiWhite;//OA H5兼容性白名单
    public String appPreLoadUrl;//需要预加载的webview url

    /**
     * Has no accessor pair, so it is read and written as a public field.
     */
    public String msgNOProxyWhenOpenProxy;// 开启代理模式下，不要走代理的域名
	/**
	 * An int that reads 0 until assigned; it has no accessor, so callers use the field directly.
	 */
	public int bgAVCall;//是否允许后台接电话

    public String getAndroid_face_actions() {
        return android_face_actions;
    }

    public int getAndorid_face_live_random() {
        return android_face_live_random;
    }

    public void setAndroid_face_actions(String android_face_actions) {
        this.android_face_actions = android_face_actions;
    }
    public String getAnd_network() {
        return and_network;
    }

    public void setAnd_network(String and_network) {
        this.and_network = and_network;
    }

    public String getAnd_safe() {
        return and_safe;
    }

    public void setAnd_safe(String and_safe) {
        this.and_safe = and_safe;
    }

    public String getAnd_screenshot() {
        return and_screenshot;
    }

    public void setAnd_screenshot(String and_screenshot) {
        this.and_screenshot = and_screenshot;
    }

    public String getAnd_ssl() {
        return and_ssl;
    }

    public void setAnd_ssl(String and_ssl) {
        this.and_ssl = and_ssl;
    }

    public String getAnd_proxy() {
        return and_proxy;
    }

    public void setAnd_proxy(String and_proxy) {
        this.and_proxy = and_proxy;
    }

    public String getAnd_root() {
        return and_root;
    }

    public void setAnd_root(String and_root) {
        this.and_root = and_root;
    }

    public String getAnd_clipboard_protect() {
        return and_clipboard_protect;
    }

    public void setAnd_clipboard_protect(String and_clipboard_protect) {
        this.and_clipboard_protect = and_clipboard_protect;
    }

    /**
     * Returns and_app_gray unchanged; null means the value was never set.
     */
    public String getGrayscale() {
        return and_app_gray;
    }

    public void setGrayscale(String grayscale) {
        this.and_app_gray = grayscale;
    }

    public String getAnd_custom_check_url() {
        return and_custom_check_url;
    }

    public void setAnd_custom_check_url(String and_custom_check_url) {
        this.and_custom_check_url = and_custom_check_url;
    }

    public String getAnd_app_security_check() {
        return and_app_security_check;
    }

    public void setAnd_app_security_check(String and_app_security_check) {
        this.and_app_security_check = and_app_security_check;
    }

    public String getAnd_evil_url_check() {
        return and_evil_url_check;
    }

    public void setAnd_evil_url_check(String and_evil_url_check) {
        this.and_evil_url_check = and_evil_url_check;
    }

    public String getAnd_evil_wifi_check() {
        return and_evil_wifi_check;
    }

    public void setAnd_evil_wifi_check(String and_evil_wifi_check) {
        this.and_evil_wifi_check = and_evil_wifi_check;
    }

    public String getJsapiWhite() {
        return jsapiWhite;
    }

    public void setJsapiWhite(String jsapiWhite) {
        this.jsapiWhite = jsapiWhite;
    }

    public String getAppPreLoadUrl() {
        return appPreLoadUrl;
    }

    public void setAppPreLoadUrl(String appPreLoadUrl) {
        this.appPreLoadUrl = appPreLoadUrl;
    }
}
