package com.zalmevel.app.imlib.callback.result;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One chat instruction: id, state (1 on), ext JSON and where it applies.
 */
public class GetInstructionsData implements Parcelable {

    private String instId;
    private int status;
    private String ext;
    private String singleChatDetail;
    private String groupDetail;
    private String groupMark;
    private String groupMarkClosed;

    public GetInstructionsData() {
    }

    public String getInstId() {
        return instId;
    }

    public int getStatus() {
        return status;
    }

    public String getExt() {
        return ext;
    }

    public String getSingleChatDetail() {
        return singleChatDetail;
    }

    public String getGroupDetail() {
        return groupDetail;
    }

    public String getGroupMark() {
        return groupMark;
    }

    public String getGroupMarkClosed() {
        return groupMarkClosed;
    }

    protected GetInstructionsData(Parcel in) {
        instId = in.readString();
        status = in.readInt();
        ext = in.readString();
        singleChatDetail = in.readString();
        groupDetail = in.readString();
        groupMark = in.readString();
        groupMarkClosed = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(instId);
        dest.writeInt(status);
        dest.writeString(ext);
        dest.writeString(singleChatDetail);
        dest.writeString(groupDetail);
        dest.writeString(groupMark);
        dest.writeString(groupMarkClosed);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<GetInstructionsData> CREATOR = new Creator<GetInstructionsData>() {
        @Override
        public GetInstructionsData createFromParcel(Parcel in) {
            return new GetInstructionsData(in);
        }

        @Override
        public GetInstructionsData[] newArray(int size) {
            return new GetInstructionsData[size];
        }
    };
}
