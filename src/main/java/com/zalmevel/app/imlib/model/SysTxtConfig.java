/*
 * Pair of color strings, text color then background color, moved between components as a
 * Parcelable. The only constructor takes a Parcel, so within this file instances come only from
 * CREATOR. readFromParcel reads ttClr then ctClt in the order writeToParcel writes them.
 */
package com.zalmevel.app.imlib.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 消息文字颜色与背景色配置
 */
public class SysTxtConfig implements Parcelable {
    /**
     * 发消息时文字颜色
     */
    public String ttClr;
    /**
     * 发消息时背景色
     */
    public String ctClt;

    protected SysTxtConfig(Parcel in) {
        readFromParcel(in);
    }

    public void readFromParcel(final Parcel in) {
        ttClr = in.readString();
        ctClt = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(ttClr);
        dest.writeString(ctClt);
    }

    public static final Creator<SysTxtConfig> CREATOR = new Creator<SysTxtConfig>() {
        @Override
        public SysTxtConfig createFromParcel(Parcel in) {
            return new SysTxtConfig(in);
        }

        @Override
        public SysTxtConfig[] newArray(int size) {
            return new SysTxtConfig[size];
        }
    };
}
