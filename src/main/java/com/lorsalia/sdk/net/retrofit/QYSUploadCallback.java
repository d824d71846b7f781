package com.lorsalia.sdk.net.retrofit;

/**
 * Progress of a photo upload, in percent (0-100), on the main thread.
 */
public interface QYSUploadCallback {

    void onProgress(int progress);
}
