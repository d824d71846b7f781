/*
 * Holds a page of messages as three separate lists plus an int flag, readable only through
 * getters. In this file the fields are set only by the Parcel constructor. It must read datas,
 * failed_datas, sending_datas and end_flag in exactly the order writeToParcel writes them, or
 * every later value is misread.
 */
package com.zalmevel.app.imlib.callback.result;

import android.os.Parcel;
import android.os.Parcelable;

import com.zalmevel.app.imlib.model.Message;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of chat history with the locally failed and still-sending messages.
 */
public class GetPagedMessageResult implements Parcelable {

    private List<Message> datas;
    private List<Message> failed_datas;
    private List<Message> sending_datas;
    private int end_flag;

    public GetPagedMessageResult() {
    }

    public List<Message> getDatas() {
        return datas;
    }

    public List<Message> getFailed_datas() {
        return failed_datas;
    }

    public List<Message> getSending_datas() {
        return sending_datas;
    }

    public int getEnd_flag() {
        return end_flag;
    }

    protected GetPagedMessageResult(Parcel in) {
        // readArrayList rebuilds each element with Message's class loader. A list written as null
        // comes back as null rather than empty, so callers of the getters must handle null.
        datas = in.readArrayList(Message.class.getClassLoader());
        failed_datas = in.readArrayList(Message.class.getClassLoader());
        sending_datas = in.readArrayList(Message.class.getClassLoader());
        end_flag = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeList sends each element through Parcel.writeValue, so every Message must be of a
        // type that method can write.
        dest.writeList(datas);
        dest.writeList(failed_datas);
        dest.writeList(sending_datas);
        dest.writeInt(end_flag);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<GetPagedMessageResult> CREATOR = new Creator<GetPagedMessageResult>() {
        @Override
        public GetPagedMessageResult createFromParcel(Parcel in) {
            return new GetPagedMessageResult(in);
        }

        @Override
        public GetPagedMessageResult[] newArray(int size) {
            return new GetPagedMessageResult[size];
        }
    };
}
