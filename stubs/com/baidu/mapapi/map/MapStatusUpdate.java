// Stand-in for the Baidu map SDK (com.baidu.mapapi, not in any public registry).
// A map status change: a target with an optional zoom, or bounds.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

public final class MapStatusUpdate {
    public final LatLng target;
    public final float zoom;
    public final LatLngBounds bounds;

    MapStatusUpdate(LatLng target, float zoom, LatLngBounds bounds) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
    }
}
