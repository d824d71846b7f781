/*
 * Holds one page of Group entries and a total count in public fields, and copies both through a
 * parcel as a typed list followed by an int.
 */
package com.zalmevel.app.imlib.callback.result;

import android.os.Parcel;
import android.os.Parcelable;

import com.zalmevel.app.imlib.model.Group;

import java.util.List;

/** One page of the group square search (kOPGetGroupSquareByPage): {"datas":[Group],"total"}. */
public class GroupSquareSearchAdvanceSessionResult implements Parcelable {

    public List<Group> datas;
    public int total;

    public GroupSquareSearchAdvanceSessionResult() {
    }

    protected GroupSquareSearchAdvanceSessionResult(Parcel in) {
        // createTypedArrayList uses Group.CREATOR directly, so it must pair with writeTypedList
        // below. A null list is written as length -1 and read back as null.
        datas = in.createTypedArrayList(Group.CREATOR);
        // total is read after the list because it is written after it.
        total = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(datas);
        dest.writeInt(total);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<GroupSquareSearchAdvanceSessionResult> CREATOR = new Creator<GroupSquareSearchAdvanceSessionResult>() {
        @Override
        public GroupSquareSearchAdvanceSessionResult createFromParcel(Parcel in) {
            return new GroupSquareSearchAdvanceSessionResult(in);
        }

        @Override
        public GroupSquareSearchAdvanceSessionResult[] newArray(int size) {
            return new GroupSquareSearchAdvanceSessionResult[size];
        }
    };
}
