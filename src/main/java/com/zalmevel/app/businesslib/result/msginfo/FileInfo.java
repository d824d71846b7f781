package com.zalmevel.app.businesslib.result.msginfo;

import java.io.Serializable;

/**
 * File and image rules of the message module: what may be sent, downloaded and previewed (1 allowed, 0 not), type and size limits.
 */
public class FileInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private int sendImage;
    private int sendFile;
    private long sendSizeLimit;
    private String videoLimit;
    private String gifSize;
    private int downloadImage;
    private int downloadFile;
    private String downloadTypeLimit;
    private int previewFile;
    private String previewTypeLimit;
    /** 1: images are sent across systems as well. */
    private int gimg;

    public int getSendImage() {
        return sendImage;
    }

    public int getSendFile() {
        return sendFile;
    }

    public long getSendSizeLimit() {
        return sendSizeLimit;
    }

    public String getVideoLimit() {
        return videoLimit;
    }

    public String getGifSize() {
        return gifSize;
    }

    public int getDownloadImage() {
        return downloadImage;
    }

    public int getDownloadFile() {
        return downloadFile;
    }

    public String getDownloadTypeLimit() {
        return downloadTypeLimit;
    }

    public int getPreviewFile() {
        return previewFile;
    }

    public String getPreviewTypeLimit() {
        return previewTypeLimit;
    }

    public int getGimg() {
        return gimg;
    }
}
