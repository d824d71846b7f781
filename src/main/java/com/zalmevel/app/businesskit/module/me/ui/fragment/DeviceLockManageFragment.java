/*
 * Lists read-only rows about this device and one row that opens the device management web page in
 * the app's web container. Only that last row gets a click listener; the others pass null.
 */
package com.zalmevel.app.businesskit.module.me.ui.fragment;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zalmevel.app.businesskit.R;
import com.zalmevel.app.businesskit.activity.PBaseFragment;
import com.zalmevel.app.businesskit.util.AppLandModeManager;
import com.zalmevel.app.util.AppCommonParams.NewAPIConst;
import com.zalmevel.app.util.utils.KeyUtils;

/**
 * Login devices: this device (model and the device id the server binds logins to) and the
 * server's device management page, where bound devices are listed and unbound.
 */
public class DeviceLockManageFragment extends PBaseFragment {

    public static DeviceLockManageFragment newInstance() {
        return new DeviceLockManageFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.businesskit_setting_rows;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LinearLayout rows = view.findViewById(R.id.setting_rows_container);
        SettingRows.addSection(rows, getString(R.string.setting_this_device));
        // Manufacturer and model, joined by a space.
        SettingRows.addItem(rows, getString(R.string.setting_device_model), Build.MANUFACTURER + " " + Build.MODEL, null);
        String deviceId = KeyUtils.getSavedDeviceId();
        // A missing or empty saved id is shown as "-".
        SettingRows.addItem(rows, getString(R.string.setting_device_id), TextUtils.isEmpty(deviceId) ? "-" : deviceId, null);
        SettingRows.addSection(rows, getString(R.string.setting_page_login_device));
        SettingRows.addItem(rows, getString(R.string.setting_manage_devices), "", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bundle carries the page title and the full address from getLinkUrl under the
                // keys "title" and "url".
                Bundle b = new Bundle();
                b.putString("title", getString(R.string.setting_manage_devices));
                b.putString("url", NewAPIConst.getLinkUrl(NewAPIConst.adviceManageOneUrl));
                AppLandModeManager.getInstance().startWebViewContainerFragment(getActivity(), b);
            }
        });
    }
}
