/*
 * Read-only record of a group's state, owner, limits and settings, carried across an Android
 * Parcel. writeToParcel and the Parcel constructor walk the same 26 fields in the same order,
 * mixing int, long and string values with two nested parcelables, ext and topic. A Parcel stores
 * no field names, so adding, removing or reordering a field in one method without the other shifts
 * every later read.
 */
package com.zalmevel.app.imlib.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.zalmevel.app.imlib.callback.result.ExtInfo;
import com.zalmevel.app.imlib.callback.result.TopicInfo;

/**
 * A group as the IM engine returns it (Gson field names are the engine's JSON keys).
 */
public class Group implements Parcelable {

    private int state;
    private long group_id;
    private String module;
    private int mask;
    private String task_id;
    private int type;
    private String avatar;
    private String name;
    private int user_num;
    private String announce;
    private long create_time;
    private long destroy_time;
    private String host_cid;
    private String host_uid;
    private int on_off;
    private int rs_onoff;
    private long max_num;
    private String corp_id;
    private ExtInfo ext;
    private TopicInfo topic;
    private String real_host_uid;
    private String real_host_cid;
    private String remark;
    private int history;
    private int identity_status;
    private String gt_id;

    /**
     * Leaves every string and nested field null and every number 0, as Java defaults give them.
     */
    public Group() {
    }

    public int getState() {
        return state;
    }

    public long getGroup_id() {
        return group_id;
    }

    public String getModule() {
        return module;
    }

    public int getMask() {
        return mask;
    }

    public String getTask_id() {
        return task_id;
    }

    public int getType() {
        return type;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getName() {
        return name;
    }

    public int getUser_num() {
        return user_num;
    }

    public String getAnnounce() {
        return announce;
    }

    public long getCreate_time() {
        return create_time;
    }

    public long getDestroy_time() {
        return destroy_time;
    }

    public String getHost_cid() {
        return host_cid;
    }

    public String getHost_uid() {
        return host_uid;
    }

    public int getOn_off() {
        return on_off;
    }

    public int getRs_onoff() {
        return rs_onoff;
    }

    public long getMax_num() {
        return max_num;
    }

    public String getCorp_id() {
        return corp_id;
    }

    public ExtInfo getExt() {
        return ext;
    }

    public TopicInfo getTopic() {
        return topic;
    }

    public String getReal_host_uid() {
        return real_host_uid;
    }

    public String getReal_host_cid() {
        return real_host_cid;
    }

    public String getRemark() {
        return remark;
    }

    public int getHistory() {
        return history;
    }

    public int getIdentity_status() {
        return identity_status;
    }

    public String getGt_id() {
        return gt_id;
    }

    /**
     * Reads in writeToParcel's order. group_id, create_time, destroy_time and max_num must stay
     * readLong, since reading any of them as an int would shift every field after it.
     */
    protected Group(Parcel in) {
        state = in.readInt();
        group_id = in.readLong();
        module = in.readString();
        mask = in.readInt();
        task_id = in.readString();
        type = in.readInt();
        avatar = in.readString();
        name = in.readString();
        user_num = in.readInt();
        announce = in.readString();
        create_time = in.readLong();
        destroy_time = in.readLong();
        host_cid = in.readString();
        host_uid = in.readString();
        on_off = in.readInt();
        rs_onoff = in.readInt();
        max_num = in.readLong();
        corp_id = in.readString();
        // Each nested object is rebuilt with its own class's loader. writeParcelable stored a null
        // marker or the class name first, so a null ext or topic comes back as null.
        ext = in.readParcelable(ExtInfo.class.getClassLoader());
        topic = in.readParcelable(TopicInfo.class.getClassLoader());
        real_host_uid = in.readString();
        real_host_cid = in.readString();
        remark = in.readString();
        history = in.readInt();
        identity_status = in.readInt();
        gt_id = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order of these writes is the order the Parcel constructor depends on; any new field
        // must go in the same place in both methods.
        dest.writeInt(state);
        dest.writeLong(group_id);
        dest.writeString(module);
        dest.writeInt(mask);
        dest.writeString(task_id);
        dest.writeInt(type);
        dest.writeString(avatar);
        dest.writeString(name);
        dest.writeInt(user_num);
        dest.writeString(announce);
        dest.writeLong(create_time);
        dest.writeLong(destroy_time);
        dest.writeString(host_cid);
        dest.writeString(host_uid);
        dest.writeInt(on_off);
        dest.writeInt(rs_onoff);
        dest.writeLong(max_num);
        dest.writeString(corp_id);
        // Passes the incoming flags on, so the nested parcelables are written with the same flags
        // as this Group.
        dest.writeParcelable(ext, flags);
        dest.writeParcelable(topic, flags);
        dest.writeString(real_host_uid);
        dest.writeString(real_host_cid);
        dest.writeString(remark);
        dest.writeInt(history);
        dest.writeInt(identity_status);
        dest.writeString(gt_id);
    }

    @Override
    public int describeContents() {
        // Returns 0 because none of the written fields is a file descriptor.
        return 0;
    }

    /**
     * Android looks up this public static final CREATOR field when rebuilding a Group from a
     * Parcel, for example through readParcelable, so its name and modifiers must stay as they are.
     */
    public static final Creator<Group> CREATOR = new Creator<Group>() {
        @Override
        public Group createFromParcel(Parcel in) {
            return new Group(in);
        }

        @Override
        public Group[] newArray(int size) {
            return new Group[size];
        }
    };
}
