package com.zalmevel.app.businesslib.module.message.client.result;

/**
 * An uploaded file as the server keeps it.
 */
public class UploadFileData {
    private String id;

    public String getId() {
        return id;
    }
}
