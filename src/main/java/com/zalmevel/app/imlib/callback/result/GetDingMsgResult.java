/*
 * Carries a ding reply as a raw message JSON string plus the ids of its source messages, and moves
 * both across a Parcel. Fields have getters but no setters. Among the methods shown, only the
 * Parcel constructor assigns them, so a no-arg instance returns null from both getters.
 */
package com.zalmevel.app.imlib.callback.result;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Reply/notice of a ding (task) message: the message JSON and the source messages.
 */
public class GetDingMsgResult implements Parcelable {

    private String msg;
    private List<Source> source;

    public GetDingMsgResult() {
    }

    public String getMsg() {
        return msg;
    }

    public List<Source> getSource() {
        return source;
    }

    /**
     * Nested Parcelable for one source message; it keeps only the message id.
     */
    public static class Source implements Parcelable {
        private String msgid;

        public Source() {
        }

        public String getMsgid() {
            return msgid;
        }

        protected Source(Parcel in) {
            msgid = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(msgid);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<Source> CREATOR = new Creator<Source>() {
            @Override
            public Source createFromParcel(Parcel in) {
                return new Source(in);
            }

            @Override
            public Source[] newArray(int size) {
                return new Source[size];
            }
        };
    }

    /**
     * Reads msg first and then the list, the same order writeToParcel uses.
     */
    protected GetDingMsgResult(Parcel in) {
        msg = in.readString();
        // Pairs with writeList, which stores each Source together with its class name. The Source
        // class loader is needed to find Source.CREATOR again. A null list is written as -1 and
        // reads back as null.
        source = in.readArrayList(Source.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(msg);
        dest.writeList(source);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<GetDingMsgResult> CREATOR = new Creator<GetDingMsgResult>() {
        @Override
        public GetDingMsgResult createFromParcel(Parcel in) {
            return new GetDingMsgResult(in);
        }

        @Override
        public GetDingMsgResult[] newArray(int size) {
            return new GetDingMsgResult[size];
        }
    };
}
