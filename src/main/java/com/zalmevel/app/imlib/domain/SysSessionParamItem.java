/*
 * Holds one system session item's group, permission type list, title, increment, total and time,
 * with getters, setters and parcel support. time can be set but has no getter, so outside the
 * class it is visible only through toString and the parcel.
 */
package com.zalmevel.app.imlib.domain;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * 扩展信息
 */
public class SysSessionParamItem implements Parcelable {

    //isGroup是否作为群通知设置
    //title 使用的title
    //icon  icon图标
    //参数是可选的
    //category 分组的订阅信息显示（归类） 可选字段
    //走的是消息体 同步 session 后面是 objects
    //[["Sys":4002]]
    private String group;
    //typeIds 数字列表 根据权限进行OPEN 权限操作
    private List<Integer> types;

    public List<Integer> getTypes() {
        return types;
    }

    public void setTypes(List<Integer> types) {
        this.types = types;
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    private String title;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getInc() {
        return inc;
    }

    public void setInc(int inc) {
        this.inc = inc;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    private int inc;
    private int total;
    private long time;

    public void setTime(long time) {
        this.time = time;
    }

    @Override
    public String toString() {
        // Prints title, group, total, time and inc; types is not included.
        return "SysSessionParamItem{" +
                "title='" + title + '\'' +
                ", group='" + group + '\'' +
                ", total=" + total +
                ", time=" + time +
                ", time=" + time +
                ", inc=" + inc +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // total is written before inc. readFromParcel and the Parcel constructor must read in this
        // same order: group, types, total, inc, title, time.
        dest.writeString(this.group);
        dest.writeList(this.types);
        dest.writeInt(this.total);
        dest.writeInt(this.inc);
        dest.writeString(this.title);
        dest.writeLong(this.time);
    }

    public void readFromParcel(Parcel source) {
        this.group = source.readString();
        // types is replaced by a new list filled from the parcel, so it is never null after
        // reading. A freshly constructed item has types null until setTypes is called.
        this.types = new ArrayList<>();
        source.readList(this.types, Integer.class.getClassLoader());
        this.total = source.readInt();
        this.inc = source.readInt();
        this.title = source.readString();
        this.time = source.readLong();
    }

    public SysSessionParamItem() {
    }

    protected SysSessionParamItem(Parcel in) {
        // Repeats readFromParcel; both must change together with writeToParcel.
        this.group = in.readString();
        this.types = new ArrayList<>();
        in.readList(this.types, Integer.class.getClassLoader());
        this.total = in.readInt();
        this.inc = in.readInt();
        this.title = in.readString();
        this.time = in.readLong();
    }

    public static final Parcelable.Creator<SysSessionParamItem> CREATOR = new Parcelable.Creator<SysSessionParamItem>() {
        @Override
        public SysSessionParamItem createFromParcel(Parcel source) {
            return new SysSessionParamItem(source);
        }

        @Override
        public SysSessionParamItem[] newArray(int size) {
            return new SysSessionParamItem[size];
        }
    };
}
