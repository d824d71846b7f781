package com.zalmevel.app.imlib.callback;

/**
 * Progress and outcome of a message file upload.
 */
public interface UploadCallback {

    void onProgress(int progress);

    void onSuccess(String fileId, String extInfo);

    void onFailed();
}
