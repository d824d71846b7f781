/*
 * Extends User with profile data the screens show, such as names, avatar, and contact and
 * organization details, plus settings of system groups presented as users. Two factory methods
 * build fixed assistant accounts that use a bundled helper icon. compareTo orders users by pinyin
 * and then by name for sorted lists, and isRobot merges a local flag with the superclass check.
 * writeToParcel writes the User part first through super.writeToParcel and then this class's
 * fields, and the Parcel constructor reads them back in that same order.
 */
package com.zalmevel.app.imlib.domain;

import android.os.Parcel;
import android.os.Parcelable;

import com.zalmevel.app.imlib.R;
import com.zalmevel.app.imlib.callback.result.IdentityItem;
import com.zalmevel.app.imlib.model.User;
import com.zalmevel.app.imlib.utils.ResourcesUtils;
import com.zalmevel.app.util.language.LanguageUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * A user (or system group shown as a user) with the details the screens show.
 */
public class UserInfo extends User implements Comparable<UserInfo>, Parcelable {

    /**
     * name is public and also has a getter and setter, so code may touch it either way; both paths
     * use the same field. compareTo falls back to it when the pinyins tie.
     */
    public String name;
    /**
     * The first sort key in compareTo, compared ignoring case; null and empty are treated alike.
     */
    private String pinyin;
    private String workState;
    private AvatarInfo avatarInfo;
    private String team;
    private String department;
    private String position;
    private String subCompany;
    private String mobile;
    private String telephone;
    private String jobNum;
    private String logogram;
    private String extendMap;
    private int gender;
    /**
     * Read only through hasSendPermission; the default 0 counts as permitted.
     */
    private int send;
    private String status;
    private String sysId;
    private String sys_empid;
    private String sys_imcid;
    private int reminder;
    /**
     * Has a setter and no getter; its only reader is isRobot, which ORs it with the superclass
     * result.
     */
    private boolean robot;
    /**
     * Set through setUpdate_temp and carried through the Parcel; no method here reads it
     * otherwise.
     */
    private long update_temp;
    /**
     * Has no setter. Inside this class it is assigned only by the Parcel constructor, so instances
     * built with the other constructors return null from getIdentityInfos.
     */
    private List<IdentityItem> identityInfos;
    private List<Integer> typeIds;
    private String gtype;
    /**
     * The sys_ fields and those after them are plain values copied as they are through setters and
     * the Parcel. No method here checks their range, and unset ints stay 0.
     */
    private int sys_clear;
    private int sys_top;
    private int sys_remind;
    private int sys_enable;
    private int sys_subscript;
    private int sys_order;
    private int ignore;
    private int defmark;
    private String mark;
    private int jumpAll;
    private String openUrl;
    private int action;
    private String sshow;
    private int hideSender;
    private String describe;
    private String id18nDesc;

    public UserInfo() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPinyin() {
        return pinyin;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    public String getWorkState() {
        return workState;
    }

    public void setWorkState(String workState) {
        this.workState = workState;
    }

    public AvatarInfo getAvatarInfo() {
        return avatarInfo;
    }

    public void setAvatarInfo(AvatarInfo avatarInfo) {
        this.avatarInfo = avatarInfo;
    }

    public String getTeam() {
        return team;
    }

    public void setTeam(String team) {
        this.team = team;
    }

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getSubCompany() {
        return subCompany;
    }

    public void setSubCompany(String subCompany) {
        this.subCompany = subCompany;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public String getJobNum() {
        return jobNum;
    }

    public void setJobNum(String jobNum) {
        this.jobNum = jobNum;
    }

    public String getLogogram() {
        return logogram;
    }

    public void setLogogram(String logogram) {
        this.logogram = logogram;
    }

    public String getExtendMap() {
        return extendMap;
    }

    public void setExtendMap(String extendMap) {
        this.extendMap = extendMap;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public int getSend() {
        return send;
    }

    public void setSend(int send) {
        this.send = send;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getSysId() {
        return sysId;
    }

    public void setSysId(String sysId) {
        this.sysId = sysId;
    }

    public String getSys_empid() {
        return sys_empid;
    }

    public void setSys_empid(String sys_empid) {
        this.sys_empid = sys_empid;
    }

    public String getSys_imcid() {
        return sys_imcid;
    }

    public void setSys_imcid(String sys_imcid) {
        this.sys_imcid = sys_imcid;
    }

    public int getReminder() {
        return reminder;
    }

    public void setReminder(int reminder) {
        this.reminder = reminder;
    }

    public void setRobot(boolean robot) {
        this.robot = robot;
    }

    public void setUpdate_temp(long update_temp) {
        this.update_temp = update_temp;
    }

    public List<IdentityItem> getIdentityInfos() {
        return identityInfos;
    }

    public List<Integer> getTypeIds() {
        return typeIds;
    }

    public void setTypeIds(List<Integer> typeIds) {
        this.typeIds = typeIds;
    }

    public String getGtype() {
        return gtype;
    }

    public void setGtype(String gtype) {
        this.gtype = gtype;
    }

    public int getSys_clear() {
        return sys_clear;
    }

    public void setSys_clear(int sys_clear) {
        this.sys_clear = sys_clear;
    }

    public int getSys_top() {
        return sys_top;
    }

    public void setSys_top(int sys_top) {
        this.sys_top = sys_top;
    }

    public int getSys_remind() {
        return sys_remind;
    }

    public void setSys_remind(int sys_remind) {
        this.sys_remind = sys_remind;
    }

    public int getSys_enable() {
        return sys_enable;
    }

    public void setSys_enable(int sys_enable) {
        this.sys_enable = sys_enable;
    }

    public int getSys_subscript() {
        return sys_subscript;
    }

    public void setSys_subscript(int sys_subscript) {
        this.sys_subscript = sys_subscript;
    }

    public int getSys_order() {
        return sys_order;
    }

    public void setSys_order(int sys_order) {
        this.sys_order = sys_order;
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

    public String getMark() {
        return mark;
    }

    public void setMark(String mark) {
        this.mark = mark;
    }

    public int getJumpAll() {
        return jumpAll;
    }

    public void setJumpAll(int jumpAll) {
        this.jumpAll = jumpAll;
    }

    public String getOpenUrl() {
        return openUrl;
    }

    public void setOpenUrl(String openUrl) {
        this.openUrl = openUrl;
    }

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public String getSshow() {
        return sshow;
    }

    public void setSshow(String sshow) {
        this.sshow = sshow;
    }

    public int getHideSender() {
        return hideSender;
    }

    public void setHideSender(int hideSender) {
        this.hideSender = hideSender;
    }

    public String getDescribe() {
        return describe;
    }

    public void setDescribe(String describe) {
        this.describe = describe;
    }

    public String getId18nDesc() {
        return id18nDesc;
    }

    public void setId18nDesc(String id18nDesc) {
        this.id18nDesc = id18nDesc;
    }

    /**
     * Passes only the identity pair to User; every field of this class stays at its default, name
     * and avatar included.
     */
    public UserInfo(String cid, String uid) {
        super(cid, uid);
    }

    /**
     * cid and uid go to the User constructor first, as Java requires, before name and avatar are
     * set here.
     */
    public UserInfo(String cid, String uid, String name, AvatarInfo avatarInfo) {
        super(cid, uid);
        this.name = name;
        this.avatarInfo = avatarInfo;
    }

    /**
     * Only cid and uid are taken from user, so user must not be null.
     */
    public UserInfo(User user, String name, AvatarInfo avatarInfo) {
        this(user.getCid(), user.getUid(), name, avatarInfo);
    }

    /** The eteams helper account (10000/10000). */
    public static UserInfo newEteamsHeler() {
        // The avatar points at a drawable resource bundled in the app rather than at a remote
        // image.
        AvatarInfo avatar = new AvatarInfo();
        avatar.avatar = ResourcesUtils.resourceIdToUri(R.drawable.et_icon_helper);
        // The display name comes from passing a text id and a literal default to LanguageUtil.
        return new UserInfo("10000", "10000", LanguageUtil.getTextFromId("57271", "小助手"), avatar);
    }

    /** The statistics assistant account (10002/10007). */
    public static UserInfo eteamsStatisticsAssistant() {
        // Shares the helper icon with newEteamsHeler; only the ids and the text id differ.
        AvatarInfo avatar = new AvatarInfo();
        avatar.avatar = ResourcesUtils.resourceIdToUri(R.drawable.et_icon_helper);
        return new UserInfo("10002", "10007", LanguageUtil.getTextFromId("131283", "统计助手"), avatar);
    }

    /** A robot flag set by the caller, or a robot account. */
    @Override
    public boolean isRobot() {
        // Because of the OR, setRobot(false) cannot make this false when the superclass already
        // reports a robot.
        return robot || super.isRobot();
    }

    /** send 1 means the user may not receive messages from the login user. */
    public boolean hasSendPermission() {
        // Any value other than 1 grants permission, including the default 0 of a new instance; for
        // send = 2 this returns true.
        return send != 1;
    }

    /** Orders by pinyin, then by name; missing values sort last. */
    @Override
    public int compareTo(UserInfo other) {
        // Example: pinyin "Li" against "li" compares equal ignoring case, so the names decide.
        // "li" against null returns -1, so the first user sorts earlier.
        int result = compareText(pinyin, other.pinyin);
        return result != 0 ? result : compareText(name, other.name);
    }

    /**
     * Returns 0 when both strings are null or empty, 1 when only a is missing, and -1 when only b
     * is missing. Otherwise it returns the case-insensitive String order, so null and empty values
     * gather at the end of an ascending sort.
     */
    private static int compareText(String a, String b) {
        if (a == null || a.isEmpty()) {
            return b == null || b.isEmpty() ? 0 : 1;
        }
        if (b == null || b.isEmpty()) {
            return -1;
        }
        // compareToIgnoreCase compares characters after case folding, so "Wang" and "wang" tie
        // while "An" sorts before "bo".
        return a.compareToIgnoreCase(b);
    }

    protected UserInfo(Parcel in) {
        // super(in) must run first because writeToParcel writes the User part before these fields.
        // Reading it at any other position would misalign every value.
        super(in);
        name = in.readString();
        pinyin = in.readString();
        workState = in.readString();
        avatarInfo = in.readParcelable(AvatarInfo.class.getClassLoader());
        team = in.readString();
        department = in.readString();
        position = in.readString();
        subCompany = in.readString();
        mobile = in.readString();
        telephone = in.readString();
        jobNum = in.readString();
        logogram = in.readString();
        extendMap = in.readString();
        gender = in.readInt();
        send = in.readInt();
        status = in.readString();
        sysId = in.readString();
        sys_empid = in.readString();
        sys_imcid = in.readString();
        reminder = in.readInt();
        // The boolean travels as one byte, 1 for true and 0 for false; any non-zero byte reads
        // back as true.
        robot = in.readByte() != 0;
        update_temp = in.readLong();
        // Lists come back as new ArrayLists through readArrayList; a null list written by
        // writeList comes back as null.
        identityInfos = in.readArrayList(IdentityItem.class.getClassLoader());
        typeIds = in.readArrayList(Integer.class.getClassLoader());
        gtype = in.readString();
        sys_clear = in.readInt();
        sys_top = in.readInt();
        sys_remind = in.readInt();
        sys_enable = in.readInt();
        sys_subscript = in.readInt();
        sys_order = in.readInt();
        ignore = in.readInt();
        defmark = in.readInt();
        mark = in.readString();
        jumpAll = in.readInt();
        openUrl = in.readString();
        action = in.readInt();
        sshow = in.readString();
        hideSender = in.readInt();
        describe = in.readString();
        id18nDesc = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must stay the first write, to match super(in) at the top of the Parcel constructor.
        super.writeToParcel(dest, flags);
        dest.writeString(name);
        dest.writeString(pinyin);
        dest.writeString(workState);
        dest.writeParcelable(avatarInfo, flags);
        dest.writeString(team);
        dest.writeString(department);
        dest.writeString(position);
        dest.writeString(subCompany);
        dest.writeString(mobile);
        dest.writeString(telephone);
        dest.writeString(jobNum);
        dest.writeString(logogram);
        dest.writeString(extendMap);
        dest.writeInt(gender);
        dest.writeInt(send);
        dest.writeString(status);
        dest.writeString(sysId);
        dest.writeString(sys_empid);
        dest.writeString(sys_imcid);
        dest.writeInt(reminder);
        dest.writeByte(robot ? (byte) 1 : (byte) 0);
        dest.writeLong(update_temp);
        dest.writeList(identityInfos);
        dest.writeList(typeIds);
        dest.writeString(gtype);
        dest.writeInt(sys_clear);
        dest.writeInt(sys_top);
        dest.writeInt(sys_remind);
        dest.writeInt(sys_enable);
        dest.writeInt(sys_subscript);
        dest.writeInt(sys_order);
        dest.writeInt(ignore);
        dest.writeInt(defmark);
        dest.writeString(mark);
        dest.writeInt(jumpAll);
        dest.writeString(openUrl);
        dest.writeInt(action);
        dest.writeString(sshow);
        dest.writeInt(hideSender);
        dest.writeString(describe);
        // The last field written matches the last field read, so new fields must be appended to
        // both methods at the same position.
        dest.writeString(id18nDesc);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Rebuilds objects through the Parcel constructor above, which reads the User part and then
     * this class's fields.
     */
    public static final Creator<UserInfo> CREATOR = new Creator<UserInfo>() {
        @Override
        public UserInfo createFromParcel(Parcel in) {
            return new UserInfo(in);
        }

        @Override
        public UserInfo[] newArray(int size) {
            return new UserInfo[size];
        }
    };
}
