package com.zalmevel.app.businesskit.module.lbs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.activity.result.contract.ActivityResultContract;

import com.zalmevel.maplocation.activity.LocationContainActivity;
import com.zalmevel.maplocation.map.model.LocationInfo;

/**
 * Starts the location picker as an activity and hands back the picked place (null when the user
 * backs out).
 */
public class SelectLocationResultContract extends ActivityResultContract<SelectLocationParams, LocationInfo> {

    /** Extra holding the picked {@link LocationInfo} in the picker's result. */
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
        return intent.getParcelableExtra(EXTRA_RESULT);
    }
}
