package com.zalmevel.app.businesskit.module.lbs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.activity.result.contract.ActivityResultContract;

import com.zalmevel.maplocation.activity.LocationContainActivity;
import com.zalmevel.maplocation.map.model.LatLng;
import com.zalmevel.maplocation.map.model.LocationInfo;

/**
 * Starts the location picker as an activity and hands back the picked place (null when the user
 * backs out).
 */
public class SelectLocationResultContract extends ActivityResultContract<SelectLocationParams, LocationInfo> {

    /** Key of the picked {@link LocationInfo} in the picker fragment's result (SelectLocationContainerFragment). */
    public static final String EXTRA_RESULT = "EXTRA_RESULT";

    @Override
    public Intent createIntent(Context context, SelectLocationParams input) {
        return new Intent(context, LocationContainActivity.class);
    }

    @Override
    public LocationInfo parseResult(int resultCode, Intent intent) {
        if (resultCode != Activity.RESULT_OK || intent == null) {
            return null;
        }
        // the picker (LocationContainActivity) hands back the place's name, address and coordinate
        return new LocationInfo(new LatLng(intent.getDoubleExtra("latitude", 0), intent.getDoubleExtra("longitude", 0)),
                intent.getStringExtra("name"), intent.getStringExtra("address"));
    }
}
