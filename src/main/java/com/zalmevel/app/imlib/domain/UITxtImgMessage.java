/*
 * Declares a Parcelable with no state. writeToParcel writes nothing and the Parcel constructor
 * reads nothing, so every unparcelled instance is a fresh empty object.
 */
package com.zalmevel.app.imlib.domain;

import android.os.Parcel;
import android.os.Parcelable;

public class UITxtImgMessage implements Parcelable {

    public UITxtImgMessage() {
    }

    protected UITxtImgMessage(Parcel in) {

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * CREATOR lets Android rebuild instances and arrays of this type from a Parcel.
     */
    public static final Creator<UITxtImgMessage> CREATOR = new Creator<UITxtImgMessage>() {
        @Override
        public UITxtImgMessage createFromParcel(Parcel in) {
            return new UITxtImgMessage(in);
        }

        @Override
        public UITxtImgMessage[] newArray(int size) {
            return new UITxtImgMessage[size];
        }
    };
}
