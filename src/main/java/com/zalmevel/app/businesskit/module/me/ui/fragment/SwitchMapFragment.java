/*
 * Shows one row per MapType, ticks the one stored under KEY_MAP_TYPE, and adds a switch for
 * KEY_IS_USE_LOCAL_MAP. Tapping a map row writes its enum name to the cache. showSelection then
 * reads the stored value back, so the tick follows the cache rather than the tapped row.
 */
package com.zalmevel.app.businesskit.module.me.ui.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zalmevel.app.businesskit.R;
import com.zalmevel.app.businesskit.activity.PBaseFragment;
import com.zalmevel.app.util.cache.AppCacheUtils;
import com.zalmevel.maplocation.MapType;

/**
 * Map settings: the map the location pages use (KEY_MAP_TYPE, a MapType name, AMap by default)
 * and whether a location message opens the in-app map rather than a map app
 * (KEY_IS_USE_LOCAL_MAP).
 */
public class SwitchMapFragment extends PBaseFragment {

    public static final String KEY_MAP_TYPE = "KEY_MAP_TYPE";
    public static final String KEY_IS_USE_LOCAL_MAP = "KEY_IS_USE_LOCAL_MAP";

    /**
     * Rows and marks share indices: mMarks[i] is the trailing text of the row for mTypes[i], and
     * it is filled in onViewCreated.
     */
    private final MapType[] mTypes = MapType.values();
    private final TextView[] mMarks = new TextView[mTypes.length];

    @Override
    protected int getLayoutId() {
        return R.layout.businesskit_setting_rows;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LinearLayout rows = view.findViewById(R.id.setting_rows_container);
        SettingRows.addSection(rows, getString(R.string.setting_map_type));
        for (int i = 0; i < mTypes.length; i++) {
            final MapType type = mTypes[i];
            // addItem returns the row's trailing TextView, which showSelection later uses as the
            // tick mark.
            mMarks[i] = SettingRows.addItem(rows, mapName(type), "", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppCacheUtils.putString(KEY_MAP_TYPE, type.name());
                    showSelection();
                }
            });
        }
        // This call comes after the loop, so every mark exists before it is written; an earlier
        // call would meet null entries.
        showSelection();
        SettingRows.addSwitch(rows, getString(R.string.setting_use_local_map), AppCacheUtils.get(KEY_IS_USE_LOCAL_MAP, false),
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        AppCacheUtils.putBoolean(KEY_IS_USE_LOCAL_MAP, isChecked);
                    }
                });
    }

    /**
     * Returns the label for each map type; amap and any type not listed fall through to the AMap
     * label.
     */
    private String mapName(MapType type) {
        switch (type) {
            case bdmap:
                return getString(R.string.setting_map_baidu);
            case txmap:
                return getString(R.string.setting_map_tencent);
            case googlemap:
                return getString(R.string.setting_map_google);
            case amap:
            default:
                return getString(R.string.setting_map_amap);
        }
    }

    private void showSelection() {
        // With nothing stored yet, the default is amap's name, so AMap shows ticked on first use.
        // Names are compared exactly, so a stored value that matches no type leaves every row
        // unticked.
        String current = AppCacheUtils.get(KEY_MAP_TYPE, MapType.amap.name());
        for (int i = 0; i < mTypes.length; i++) {
            mMarks[i].setText(mTypes[i].name().equals(current) ? "\u2713" : "");
        }
    }
}
