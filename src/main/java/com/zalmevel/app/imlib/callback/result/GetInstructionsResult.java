/*
 * Wraps the instruction list three levels deep: this result holds Data, Data holds Page, and Page
 * holds the list. getData().getData().getDatas() reaches the list. Each level is a Parcelable that
 * writes its one child. A null child round-trips as null, so callers must check every level before
 * going deeper.
 */
package com.zalmevel.app.imlib.callback.result;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * Cached reply of the chat instruction configuration (data.data.datas).
 */
public class GetInstructionsResult implements Parcelable {

    /**
     * May be null; getData() returns it unchanged.
     */
    private Data data;

    public GetInstructionsResult() {
    }

    public Data getData() {
        return data;
    }

    public static class Data implements Parcelable {
        private Page data;

        public Data() {
        }

        public Page getData() {
            return data;
        }

        protected Data(Parcel in) {
            // writeParcelable stores Page's class name ahead of its fields, so Page's class loader
            // is passed back on read. A null Page comes back null.
            data = in.readParcelable(Page.class.getClassLoader());
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(data, flags);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<Data> CREATOR = new Creator<Data>() {
            @Override
            public Data createFromParcel(Parcel in) {
                return new Data(in);
            }

            @Override
            public Data[] newArray(int size) {
                return new Data[size];
            }
        };
    }

    public static class Page implements Parcelable {
        /**
         * The instruction entries themselves, held in the order the parcel or reply gave them.
         */
        private List<GetInstructionsData> datas;

        public Page() {
        }

        public List<GetInstructionsData> getDatas() {
            return datas;
        }

        protected Page(Parcel in) {
            // The typed-list form writes only a count and each element, with no class names. The
            // reader must therefore supply GetInstructionsData.CREATOR, and a null list comes back
            // null.
            datas = in.createTypedArrayList(GetInstructionsData.CREATOR);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeTypedList(datas);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<Page> CREATOR = new Creator<Page>() {
            @Override
            public Page createFromParcel(Parcel in) {
                return new Page(in);
            }

            @Override
            public Page[] newArray(int size) {
                return new Page[size];
            }
        };
    }

    protected GetInstructionsResult(Parcel in) {
        // readValue pairs with writeValue, which writes a type tag and, for a Parcelable, its
        // class name. The class loader lets Data be found again. The cast holds because only Data
        // or null is written here.
        data = (Data) in.readValue(GetInstructionsResult.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(data);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<GetInstructionsResult> CREATOR = new Creator<GetInstructionsResult>() {
        @Override
        public GetInstructionsResult createFromParcel(Parcel in) {
            return new GetInstructionsResult(in);
        }

        @Override
        public GetInstructionsResult[] newArray(int size) {
            return new GetInstructionsResult[size];
        }
    };
}
