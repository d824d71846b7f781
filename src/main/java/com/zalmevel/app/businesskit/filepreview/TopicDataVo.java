package com.zalmevel.app.businesskit.filepreview;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One meeting topic as the web page hands it to "downloadTopicData" (cached as JSON, with the
 * position in the list added as index): its main document and attachments.
 */
public class TopicDataVo implements Serializable {
    private String meetingId;
    /** Zero-based position of the topic within its meeting. */
    private int index;
    /** File id of the topic's main document. */
    private String fileId;
    private String name;
    private String reporter;
    private String meetDepartmentInfo;
    private String content;
    private ArrayList<TopicFileVo> attachment;

    public String getMeetingId() {
        return meetingId;
    }

    public int getIndex() {
        return index;
    }

    public String getFileId() {
        return fileId;
    }

    public String getName() {
        return name;
    }

    public String getReporter() {
        return reporter;
    }

    public String getMeetDepartmentInfo() {
        return meetDepartmentInfo;
    }

    public String getContent() {
        return content;
    }

    public ArrayList<TopicFileVo> getAttachment() {
        return attachment;
    }
}
