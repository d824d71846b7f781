/*
 * Holds a saved draft, the message it replies to and an int reply kind, and moves the three
 * through a Parcel. The no-argument constructor leaves them as null, null and 0, and there are no
 * setters. A filled instance therefore comes only from CREATOR reading a parcel that writeToParcel
 * wrote. Both sides must keep the same field order.
 */
package com.zalmevel.app.imlib.domain;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Draft stored in a session's ext data: the draft, the message it replies to and the reply kind.
 */
public class DraftData implements Parcelable {

    private ChatDraft draft;
    private UIMessage draftReplyTarget;
    private int draftReplyType;

    public DraftData() {
    }

    public ChatDraft getDraft() {
        return draft;
    }

    public UIMessage getDraftReplyTarget() {
        return draftReplyTarget;
    }

    public int getDraftReplyType() {
        return draftReplyType;
    }

    protected DraftData(Parcel in) {
        // Each nested object is read with its own class's loader. A null written by
        // writeParcelable reads back as null.
        draft = in.readParcelable(ChatDraft.class.getClassLoader());
        draftReplyTarget = in.readParcelable(UIMessage.class.getClassLoader());
        draftReplyType = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(draft, flags);
        dest.writeParcelable(draftReplyTarget, flags);
        dest.writeInt(draftReplyType);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DraftData> CREATOR = new Creator<DraftData>() {
        @Override
        public DraftData createFromParcel(Parcel in) {
            return new DraftData(in);
        }

        @Override
        public DraftData[] newArray(int size) {
            return new DraftData[size];
        }
    };
}
