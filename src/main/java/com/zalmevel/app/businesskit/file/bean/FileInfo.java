package com.zalmevel.app.businesskit.file.bean;

import java.io.Serializable;

/**
 * A local file chosen for sending: name, path, size in bytes and last change time.
 */
public class FileInfo implements Serializable {
    private String fileName;
    private String filePath;
    private long fileSize;
    private long time;

    public FileInfo() {
    }

    public FileInfo(String fileName, String filePath, long fileSize, long time) {
        this.fileName = fileName;
        this.filePath = filePath;
        this.fileSize = fileSize;
        this.time = time;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
