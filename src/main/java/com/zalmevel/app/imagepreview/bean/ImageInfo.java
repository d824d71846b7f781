package com.zalmevel.app.imagepreview.bean;

import java.io.Serializable;

/**
 * One picture of the preview: the thumbnail URL shown first and the original URL.
 */
public class ImageInfo implements Serializable {

    private String thumbnailUrl;
    private String originUrl;

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public String getOriginUrl() {
        return originUrl;
    }

    public void setOriginUrl(String originUrl) {
        this.originUrl = originUrl;
    }
}
