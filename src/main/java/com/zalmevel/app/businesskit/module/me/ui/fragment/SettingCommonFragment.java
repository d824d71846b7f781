package com.zalmevel.app.businesskit.module.me.ui.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zalmevel.app.businesskit.R;
import com.zalmevel.app.businesskit.activity.PBaseFragment;
import com.zalmevel.app.businesskit.module.me.ui.activity.SettingContainActivity;

/**
 * Common settings: the login devices and the modules of the app.
 */
public class SettingCommonFragment extends PBaseFragment {

    public static SettingCommonFragment newInstance() {
        return new SettingCommonFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.businesskit_setting_rows;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LinearLayout rows = view.findViewById(R.id.setting_rows_container);
        SettingRows.addItem(rows, getString(R.string.setting_page_login_device), "", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingContainActivity.launch(getActivity(), SettingContainActivity.TYPE_SETTING_DEVICE_LOCK_MANAGE);
            }
        });
        SettingRows.addItem(rows, getString(R.string.setting_page_module), "", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingContainActivity.launch(getActivity(), SettingContainActivity.TYPE_SETTING_MODULE);
            }
        });
    }
}
