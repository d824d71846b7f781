/*
 * Holds a southwest and a northeast corner and builds each map SDK's bounds type from them; a null
 * corner makes every conversion throw.
 */
package com.zalmevel.maplocation.map.model;

/**
 * A rectangle of coordinates, converted to each map SDK's bounds type.
 */
public class LatLngBounds {

    public final LatLng southwest;
    public final LatLng northeast;

    public LatLngBounds(LatLng southwest, LatLng northeast) {
        this.southwest = southwest;
        this.northeast = northeast;
    }

    public com.amap.api.maps.model.LatLngBounds toAMapBounds() {
        return new com.amap.api.maps.model.LatLngBounds(southwest.toAMapLatLng(), northeast.toAMapLatLng());
    }

    /**
     * Baidu's bounds are built by including both corners in its Builder, while AMap and Tencent
     * receive the corners as constructor arguments.
     */
    public com.baidu.mapapi.model.LatLngBounds toBdMapBounds() {
        return new com.baidu.mapapi.model.LatLngBounds.Builder()
                .include(southwest.toBdMapLatLng()).include(northeast.toBdMapLatLng()).build();
    }

    public com.tencent.tencentmap.mapsdk.maps.model.LatLngBounds toTxMapBounds() {
        return new com.tencent.tencentmap.mapsdk.maps.model.LatLngBounds(southwest.toTxMapLatLng(), northeast.toTxMapLatLng());
    }
}
