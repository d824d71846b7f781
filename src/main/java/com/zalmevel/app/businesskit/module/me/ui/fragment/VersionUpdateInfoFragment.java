/*
 * Always shows the installed version first, then parses the cached update info as JSON. Without a
 * parsable object that has a non-empty "version", it shows a no-info text and stops. Otherwise it
 * adds the latest version, the "message" notes if present, and a row that opens the "updateLog"
 * URL in the web container.
 */
package com.zalmevel.app.businesskit.module.me.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.blankj.utilcode.util.AppUtils;
import com.zalmevel.app.businesskit.R;
import com.zalmevel.app.businesskit.activity.PBaseFragment;
import com.zalmevel.app.businesskit.util.AppLandModeManager;
import com.zalmevel.app.util.cache.AppCacheUtils;
import com.zalmevel.app.util.cache.utils.CacheType;
import com.zalmevel.app.util.log.AppLog;
import com.zalmevel.app.util.utils.Utils;

import org.json.JSONObject;

/**
 * The update log: the latest version the server announced (cached by the update check under
 * KEY_UPDATE_INFO) with its notes and update log page, and the installed version.
 */
public class VersionUpdateInfoFragment extends PBaseFragment {

    public static VersionUpdateInfoFragment newInstance() {
        return new VersionUpdateInfoFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.businesskit_setting_rows;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LinearLayout rows = view.findViewById(R.id.setting_rows_container);
        // The listener is null, so the row only displays the value.
        SettingRows.addItem(rows, getString(R.string.setting_current_version), AppUtils.getAppVersionName(), null);
        JSONObject info = null;
        // Read from the SERVER_KEY cache; an empty string means no update info is stored.
        String cached = AppCacheUtils.get(CacheType.SERVER_KEY, "KEY_UPDATE_INFO", "");
        if (!TextUtils.isEmpty(cached)) {
            try {
                info = new JSONObject(cached);
            } catch (Exception e) {
                AppLog.e(TAG, "update info: " + e.getMessage());
            }
        }
        String version = info == null ? "" : info.optString("version", "");
        // An empty version covers both cases, no info and info without a version field, since
        // optString returns the given default "".
        if (TextUtils.isEmpty(version)) {
            SettingRows.addText(rows, getString(R.string.setting_no_update_info));
            return;
        }
        SettingRows.addItem(rows, getString(R.string.setting_latest_version), version, null);
        // info is not null here, because a non-empty version is only possible after a successful
        // parse.
        String notes = info.optString("message", "");
        if (!TextUtils.isEmpty(notes)) {
            SettingRows.addSection(rows, getString(R.string.setting_update_notes));
            SettingRows.addText(rows, notes);
        }
        // Declared final so the click handler can capture it.
        final String updateLog = info.optString("updateLog", "");
        if (!TextUtils.isEmpty(updateLog)) {
            SettingRows.addItem(rows, getString(R.string.setting_full_update_log), "", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle b = new Bundle();
                    b.putString("title", getString(R.string.setting_full_update_log));
                    // The URL is passed through Utils.formatUrl before opening, and the page title
                    // repeats the row's label.
                    b.putString("url", Utils.formatUrl(updateLog));
                    AppLandModeManager.getInstance().startWebViewContainerFragment(getActivity(), b);
                }
            });
        }
    }
}
