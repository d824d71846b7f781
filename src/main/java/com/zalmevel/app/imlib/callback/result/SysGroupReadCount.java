/*
 * Holds per-group read and unread state, plus title update data, as a Parcelable with a getter and
 * setter for each field. The public constructor fills only group and count, so strings stay null,
 * ints stay zero and mark_read stays false until set. readFromParcel and writeToParcel walk seven
 * fields in one fixed order: long, int, String, int, int, String, String.
 */
package com.zalmevel.app.imlib.callback.result;

import android.os.Parcel;
import android.os.Parcelable;

public class SysGroupReadCount implements Parcelable {
    private long group;
    private int count;
    /**
     * Kept as text, while its only setter takes an int and stores the decimal form.
     */
    private String unread_count;

    private boolean mark_read;
    private int ignore;
    private int update_title;
    private String title_msgid;
    private String title;

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * unread_count, ignore, update_title, title_msgid and title stay at their defaults here, so
     * callers must use the setters when those fields matter.
     */
    public SysGroupReadCount(long group, int count) {
        this.group = group;
        this.count = count;
    }

    protected SysGroupReadCount(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Must mirror writeToParcel field by field, since Parcel stores values by position and not by
     * name.
     */
    public void readFromParcel(Parcel in) {
        group = in.readLong();
        count = in.readInt();
        unread_count = in.readString();
        ignore = in.readInt();
        update_title = in.readInt();
        title_msgid = in.readString();
        title = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(group);
        dest.writeInt(count);
        dest.writeString(unread_count);
        dest.writeInt(ignore);
        dest.writeInt(update_title);
        dest.writeString(title_msgid);
        dest.writeString(title);
    }

    public int getUpdate_title() {
        return update_title;
    }

    public void setUpdate_title(int update_title) {
        this.update_title = update_title;
    }

    public String getTitle_msgid() {
        return title_msgid;
    }

    public void setTitle_msgid(String title_msgid) {
        this.title_msgid = title_msgid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isMark_read() {
        return mark_read;
    }

    public void setMark_read(boolean mark_read) {
        this.mark_read = mark_read;
    }

    public int getIgnore() {
        return ignore;
    }

    public void setIgnore(int ignore) {
        this.ignore = ignore;
    }

    public long getGroup() {
        return group;
    }

    public void setGroup(long group) {
        this.group = group;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getUnread_count() {
        return unread_count;
    }

    /**
     * Converts through string concatenation, so 12 becomes "12" and -1 becomes "-1". The getter
     * then returns this text and not an int.
     */
    public void setUnread_count(int unread_count) {
        this.unread_count = "" + unread_count;
    }

    public static final Creator<SysGroupReadCount> CREATOR = new Creator<SysGroupReadCount>() {
        @Override
        public SysGroupReadCount createFromParcel(Parcel in) {
            return new SysGroupReadCount(in);
        }

        @Override
        public SysGroupReadCount[] newArray(int size) {
            return new SysGroupReadCount[size];
        }
    };
}
