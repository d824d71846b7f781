package com.lorsalia.sdk.net.model;

/**
 * Progress of the watermark check before a use.
 */
public enum WaterMarkStatus {
    start,
    success,
    fail
}
