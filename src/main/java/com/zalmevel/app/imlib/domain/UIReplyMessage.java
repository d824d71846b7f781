/*
 * Carries a quoted message's id, type, file id, text and sender so it can pass between Android
 * components inside a Parcel. The Parcel constructor reads the fields in exactly the order
 * writeToParcel writes them.
 */
package com.zalmevel.app.imlib.domain;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The message a reply refers to, as shown above the reply (type 2: file/image).
 */
public class UIReplyMessage implements Parcelable {

    public String id;
    public int type;
    public String fileId;
    public String content;
    public UserInfo sender;

    public UIReplyMessage() {
    }

    protected UIReplyMessage(Parcel in) {
        id = in.readString();
        type = in.readInt();
        fileId = in.readString();
        content = in.readString();
        // The sender is nested as its own Parcelable and is rebuilt with UserInfo's class loader.
        // A null sender written by writeParcelable comes back as null.
        sender = in.readParcelable(UserInfo.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeInt(type);
        dest.writeString(fileId);
        dest.writeString(content);
        dest.writeParcelable(sender, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<UIReplyMessage> CREATOR = new Creator<UIReplyMessage>() {
        @Override
        public UIReplyMessage createFromParcel(Parcel in) {
            return new UIReplyMessage(in);
        }

        @Override
        public UIReplyMessage[] newArray(int size) {
            return new UIReplyMessage[size];
        }
    };
}
