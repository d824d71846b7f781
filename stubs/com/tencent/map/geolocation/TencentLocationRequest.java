// Stand-in for the Tencent location SDK (com.tencent.map.geolocation, not in any public registry).
package com.tencent.map.geolocation;

public class TencentLocationRequest {
    private long interval = 5000;
    /**
     * Ignored here; in the Tencent SDK the level sets which address fields a fix carries.
     */
    private int requestLevel;

    public static TencentLocationRequest create() {
        return new TencentLocationRequest();
    }

    public TencentLocationRequest setInterval(long interval) {
        this.interval = interval;
        return this;
    }

    public TencentLocationRequest setRequestLevel(int requestLevel) {
        this.requestLevel = requestLevel;
        return this;
    }

    public long getInterval() {
        return interval;
    }

    public int getRequestLevel() {
        return requestLevel;
    }
}
