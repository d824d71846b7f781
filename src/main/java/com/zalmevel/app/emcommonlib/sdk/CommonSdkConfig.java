/*
 * Holds the native SDK's settings: paths, two integer log settings, hosts and a time zone offset.
 * The class implements Parcelable, so an instance can be written to a Parcel and rebuilt from it.
 * Writing and both read paths use one fixed field order.
 */
package com.zalmevel.app.emcommonlib.sdk;

import android.os.Parcel;
import android.os.Parcelable;

public class CommonSdkConfig implements Parcelable {
    public String basepath;
    public String dbDirPath;
    public int loglocation;
    public int sensitivelog;
    public String papihost;
    public String gatewayAddr;
    public String timeZoneOffsetSec;

    public CommonSdkConfig() {
    }


    @Override
    public void writeToParcel(Parcel out, int flag) {
        out.writeString(basepath);
        out.writeString(dbDirPath);
        out.writeInt(loglocation);
        out.writeInt(sensitivelog);
        out.writeString(papihost);
        out.writeString(gatewayAddr);
        out.writeString(timeZoneOffsetSec);

    }

    /**
     * Refills an existing instance, reading in the same order as the Parcel constructor.
     */
    public void readFromParcel(Parcel in) {
        basepath = in.readString();
        dbDirPath = in.readString();
        loglocation = in.readInt();
        sensitivelog = in.readInt();
        papihost = in.readString();
        gatewayAddr = in.readString();
        timeZoneOffsetSec = in.readString();
    }

    @Override
    public int describeContents() {
        // Zero marks that the parcel holds no file descriptors.
        return 0;
    }


    protected CommonSdkConfig(Parcel in) {
        basepath = in.readString();
        dbDirPath = in.readString();
        loglocation = in.readInt();
        sensitivelog = in.readInt();
        papihost = in.readString();
        gatewayAddr = in.readString();
        timeZoneOffsetSec = in.readString();
    }

    /**
     * Android uses CREATOR to rebuild single instances and arrays when unparceling.
     */
    public static final Creator<CommonSdkConfig> CREATOR = new Creator<CommonSdkConfig>() {
        @Override
        public CommonSdkConfig createFromParcel(Parcel in) {
            return new CommonSdkConfig(in);
        }

        @Override
        public CommonSdkConfig[] newArray(int size) {
            return new CommonSdkConfig[size];
        }
    };


}
