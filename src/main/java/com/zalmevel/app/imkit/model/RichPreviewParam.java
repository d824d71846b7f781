/*
 * Parcelable bundle of a message, its chat and display settings, passed to the rich message
 * preview. writeToParcel and the Parcel constructor must handle the fields in the same order,
 * because a Parcel stores no field names.
 */
package com.zalmevel.app.imkit.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import com.zalmevel.app.imlib.domain.ChatTarget;
import com.zalmevel.app.imlib.domain.UIMessage;

/**
 * What the full-screen preview of a rich (text + image) message needs.
 */
public class RichPreviewParam implements Parcelable {
    private UIMessage message;
    private ChatTarget chatTarget;
    private boolean lightBubble;
    private int colorPrimary;
    private int imageWidth;
    /**
     * Holds a View visibility constant. VISIBLE is only the default for new objects; a parceled
     * copy takes the value that was written.
     */
    private int readFlagVisible = View.VISIBLE;

    public RichPreviewParam() {
    }

    protected RichPreviewParam(Parcel in) {
        // Each nested Parcelable is read with its own class's loader. A null written on the other
        // side comes back as null.
        message = in.readParcelable(UIMessage.class.getClassLoader());
        chatTarget = in.readParcelable(ChatTarget.class.getClassLoader());
        // The order must match writeToParcel: message, chatTarget, the boolean byte, then three
        // ints. Any shift gives wrong values.
        lightBubble = in.readByte() != 0;
        colorPrimary = in.readInt();
        imageWidth = in.readInt();
        readFlagVisible = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(message, flags);
        dest.writeParcelable(chatTarget, flags);
        // The boolean is stored as one byte, 1 or 0, and read back as true when nonzero.
        dest.writeByte((byte) (lightBubble ? 1 : 0));
        dest.writeInt(colorPrimary);
        dest.writeInt(imageWidth);
        dest.writeInt(readFlagVisible);
    }

    @Override
    public int describeContents() {
        // 0 means the contents hold no file descriptors.
        return 0;
    }

    /**
     * Parcel readers use this static field to rebuild objects and arrays of them.
     */
    public static final Creator<RichPreviewParam> CREATOR = new Creator<RichPreviewParam>() {
        @Override
        public RichPreviewParam createFromParcel(Parcel in) {
            return new RichPreviewParam(in);
        }

        @Override
        public RichPreviewParam[] newArray(int size) {
            return new RichPreviewParam[size];
        }
    };

    public UIMessage getMessage() {
        return message;
    }

    public void setMessage(UIMessage message) {
        this.message = message;
    }

    public ChatTarget getChatTarget() {
        return chatTarget;
    }

    public void setChatTarget(ChatTarget chatTarget) {
        this.chatTarget = chatTarget;
    }

    public boolean isLightBubble() {
        return lightBubble;
    }

    public void setLightBubble(boolean lightBubble) {
        this.lightBubble = lightBubble;
    }

    public int getColorPrimary() {
        return colorPrimary;
    }

    public void setColorPrimary(int colorPrimary) {
        this.colorPrimary = colorPrimary;
    }

    public int getImageWidth() {
        return imageWidth;
    }

    public void setImageWidth(int imageWidth) {
        this.imageWidth = imageWidth;
    }

    public int getReadFlagVisible() {
        return readFlagVisible;
    }

    public void setReadFlagVisible(int readFlagVisible) {
        this.readFlagVisible = readFlagVisible;
    }
}
