/*
 * Carries one VoIP call's identity, caller details, launch target, state and display flags between
 * processes as an Android Parcelable. Callers fill it through the setters. writeToParcel flattens
 * the fields in a fixed order, and CREATOR rebuilds the object through the Parcel constructor,
 * which reads them back in that same order. The profile bytes are written and read only on API
 * level 33 (TIRAMISU) and above, so on older devices they are not sent and arrive as null.
 */
package com.dalromex.service;

import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;

public class VoipCall implements Parcelable {

    private String callId;
    private String msgId;
    private int voipCallType;
    private String userName;
    private byte[] userProfile;
    private String packageName;
    private String activityName;
    private int voipCallState;
    private int direction;
    /**
     * These defaults hold only for instances built with the no-argument constructor; the Parcel
     * constructor overwrites all three flags from the stream.
     */
    private boolean showBannerForIncomingCall = true;  // show call info banner for incoming call
    private boolean isConferenceCall = false;
    private boolean isVoiceAnswerSupported = true;

    public VoipCall() {
    }

    /**
     * Reads must mirror writeToParcel exactly, because values are positional: reordering or
     * skipping one here shifts every later field and corrupts the result.
     */
    protected VoipCall(Parcel in) {
        callId = in.readString();
        msgId = in.readString();
        voipCallType = in.readInt();
        userName = in.readString();
        // Uses the same SDK check as the write side, so both ends agree on whether the blob is in
        // the stream.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            userProfile = in.readBlob();
        }
        packageName = in.readString();
        activityName = in.readString();
        voipCallState = in.readInt();
        direction = in.readInt();
        // Booleans travel as single bytes, and any nonzero byte reads as true.
        showBannerForIncomingCall = in.readByte() != 0;
        isConferenceCall = in.readByte() != 0;
        isVoiceAnswerSupported = in.readByte() != 0;
    }

    /**
     * Android uses this to rebuild instances from a Parcel and to allocate typed arrays when a
     * VoipCall array is unparceled.
     */
    public static final Creator<VoipCall> CREATOR = new Creator<VoipCall>() {
        @Override
        public VoipCall createFromParcel(Parcel in) {
            return new VoipCall(in);
        }

        @Override
        public VoipCall[] newArray(int size) {
            return new VoipCall[size];
        }
    };

    public String getCallId() {
        return callId;
    }

    public void setCallId(String callId) {
        this.callId = callId;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public int getVoipCallType() {
        return voipCallType;
    }

    public void setVoipCallType(int voipCallType) {
        this.voipCallType = voipCallType;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public byte[] getUserProfile() {
        return userProfile;
    }

    public void setUserProfile(byte[] userProfile) {
        this.userProfile = userProfile;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getActivityName() {
        return activityName;
    }

    public void setActivityName(String activityName) {
        this.activityName = activityName;
    }

    public int getVoipCallState() {
        return voipCallState;
    }

    public void setVoipCallState(int voipCallState) {
        this.voipCallState = voipCallState;
    }

    public int getDirection() {
        return direction;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public boolean isShowBannerForIncomingCall() {
        return showBannerForIncomingCall;
    }

    public void setShowBannerForIncomingCall(boolean showBannerForIncomingCall) {
        this.showBannerForIncomingCall = showBannerForIncomingCall;
    }

    public boolean isConferenceCall() {
        return isConferenceCall;
    }

    public void setConferenceCall(boolean conferenceCall) {
        isConferenceCall = conferenceCall;
    }

    public boolean isVoiceAnswerSupported() {
        return isVoiceAnswerSupported;
    }

    public void setVoiceAnswerSupported(boolean voiceAnswerSupported) {
        isVoiceAnswerSupported = voiceAnswerSupported;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(callId);
        dest.writeString(msgId);
        dest.writeInt(voipCallType);
        dest.writeString(userName);
        // writeBlob may keep a large array outside the parcel's own buffer; the constructor's
        // readBlob is its matching read.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            dest.writeBlob(userProfile);
        }
        dest.writeString(packageName);
        dest.writeString(activityName);
        dest.writeInt(voipCallState);
        dest.writeInt(direction);
        // Each flag is written as 1 or 0, which the constructor's nonzero test turns back into the
        // boolean.
        dest.writeByte((byte) (showBannerForIncomingCall ? 1 : 0));
        dest.writeByte((byte) (isConferenceCall ? 1 : 0));
        dest.writeByte((byte) (isVoiceAnswerSupported ? 1 : 0));
    }
}
