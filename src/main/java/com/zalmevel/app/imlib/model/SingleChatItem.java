package com.zalmevel.app.imlib.model;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * A special one-to-one chat configured by the message module (GetMsgInfo.singleChatTypes).
 */
public class SingleChatItem implements Serializable {

    public SParam sParam;

    /** The account the configuration applies to. */
    public static class SParam implements Serializable {
        public String cid;
        public String uid;

        public boolean isOneUser(String cid, String uid) {
            return TextUtils.equals(this.cid, cid) && TextUtils.equals(this.uid, uid);
        }
    }
}
