/*
 * Builds a list of four rows on the shared setting rows layout. Two rows open web pages through
 * openWeb, one opens the system's app details screen for this package, and one hands over to
 * SettingContainActivity. Each row does its work only when tapped, so creating the view loads
 * nothing and writes nothing to the cache.
 */
package com.zalmevel.app.businesskit.module.me.ui.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zalmevel.app.businesskit.R;
import com.zalmevel.app.businesskit.activity.PBaseFragment;
import com.zalmevel.app.businesskit.module.me.ui.activity.SettingContainActivity;
import com.zalmevel.app.businesskit.util.AppLandModeManager;
import com.zalmevel.app.util.AppCommonParams.NewAPIConst;
import com.zalmevel.app.util.language.LanguageUtil;

import java.net.URLEncoder;

/**
 * Personal information protection: the privacy policy, the list of personal information
 * collected, the system permissions of the app and the background running permissions.
 */
public class SettingUserInfoProtectFragment extends PBaseFragment {

    /**
     * The fragment takes no arguments, so the factory only constructs it.
     */
    public static SettingUserInfoProtectFragment newInstance() {
        return new SettingUserInfoProtectFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.businesskit_setting_rows;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LinearLayout rows = view.findViewById(R.id.setting_rows_container);
        // The same id and text are passed to LanguageUtil again inside the click handler, so the
        // opened page's title matches the row's label.
        SettingRows.addItem(rows, LanguageUtil.getTextFromId("40054", "用户隐私权政策协议"), "", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The policy link depends on the package the app runs as: two package names each
                // have their own URL, and any other package keeps NewAPIConst.protocolUrl.
                String pkg = requireActivity().getPackageName();
                String url = NewAPIConst.protocolUrl;
                if ("com.zalmevel.emobile10".equals(pkg)) {
                    url = NewAPIConst.protocolUrlForEmobile10;
                } else if ("com.zalmevel.emb10".equals(pkg)) {
                    url = NewAPIConst.protocolUrlForEmb10;
                }
                openWeb(LanguageUtil.getTextFromId("40054", "用户隐私权政策协议"), url);
            }
        });
        SettingRows.addItem(rows, LanguageUtil.getTextFromId("322184", "个人信息收集清单"), "", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The URL-encoded package name is appended straight to protocolUrlPerCollo, with
                // no separator added here.
                openWeb(LanguageUtil.getTextFromId("322184", "个人信息收集清单"),
                        NewAPIConst.protocolUrlPerCollo + URLEncoder.encode(requireActivity().getPackageName()));
            }
        });
        SettingRows.addItem(rows, getString(R.string.setting_system_permissions), "", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_APPLICATION_DETAILS_SETTINGS with a "package:" URI opens the system
                // settings page of this app, where its permissions are shown.
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.parse("package:" + requireActivity().getPackageName()));
                startActivity(intent);
            }
        });
        SettingRows.addItem(rows, getString(R.string.running_permission_setup), "", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Running permission setup is a separate screen of SettingContainActivity,
                // selected by TYPE_RUN_PERMISSON.
                SettingContainActivity.launch(getActivity(), SettingContainActivity.TYPE_RUN_PERMISSON);
            }
        });
    }

    /**
     * Puts title and url under the keys "title" and "url" and lets AppLandModeManager open the web
     * view container for the current activity. Both web rows of this page go through here.
     */
    private void openWeb(String title, String url) {
        Bundle b = new Bundle();
        b.putString("title", title);
        b.putString("url", url);
        AppLandModeManager.getInstance().startWebViewContainerFragment(getActivity(), b);
    }
}
