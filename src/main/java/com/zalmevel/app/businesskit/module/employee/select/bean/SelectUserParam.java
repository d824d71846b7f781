/*
 * Holds the settings for the user picker page. A caller builds it with the chained setters and
 * passes it to the picker as a Parcelable. writeToParcel and the Parcel constructor must handle
 * the fields in the same order: title, choice mode, source, selected users, then disabled users.
 * Both user sets always hold a set, never null. They start empty, and selectUser replaces a null
 * argument with an empty set.
 */
package com.zalmevel.app.businesskit.module.employee.select.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.zalmevel.app.imlib.model.User;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * What the user picker page shows and allows: title, single (1) or multiple (2) choice, the user
 * source, the users already chosen and the users that cannot be chosen. Setters return this so
 * calls can be chained.
 */
public class SelectUserParam implements Parcelable {
    public static final int CHOICE_MODE_SINGLE = 1;
    public static final int CHOICE_MODE_MULTIPLE = 2;

    private String title;
    /**
     * Multiple choice is the default, so a caller who wants one user must call
     * setChoiceMode(CHOICE_MODE_SINGLE).
     */
    private int choiceMode = CHOICE_MODE_MULTIPLE;
    private UserSourceType userSourceType;
    private HashSet<User> selectedUsers = new HashSet<>();
    private HashSet<User> disabledUsers = new HashSet<>();

    public SelectUserParam() {
    }

    public SelectUserParam setTitle(String title) {
        this.title = title;
        return this;
    }

    public SelectUserParam setChoiceMode(int choiceMode) {
        this.choiceMode = choiceMode;
        return this;
    }

    /**
     * Picks users from the given source; selected are shown as chosen, disabled cannot be
     * chosen. Null sets count as empty.
     */
    public SelectUserParam selectUser(UserSourceType userSourceType, HashSet<User> selected, HashSet<User> disabled) {
        this.userSourceType = userSourceType;
        // The set passed in is stored as it is, and the getters return that same set, so the
        // caller and this object share any later changes to it.
        this.selectedUsers = selected == null ? new HashSet<User>() : selected;
        this.disabledUsers = disabled == null ? new HashSet<User>() : disabled;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public int getChoiceMode() {
        return choiceMode;
    }

    public UserSourceType getUserSourceType() {
        return userSourceType;
    }

    public HashSet<User> getSelectedUsers() {
        return selectedUsers;
    }

    public HashSet<User> getDisabledUsers() {
        return disabledUsers;
    }

    protected SelectUserParam(Parcel in) {
        title = in.readString();
        choiceMode = in.readInt();
        // The source type may be null if selectUser was never called. writeParcelable writes a
        // null marker in that case, and readParcelable gives back null.
        userSourceType = in.readParcelable(UserSourceType.class.getClassLoader());
        // The sets are written as typed lists, and each is read back into a new HashSet.
        selectedUsers = new HashSet<>(in.createTypedArrayList(User.CREATOR));
        disabledUsers = new HashSet<>(in.createTypedArrayList(User.CREATOR));
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeInt(choiceMode);
        dest.writeParcelable(userSourceType, flags);
        dest.writeTypedList(new ArrayList<>(selectedUsers));
        dest.writeTypedList(new ArrayList<>(disabledUsers));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SelectUserParam> CREATOR = new Creator<SelectUserParam>() {
        @Override
        public SelectUserParam createFromParcel(Parcel in) {
            return new SelectUserParam(in);
        }

        @Override
        public SelectUserParam[] newArray(int size) {
            return new SelectUserParam[size];
        }
    };
}
