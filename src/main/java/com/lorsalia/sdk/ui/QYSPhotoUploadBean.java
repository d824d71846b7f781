package com.lorsalia.sdk.ui;

import java.io.Serializable;

/**
 * A photo taken during a seal use and its upload: the file, the encrypted copy when the use is
 * encrypted, the upload state and progress in percent.
 */
public class QYSPhotoUploadBean implements Serializable {

    public String id;
    public String path;
    public String encryptPath;
    public QYSUploadStatus status;
    public int progress;
    public long createAt;

    public QYSPhotoUploadBean() {
    }

    public QYSPhotoUploadBean(String path) {
        this.id = String.valueOf(System.nanoTime());
        this.path = path;
        this.createAt = System.currentTimeMillis();
    }
}
