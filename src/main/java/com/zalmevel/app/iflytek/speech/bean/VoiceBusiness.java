/*
 * Carries recognition settings as a Parcelable: four string defaults fixed by the constructor and
 * one caller-chosen int, vad_eos. writeToParcel writes the object, and CREATOR rebuilds it through
 * the protected Parcel constructor, which calls readFromParcel.
 */
package com.zalmevel.app.iflytek.speech.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class VoiceBusiness implements Parcelable {
    public int vad_eos;
    public String language;
    public String domain;
    public String accent;
    public String dwa;

    /**
     * Only vad_eos comes from the caller. The four strings always start as the literals below,
     * though the public fields can be changed afterward.
     */
    public VoiceBusiness(int vad_eos) {
        this.language = "zh_cn";
        this.domain = "iat";
        this.accent = "mandarin";
        this.dwa = "wpgs";
        this.vad_eos = vad_eos;
    }

    public static final Creator<VoiceBusiness> CREATOR = new Creator<VoiceBusiness>() {
        @Override
        public VoiceBusiness createFromParcel(Parcel in) {
            return new VoiceBusiness(in);
        }

        @Override
        public VoiceBusiness[] newArray(int size) {
            return new VoiceBusiness[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.language);
        dest.writeString(this.domain);
        dest.writeString(this.accent);
        dest.writeString(this.dwa);
        // vad_eos is written last, after the four strings, even though it is the constructor's
        // only argument. readFromParcel must read it last as well.
        dest.writeInt(this.vad_eos);
    }

    public void readFromParcel(Parcel source) {
        this.language = source.readString();
        this.domain = source.readString();
        this.accent = source.readString();
        this.dwa = source.readString();
        this.vad_eos = source.readInt();
    }

    protected VoiceBusiness(Parcel in) {
        this.readFromParcel(in);
    }
}
