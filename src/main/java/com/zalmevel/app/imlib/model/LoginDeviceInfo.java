/*
 * Builds the device description sent at login and serialises it to JSON with GsonUtil; the same
 * object can also travel as a Parcelable. getExtends fills name, model and OS version from Build,
 * then push tag and token from SharedPreferencesUtil. Only when a service is given does it also
 * fill the package name, a one-element push channel code and the fm value.
 */
package com.zalmevel.app.imlib.model;

import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.zalmevel.app.imlib.autoservice.ImLibService;
import com.zalmevel.app.imlib.utils.SharedPreferencesUtil;
import com.zalmevel.app.util.cache.GsonUtil;
import com.zalmevel.app.util.utils.Utils;

public class LoginDeviceInfo implements Parcelable {

    // Field names are the JSON keys produced by GsonUtil.toJson
    public String n;
    public String m;
    public String v;
    public String p;
    public String devToken;
    public String b;
    public int[] c;
    public int bp = 1;
    public int fm = 0;

    public static String getExtends(ImLibService mService) {
        String devName;
        // The manufacturer is prefixed only when the model does not already contain it, and the
        // check is case-sensitive. For example, manufacturer "Abc" with model "X1" gives "Abc-X1",
        // while model "Abc X1" stays as it is.
        if (Build.MODEL.contains(Build.MANUFACTURER)) {
            devName = Build.MODEL;
        } else {
            devName = Build.MANUFACTURER + "-" + Build.MODEL;
        }
        LoginDeviceInfo deviceInfo = new LoginDeviceInfo(devName, Build.MODEL, Build.VERSION.RELEASE);
        // p is set only for a non-empty push tag; otherwise it stays null.
        if (!TextUtils.isEmpty(SharedPreferencesUtil.getPushTag())) {
            deviceInfo.p = SharedPreferencesUtil.getPushTag();
        }
        deviceInfo.bp = 1;
        // A failure while reading the token is printed and leaves devToken null.
        try {
            deviceInfo.devToken = SharedPreferencesUtil.getPushToken();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mService != null) {
            deviceInfo.b = mService.getPackageName();
            // The first check that returns true picks the code 1, 2, 4, 5 or 8; if none does, c
            // stays null.
            if (mService.isHuaweiPush()) {
                deviceInfo.c = new int[]{1};
            } else if (mService.isXiaomiPush()) {
                deviceInfo.c = new int[]{2};
            } else if (mService.isOppoPush()) {
                deviceInfo.c = new int[]{4};
            } else if (mService.isVivoPush()) {
                deviceInfo.c = new int[]{5};
            } else if (mService.isHonorPush()) {
                deviceInfo.c = new int[]{8};
            }
            if (Utils.isPackageNameSupportVoip()) {
                try {
                    // Parsing "100" in base 2 gives 4. So fm becomes 4 when
                    // Utils.isPackageNameSupportVoip() is true, and stays 0 otherwise, including
                    // when mService is null.
                    deviceInfo.fm = Integer.parseInt("100", 2);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return GsonUtil.toJson(deviceInfo);

    }

    /**
     * Reads in the order writeToParcel writes. createIntArray returns null where writeIntArray
     * wrote a null c.
     */
    protected LoginDeviceInfo(Parcel in) {
        n = in.readString();
        m = in.readString();
        v = in.readString();
        p = in.readString();
        devToken = in.readString();
        b = in.readString();
        c = in.createIntArray();
        bp = in.readInt();
        fm = in.readInt();
    }

    public LoginDeviceInfo(String devName, String model, String osVersion) {
        this.n = devName;
        this.m = model;
        this.v = osVersion;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(n);
        dest.writeString(m);
        dest.writeString(v);
        dest.writeString(p);
        dest.writeString(devToken);
        dest.writeString(b);
        dest.writeIntArray(c);
        dest.writeInt(bp);
        dest.writeInt(fm);
    }

    public static final Parcelable.Creator<LoginDeviceInfo> CREATOR = new Parcelable.Creator<LoginDeviceInfo>() {
        @Override
        public LoginDeviceInfo createFromParcel(Parcel source) {
            return new LoginDeviceInfo(source);
        }

        @Override
        public LoginDeviceInfo[] newArray(int size) {
            return new LoginDeviceInfo[size];
        }
    };

    public void readFromParcel(Parcel source) {
        n = source.readString();
        m = source.readString();
        v = source.readString();
        p = source.readString();
        devToken = source.readString();
        b = source.readString();
        c = source.createIntArray();
        bp = source.readInt();
        fm = source.readInt();
    }
}
