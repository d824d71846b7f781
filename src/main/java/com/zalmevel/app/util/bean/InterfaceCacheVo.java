package com.zalmevel.app.util.bean;

/**
 * Cache rule of one server interface: its URL and the query parameters left out of the cache key
 * (one name or a comma-separated list).
 */
public class InterfaceCacheVo {
    private String url;
    private String emIgnoreParam;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getEmIgnoreParam() {
        return emIgnoreParam;
    }

    public void setEmIgnoreParam(String emIgnoreParam) {
        this.emIgnoreParam = emIgnoreParam;
    }
}
