/*
 * Holds a status code, an audio id, a socket URL string and a data string, and moves them across
 * Android Parcels. CREATOR rebuilds an object through the protected Parcel constructor, which
 * delegates to readFromParcel, so the write and read sides must list the fields in the same order:
 * one int, then three strings.
 */
package com.zalmevel.app.iflytek.speech.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class SpeechToTxtParam  implements Parcelable {
    public int status;
    public String audioId;
    public String wsUrl;
    public String data;

    public SpeechToTxtParam () {

    }


    public static final Creator<SpeechToTxtParam> CREATOR = new Creator<SpeechToTxtParam>() {
        @Override
        public SpeechToTxtParam createFromParcel(Parcel in) {
            return new SpeechToTxtParam (in);
        }

        @Override
        public SpeechToTxtParam[] newArray(int size) {
            return new SpeechToTxtParam[size];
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
        dest.writeString(this.data);
    }

    /**
     * Reads the fields in the exact order writeToParcel wrote them. A new field has to be added at
     * the same position in both methods, or the later values come back shifted.
     */
    public void readFromParcel(Parcel source) {
        this.status = source.readInt();
        this.audioId = source.readString();
        this.wsUrl = source.readString();
        this.data = source.readString();
    }

    protected SpeechToTxtParam (Parcel in) {
        this.readFromParcel(in);
    }
}
