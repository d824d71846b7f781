/*
 * Groups the proxy-server authentication settings as plain properties: an account and password,
 * the two weaPN string values, an integer auth type and a nested ProxyAuthInfoKvsVo. Every getter
 * returns its field as stored and every setter assigns without validation, so getKvs hands back
 * the same instance passed to setKvs.
 */
package com.zalmevel.app.util.bean;

/**
 * 代理服务器 认证内容实体类
 */
public class ProxyAuthInfoVo {
    /**
     * 代理kvs 参数
     */
    private ProxyAuthInfoKvsVo kvs;
    /**
     * 代理服务器账户
     */
    private String proxyAuthAccount;
    /**
     * 代理认证密码
     */
    private String proxyAuthPassword;

    /**
     * 代理用户名 前缀
     */
    private String weaPNPrefix;

    /**
     * 代理密码 前缀
     */
    private String weaPNKid;

    /**
     * 代理认证类型
     */
    private int proxyAuthType;


    public ProxyAuthInfoKvsVo getKvs() {
        return kvs;
    }

    public void setKvs(ProxyAuthInfoKvsVo kvs) {
        this.kvs = kvs;
    }

    public String getProxyAuthAccount() {
        return proxyAuthAccount;
    }

    public void setProxyAuthAccount(String proxyAuthAccount) {
        this.proxyAuthAccount = proxyAuthAccount;
    }

    public String getProxyAuthPassword() {
        return proxyAuthPassword;
    }

    public void setProxyAuthPassword(String proxyAuthPassword) {
        this.proxyAuthPassword = proxyAuthPassword;
    }

    public String getWeaPNPrefix() {
        return weaPNPrefix;
    }

    public void setWeaPNPrefix(String weaPNPrefix) {
        this.weaPNPrefix = weaPNPrefix;
    }

    public String getWeaPNKid() {
        return weaPNKid;
    }

    public void setWeaPNKid(String weaPNKid) {
        this.weaPNKid = weaPNKid;
    }

    public int getProxyAuthType() {
        return proxyAuthType;
    }

    public void setProxyAuthType(int proxyAuthType) {
        this.proxyAuthType = proxyAuthType;
    }
}
