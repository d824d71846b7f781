package com.zalmevel.app.util.bean;

/**
 * A file to download when several selected images are saved at once.
 */
public class DownItem {
    private String url;
    private String name;

    public DownItem() {
    }

    public DownItem(String url, String name) {
        this.url = url;
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
