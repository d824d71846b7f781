// Stand-in for the AMap search SDK (com.amap.api.services, not in any public registry).
// One input tip of a keyword search.
package com.amap.api.services.help;

import com.amap.api.services.core.LatLonPoint;

public class Tip {
    private LatLonPoint point;
    private String name;
    private String district;

    public LatLonPoint getPoint() {
        return point;
    }

    public String getName() {
        return name;
    }

    public String getDistrict() {
        return district;
    }
}
