package com.lorsalia.sdk.net.model;

/**
 * Coordinate system of a {@link QysSealLocation}.
 */
public enum QysLocationType {
    WGS84,
    GCJ02,
    BD09
}
