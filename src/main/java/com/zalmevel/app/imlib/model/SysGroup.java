/*
 * Describes one message group: identity and name strings, icon and link strings, a list of type
 * ids, and a set of int switches and counters. Gson maps it to and from JSON, with @SerializedName
 * mapping tab, groupName, i18nName and groupId onto differently named fields. Android moves it
 * between components as a Parcelable. The parcel layout is spelled out three times, in
 * writeToParcel, readFromParcel and the protected Parcel constructor, so any field change must be
 * made identically in all three. getGroup_name and getDescribe return text chosen by
 * IMUtils.getNameByI18n rather than the raw fields.
 */
package com.zalmevel.app.imlib.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.zalmevel.app.imlib.utils.IMUtils;

import java.util.ArrayList;
import java.util.List;

public class SysGroup implements Parcelable {
    private int flag;
    /**
     * Gson reads and writes this field under the JSON key "tab". The parcel is positional and does
     * not use names.
     */
    @SerializedName("tab")
    private int gtype;
    private String imgid;

    @SerializedName("groupName")
    private String group_name;
    @SerializedName("i18nName")
    private String i18n_name;
    private String id18n;
    /**
     * Gson maps this from the JSON key "groupId". Because it is a long, it is written with
     * writeLong and must be read with readLong at the same slot.
     */
    @SerializedName("groupId")
    private long group;
    private String url;
    private String ext;
    /**
     * Parceled with writeList. Both read paths allocate a fresh ArrayList before readList fills
     * it, so they never reuse a caller's list.
     */
    private List<Integer> typesIds;
    private int clear;
    private int ignore;
    private int remind;
    private int top;
    private int enable;
    // 状态
    private int state;
    // 终端
    private int terminal;
    // 徽标类型
    private int defmark = -1;
    // 跳转全部消息
    private int jumpAll;
    // 红点或文案
    private String mark;

    private String link;
    // 点击行为
    private int action;
    private String id18nDesc;
    private String describe;
    // 为"1"展示
    private String sshow;
    // 消息分组下标
    private int subscript;
    // 消息分组排序值
    private int order;
    private int hideSender;

    /**
     * Used when fields are filled through setters or by Gson. It leaves defmark at -1 and every
     * other field at its Java default.
     */
    public SysGroup(){}
    public int getHideSender() {
        return hideSender;
    }

    public void setHideSender(int hideSender) {
        this.hideSender = hideSender;
    }
    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }
    public int getSubscript() {
        return subscript;
    }

    public void setSubscript(int subscript) {
        this.subscript = subscript;
    }
    public String getSshow() {
        return sshow;
    }

    public void setSshow(String sshow) {
        this.sshow = sshow;
    }


    public String getId18nDesc() {
        return id18nDesc;
    }

    public void setId18nDesc(String id18nDesc) {
        this.id18nDesc = id18nDesc;
    }

    /**
     * Does not return the raw describe field; the result comes from
     * IMUtils.getNameByI18n(describe, id18nDesc). A value passed to setDescribe may therefore
     * differ from what this returns, while writeToParcel still writes the raw field.
     */
    public String getDescribe() {
        //多语配置优先
        return IMUtils.getNameByI18n(describe,id18nDesc);
    }

    public void setDescribe(String describe) {
        this.describe = describe;
    }

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public int getJumpAll() {
        return jumpAll;
    }

    public void setJumpAll(int jumpAll) {
        this.jumpAll = jumpAll;
    }

    public String getMark() {
        return mark;
    }

    public void setMark(String mark) {
        this.mark = mark;
    }

    public int getIgnore() {
        return ignore;
    }

    public void setIgnore(int ignore) {
        this.ignore = ignore;
    }

    public int getDefmark() {
        return defmark;
    }

    public void setDefmark(int defmark) {
        this.defmark = defmark;
    }

    public int getTerminal() {
        return terminal;
    }

    public void setTerminal(int terminal) {
        this.terminal = terminal;
    }

    /**
     * Static accessor for the same CREATOR instance declared below.
     */
    public static Creator<SysGroup> getCREATOR() {
        return CREATOR;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public int getGtype() {
        return gtype;
    }

    public void setGtype(int gtype) {
        this.gtype = gtype;
    }

    public String getImgid() {
        return imgid;
    }

    public void setImgid(String imgid) {
        this.imgid = imgid;
    }

    /**
     * Like getDescribe, this passes group_name and i18n_name to IMUtils.getNameByI18n, so the
     * getter and setter are not symmetric. getI18n_name still returns the raw field.
     */
    public String getGroup_name() {
        //多语配置优先
        return IMUtils.getNameByI18n(group_name,i18n_name);
    }

    public void setGroup_name(String group_name) {
        this.group_name = group_name;
    }

    public String getI18n_name() {
        return i18n_name;
    }

    public void setI18n_name(String i18n_name) {
        this.i18n_name = i18n_name;
    }

    public long getGroup() {
        return group;
    }

    public void setGroup(long group) {
        this.group = group;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public List<Integer> getTypesIds() {
        return typesIds;
    }

    public void setTypesIds(List<Integer> typesIds) {
        this.typesIds = typesIds;
    }

    public int getClear() {
        return clear;
    }

    public void setClear(int clear) {
        this.clear = clear;
    }

    public int getRemind() {
        return remind;
    }

    public void setRemind(int remind) {
        this.remind = remind;
    }

    public int getTop() {
        return top;
    }

    public void setTop(int top) {
        this.top = top;
    }

    public int getEnable() {
        return enable;
    }

    public void setEnable(int enable) {
        this.enable = enable;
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
        // The field order here defines the parcel format. readFromParcel and the Parcel
        // constructor read the same sequence, including typesIds as a list and group as a long.
        dest.writeInt(this.flag);
        dest.writeInt(this.gtype);
        dest.writeString(this.imgid);
        dest.writeString(this.group_name);
        dest.writeString(this.i18n_name);
        dest.writeString(this.id18n);
        dest.writeLong(this.group);
        dest.writeString(this.url);
        dest.writeString(this.ext);
        dest.writeList(this.typesIds);
        dest.writeInt(this.clear);
        dest.writeInt(this.ignore);
        dest.writeInt(this.remind);
        dest.writeInt(this.top);
        dest.writeInt(this.enable);
        dest.writeInt(this.state);
        dest.writeInt(this.terminal);
        dest.writeInt(this.defmark);
        dest.writeInt(this.jumpAll);
        // ignore takes a second slot here, and both read paths read it back at the matching
        // position after jumpAll. Removing this write without removing both reads would shift mark
        // and every later field.
        dest.writeInt(this.ignore);
        dest.writeString(this.mark);
        dest.writeString(this.link);
        dest.writeInt(this.action);
        dest.writeString(this.id18nDesc);
        dest.writeString(this.describe);
        dest.writeString(this.sshow);
        dest.writeInt(this.order);
        dest.writeInt(this.hideSender);
    }

    /**
     * Refills an existing instance with the same steps as the Parcel constructor. Keep the two in
     * step with writeToParcel.
     */
    public void readFromParcel(Parcel source) {
        this.flag = source.readInt();
        this.gtype = source.readInt();
        this.imgid = source.readString();
        this.group_name = source.readString();
        this.i18n_name = source.readString();
        this.id18n = source.readString();
        this.group = source.readLong();
        this.url = source.readString();
        this.ext = source.readString();
        this.typesIds = new ArrayList<Integer>();
        source.readList(this.typesIds, Integer.class.getClassLoader());
        this.clear = source.readInt();
        this.ignore = source.readInt();
        this.remind = source.readInt();
        this.top = source.readInt();
        this.enable = source.readInt();
        this.state = source.readInt();
        this.terminal = source.readInt();
        this.defmark = source.readInt();
        this.jumpAll = source.readInt();
        this.ignore = source.readInt();
        this.mark = source.readString();
        this.link = source.readString();
        this.action = source.readInt();
        this.id18nDesc = source.readString();
        this.describe = source.readString();
        this.sshow = source.readString();
        this.order = source.readInt();
        this.hideSender = source.readInt();
    }

    /**
     * Used by CREATOR. It repeats readFromParcel line for line instead of calling it.
     */
    protected SysGroup(Parcel in) {
        this.flag = in.readInt();
        this.gtype = in.readInt();
        this.imgid = in.readString();
        this.group_name = in.readString();
        this.i18n_name = in.readString();
        this.id18n = in.readString();
        this.group = in.readLong();
        this.url = in.readString();
        this.ext = in.readString();
        this.typesIds = new ArrayList<Integer>();
        in.readList(this.typesIds, Integer.class.getClassLoader());
        this.clear = in.readInt();
        this.ignore = in.readInt();
        this.remind = in.readInt();
        this.top = in.readInt();
        this.enable = in.readInt();
        this.state = in.readInt();
        this.terminal = in.readInt();
        this.defmark = in.readInt();
        this.jumpAll = in.readInt();
        this.ignore = in.readInt();
        this.mark = in.readString();
        this.link = in.readString();
        this.action = in.readInt();
        this.id18nDesc = in.readString();
        this.describe = in.readString();
        this.sshow = in.readString();
        this.order = in.readInt();
        this.hideSender = in.readInt();
    }

    /**
     * Android finds this static CREATOR field by name to rebuild SysGroup instances and arrays
     * from a Parcel.
     */
    public static final Creator<SysGroup> CREATOR = new Creator<SysGroup>() {
        @Override
        public SysGroup createFromParcel(Parcel source) {
            return new SysGroup(source);
        }

        @Override
        public SysGroup[] newArray(int size) {
            return new SysGroup[size];
        }
    };
}
