/*
 * Reply envelope from BaseResult2 whose data is the list of pinned apps. getData returns the list
 * exactly as set, which is null before anything is set.
 */
package com.zalmevel.app.businesslib.module.message.client.result;

import com.zalmevel.app.businesslib.result.BaseResult2;

import java.util.List;

/**
 * The apps pinned above the conversation list.
 */
public class GetTopConversationResult extends BaseResult2 {

    private List<GetTopConversationData> data;

    public List<GetTopConversationData> getData() {
        return data;
    }

    public void setData(List<GetTopConversationData> data) {
        this.data = data;
    }
}
