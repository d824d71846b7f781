/*
 * Response body of a HAR entry, set as HarResponse's content and serialized with it.
 */
package com.zalmevel.app.util.har;

/**
 * Body of a HAR response (text base64 encoded when encoding is "base64").
 */
public class HarResponseContent {
    /**
     * Byte length of the body. This can differ from the length of text when text holds base64.
     */
    private long size;
    private String mimeType;
    private String text;
    /**
     * Any value other than "base64" means text is the plain body.
     */
    private String encoding;

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getEncoding() {
        return encoding;
    }

    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }
}
