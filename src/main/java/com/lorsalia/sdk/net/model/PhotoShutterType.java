package com.lorsalia.sdk.net.model;

/**
 * What the next photo of the seal-use camera is for.
 */
public enum PhotoShutterType {
    /** A photo of the stamped document, taken after a use. */
    SEAL_USED_CALLBACK,
    /** A photo retaken to replace one that failed to upload. */
    SEAL_RESHOOT_ULOAD,
    /** The photo submitted for a monitored use's review. */
    AUDIT_MONITOR,
    /** The photo that verifies the watermark before use. */
    WATER_MARK_VERIFY
}
