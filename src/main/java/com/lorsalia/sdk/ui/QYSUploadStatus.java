package com.lorsalia.sdk.ui;

/**
 * Upload state of a seal-use photo.
 */
public enum QYSUploadStatus {
    UPLOADING,
    SUCCESS,
    FAILD
}
