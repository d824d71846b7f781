package com.zalmevel.maplocation;

/**
 * Map provider chosen by the server configuration and cached under "KEY_MAP_TYPE".
 */
public enum MapType {
    amap,
    bdmap,
    txmap,
    googlemap
}
