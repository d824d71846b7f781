package com.lorsalia.sdk.net.model;

/**
 * How a seal reports its battery: as a percentage (0-100) or as a level (0-5).
 */
public enum BatteryType {
    PERCENT,
    LEVEL
}
