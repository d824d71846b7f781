/*
 * Parcelable reply wrapper in which the outer object holds one Data and Data holds the list of
 * RobotInfoDatas. Parceling nests: writeValue stores Data with a type marker and delegates to
 * Data.writeToParcel, which writes the list as a typed list. Reading runs the same path back
 * through Data.CREATOR.
 */
package com.zalmevel.app.imlib.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * Reply of the robot info request.
 */
public class RobotInfoResult implements Parcelable {

    public Data data;

    public RobotInfoResult() {
    }

    public static class Data implements Parcelable {
        /**
         * Written with writeTypedList, so elements carry no class name and are rebuilt through
         * RobotInfoDatas.CREATOR; every element must be a RobotInfoDatas.
         */
        public List<RobotInfoDatas> datas;

        public Data() {
        }

        protected Data(Parcel in) {
            datas = in.createTypedArrayList(RobotInfoDatas.CREATOR);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeTypedList(datas);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<Data> CREATOR = new Creator<Data>() {
            @Override
            public Data createFromParcel(Parcel in) {
                return new Data(in);
            }

            @Override
            public Data[] newArray(int size) {
                return new Data[size];
            }
        };
    }

    protected RobotInfoResult(Parcel in) {
        // readValue finds Data by the class name stored with it, using this class's loader. A null
        // data written by writeValue comes back as null, and the cast accepts that case too.
        data = (Data) in.readValue(RobotInfoResult.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(data);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<RobotInfoResult> CREATOR = new Creator<RobotInfoResult>() {
        @Override
        public RobotInfoResult createFromParcel(Parcel in) {
            return new RobotInfoResult(in);
        }

        @Override
        public RobotInfoResult[] newArray(int size) {
            return new RobotInfoResult[size];
        }
    };
}
