/*
 * Group change notice made of three long values and a nested payload: Data wraps a GroupInfoData,
 * which holds two strings and an ExtInfo. Each level parcels its own fields, so a round trip walks
 * the outer longs, then Data, then GroupInfoData, then ExtInfo. Every reader must consume its
 * fields in the same order its writer produced them.
 */
package com.zalmevel.app.imlib.callback.result;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Notice that related info of a group changed (mask names what; emask the entity part).
 */
public class NotifyModGroupRelInfoResult implements Parcelable {

    public long group_id;
    public long mask;
    public long emask;
    public Data data;

    public NotifyModGroupRelInfoResult() {
    }

    /**
     * Wrapper that carries only groupinfo. The outer class writes it with writeValue, which puts a
     * type marker before its contents.
     */
    public static class Data implements Parcelable {
        public GroupInfoData groupinfo;

        public Data() {
        }

        protected Data(Parcel in) {
            // readParcelable returns null when writeParcelable was given null, so groupinfo may be
            // absent.
            groupinfo = in.readParcelable(GroupInfoData.class.getClassLoader());
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(groupinfo, flags);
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

    /**
     * Group details inside the notice, parceled as gt_id, name, then ext.
     */
    public static class GroupInfoData implements Parcelable {
        public String gt_id;
        public String name;
        public ExtInfo ext;

        public GroupInfoData() {
        }

        protected GroupInfoData(Parcel in) {
            gt_id = in.readString();
            name = in.readString();
            // ext is written with writeParcelable, which stores the class name first; ExtInfo's
            // class loader is needed here to find its CREATOR.
            ext = in.readParcelable(ExtInfo.class.getClassLoader());
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(gt_id);
            dest.writeString(name);
            dest.writeParcelable(ext, flags);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<GroupInfoData> CREATOR = new Creator<GroupInfoData>() {
            @Override
            public GroupInfoData createFromParcel(Parcel in) {
                return new GroupInfoData(in);
            }

            @Override
            public GroupInfoData[] newArray(int size) {
                return new GroupInfoData[size];
            }
        };
    }

    protected NotifyModGroupRelInfoResult(Parcel in) {
        group_id = in.readLong();
        mask = in.readLong();
        emask = in.readLong();
        // readValue pairs with writeValue below: it reads the type marker and the class name, then
        // uses this class's loader to find Data's CREATOR. A data written as null reads back as
        // null.
        data = (Data) in.readValue(NotifyModGroupRelInfoResult.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(group_id);
        dest.writeLong(mask);
        dest.writeLong(emask);
        dest.writeValue(data);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<NotifyModGroupRelInfoResult> CREATOR = new Creator<NotifyModGroupRelInfoResult>() {
        @Override
        public NotifyModGroupRelInfoResult createFromParcel(Parcel in) {
            return new NotifyModGroupRelInfoResult(in);
        }

        @Override
        public NotifyModGroupRelInfoResult[] newArray(int size) {
            return new NotifyModGroupRelInfoResult[size];
        }
    };
}
