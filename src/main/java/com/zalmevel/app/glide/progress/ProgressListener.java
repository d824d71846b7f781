package com.zalmevel.app.glide.progress;

/**
 * Download progress of one URL.
 */
public interface ProgressListener {
    void onProgress(String url, boolean isComplete, int percentage, long bytesRead, long totalBytes);
}
