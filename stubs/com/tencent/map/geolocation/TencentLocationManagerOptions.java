// Stand-in for the Tencent location SDK (com.tencent.map.geolocation, not in any public registry).
// Holds the API key; the stand-in needs none.
package com.tencent.map.geolocation;

public class TencentLocationManagerOptions {
    private static String extraKey;

    public static void setExtraKey(String key) {
        extraKey = key;
    }

    public static String getExtraKey() {
        return extraKey;
    }
}
