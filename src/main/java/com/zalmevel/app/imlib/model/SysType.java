/*
 * Describes one type entry: its id, names, icon and link strings, and label fields. Gson maps the
 * JSON keys typeName and typeId onto name and type. Android passes instances through Parcelable,
 * where writeToParcel and readFromParcel share one positional order of eleven values. The Parcel
 * constructor used by CREATOR just calls readFromParcel.
 */
package com.zalmevel.app.imlib.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class SysType implements Parcelable {
    private int flag;
    private String imgid;
    private String i18nName;
    private String id18n;
    @SerializedName("typeName")
    private String name;
    @SerializedName("typeId")
    private long type;
    private String url;
    private String ext;
    /**
     * Defaults to "1" for objects built through the no-arg constructor, including Gson's when the
     * JSON lacks ht. readFromParcel replaces it with whatever was written, null included.
     */
    private String ht = "1";
    // 标签
    private String lt;
    // 标签icon
    private String lu;

    /**
     * Used by Gson and by setter-based construction; only ht gets a non-default value.
     */
    public SysType() {
    }

    protected SysType(Parcel in) {
        readFromParcel(in);
    }

    public String getLt() {
        return lt;
    }

    public void setLt(String lt) {
        this.lt = lt;
    }

    public String getLu() {
        return lu;
    }

    public void setLu(String lu) {
        this.lu = lu;
    }

    public String getHt() {
        return ht;
    }

    public void setHt(String ht) {
        this.ht = ht;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getImgid() {
        return imgid;
    }

    public void setImgid(String imgid) {
        this.imgid = imgid;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public String getI18nName() {
        return i18nName;
    }

    public void setI18nName(String i18nName) {
        this.i18nName = i18nName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getType() {
        return type;
    }

    public void setType(long type) {
        this.type = type;
    }

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public String getId18n() {
        return id18n;
    }

    public void setId18n(String id18n) {
        this.id18n = id18n;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.flag);
        dest.writeString(this.imgid);
        dest.writeString(this.i18nName);
        dest.writeString(this.id18n);
        dest.writeString(this.name);
        // type is a long, so its slot takes 8 bytes and must be read with readLong. Reading an int
        // here would misalign every later string.
        dest.writeLong(this.type);
        dest.writeString(this.url);
        dest.writeString(this.ext);
        dest.writeString(this.ht);
        dest.writeString(this.lt);
        dest.writeString(this.lu);
    }

    /**
     * Reads the eleven values in write order and overwrites every field, so it can also refill a
     * reused instance.
     */
    public void readFromParcel(Parcel source) {
        this.flag = source.readInt();
        this.imgid = source.readString();
        this.i18nName = source.readString();
        this.id18n = source.readString();
        this.name = source.readString();
        this.type = source.readLong();
        this.url = source.readString();
        this.ext = source.readString();
        this.ht = source.readString();
        this.lt = source.readString();
        this.lu = source.readString();
    }

    /**
     * Android looks up this static CREATOR field to rebuild SysType instances and arrays from a
     * Parcel.
     */
    public static final Creator<SysType> CREATOR = new Creator<SysType>() {
        @Override
        public SysType createFromParcel(Parcel source) {
            return new SysType(source);
        }

        @Override
        public SysType[] newArray(int size) {
            return new SysType[size];
        }
    };
}
