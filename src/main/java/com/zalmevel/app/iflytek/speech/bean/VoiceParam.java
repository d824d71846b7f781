/*
 * Describes one audio payload as a Parcelable: a status int plus format, encoding and audio
 * strings. The constructor fixes encoding to raw and builds format from the sample rate. Status
 * and audio stay at 0 and null until they are set.
 */
package com.zalmevel.app.iflytek.speech.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class VoiceParam implements Parcelable {
    public int status;
    public String format;
    public String encoding;
    public String audio;


    public VoiceParam(int sampleRate) {
        // For sampleRate 16000 this yields "audio/L16;rate=16000". No range check is made, so a
        // value of 0 or a negative rate goes into the string unchanged.
        this.format = "audio/L16;rate=" + sampleRate;
        this.encoding = "raw";
    }

    public static final Creator<VoiceParam> CREATOR = new Creator<VoiceParam>() {
        @Override
        public VoiceParam createFromParcel(Parcel in) {
            return new VoiceParam(in);
        }

        @Override
        public VoiceParam[] newArray(int size) {
            return new VoiceParam[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.status);
        dest.writeString(this.format);
        dest.writeString(this.encoding);
        dest.writeString(this.audio);
    }

    public void readFromParcel(Parcel source) {
        this.status = source.readInt();
        this.format = source.readString();
        this.encoding = source.readString();
        this.audio = source.readString();
    }

    protected VoiceParam(Parcel in) {
        this.readFromParcel(in);
    }
}
