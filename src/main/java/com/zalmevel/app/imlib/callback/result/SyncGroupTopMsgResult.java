/*
 * Holds a group id with two lists, the pinned messages and their brief infos, and parcels them as
 * a long followed by two generic lists.
 */
package com.zalmevel.app.imlib.callback.result;

import android.os.Parcel;
import android.os.Parcelable;

import com.zalmevel.app.imlib.model.Message;

import java.util.ArrayList;
import java.util.List;

/**
 * Pinned messages of a group: the messages and the pin briefs.
 */
public class SyncGroupTopMsgResult implements Parcelable {

    private long group_id;
    private List<Message> datas;
    private List<GroupTopMsgBriefInfo> infos;

    public SyncGroupTopMsgResult() {
    }

    public long getGroup_id() {
        return group_id;
    }

    public List<Message> getDatas() {
        return datas;
    }

    public List<GroupTopMsgBriefInfo> getInfos() {
        return infos;
    }

    protected SyncGroupTopMsgResult(Parcel in) {
        group_id = in.readLong();
        // readArrayList rebuilds the list written by writeList and resolves each element's class
        // through Message's class loader; a null list is read back as null.
        datas = in.readArrayList(Message.class.getClassLoader());
        infos = in.readArrayList(GroupTopMsgBriefInfo.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(group_id);
        // writeList sends each element through writeValue, so every element must be a type Parcel
        // supports, such as a Parcelable; the order group_id, datas, infos must match the
        // constructor.
        dest.writeList(datas);
        dest.writeList(infos);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SyncGroupTopMsgResult> CREATOR = new Creator<SyncGroupTopMsgResult>() {
        @Override
        public SyncGroupTopMsgResult createFromParcel(Parcel in) {
            return new SyncGroupTopMsgResult(in);
        }

        @Override
        public SyncGroupTopMsgResult[] newArray(int size) {
            return new SyncGroupTopMsgResult[size];
        }
    };
}
