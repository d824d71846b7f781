/*
 * Tracks the lifecycle of one message as a single status value plus upload progress and an error
 * code, and carries all three across parcels. Each transition method (attached, setProgress,
 * success, failed) sets value and resets or replaces progress and errCode together. setValue
 * changes value alone and keeps the other two.
 */
package com.zalmevel.app.imlib.domain;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class MessageStatus implements Parcelable {

    /**
     * The values are 1, 2, 4 and 5. A new MessageStatus holds 0, which matches none of them, so
     * every isXxx check is false until a transition method runs.
     */
    public static final int ATTACHED = 1;
    public static final int PROGRESS = 2;
    public static final int SUCCESS = 4;
    public static final int FAILED = 5;

    @IntDef({ATTACHED, PROGRESS, SUCCESS, FAILED})
    @Retention(RetentionPolicy.SOURCE)
    public @interface StatusValue {}

    @StatusValue
    private int value;

    /**
     * 0-100进度,progress与status是两回事，在SENDING的状态下也需要一个progress变量来显示进度
     */
    private int progress;

    /**
     * 错误码
     */
    private int errCode;

    public MessageStatus() {

    }

    /**
     * 刚生成的Model, 所有初始化工作都需要在Model初始化时完成
     */
    public void attached() {
        this.value = ATTACHED;
        this.progress = 0;
        this.errCode = 0;
    }

    public boolean isAttached() {
        return value == ATTACHED;
    }

    /**
     * Upload process
     *
     * @param progress 上传进度
     */
    public void setProgress(int progress) {
        this.value = PROGRESS;
        // The progress is stored unchanged, with no check against the 0-100 range.
        this.progress = progress;
        this.errCode = 0;
    }

    /**
     * Upload process with error code
     *
     * @param progress 上传进度
     * @param errCode 错误码
     */
    public void setProgress(int progress, int errCode) {
        this.value = PROGRESS;
        this.progress = progress;
        this.errCode = errCode;
    }

    public boolean isProgress() {
        return value == PROGRESS;
    }

    /**
     * 获取进度条，范围为0-100
     */
    public int getProgress() {
        return progress;
    }

    /**
     * 处理成功，都包括处理中或附件下载成功
     */
    public void success() {
        this.value = SUCCESS;
        this.progress = 0;
        this.errCode = 0;
    }

    public boolean isSuccess() {
        return value == SUCCESS;
    }

    /**
     * Failed
     *
     * @param errCode errCode
     */
    public void failed(int errCode) {
        this.value = FAILED;
        this.progress = 0;
        this.errCode = errCode;
    }

    /**
     * Failed
     */
    public void failed() {
        this.value = FAILED;
        this.progress = 0;
        this.errCode = 0;
    }

    public boolean isFailed() {
        return value == FAILED;
    }

    // 处理中且错误码为20004时视为发送中
    public boolean isSending() {
        // Reads errCode as well as value. failed(20004) followed by setValue(PROGRESS) also
        // returns true, because setValue leaves errCode in place.
        return value == PROGRESS && errCode == 20004;
    }

    /**
     * 获取唯一的状态值
     */
    @StatusValue
    public int getValue() {
        return value;
    }

    public void setValue(@StatusValue int value) {
        // Changes only value; progress and errCode keep whatever the previous transition stored.
        this.value = value;
    }

    public int getErrCode() {
        return errCode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    protected MessageStatus(Parcel in) {
        // Reads value, progress and errCode in the same order writeToParcel writes them.
        this.value = in.readInt();
        this.progress = in.readInt();
        this.errCode = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.value);
        dest.writeInt(this.progress);
        dest.writeInt(this.errCode);
    }

    public static final Creator<MessageStatus> CREATOR = new Creator<MessageStatus>() {
        @Override
        public MessageStatus createFromParcel(Parcel in) {
            return new MessageStatus(in);
        }

        @Override
        public MessageStatus[] newArray(int size) {
            return new MessageStatus[size];
        }
    };
}
