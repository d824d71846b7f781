package com.zalmevel.app.businesskit.filepreview;

import java.io.Serializable;

/**
 * An attachment of a meeting topic.
 */
public class TopicFileVo implements Serializable {
    private String fileId;
    private String fileName;

    public String getFileId() {
        return fileId;
    }

    public String getFileName() {
        return fileName;
    }
}
