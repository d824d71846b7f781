/*
 * Read-only holder for a call's key and server settings, carried across an Android Parcel. There
 * are no setters, so in this code the values come only from the Parcel constructor.
 */
package com.zalmevel.app.imlib.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Channel key and media server settings for joining an audio/video call.
 */
public class AvCallKey2 implements Parcelable {

    private String channelKey;
    private List<String> ipList;
    private int mode;
    private String verifyDomainName;
    private String whetherPrivate;

    public AvCallKey2() {
    }

    public String getChannelKey() {
        return channelKey;
    }

    public List<String> getIpList() {
        return ipList;
    }

    public int getMode() {
        return mode;
    }

    public String getVerifyDomainName() {
        return verifyDomainName;
    }

    public String getWhetherPrivate() {
        return whetherPrivate;
    }

    /**
     * Field order must match writeToParcel: channelKey, ipList, mode, verifyDomainName,
     * whetherPrivate.
     */
    protected AvCallKey2(Parcel in) {
        channelKey = in.readString();
        // readArrayList pairs with writeList, and a null ipList written comes back as null. The
        // String class loader is enough because the list holds only strings.
        ipList = in.readArrayList(String.class.getClassLoader());
        mode = in.readInt();
        verifyDomainName = in.readString();
        whetherPrivate = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(channelKey);
        dest.writeList(ipList);
        dest.writeInt(mode);
        dest.writeString(verifyDomainName);
        dest.writeString(whetherPrivate);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AvCallKey2> CREATOR = new Creator<AvCallKey2>() {
        @Override
        public AvCallKey2 createFromParcel(Parcel in) {
            return new AvCallKey2(in);
        }

        @Override
        public AvCallKey2[] newArray(int size) {
            return new AvCallKey2[size];
        }
    };
}
