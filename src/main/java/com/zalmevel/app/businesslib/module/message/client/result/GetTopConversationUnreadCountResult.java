package com.zalmevel.app.businesslib.module.message.client.result;

import com.zalmevel.app.businesslib.result.BaseResult2;

/**
 * Reply of a pinned app's unread-count address.
 */
public class GetTopConversationUnreadCountResult extends BaseResult2 {
}
