/*
 * Describes one camera move in a provider-neutral form, either a point with an optional zoom or a
 * bounds with padding, and converts it on demand into the Gaode, Baidu or Tencent SDK's own update
 * object. Each build method checks the point first and falls back to the bounds.
 */
package com.zalmevel.maplocation.map.model;

import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;

import java.util.Objects;

/**
 * 地图视角调整描述信息。
 */
public class CameraUpdate {

    /**
     * A zoom of -1 means no zoom, so passing -1 here behaves like the point-only constructor.
     */
    public CameraUpdate(LatLng latLng, int zoom) {
        this.latLng = latLng;
        this.zoom = zoom;
        bounds = null;
    }

    public CameraUpdate(LatLng latLng) {
        this(latLng, -1);
    }

    /**
     * In bounds mode the zoom field holds the padding.
     */
    public CameraUpdate(LatLngBounds bounds, int padding) {
        latLng = null;
        zoom = padding;
        this.bounds = bounds;
    }

    private final LatLng latLng;
    private final int zoom;
    private final LatLngBounds bounds;

    public com.amap.api.maps.CameraUpdate buildAMapCameraUpdate() {
        if (null != latLng) {
            if (zoom != -1) {
                return com.amap.api.maps.CameraUpdateFactory.newLatLngZoom(latLng.toAMapLatLng(), zoom);
            }
            return com.amap.api.maps.CameraUpdateFactory.newLatLng(latLng.toAMapLatLng());
        }

        // Reached only without a point; throws NullPointerException with this message if bounds is
        // also null.
        Objects.requireNonNull(bounds, "latLng or bounds is null!");
        return com.amap.api.maps.CameraUpdateFactory.newLatLngBounds(bounds.toAMapBounds(), zoom);
    }

    public MapStatusUpdate buildBdMapMapStatus() {
        if (null != latLng) {
            if (zoom == -1) {
                return MapStatusUpdateFactory.newLatLng(latLng.toBdMapLatLng());
            }
            return MapStatusUpdateFactory.newLatLngZoom(latLng.toBdMapLatLng(), zoom);
        }
        Objects.requireNonNull(bounds, "latLng or bounds is null!");

        // Baidu's bounds update ignores the padding stored in zoom.
        return MapStatusUpdateFactory.newLatLngBounds(bounds.toBdMapBounds());
    }

    public com.tencent.tencentmap.mapsdk.maps.CameraUpdate buildTxMapCameraUpdate() {
        if (null != latLng) {
            // Tencent receives one zoom level lower, e.g. zoom 16 becomes 15.
            return zoom == -1 ? com.tencent.tencentmap.mapsdk.maps.CameraUpdateFactory
                    .newLatLng(latLng.toTxMapLatLng()) : com.tencent.tencentmap.mapsdk
                    .maps.CameraUpdateFactory.newLatLngZoom(latLng.toTxMapLatLng(), zoom - 1);
        }
        Objects.requireNonNull(bounds, "latLng or bounds is null!");
        // Uses a fixed padding of 10, not the stored padding.
        return com.tencent.tencentmap.mapsdk.maps.CameraUpdateFactory
                .newLatLngBounds(bounds.toTxMapBounds(), 10);
    }

}
