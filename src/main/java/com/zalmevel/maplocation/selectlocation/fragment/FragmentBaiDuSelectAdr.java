package com.zalmevel.maplocation.selectlocation.fragment;

import com.zalmevel.maplocation.location.LatLngUtils;
import com.zalmevel.maplocation.map.model.LatLng;

/**
 * Address picker on the Baidu map, which uses BD-09 coordinates.
 */
public class FragmentBaiDuSelectAdr extends MapBaseFragment {

    @Override
    protected LatLng convert(double gcjLat, double gcjLng) {
        double[] bd = LatLngUtils.gcj02ToBd09(gcjLat, gcjLng);
        return new LatLng(bd[0], bd[1]);
    }
}
