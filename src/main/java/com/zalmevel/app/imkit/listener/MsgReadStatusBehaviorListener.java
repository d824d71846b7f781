package com.zalmevel.app.imkit.listener;

import com.zalmevel.app.imlib.model.ReadStatus;

/**
 * Row taps of the message read-status list.
 */
public interface MsgReadStatusBehaviorListener {
    void onReadStatusClick(ReadStatus readStatus);
}
