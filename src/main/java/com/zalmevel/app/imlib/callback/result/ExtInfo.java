package com.zalmevel.app.imlib.callback.result;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Extra data of a group or session: topic/entity status, related entity and source.
 */
public class ExtInfo implements Parcelable {

    public int status;
    public EntityInfo entity_info;
    public Source source;

    /** The business entity (module and type) a group belongs to. */
    public static class EntityInfo {
        public String module;
        public String moduleName;
        public long imType;
        /** Page of the entity. */
        public String url;
    }

    /** Where a group came from: the module that made it and its flag (2: made from an entity). */
    public static class Source {
        public String module;
        public int flag;
    }

    public ExtInfo() {
    }

    protected ExtInfo(Parcel in) {
        status = in.readInt();
        entity_info = com.zalmevel.app.util.cache.GsonUtil.getObject(in.readString(), EntityInfo.class);
        source = com.zalmevel.app.util.cache.GsonUtil.getObject(in.readString(), Source.class);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(status);
        dest.writeString(entity_info == null ? null : com.zalmevel.app.util.cache.GsonUtil.toJson(entity_info));
        dest.writeString(source == null ? null : com.zalmevel.app.util.cache.GsonUtil.toJson(source));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ExtInfo> CREATOR = new Creator<ExtInfo>() {
        @Override
        public ExtInfo createFromParcel(Parcel in) {
            return new ExtInfo(in);
        }

        @Override
        public ExtInfo[] newArray(int size) {
            return new ExtInfo[size];
        }
    };
}
