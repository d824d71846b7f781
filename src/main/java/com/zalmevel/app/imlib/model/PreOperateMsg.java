/*
 * Holds five string fields describing one recall operation, and Android can pass it between
 * components as a Parcelable. writeToParcel and readFromParcel must list the fields in the same
 * order. The Parcel constructor that CREATOR calls just runs readFromParcel, so there is only one
 * read sequence to keep in step.
 */
package com.zalmevel.app.imlib.model;

import android.os.Parcel;
import android.os.Parcelable;

public class PreOperateMsg implements Parcelable {
    /**
     * 上一次撤回前的最后一条消息id
     */
    public String last_msgid;

    /**
     * 被撤回的消息id
     */
    public String cli_msgid;

    /**
     * 上一次撤回前的最后一条消息的 json字符串
     */
    public String pre_operate_data;

    /**
     * 操作时间，即撤回时间
     */
    public String operate_tm;

    /**
     * 操作id，唯一
     */
    public String operate_msgid;

    public PreOperateMsg() {
    }

    protected PreOperateMsg(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Can also refill an existing instance, since every field is overwritten. Reordering a line
     * here or in writeToParcel shifts every later value into the wrong field.
     */
    public void readFromParcel(final Parcel in) {
        last_msgid = in.readString();
        cli_msgid = in.readString();
        pre_operate_data = in.readString();
        operate_tm = in.readString();
        operate_msgid = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(last_msgid);
        parcel.writeString(cli_msgid);
        parcel.writeString(pre_operate_data);
        parcel.writeString(operate_tm);
        parcel.writeString(operate_msgid);
    }

    public static final Creator<PreOperateMsg> CREATOR = new Creator<PreOperateMsg>() {
        @Override
        public PreOperateMsg createFromParcel(Parcel in) {
            return new PreOperateMsg(in);
        }

        @Override
        public PreOperateMsg[] newArray(int size) {
            return new PreOperateMsg[size];
        }
    };
}
