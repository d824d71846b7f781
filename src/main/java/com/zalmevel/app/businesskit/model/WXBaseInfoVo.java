package com.zalmevel.app.businesskit.model;

/**
 * WeChat app settings served by getWXAppIdApi (cached for offline starts).
 */
public class WXBaseInfoVo {
    private String appid;

    public String getAppid() {
        return appid;
    }
}
