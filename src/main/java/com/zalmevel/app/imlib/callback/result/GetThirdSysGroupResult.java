/*
 * Wraps a public list of ThirdSysGroup entries and copies it through a parcel as a single list,
 * with nothing written before or after it.
 */
package com.zalmevel.app.imlib.callback.result;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Reply listing the third-party system groups.
 */
public class GetThirdSysGroupResult implements Parcelable {

    public List<ThirdSysGroup> datas;

    public GetThirdSysGroupResult() {
    }

    protected GetThirdSysGroupResult(Parcel in) {
        // A null list round-trips as null. Each element is rebuilt through ThirdSysGroup's class
        // loader, so ThirdSysGroup must be a type that Parcel.writeValue can write.
        datas = in.readArrayList(ThirdSysGroup.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(datas);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<GetThirdSysGroupResult> CREATOR = new Creator<GetThirdSysGroupResult>() {
        @Override
        public GetThirdSysGroupResult createFromParcel(Parcel in) {
            return new GetThirdSysGroupResult(in);
        }

        @Override
        public GetThirdSysGroupResult[] newArray(int size) {
            return new GetThirdSysGroupResult[size];
        }
    };
}
