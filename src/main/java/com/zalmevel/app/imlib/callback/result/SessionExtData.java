/*
 * Bundles a session and its extended info into one Parcelable, and each nested object is flattened
 * by its own Parcelable code.
 */
package com.zalmevel.app.imlib.callback.result;

import android.os.Parcel;
import android.os.Parcelable;

public class SessionExtData
        implements Parcelable {

    public ExtSession session;
    public ExtSessionInfo session_ext;

    @Override
    public int describeContents() {
        return 0;
    }

    protected SessionExtData(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Each field is read with its own class's loader, in the same order writeToParcel uses. A null
     * written by writeParcelable reads back as null.
     */
    public void readFromParcel(Parcel in) {
        session = in.readParcelable(ExtSession.class.getClassLoader());
        session_ext = in.readParcelable(ExtSessionInfo.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The flags are passed unchanged to both nested writes.
        dest.writeParcelable(session, flags);
        dest.writeParcelable(session_ext, flags);
    }

    public static final Creator<SessionExtData> CREATOR = new Creator<SessionExtData>() {
        @Override
        public SessionExtData createFromParcel(Parcel in) {
            return new SessionExtData(in);
        }

        @Override
        public SessionExtData[] newArray(int size) {
            return new SessionExtData[size];
        }
    };
}
