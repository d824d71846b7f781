/*
 * Adds a typed data field to the upload reply; code, message and isSuccess come from BaseResult2.
 */
package com.zalmevel.app.businesslib.module.message.client.result;

import com.zalmevel.app.businesslib.result.BaseResult2;

/**
 * Reply of a file upload.
 */
public class UploadResult extends BaseResult2 {
    private UploadData data;

    public UploadData getData() {
        return data;
    }

    public void setData(UploadData data) {
        this.data = data;
    }
}
