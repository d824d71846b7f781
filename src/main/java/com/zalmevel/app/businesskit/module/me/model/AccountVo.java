package com.zalmevel.app.businesskit.module.me.model;

/**
 * One account the user has logged in with on this device (account history), shown on the
 * account switch page. An AccountVo with no uid stands for the "add account" row.
 */
public class AccountVo {
    /** Company id. */
    private String cid;
    /** User id. */
    private String uid;
    /** Server address as entered (may hold several domains). */
    private String host;
    /** Server address requests go to. */
    private String realHost;
    /** Login name. */
    private String account;
    /** Stored password. */
    private String ttt;
    /** Session id of the account. */
    private String eteamSid;
    /** Tenant key. */
    private String tenantkey;
    /** Server code of a private deployment. */
    private String serverCode;
    /** Last login time (ms). */
    private long time;
    /** Unread message count, fetched when the list is shown. */
    private int unReadCount;
    /** Time of the latest unread message. */
    private long unReadTime;

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getRealHost() {
        return realHost;
    }

    public void setRealHost(String realHost) {
        this.realHost = realHost;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getTtt() {
        return ttt;
    }

    public void setTtt(String ttt) {
        this.ttt = ttt;
    }

    public String getEteamSid() {
        return eteamSid;
    }

    public void setEteamSid(String eteamSid) {
        this.eteamSid = eteamSid;
    }

    public String getTenantkey() {
        return tenantkey;
    }

    public void setTenantkey(String tenantkey) {
        this.tenantkey = tenantkey;
    }

    public String getServerCode() {
        return serverCode;
    }

    public void setServerCode(String serverCode) {
        this.serverCode = serverCode;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getUnReadCount() {
        return unReadCount;
    }

    public void setUnReadCount(int unReadCount) {
        this.unReadCount = unReadCount;
    }

    public long getUnReadTime() {
        return unReadTime;
    }

    public void setUnReadTime(long unReadTime) {
        this.unReadTime = unReadTime;
    }
}
