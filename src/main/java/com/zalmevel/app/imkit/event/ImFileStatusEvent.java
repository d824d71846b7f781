package com.zalmevel.app.imkit.event;

/**
 * Download state change of a chat file, keyed by file id.
 */
public class ImFileStatusEvent {

    public enum ImFileDownloadStatus {
        DOWNLOAD_SUCCESS
    }

    public String fileId;
    public ImFileDownloadStatus status;

    public static ImFileStatusEvent build(String fileId, ImFileDownloadStatus status) {
        ImFileStatusEvent event = new ImFileStatusEvent();
        event.fileId = fileId;
        event.status = status;
        return event;
    }
}
