package com.lorsalia.sdk.net.model;

/**
 * Which state the seal-use screen shows: a plain use, or the steps of a monitored use.
 */
public enum QYSDisplayType {
    DEFAULT,
    MONITOR_PHOTO,
    MONITOR_REPHOTO,
    MONITOR_PHOTOED,
    MONITORING,
    MONITOR_SEAL_USING,
    MONITOR_SEAL_USED
}
