package com.zalmevel.maplocation.selectlocation.fragment;

import com.zalmevel.maplocation.map.model.LatLng;

/**
 * Address picker on the Tencent map, which uses GCJ-02 coordinates as they are.
 */
public class FragmentTencentSelectAdr extends MapBaseFragment {

    @Override
    protected LatLng convert(double gcjLat, double gcjLng) {
        return new LatLng(gcjLat, gcjLng);
    }
}
