/*
 * Reports the result of marking messages read for one task id: a flag, a group value and a list of
 * per-group counts. The list travels through the Parcel using each SysGroupReadCount's own
 * Parcelable code, so the read and write orders of both classes must stay consistent.
 */
package com.zalmevel.app.imlib.callback.result;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class SysMsgMarkReadByTaskIdResult implements Parcelable {
    private String taskId;
    private List<SysGroupReadCount> groupCountList;
    private int flag;
    private int group;

    /**
     * The arguments come as taskId, flag, group, list, which differs from the parcel order of
     * taskId, list, flag, group. The list reference is stored as given and is not copied.
     */
    public SysMsgMarkReadByTaskIdResult(String taskId,
                                        int flag,
                                        int group,
                                        List<SysGroupReadCount> groupCountList) {
        this.taskId = taskId;
        this.groupCountList = groupCountList;
        this.flag = flag;
        this.group = group;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public int getGroup() {
        return group;
    }

    public void setGroup(int group) {
        this.group = group;
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public List<SysGroupReadCount> getGroupCountList() {
        return groupCountList;
    }

    public void setGroupCountList(List<SysGroupReadCount> groupCountList) {
        this.groupCountList = groupCountList;
    }

    @Override
    public int describeContents() {
        return 0;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(taskId);
        // writeList tags each element with its type, so readList can rebuild it with the class
        // loader supplied on the read side.
        dest.writeList(groupCountList);
        dest.writeInt(flag);
        dest.writeInt(group);
    }

    protected SysMsgMarkReadByTaskIdResult(Parcel in) {
        readFromParcel(in);
    }

    public void readFromParcel(Parcel in) {
        taskId = in.readString();
        // A new list is created before readList fills it, so a read replaces any earlier contents.
        // A null list written on the other side comes back as an empty list.
        groupCountList = new ArrayList<SysGroupReadCount>();
        in.readList(groupCountList, SysGroupReadCount.class.getClassLoader());

        flag = in.readInt();
        group = in.readInt();
    }

    public static final Creator<SysMsgMarkReadByTaskIdResult> CREATOR = new Creator<SysMsgMarkReadByTaskIdResult>() {
        @Override
        public SysMsgMarkReadByTaskIdResult createFromParcel(Parcel source) {
            return new SysMsgMarkReadByTaskIdResult(source);
        }

        @Override
        public SysMsgMarkReadByTaskIdResult[] newArray(int size) {
            return new SysMsgMarkReadByTaskIdResult[size];
        }
    };
}
