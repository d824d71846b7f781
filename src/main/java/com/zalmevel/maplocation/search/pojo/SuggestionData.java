package com.zalmevel.maplocation.search.pojo;

import com.zalmevel.maplocation.map.model.LatLng;

/**
 * One search suggestion: a title, its address and its coordinate (may be null).
 */
public class SuggestionData {

    public final String title;
    public final String address;
    public final LatLng latLng;

    public SuggestionData(String title, String address, LatLng latLng) {
        this.title = title;
        this.address = address;
        this.latLng = latLng;
    }
}
