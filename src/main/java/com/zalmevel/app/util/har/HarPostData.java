/*
 * Request body of a HAR entry: its MIME type and its text, carried in HarRequest's postData.
 */
package com.zalmevel.app.util.har;

/**
 * Body of a HAR request.
 */
public class HarPostData {
    private String mimeType;
    private String text;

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
}
