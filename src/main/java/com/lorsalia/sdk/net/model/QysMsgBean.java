package com.lorsalia.sdk.net.model;

/**
 * A message for the seal-use screen's shutter handler: either a seal use reported by the device
 * (with its using id), or a photo to take for a given purpose after a delay in milliseconds.
 */
public class QysMsgBean {

    public static final int TYPE_SEAL_USED = 1;
    public static final int TYPE_SHUTTER = 2;

    public final int type;
    public long usingId;
    public PhotoShutterType shutterType;
    public long createAt;

    public QysMsgBean(long usingId) {
        this.type = TYPE_SEAL_USED;
        this.usingId = usingId;
        this.shutterType = PhotoShutterType.SEAL_USED_CALLBACK;
    }

    public QysMsgBean(PhotoShutterType shutterType, long createAt) {
        this.type = TYPE_SHUTTER;
        this.shutterType = shutterType;
        this.createAt = createAt;
    }
}
