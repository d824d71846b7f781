/*
 * Parcelable for topic information with no fields, so a round trip through a Parcel moves no data
 * and rebuilds a blank instance.
 */
package com.zalmevel.app.imlib.callback.result;

import android.os.Parcel;
import android.os.Parcelable;

public class TopicInfo implements Parcelable {

    public TopicInfo() {
    }

    /**
     * Reads nothing, mirroring the empty writeToParcel.
     */
    protected TopicInfo(Parcel in) {

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TopicInfo> CREATOR = new Creator<TopicInfo>() {
        @Override
        public TopicInfo createFromParcel(Parcel in) {
            return new TopicInfo(in);
        }

        @Override
        public TopicInfo[] newArray(int size) {
            return new TopicInfo[size];
        }
    };
}
