/*
 * Holds the settings of one system notification (action, sort order, permission type ids, grouping
 * and jump data) and normalizes the do-not-disturb, pin, red-dot and auto-clear flags from integer
 * codes. The setters turn raw codes into stored states rather than storing them as given.
 * writeToParcel, readFromParcel and the Parcel constructor all share one field order.
 */
package com.zalmevel.app.imlib.domain;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class SysInfo implements Parcelable {

    //用于SDK内部判断当前系统通知的动作和对应处理
    public int action;
    //用于SDK内部信息流情报工厂排序
    public int order;
    //用于判断用户权限
    public List<Integer> typeIds;
    //群组标识  当前通知的所属分组 用于分组显示后续有可能会替换imsdk的分组方式
    public String gtype;
    //系统通知点击跳转提示
    public String url;
    //客户构造的唯一消息标识 用于进行总分差的扩展
    public String mark;
    //不能忽略
    public int avoid;
    //不提示
    public int ignore;
    //跳转全部类型
    public int jumpAll = 0x0;
    //默认推流
    public int defmark = -1;
    //群组默认 屏蔽发送者
    public int hideSender;
    //默认 勿扰状态  0  1开启勿扰  2关闭勿扰
    private int disturbStatus = 0x0;
    private int topStatus = 0x0;
    /**
     * 红点
     */
    private boolean isEnable = true;

    private boolean isAutoClear = false;

    public boolean isEnable() {
        return isEnable;
    }


    public boolean isAutoClear() {
        return isAutoClear;
    }

    //设置勿扰状态  0  1开启勿扰  2关闭勿扰
    public void setNotDisturb(int notDisturb) {
        // Objects.equals boxes both ints and compares them by value. Only codes 1 and 2 are kept;
        // any other value, negative or larger, resets the status to 0.
        if (Objects.equals(0x1, notDisturb)) {
            this.disturbStatus = 0x1;
        } else if (Objects.equals(0x2, notDisturb)) {
            this.disturbStatus = 0x2;
        } else {
            this.disturbStatus = 0x0;
        }
    }

    //设置置顶状态  0  1开启  2关闭
    public void setSetTop(int isTop) {
        // Same mapping as setNotDisturb: 1 and 2 are stored as given, and every other code becomes
        // 0.
        if (Objects.equals(0x1, isTop)) {
            this.topStatus = 0x01;
        } else if (Objects.equals(0x2, isTop)) {
            this.topStatus = 0x02;
        } else {
            this.topStatus = 0x0;
        }
    }

    public int getTopStatus() {
        return topStatus;
    }

    //设置红点可用
    public void setEnable(int enable) {
        // The code is inverted: 0 turns the red dot on, and any nonzero value, such as 1, turns it
        // off.
        this.isEnable = Objects.equals(0x0, enable);
    }

    //设置是否自动清除
    public void setAutoClear(int autoClear) {
        // Only 1 turns auto clear on; 0, 2 or any other code turns it off.
        this.isAutoClear = Objects.equals(0x1, autoClear);
    }

    public int getDisturbStatus() {
        return disturbStatus;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the wire format shared with readFromParcel and the Parcel constructor;
        // changing it in one place shifts every later read. The two booleans are written as ints,
        // 1 or 0.
        dest.writeString(this.gtype);
        dest.writeList(this.typeIds);
        dest.writeString(this.url);
        dest.writeInt(this.avoid);
        dest.writeInt(this.ignore);
        dest.writeInt(this.defmark);
        dest.writeString(this.mark);
        dest.writeInt(this.jumpAll);
        dest.writeInt(this.action);
        dest.writeInt(this.order);
        dest.writeInt(this.hideSender);
        dest.writeInt(this.disturbStatus);
        dest.writeInt(this.topStatus);
        dest.writeInt(this.isEnable ? 1 : 0);
        dest.writeInt(this.isAutoClear ? 1 : 0);
    }

    public void readFromParcel(Parcel source) {
        this.gtype = source.readString();
        // readList fills a freshly created list, so typeIds is never null after reading.
        this.typeIds = new ArrayList<>();
        source.readList(this.typeIds, Integer.class.getClassLoader());
        this.url = source.readString();
        this.avoid = source.readInt();
        this.ignore = source.readInt();
        this.defmark = source.readInt();
        this.mark = source.readString();
        this.jumpAll = source.readInt();
        this.action = source.readInt();
        this.order = source.readInt();
        this.hideSender = source.readInt();
        this.disturbStatus = source.readInt();
        this.topStatus = source.readInt();
        this.isEnable = source.readInt() != 0;
        this.isAutoClear = source.readInt() != 0;
    }

    public SysInfo() {
    }

    protected SysInfo(Parcel in) {
        // Repeats readFromParcel field by field; both must stay in step with writeToParcel.
        this.gtype = in.readString();
        this.typeIds = new ArrayList<>();
        in.readList(this.typeIds, Integer.class.getClassLoader());
        this.url = in.readString();
        this.avoid = in.readInt();
        this.ignore = in.readInt();
        this.defmark = in.readInt();
        this.mark = in.readString();
        this.jumpAll = in.readInt();
        this.action = in.readInt();
        this.order = in.readInt();
        this.hideSender = in.readInt();
        this.disturbStatus = in.readInt();
        this.topStatus = in.readInt();
        this.isEnable = in.readInt() != 0;
        this.isAutoClear = in.readInt() != 0;
    }

    public static final Parcelable.Creator<SysInfo> CREATOR = new Parcelable.Creator<SysInfo>() {
        @Override
        public SysInfo createFromParcel(Parcel source) {
            return new SysInfo(source);
        }

        @Override
        public SysInfo[] newArray(int size) {
            return new SysInfo[size];
        }
    };
}
