/*
 * Holds up to six optional parts of one message data item, each its own Parcelable, behind
 * getters; video and media share the MsgVideo type but are separate fields. The whole item is
 * parcelled by nesting each part with writeParcelable and restoring it with readParcelable in the
 * same fixed order.
 */
package com.zalmevel.app.imlib.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One data item of a message body (dt): text, image, file, video, media or entity part.
 */
public class MsgDataValue implements Parcelable {

    private MsgTxt txt;
    private MsgImg img;
    private MsgFile file;
    private MsgVideo video;
    /**
     * Same type as video but a separate slot, so one item can hold both.
     */
    private MsgVideo media;
    private MsgEntity entity;

    public MsgDataValue() {
    }

    public MsgTxt getTxt() {
        return txt;
    }

    public MsgImg getImg() {
        return img;
    }

    public MsgFile getFile() {
        return file;
    }

    public MsgVideo getVideo() {
        return video;
    }

    public MsgVideo getMedia() {
        return media;
    }

    public MsgEntity getEntity() {
        return entity;
    }

    /**
     * Each readParcelable gets the part class's loader so the nested class can be found; the six
     * reads follow writeToParcel's order, and media uses the MsgVideo loader because it is a
     * MsgVideo.
     */
    protected MsgDataValue(Parcel in) {
        txt = in.readParcelable(MsgTxt.class.getClassLoader());
        img = in.readParcelable(MsgImg.class.getClassLoader());
        file = in.readParcelable(MsgFile.class.getClassLoader());
        video = in.readParcelable(MsgVideo.class.getClassLoader());
        media = in.readParcelable(MsgVideo.class.getClassLoader());
        entity = in.readParcelable(MsgEntity.class.getClassLoader());
    }

    /**
     * writeParcelable records each part's class name ahead of its content, which lets
     * readParcelable pick the right CREATOR; a null part is written as a null marker and comes
     * back as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(txt, flags);
        dest.writeParcelable(img, flags);
        dest.writeParcelable(file, flags);
        dest.writeParcelable(video, flags);
        dest.writeParcelable(media, flags);
        dest.writeParcelable(entity, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MsgDataValue> CREATOR = new Creator<MsgDataValue>() {
        @Override
        public MsgDataValue createFromParcel(Parcel in) {
            return new MsgDataValue(in);
        }

        @Override
        public MsgDataValue[] newArray(int size) {
            return new MsgDataValue[size];
        }
    };
}
