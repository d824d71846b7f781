package com.zalmevel.app.businesslib.module.message.client.result;

/**
 * Data of an upload reply: the file stored.
 */
public class UploadData {
    private UploadFileData fileObj;

    public UploadFileData getFileObj() {
        return fileObj;
    }

    public void setFileObj(UploadFileData fileObj) {
        this.fileObj = fileObj;
    }
}
