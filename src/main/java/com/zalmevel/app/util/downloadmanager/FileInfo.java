package com.zalmevel.app.util.downloadmanager;

import java.io.Serializable;

/**
 * State of a resumable download, sent with each progress broadcast of {@link DownloadHelper}
 * (extra {@link DownloadHelper#EXTRA_FILE_INFO}).
 */
public class FileInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private String downloadUrl;
    private String filePath;
    /** Total length in bytes; 0 while unknown. */
    private long size;
    /** Bytes already in the file. */
    private long downloadLocation;
    /** One of the DownloadHelper.STATUS_* values. */
    private int downloadStatus;

    public FileInfo(String downloadUrl, String filePath) {
        this.downloadUrl = downloadUrl;
        this.filePath = filePath;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getFilePath() {
        return filePath;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getDownloadLocation() {
        return downloadLocation;
    }

    public void setDownloadLocation(long downloadLocation) {
        this.downloadLocation = downloadLocation;
    }

    public int getDownloadStatus() {
        return downloadStatus;
    }

    public void setDownloadStatus(int downloadStatus) {
        this.downloadStatus = downloadStatus;
    }
}
