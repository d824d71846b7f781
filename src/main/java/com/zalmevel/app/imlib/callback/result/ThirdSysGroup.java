/*
 * Describes a third-party system group through a nested Ginfo record of fifteen public fields, and
 * parcels the outer object by writing Ginfo as a generic value. Ginfo's writeToParcel and its
 * Parcel constructor walk the same fifteen fields in the same order, and the outer class relies on
 * that pairing when it reads the value back through readValue.
 */
package com.zalmevel.app.imlib.callback.result;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A third-party system group with its display info.
 */
public class ThirdSysGroup implements Parcelable {

    /**
     * May be null; writeValue and readValue carry a null ginfo through the parcel.
     */
    public Ginfo ginfo;

    public ThirdSysGroup() {
    }

    public static class Ginfo implements Parcelable {
        public long groupId;
        public int scycle;
        public String saddr;
        public String id18nDesc;
        public String describe;
        public String imgid;
        public int action;
        public int sshow;
        public int showType;
        public int subscript;
        public int enable;
        public String i18nName;
        public String groupName;
        public String link;
        public int order;

        public Ginfo() {
        }

        /**
         * Reads a long, an int, four strings, five ints, three strings and a final int; each read
         * must line up with the write at the same position, or every later field is misread.
         */
        protected Ginfo(Parcel in) {
            groupId = in.readLong();
            scycle = in.readInt();
            saddr = in.readString();
            id18nDesc = in.readString();
            describe = in.readString();
            imgid = in.readString();
            action = in.readInt();
            sshow = in.readInt();
            showType = in.readInt();
            subscript = in.readInt();
            enable = in.readInt();
            i18nName = in.readString();
            groupName = in.readString();
            link = in.readString();
            order = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeLong(groupId);
            dest.writeInt(scycle);
            dest.writeString(saddr);
            dest.writeString(id18nDesc);
            dest.writeString(describe);
            dest.writeString(imgid);
            dest.writeInt(action);
            dest.writeInt(sshow);
            dest.writeInt(showType);
            dest.writeInt(subscript);
            dest.writeInt(enable);
            dest.writeString(i18nName);
            dest.writeString(groupName);
            dest.writeString(link);
            dest.writeInt(order);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<Ginfo> CREATOR = new Creator<Ginfo>() {
            @Override
            public Ginfo createFromParcel(Parcel in) {
                return new Ginfo(in);
            }

            @Override
            public Ginfo[] newArray(int size) {
                return new Ginfo[size];
            }
        };
    }

    protected ThirdSysGroup(Parcel in) {
        // readValue reads the type tag that writeValue wrote, resolves Ginfo through this class's
        // loader and returns an Object, hence the cast to Ginfo.
        ginfo = (Ginfo) in.readValue(ThirdSysGroup.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue tags Ginfo as a Parcelable and stores its class name before its fields.
        dest.writeValue(ginfo);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ThirdSysGroup> CREATOR = new Creator<ThirdSysGroup>() {
        @Override
        public ThirdSysGroup createFromParcel(Parcel in) {
            return new ThirdSysGroup(in);
        }

        @Override
        public ThirdSysGroup[] newArray(int size) {
            return new ThirdSysGroup[size];
        }
    };
}
