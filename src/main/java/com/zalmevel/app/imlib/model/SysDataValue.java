/*
 * Carries the payload of a system message: strings, an int, a string map and four nested
 * Parcelables (MsgEntity, ModDataValue, MsgFmt, SysTxtConfig). Getters and setters expose every
 * field, and writeToParcel and readFromParcel flatten the object into a Parcel and back. The
 * parcel order is group, type, et, mod, u, ot, id18n, tpl, ups, fmt, t, tps. That differs from the
 * declaration order, so both methods must change together. The Parcel constructor used by CREATOR
 * just calls readFromParcel.
 */
package com.zalmevel.app.imlib.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

public class SysDataValue implements Parcelable {
    /**
     * 用户发消息时用户文本配置
     */
    private SysTxtConfig tps;

    /**
     * 用户发消息时指定的内容
     */
    private String t;

    /**
     * 分组
     */
    private String group;
    /**
     * 类型
     */
    private String type;
    private MsgEntity et;
    private ModDataValue mod;

    private String u;
    private String ot;
    private int tpl;
    /**
     * 传给 模板 来做后端自定义文案
     */
    private Map<String, String> ups = new HashMap<>();

    private String id18n;
    private MsgFmt fmt;

    public SysDataValue() {
    }

    protected SysDataValue(Parcel in) {
        readFromParcel(in);
    }

    public SysTxtConfig getTps() {
        return tps;
    }

    public void setTps(SysTxtConfig tps) {
        this.tps = tps;
    }

    public String getT() {
        return t;
    }

    public void setT(String t) {
        this.t = t;
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public MsgEntity getEt() {
        return et;
    }

    public void setEt(MsgEntity et) {
        this.et = et;
    }

    public ModDataValue getMod() {
        return mod;
    }

    public void setMod(ModDataValue mod) {
        this.mod = mod;
    }

    public String getU() {
        return u;
    }

    public void setU(String u) {
        this.u = u;
    }

    public String getOt() {
        return ot;
    }

    public void setOt(String ot) {
        this.ot = ot;
    }

    public int getTpl() {
        return tpl;
    }

    public void setTpl(int tpl) {
        this.tpl = tpl;
    }

    public void setUps(Map<String, String> ups) {
        this.ups = ups;
    }

    public Map<String, String> getUps() {
        return ups;
    }

    public String getId18n() {
        return id18n;
    }

    public void setId18n(String id18n) {
        this.id18n = id18n;
    }

    public MsgFmt getFmt() {
        return fmt;
    }

    public void setFmt(MsgFmt fmt) {
        this.fmt = fmt;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.group);
        dest.writeString(this.type);
        // writeParcelable records the nested object's class and lets that object write itself. A
        // null reference is written as a null marker and read back as null.
        dest.writeParcelable(this.et, flags);
        dest.writeParcelable(this.mod, flags);
        dest.writeString(this.u);
        dest.writeString(this.ot);
        dest.writeString(this.id18n);
        dest.writeInt(this.tpl);
        // The map is flattened as a count followed by alternating key and value strings. For
        // example, {a=1, b=2} becomes 2, "a", "1", "b", "2", with pairs in HashMap iteration
        // order.
        dest.writeInt(this.ups.size());
        for (Map.Entry<String, String> entry : this.ups.entrySet()) {
            dest.writeString(entry.getKey());
            dest.writeString(entry.getValue());
        }
        dest.writeParcelable(this.fmt, flags);
        dest.writeString(this.t);
        dest.writeParcelable(this.tps, flags);
    }

    public void readFromParcel(Parcel source) {
        this.group = source.readString();
        this.type = source.readString();
        // Each nested type's own class loader is passed so the Parcel can find that class and its
        // CREATOR when unmarshalling.
        this.et = source.readParcelable(MsgEntity.class.getClassLoader());
        this.mod = source.readParcelable(ModDataValue.class.getClassLoader());
        this.u = source.readString();
        this.ot = source.readString();
        this.id18n = source.readString();
        this.tpl = source.readInt();
        int upsSize = source.readInt();
        // Replaces any existing map rather than merging into it, then reads exactly upsSize
        // key/value pairs using the count read just before.
        this.ups = new HashMap<>(upsSize);
        for (int i = 0; i < upsSize; i++) {
            String key = source.readString();
            String value = source.readString();
            this.ups.put(key, value);
        }
        // fmt, t and tps come last, matching the tail of writeToParcel.
        fmt = source.readParcelable(MsgFmt.class.getClassLoader());

        t = source.readString();
        tps = source.readParcelable(SysTxtConfig.class.getClassLoader());
    }

    public static final Creator<SysDataValue> CREATOR = new Creator<SysDataValue>() {
        @Override
        public SysDataValue createFromParcel(Parcel source) {
            return new SysDataValue(source);
        }

        @Override
        public SysDataValue[] newArray(int size) {
            return new SysDataValue[size];
        }
    };
}
