/*
 * Read-only Parcelable view of one chat instruction. Its eleven fields are exposed through getters
 * and copied across a Parcel in a fixed order. Only the Parcel constructor assigns them here, so a
 * no-arg instance holds nulls, with status 0.
 */
package com.zalmevel.app.imlib.callback.result;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One chat instruction: id, state (1 on), ext JSON, where it applies and, for one that the chat's
 * "+" panel lists, its name and what it opens (url, open mode, param JSON).
 */
public class GetInstructionsData implements Parcelable {

    private String instId;
    /**
     * The lone int among the fields. Its position in the parcel order matters: it sits between
     * instId and ext.
     */
    private int status;
    private String ext;
    private String singleChatDetail;
    private String groupDetail;
    private String groupMark;
    private String groupMarkClosed;
    private String name;
    private String url;
    private String openMode;
    private String param;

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

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public String getOpenMode() {
        return openMode;
    }

    public String getParam() {
        return param;
    }

    /**
     * Reads instId, then status, then the nine strings from ext to param, exactly as writeToParcel
     * writes them. Moving one field on either side alone would misread every later value.
     */
    protected GetInstructionsData(Parcel in) {
        instId = in.readString();
        status = in.readInt();
        ext = in.readString();
        singleChatDetail = in.readString();
        groupDetail = in.readString();
        groupMark = in.readString();
        groupMarkClosed = in.readString();
        name = in.readString();
        url = in.readString();
        openMode = in.readString();
        param = in.readString();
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
        dest.writeString(name);
        dest.writeString(url);
        dest.writeString(openMode);
        dest.writeString(param);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Page in GetInstructionsResult rebuilds its list with this CREATOR. Each element goes through
     * the Parcel constructor, and no class name is written to the stream.
     */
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
