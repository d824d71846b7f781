/*
 * Holds the paths of one picked item and its compressed flag, and carries them through Intents as
 * a Parcelable. writeToParcel and the Parcel constructor must keep the same order (path,
 * compressPath, androidQToPath, then the flag as one byte), or values would be read into the wrong
 * fields. getParcelableArrayListExtra rebuilds lists of these through CREATOR.
 */
package com.zalmevel.app.businesskit.picture.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A picture or video chosen in the media picker: its path, the path of its compressed copy (when
 * compressed) and, on Android 10 and later, the path of the copy made in app storage.
 */
public class LocalMedia implements Parcelable {
    private String path;
    private String compressPath;
    private String androidQToPath;
    private boolean compressed;

    /**
     * All paths stay null and compressed stays false.
     */
    public LocalMedia() {
    }

    public LocalMedia(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getCompressPath() {
        return compressPath;
    }

    public void setCompressPath(String compressPath) {
        this.compressPath = compressPath;
    }

    public String getAndroidQToPath() {
        return androidQToPath;
    }

    public void setAndroidQToPath(String androidQToPath) {
        this.androidQToPath = androidQToPath;
    }

    public boolean isCompressed() {
        return compressed;
    }

    public void setCompressed(boolean compressed) {
        this.compressed = compressed;
    }

    protected LocalMedia(Parcel in) {
        path = in.readString();
        compressPath = in.readString();
        androidQToPath = in.readString();
        // Any nonzero byte reads back as true.
        compressed = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeString(compressPath);
        dest.writeString(androidQToPath);
        dest.writeByte((byte) (compressed ? 1 : 0));
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    public static final Creator<LocalMedia> CREATOR = new Creator<LocalMedia>() {
        @Override
        public LocalMedia createFromParcel(Parcel in) {
            return new LocalMedia(in);
        }

        @Override
        public LocalMedia[] newArray(int size) {
            return new LocalMedia[size];
        }
    };
}
