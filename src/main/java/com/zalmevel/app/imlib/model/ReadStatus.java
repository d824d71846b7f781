/*
 * Holds one receiver's User, a team string, an int status, a long time and a list of IdentityItem,
 * and parcels them in a fixed order, nesting user as a Parcelable and sending the list through
 * Parcel's generic coding.
 */
package com.zalmevel.app.imlib.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.zalmevel.app.imlib.callback.result.IdentityItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Read state of one receiver of a group message (status 1 read, time in ms).
 */
public class ReadStatus implements Parcelable {

    private User user;
    private String team;
    /**
     * status and time are public and writable directly, unlike the other fields.
     */
    public int status;
    public long time;
    private List<IdentityItem> identityInfos;

    public ReadStatus() {
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public String getTeam() {
        return team;
    }

    /**
     * Same value as the public time field.
     */
    public long getTime() {
        return time;
    }

    public List<IdentityItem> getIdentityInfos() {
        return identityInfos;
    }

    protected ReadStatus(Parcel in) {
        user = in.readParcelable(User.class.getClassLoader());
        team = in.readString();
        status = in.readInt();
        time = in.readLong();
        // readArrayList hands back an ArrayList and uses IdentityItem's loader to find element
        // classes.
        identityInfos = in.readArrayList(IdentityItem.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order user, team, status, time, identityInfos is mirrored by the Parcel
        // constructor; time goes out as a long so it must come back with readLong, not readInt.
        dest.writeParcelable(user, flags);
        dest.writeString(team);
        dest.writeInt(status);
        dest.writeLong(time);
        dest.writeList(identityInfos);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ReadStatus> CREATOR = new Creator<ReadStatus>() {
        @Override
        public ReadStatus createFromParcel(Parcel in) {
            return new ReadStatus(in);
        }

        @Override
        public ReadStatus[] newArray(int size) {
            return new ReadStatus[size];
        }
    };
}
