/*
 * Describes one target a chat message can point at: a mention of a user, group, department,
 * sub-company, group identity, everyone or entity members, or a common-group rule action that
 * opens a URL, sets a reminder, opens another app or links a task. Outside parceling, instances
 * come only from the static factories. Each factory fills a fixed type code plus the fields that
 * kind needs and leaves the rest null. Objects move between Android components as a Parcel,
 * written and read field by field in one fixed order, and compare by name, id and cid only.
 */
package com.zalmevel.app.imlib.domain;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.zalmevel.app.imlib.cache.ImMultiLanguageMemoryCache;
import com.zalmevel.app.util.language.LanguageUtil;

public class AtTarget implements Parcelable {

    public static final int TYPE_GROUP_CHAT = 1;
    public static final int TYPE_COMMON_GROUP = 2;
    public static final int TYPE_PRIVATE_GROUP = 1;

    public static final String TYPE_AT_UNKOWN = "&&&&";          // 未识别类型
    public static final String TYPE_AT_USER = "1";               // 艾特个人
    public static final String TYPE_AT_GROUP_OR_ALL = "2";       // 艾特群组成员
    public static final String TYPE_AT_DEPARTMENT = "3";  // 艾特部门成员

    public static final String TYPE_AT_ENTITY_MEMBER = "4";  // 艾特事项成员
    public static final String TYPE_AT_SUBCOMPANY = "5";   // 艾特分部成员
    public static final String TYPE_AT_GROUP_IDENTITY = "6";   // 艾特群组身份
    public static final String TYPE_AT_COMMON_RULE = "7";     // 公共群rule消息

    public static final String ID_ALL = "88";                    // 代表全体人员
    public static final String ID_SYSTEM = "10000";                 // 代表系统
    public static final String ID_ENTITY_MEMBER = "99";                 // 事项成员
    public static final String OPERATE_TYPE_TOAST = "1";            // toast 提示
    public static final String OPERATE_TYPE_DIALOG = "2";           // 弹窗提示

    /**
     * 获得一个未识别rule
     */
    public static AtTarget getAtUnkownTarget(String cid, String id, String name) {
        // Same fields as a user mention, but typed TYPE_AT_UNKOWN.
        AtTarget target = new AtTarget();
        target.cid = cid;
        target.id = id;
        target.name = name;
        target.type = TYPE_AT_UNKOWN;
        return target;
    }

    /**
     * 获得一个艾特其他人的rule
     */
    public static AtTarget getAtUserTarget(String cid, String id, String name) {
        AtTarget target = new AtTarget();
        target.cid = cid;
        target.id = id;
        target.name = name;
        target.type = TYPE_AT_USER;
        return target;
    }

    /**
     * 艾特群组身份的人
     */
    public static AtTarget getAtIdentityTarget(String id, String name, String sid) {
        // Identity mentions are not tied to a caller's group: cid is fixed to ID_SYSTEM, and sid
        // is set by this factory alone.
        AtTarget target = new AtTarget();
        target.name = name;
        target.id = id;
        target.sid = sid;
        target.cid = ID_SYSTEM;
        target.type = TYPE_AT_GROUP_IDENTITY;
        return target;
    }

    /**
     * 获得一个艾特所有人的rule
     */
    public static AtTarget getAtAllTarget() {
        AtTarget target = new AtTarget();
        // The name comes from LanguageUtil.getTextFromId with a key and a default text. cid
        // ID_SYSTEM plus id ID_ALL marks everyone, and this target shares type code "2" with group
        // mentions.
        target.name = LanguageUtil.getTextFromId("56893", "全体成员");
        target.cid = ID_SYSTEM;
        target.id = ID_ALL;
        target.type = TYPE_AT_GROUP_OR_ALL;
        return target;
    }


    public static AtTarget getAtEntityMemberTarget() {
        AtTarget target = new AtTarget();
        // Like the everyone target: a fixed system cid and fixed id, with the name taken from
        // LanguageUtil.
        target.name = LanguageUtil.getTextFromId("207368", "事项成员");
        target.cid = ID_SYSTEM;
        target.id = ID_ENTITY_MEMBER;
        target.type = TYPE_AT_ENTITY_MEMBER;
        return target;
    }

    public static AtTarget getAtGroupTarget(String groupId, String id, String name) {
        // Group, department and sub-company mentions differ only in type code. The caller's group
        // id becomes cid, which equals() and hashCode() take into account.
        AtTarget target = new AtTarget();
        target.name = name;
        target.id = id;
        target.cid = groupId;
        target.type = TYPE_AT_GROUP_OR_ALL;
        return target;
    }

    public static AtTarget getAtDepartmentTarget(String groupId, String id, String name) {
        AtTarget target = new AtTarget();
        target.name = name;
        target.id = id;
        target.cid = groupId;
        target.type = TYPE_AT_DEPARTMENT;
        return target;
    }

    public static AtTarget getAtSubCompanyTarget(String groupId, String id, String name) {
        AtTarget target = new AtTarget();
        target.name = name;
        target.id = id;
        target.cid = groupId;
        target.type = TYPE_AT_SUBCOMPANY;
        return target;
    }

    /**
     * 获得一个打开网页动作
     *
     * @param id    自定义id
     * @param name  rule name
     * @param url   点击打开url
     */
    public static AtTarget getOpenUrlCommonTarget(String id, String i18nKey, String name, String url) {
        // A non-empty i18nKey with a cached template overrides name; see getBaseCommonTarget.
        AtTarget target = getBaseCommonTarget(id, i18nKey, name);
        target.url = url;
        return target;
    }

    /**
     * 获得一个本地提醒动作
     *
     * @param id    自定义id
     * @param name  rule name
     * @param st    上屏提示语
     * @param txt   自定义日历
     */
    public static AtTarget getRemindCommonTarget(String id, String i18nKey, String name, String st, String txt) {
        // st and txt are the only fields beyond the base ones that a reminder action fills.
        AtTarget target = getBaseCommonTarget(id, i18nKey, name);
        target.st = st;
        target.txt = txt;
        return target;
    }

    /**
     * 获得一个打开第三方应用动作
     *
     * @param id     自定义id
     * @param name   rule name
     * @param scheme 点击打开第三方应用的跳转链接
     */
    public static AtTarget getOpenThirdCommonTarget(String id, String i18nKey, String name, String scheme) {
        AtTarget target = getBaseCommonTarget(id, i18nKey, name);
        target.scheme = scheme;
        return target;
    }

    /**
     * 获得一个待办任务动作
     *
     * @param id     自定义id
     * @param name   rule name
     * @param taskId 待办任务id
     */
    public static AtTarget getTaskCommonTarget(String id, String i18nKey, String name, String taskId) {
        AtTarget target = getBaseCommonTarget(id, i18nKey, name);
        target.taskId = taskId;
        return target;
    }

    /**
     * Shared part of every common-group rule: type TYPE_AT_COMMON_RULE and cid left null. Name
     * choice, traced: an empty i18nKey gives name; a set key with no cached template also gives
     * name; a found template wins. For example, a key whose cached text is "Open" yields "Open"
     * whatever name was passed.
     */
    private static AtTarget getBaseCommonTarget(String id, String i18nKey, String name) {
        AtTarget target = new AtTarget();
        target.id = id;
        target.type = TYPE_AT_COMMON_RULE;
        if (TextUtils.isEmpty(i18nKey)) {
            target.name = name;
        } else {
            String curLanguageText = ImMultiLanguageMemoryCache.getId18nTemplate(i18nKey);
            if (TextUtils.isEmpty(curLanguageText)) {
                target.name = name;
            } else {
                target.name = curLanguageText;
            }
        }
        return target;
    }

    /**
     * Private, so callers outside the class go through a factory and each type code stays paired
     * with its fields.
     */
    private AtTarget() {
    }

    public String cid; // 所在群 id
    public String id; // rule id
    public String name; // rule 名字
    public String type; // rule 类型
    public String sid;
    /**
     * No factory here sets this flag, so it stays false unless a caller assigns it. It is parceled
     * as one byte.
     */
    public boolean isAtOutGroupMember;
    public String url; // 公共群 打开的 webUrl
    public String st; // 公共群 上屏内容
    public String txt; // 公共群 日历事项
    public String scheme; // 公共群 打开第三方应用的 scheme
    public String taskId; // 公共群 待办 id

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.cid);
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeString(this.type);
        dest.writeString(this.sid);
        dest.writeByte(this.isAtOutGroupMember ? (byte) 1 : (byte) 0);
        dest.writeString(this.url);
        dest.writeString(this.st);
        dest.writeString(this.txt);
        dest.writeString(this.scheme);
        dest.writeString(this.taskId);
    }

    protected AtTarget(Parcel in) {
        this.cid = in.readString();
        this.id = in.readString();
        this.name = in.readString();
        this.type = in.readString();
        this.sid = in.readString();
        // Any non-zero byte reads back as true, matching the 1/0 written above.
        this.isAtOutGroupMember = in.readByte() != 0;
        this.url = in.readString();
        this.st = in.readString();
        this.txt = in.readString();
        this.scheme = in.readString();
        this.taskId = in.readString();
    }

    /**
     * Android uses this to rebuild AtTarget objects, including the elements of the typed list that
     * ChatDraft parcels.
     */
    public static final Parcelable.Creator<AtTarget> CREATOR = new Parcelable.Creator<AtTarget>() {
        @Override
        public AtTarget createFromParcel(Parcel source) {
            return new AtTarget(source);
        }

        @Override
        public AtTarget[] newArray(int size) {
            return new AtTarget[size];
        }
    };

    /**
     * Equality looks only at name, id and cid. Type, sid and the common-group fields are ignored.
     * The compared object's name and id must be non-null; cid may be null.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof AtTarget) {
            AtTarget target = (AtTarget) obj;
            return target.name.equals(this.name) && target.id.equals(this.id) && TextUtils.equals(target.cid, this.cid);
        }
        // Object identity, so any object of another class compares unequal.
        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields equals() compares, null-safely. Two mentions with the same
        // name, id and cid but different types therefore hash and compare equal.
        int result = name != null ? name.hashCode() : 0;
        result = 31 * result + (id != null ? id.hashCode() : 0);
        result = 31 * result + (cid != null ? cid.hashCode() : 0);
        return result;
    }

    @Override
    public int describeContents() {
        // 0: the parcel holds no file descriptors.
        return 0;
    }
}
