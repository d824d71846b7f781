package com.zalmevel.app.businesskit.module.message.model;

/**
 * Result of a file upload: the id the server gave the file, or the server's message when the
 * upload was refused (empty on success).
 */
public class UploadFileInfo {
    private String fileId;
    private String msg;

    public UploadFileInfo() {
    }

    public UploadFileInfo(String fileId, String msg) {
        this.fileId = fileId;
        this.msg = msg;
    }

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
