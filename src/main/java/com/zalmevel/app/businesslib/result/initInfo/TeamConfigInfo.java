/*
 * Carries team-level client configuration as a flat bag of mostly public fields, most of them
 * strings or ints. Accessors simply read or assign the field with no checks, so a value set
 * through a setter and one assigned to the public field are the same thing. Unset strings are null
 * and unset ints and floats are zero, except face_live_check and and_openApp, which start at 1 and
 * "1". Several accessor names differ from their fields, which matters to anything that maps bean
 * properties by name.
 */
package com.zalmevel.app.businesslib.result.initInfo;

public class TeamConfigInfo {

    public String qys_domain;
    public String isMeetingVideo;
    /**
     * 创建团队时不展示协同
     */
    public String and_create_tentant_hide;
    public String logoutVPNWithOA;
    /**
     * The one private field here, so outside code must use getAnd_font_size and setAnd_font_size
     * to reach it.
     */
    private String and_font_size;
    public String and_file_share;
    public String and_force_relogin;//and_force_relogin 强制重新登录
    public String and_ctrexshare;
    public String and_ctrexshare_url_match;

    /**
     * Declared above its field, which Java allows; it returns allowSecondCheck, set through
     * setAllowSecondCheck further down.
     */
    public String getAllowSecondCheck() {
        return allowSecondCheck;
    }

    public String allowSecondCheck;
    public String amap_close_cache;//amap_close_cache 是否关闭高德地图离线缓存

    /**
     * Null until assigned through setFile_transfer or the public field.
     */
    public String file_transfer;
    public String and_h5_method_support;
    public String and_home_load_pre;
    /**
     * Distinct from SysConfigInfo.appPreLoadUrl; each object holds its own value and nothing here
     * copies one into the other.
     */
    public String appPreLoadUrl;
    public String getAnd_h5_method_support() {
        return and_h5_method_support;
    }

    public void setAnd_h5_method_support(String and_h5_method_support) {
        this.and_h5_method_support = and_h5_method_support;
    }

    public String getAnd_ctrexshare() {
        return and_ctrexshare;
    }

    public void setAnd_ctrexshare(String and_ctrexshare) {
        this.and_ctrexshare = and_ctrexshare;
    }

    public String filePreview_online;//是否按照在线模式预览
    /**
     * Readable through getScanUnescape but changeable only by assigning the public field.
     */
    public String scanUnescape;
    public String open_qys_threshold;

    /**
     * Both this and validateType read 0 until assigned.
     */
    public int wakeupValidate;//APP唤醒时是否需要验证
    public int validateType;//验证方式
    public String android_pad_full_screen;
    public String android_phone_location;

    /**
     * Both this and update_notice_delay are kept as strings; the class converts neither.
     */
    public String update_notice;
    public String update_notice_delay;//update_notice_delay 更新提醒延迟
    public int delFileCanFwd;//删除文件是否可以转发
    /**
     * A float that reads 0.0 until assigned and has no accessor, so callers use the field.
     */
    public float bannerScale;
    public String android_webview_not_file_access;
    /**
     * Has no accessor; it is reached as a public field and is null until assigned.
     */
    public String em_default_secret_level;

    public String showTeamName;
    /**
     * Has no accessor, nor does onlineNotNotify, so both are read and written as public fields.
     */
    public String imGlobalSearchPos;
    public String onlineNotNotify;

    public String openSimulatorCheck;//是否开启模拟器检测


    public String and_virtual;
    public String no_application_badge;
    public String record_may_virtual_android;
    /**
     * Separate from SysConfigInfo.and_screenshot; each object keeps its own value.
     */
    public String and_screenshot;
    public String and_ofd;
    public String and_webview_more;

    /**
     * The ints in this block read 0 until assigned, so a missing value and an explicit 0 cannot be
     * told apart on these fields.
     */
    public int and_localhrm;
    /**
     * 联系人同步周期
     */
    public int and_contacts_sync_cycle;
    /**
     * Exposed as getIsOpenSnapShotUpload and setIsOpenSnapShotUpload, so bean-style mapping sees
     * the property isOpenSnapShotUpload rather than this field name.
     */
    public int is_open_android_snapshot_upload;
    public int is_fileassist;


    public int img_to_txt;
    public int fileChooserParams_isCapture;
    /**
     * An int switch stored apart from the String scanUnescape above; the two are set and read
     * independently.
     */
    public int open_unescape;

    public int getWakeupValidate() {
        return wakeupValidate;
    }

    public void setWakeupValidate(int wakeupValidate) {
        this.wakeupValidate = wakeupValidate;
    }

    public int getValidateType() {
        return validateType;
    }

    public void setValidateType(int validateType) {
        this.validateType = validateType;
    }

    public String getAndroid_pad_full_screen() {
        return android_pad_full_screen;
    }

    public void setAndroid_pad_full_screen(String android_pad_full_screen) {
        this.android_pad_full_screen = android_pad_full_screen;
    }

    public String getFile_transfer() {
        return file_transfer;
    }

    public void setFile_transfer(String file_transfer) {
        this.file_transfer = file_transfer;
    }

    public String getAnd_ctrexshare_url_match() {
        return and_ctrexshare_url_match;
    }

    public void setAnd_ctrexshare_url_match(String and_ctrexshare_url_match) {
        this.and_ctrexshare_url_match = and_ctrexshare_url_match;
    }

    public String getAnd_home_load_pre() {
        return and_home_load_pre;
    }

    public void setAnd_home_load_pre(String and_home_load_pre) {
        this.and_home_load_pre = and_home_load_pre;
    }

    public String getAppPreLoadUrl() {
        return appPreLoadUrl;
    }

    public void setAppPreLoadUrl(String appPreLoadUrl) {
        this.appPreLoadUrl = appPreLoadUrl;
    }

    /**
     * Set through setDisbale_navicon_colorchange and read through the getter of the same spelling;
     * null until assigned.
     */
    public String disbale_navicon_colorchange;

    /**
     * Starts at 1 rather than 0, so an instance whose value is never assigned reports 1 from
     * getFace_live_check.
     */
    public int face_live_check = 1;

    /**
     * Starts as the string "1", so getAnd_openApp returns "1" rather than null until another
     * value, null included, is assigned through setAnd_openApp or the field.
     */
    public String and_openApp = "1";

    public String getAndroid_webview_not_file_access() {
        return android_webview_not_file_access;
    }

    public void setAndroid_webview_not_file_access(String android_webview_not_file_access) {
        this.android_webview_not_file_access = android_webview_not_file_access;
    }

    public String getOpenSimulatorCheck() {
        return openSimulatorCheck;
    }

    public void setOpenSimulatorCheck(String openSimulatorCheck) {
        this.openSimulatorCheck = openSimulatorCheck;
    }

    public String getLogoutVPNWithOA() {
        return logoutVPNWithOA;
    }

    public void setLogoutVPNWithOA(String logoutVPNWithOA) {
        this.logoutVPNWithOA = logoutVPNWithOA;
    }

    public String getFilePreview_online() {
        return filePreview_online;
    }

    public void setFilePreview_online(String filePreview_online) {
        this.filePreview_online = filePreview_online;
    }

    public String getScanUnescape() {
        return scanUnescape;
    }

    public String getOpen_qys_threshold() {
        return open_qys_threshold;
    }

    public void setOpen_qys_threshold(String open_qys_threshold) {
        this.open_qys_threshold = open_qys_threshold;
    }

    public String getShowTeamName() {
        return showTeamName;
    }

    public void setShowTeamName(String showTeamName) {
        this.showTeamName = showTeamName;
    }

    public String getQys_domain() {
        return qys_domain;
    }

    public void setQys_domain(String qys_domain) {
        this.qys_domain = qys_domain;
    }

    public String getAnd_font_size() {
        return and_font_size;
    }

    public void setAnd_font_size(String and_font_size) {
        this.and_font_size = and_font_size;
    }

    public int getFileChooserParams_isCapture() {
        return fileChooserParams_isCapture;
    }

    public void setFileChooserParams_isCapture(int fileChooserParams_isCapture) {
        this.fileChooserParams_isCapture = fileChooserParams_isCapture;
    }


    /**
     * Getter only; assigning the public field is the way to change this value.
     */
    public String getAnd_create_tentant_hide() {
        return and_create_tentant_hide;
    }

    public int getImg_to_txt() {
        return img_to_txt;
    }

    /**
     * Returns the stored int as is; no range check is applied, so 0 or a negative value reaches
     * callers unchanged.
     */
    public int getAnd_contacts_sync_cycle() {
        return and_contacts_sync_cycle;
    }

    public void setAnd_contacts_sync_cycle(int and_contacts_sync_cycle) {
        this.and_contacts_sync_cycle = and_contacts_sync_cycle;
    }

    public int getAnd_localhrm() {
        return and_localhrm;
    }

    public void setAnd_localhrm(int and_localhrm) {
        this.and_localhrm = and_localhrm;
    }

    public void setImg_to_txt(int img_to_txt) {
        this.img_to_txt = img_to_txt;
    }

    public String getIsMeetingVideo() {
        return isMeetingVideo;
    }

    public void setIsMeetingVideo(String isMeetingVideo) {
        this.isMeetingVideo = isMeetingVideo;
    }

    public int getOpen_unescape() {
        return open_unescape;
    }

    public void setOpen_unescape(int open_unescape) {
        this.open_unescape = open_unescape;
    }

    /**
     * Returns is_open_android_snapshot_upload, which is 0 on a fresh instance.
     */
    public int getIsOpenSnapShotUpload() {
        return is_open_android_snapshot_upload;
    }

    public void setIsOpenSnapShotUpload(int isOpenSnapShotUpload) {
        this.is_open_android_snapshot_upload = isOpenSnapShotUpload;
    }

    public int getIs_fileassist() {
        return is_fileassist;
    }

    public void setIs_fileassist(int is_fileassist) {
        this.is_fileassist = is_fileassist;
    }

    public String getAnd_force_relogin() {
        return and_force_relogin;
    }

    public void setAnd_force_relogin(String and_force_relogin) {
        this.and_force_relogin = and_force_relogin;
    }

    public String getAnd_virtual() {
        return and_virtual;
    }

    public void setAnd_virtual(String and_virtual) {
        this.and_virtual = and_virtual;
    }

    public String getAnd_ofd() {
        return and_ofd;
    }

    public void setAnd_ofd(String and_ofd) {
        this.and_ofd = and_ofd;
    }

    public String getAnd_file_share() {
        return and_file_share;
    }

    public void setAnd_file_share(String and_file_share) {
        this.and_file_share = and_file_share;
    }

    public String getAnd_webview_more() {
        return and_webview_more;
    }

    public void setAnd_webview_more(String and_webview_more) {
        this.and_webview_more = and_webview_more;
    }

    public String getNo_application_badge() {
        return no_application_badge;
    }

    public void setNo_application_badge(String no_application_badge) {
        this.no_application_badge = no_application_badge;
    }

    public String getRecord_may_virtual_android() {
        return record_may_virtual_android;
    }

    public void setRecord_may_virtual_android(String record_may_virtual_android) {
        this.record_may_virtual_android = record_may_virtual_android;
    }

    public String getAnd_screenshot() {
        return and_screenshot;
    }

    public void setAnd_screenshot(String and_screenshot) {
        this.and_screenshot = and_screenshot;
    }

    /**
     * Assigns the field that getAllowSecondCheck, declared near the top, returns.
     */
    public void setAllowSecondCheck(String allowSecondCheck) {
        this.allowSecondCheck = allowSecondCheck;
    }
    public String getUpdate_notice() {
        return update_notice;
    }

    public void setUpdate_notice(String update_notice) {
        this.update_notice = update_notice;
    }

    public String getUpdate_notice_delay() {
        return update_notice_delay;
    }

    public void setUpdate_notice_delay(String update_notice_delay) {
        this.update_notice_delay = update_notice_delay;
    }

    public void setDisbale_navicon_colorchange(String disbale_navicon_colorchange) {
        this.disbale_navicon_colorchange = disbale_navicon_colorchange;
    }

    public String getDisbale_navicon_colorchange() {
        return disbale_navicon_colorchange;
    }

    /**
     * Returns 1 on a fresh instance because of the field's initializer.
     */
    public int getFace_live_check() {
        return face_live_check;
    }

    public void setFace_live_check(int face_live_check) {
        this.face_live_check = face_live_check;
    }

    /**
     * Returns "1" on a fresh instance, and whatever was last assigned afterwards, null included.
     */
    public String getAnd_openApp() {
        return and_openApp;
    }

    public void setAnd_openApp(String and_openApp) {
        this.and_openApp = and_openApp;
    }

    /**
     * Returns null until a value is assigned, either through the setter below or the public field.
     */
    public String getAndroid_phone_location() {
        return android_phone_location;
    }

    public void setAndroid_phone_location(String android_phone_location) {
        this.android_phone_location = android_phone_location;
    }

}
