/*
 * Parcelable pair of a conversation and a message, each stored as a nested Parcelable.
 */
package com.zalmevel.app.imlib.model;

import android.os.Parcel;
import android.os.Parcelable;

/** One hit of the message search (kOPSearchMsg): the conversation and the message. */
public class SearchMsgItem implements Parcelable {

    public IMSession session;
    public Message msg;

    public SearchMsgItem() {
    }

    protected SearchMsgItem(Parcel in) {
        // readParcelable uses the class name that writeParcelable stored, together with the given
        // class loader, to find each creator. session is read before msg because writeToParcel
        // writes it first, and a null written on either side reads back as null.
        session = in.readParcelable(IMSession.class.getClassLoader());
        msg = in.readParcelable(Message.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(session, flags);
        dest.writeParcelable(msg, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SearchMsgItem> CREATOR = new Creator<SearchMsgItem>() {
        @Override
        public SearchMsgItem createFromParcel(Parcel in) {
            return new SearchMsgItem(in);
        }

        @Override
        public SearchMsgItem[] newArray(int size) {
            return new SearchMsgItem[size];
        }
    };
}
