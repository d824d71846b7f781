/*
 * Bundles one recognition request as a Parcelable, nesting a VoiceParam for the audio and a
 * VoiceBusiness for the settings. writeToParcel writes the two nested objects with
 * writeParcelable. readFromParcel reads them back in the same order, using each type's own class
 * loader so their CREATOR fields can be found.
 */
package com.zalmevel.app.iflytek.speech.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class VoiceToTxtParam implements Parcelable {
    public int status;
    public String audioId;
    public String wsUrl;
    public String appId;
    public VoiceParam data;
    public VoiceBusiness business;
    public int cfgType;

    public VoiceToTxtParam(int sampleRate) {
        data = new VoiceParam(sampleRate);
    }

    /**
     * Defaults the audio format to a 16000 sample rate. In both constructors business is left null
     * until it is assigned.
     */
    public VoiceToTxtParam () {
        data = new VoiceParam(16000);
    }

    public static final Creator<VoiceToTxtParam> CREATOR = new Creator<VoiceToTxtParam>() {
        @Override
        public VoiceToTxtParam createFromParcel(Parcel in) {
            return new VoiceToTxtParam(in);
        }

        @Override
        public VoiceToTxtParam[] newArray(int size) {
            return new VoiceToTxtParam[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.status);
        dest.writeString(this.audioId);
        dest.writeString(this.wsUrl);
        dest.writeString(this.appId);
        dest.writeParcelable(this.data, flags);
        // Parcel.writeParcelable accepts null, so an unset business is written as null and reads
        // back as null.
        dest.writeParcelable(this.business, flags);
        dest.writeInt(this.cfgType);
    }

    public void readFromParcel(Parcel source) {
        this.status = source.readInt();
        this.audioId = source.readString();
        this.wsUrl = source.readString();
        this.appId = source.readString();
        this.data = source.readParcelable(VoiceParam.class.getClassLoader());
        this.business = source.readParcelable(VoiceBusiness.class.getClassLoader());
        // cfgType is read last to match its position in writeToParcel.
        this.cfgType = source.readInt();
    }

    protected VoiceToTxtParam(Parcel in) {
        this.readFromParcel(in);
    }
}
