/*
 * Carries three strings, a target id, the ups parameter string and ftk, and makes them Parcelable.
 * writeToParcel and readFromParcel use the same order: targetId, ups, ftk.
 */
package com.zalmevel.app.imlib.model;

import android.os.Parcel;
import android.os.Parcelable;

public class MsgEntityUps implements Parcelable {



    public MsgEntityUps() {
    }

    public String getFtk() {
        return ftk;
    }

    public void setFtk(String ftk) {
        this.ftk = ftk;
    }

    /**
     * Used by CREATOR; it reads the three strings back in the order writeToParcel wrote them.
     */
    protected MsgEntityUps(Parcel in) {
        readFromParcel(in);
    }

    public void readFromParcel(Parcel parcel) {
        targetId = parcel.readString();
        ups = parcel.readString();
        ftk = parcel.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(targetId);
        dest.writeString(ups);
        dest.writeString(ftk);
    }

    public static final Creator<MsgEntityUps> CREATOR = new Creator<MsgEntityUps>() {
        @Override
        public MsgEntityUps createFromParcel(Parcel in) {
            return new MsgEntityUps(in);
        }

        @Override
        public MsgEntityUps[] newArray(int size) {
            return new MsgEntityUps[size];
        }
    };

    public String getTargetId() {
        return targetId;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    /**
     * Reads the field named ups; getUpsParams and setUpsParams are its only accessors.
     */
    public String getUpsParams() {
        return ups;
    }

    public void setUpsParams(String upsParams) {
        this.ups = upsParams;
    }

    private String targetId;

    private String ups;

    private String ftk;




    @Override
    public int describeContents() {
        return 0;
    }
}
