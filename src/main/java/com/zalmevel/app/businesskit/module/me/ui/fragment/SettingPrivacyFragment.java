package com.zalmevel.app.businesskit.module.me.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zalmevel.app.businesskit.R;
import com.zalmevel.app.businesskit.activity.PBaseFragment;
import com.zalmevel.app.businesskit.module.me.ui.activity.SettingContainActivity;
import com.zalmevel.app.util.AppCommonParams.Config;
import com.zalmevel.app.util.cache.AppCacheUtils;
import com.zalmevel.app.util.language.LanguageUtil;

/**
 * Privacy settings: forbid screenshots and screen recording of the app (KEY_SET_APP_FORBID_SCREEN,
 * "1" or "0", applied through Config.and_screenshot by every screen) and the personal information
 * protection page.
 */
public class SettingPrivacyFragment extends PBaseFragment {

    public static final String KEY_SET_APP_FORBID_SCREEN = "KEY_SET_APP_FORBID_SCREEN";

    public static SettingPrivacyFragment newInstance() {
        return new SettingPrivacyFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.businesskit_setting_rows;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LinearLayout rows = view.findViewById(R.id.setting_rows_container);
        boolean forbid = "1".equals(AppCacheUtils.get(KEY_SET_APP_FORBID_SCREEN, "0"));
        SettingRows.addSwitch(rows, getString(R.string.setting_forbid_screenshot), forbid,
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        String value = isChecked ? "1" : "0";
                        AppCacheUtils.putString(KEY_SET_APP_FORBID_SCREEN, value);
                        Config.and_screenshot = value;
                        Activity activity = getActivity();
                        if (activity != null) {
                            if (isChecked) {
                                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
                            } else {
                                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
                            }
                        }
                    }
                });
        SettingRows.addItem(rows, LanguageUtil.getTextFromId("40052", "个人信息保护设置"), "", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingContainActivity.launch(getActivity(), SettingContainActivity.TYPE_SETTING_USER_INFO_PROTECT);
            }
        });
    }
}
