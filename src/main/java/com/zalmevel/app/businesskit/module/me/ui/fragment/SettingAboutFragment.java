/*
 * Fills the shared rows layout with five rows: two read-only rows for the app name and version, a
 * clickable version check row, and two rows that open pages in SettingContainActivity. The check
 * row's value starts from the version string cached under KEY_SETTING_HAS_NEW_VERSION and is
 * rewritten after each check; an empty string blanks it. A check shows a delayed progress dialog,
 * asks UpdateHelper, then stores the found version, or an empty string, under the same key so the
 * next opening shows the same state.
 */
package com.zalmevel.app.businesskit.module.me.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.blankj.utilcode.util.AppUtils;
import com.zalmevel.app.businesskit.R;
import com.zalmevel.app.businesskit.activity.PBaseFragment;
import com.zalmevel.app.businesskit.module.me.ui.activity.SettingContainActivity;
import com.zalmevel.app.businesskit.util.UpdateHelper;
import com.zalmevel.app.network.callback.JSONCallback;
import com.zalmevel.app.network.utils.NetException;
import com.zalmevel.app.util.cache.AppCacheUtils;
import com.zalmevel.app.util.language.LanguageUtil;

import org.json.JSONObject;

/**
 * About: the app name and version, a version check (the row shows a newer version found by the
 * settings page's check, KEY_SETTING_HAS_NEW_VERSION), the update log and the personal
 * information protection page.
 */
public class SettingAboutFragment extends PBaseFragment {

    private static final String KEY_SETTING_HAS_NEW_VERSION = "KEY_SETTING_HAS_NEW_VERSION";

    /**
     * Value text of the check row; it is null until onViewCreated assigns it, which showNewVersion
     * checks.
     */
    private TextView mNewVersionView;

    public static SettingAboutFragment newInstance() {
        return new SettingAboutFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.businesskit_setting_rows;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LinearLayout rows = view.findViewById(R.id.setting_rows_container);
        SettingRows.addItem(rows, getString(R.string.setting_app_name), AppUtils.getAppName(), null);
        SettingRows.addItem(rows, getString(R.string.setting_current_version), AppUtils.getAppVersionName(), null);
        // The returned TextView is kept so that later check results can rewrite this row's value.
        mNewVersionView = SettingRows.addItem(rows, getString(R.string.setting_check_update), "", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkUpdate();
            }
        });
        // Shows the last stored result before any check runs; with nothing cached the row stays
        // blank.
        showNewVersion(AppCacheUtils.get(KEY_SETTING_HAS_NEW_VERSION, ""));
        SettingRows.addItem(rows, LanguageUtil.getTextFromId("40293", "更新日志"), "", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingContainActivity.launch(getActivity(), SettingContainActivity.TYPE_SETTING_UPDATE_INFO);
            }
        });
        SettingRows.addItem(rows, LanguageUtil.getTextFromId("40052", "个人信息保护设置"), "", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingContainActivity.launch(getActivity(), SettingContainActivity.TYPE_SETTING_USER_INFO_PROTECT);
            }
        });
    }

    private void showNewVersion(String version) {
        if (mNewVersionView != null) {
            // For example, a cached "5.2.0" becomes setting_new_version_found formatted with
            // "5.2.0", while an empty version gives an empty text.
            mNewVersionView.setText(TextUtils.isEmpty(version) ? "" : getString(R.string.setting_new_version_found, version));
        }
    }

    private void checkUpdate() {
        showDelayProgressDialog();
        UpdateHelper.getHelper().checkUpdate(getActivity(), new JSONCallback() {
            @Override
            public void onResponse(JSONObject data, int id) {
                // Dismissed before the isAdded test, so the dialog is taken down even when the
                // fragment was removed during the request.
                dismissDelayProgressDialog();
                // Both getString and the row view need an attached fragment; when it is detached,
                // the answer is dropped and the cache is left as it was.
                if (!isAdded()) {
                    return;
                }
                if (UpdateHelper.getHelper().hasNewVersion(data, true, false)) {
                    String version = data.optString("version", "");
                    // Stored so that this row shows the version again the next time the page
                    // opens, before any new check.
                    AppCacheUtils.putString(KEY_SETTING_HAS_NEW_VERSION, version);
                    showNewVersion(version);
                    // Fetches again and offers the version in the update dialog.
                    UpdateHelper.getHelper().checkUpdate(getActivity(), null, false);
                } else {
                    // Clearing the key makes the row start blank on later openings.
                    AppCacheUtils.putString(KEY_SETTING_HAS_NEW_VERSION, "");
                    showNewVersion("");
                    showMessage(getString(R.string.setting_is_latest_version));
                }
            }

            @Override
            public void onError(NetException e) {
                dismissDelayProgressDialog();
                if (!isAdded()) {
                    return;
                }
                // A failed check keeps the cached version and the row text unchanged.
                showMessage(getString(R.string.setting_check_update_failed));
            }
        });
    }
}
