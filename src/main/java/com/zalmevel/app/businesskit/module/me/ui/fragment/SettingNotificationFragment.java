package com.zalmevel.app.businesskit.module.me.ui.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zalmevel.app.businesskit.R;
import com.zalmevel.app.businesskit.activity.PBaseFragment;
import com.zalmevel.app.businesskit.module.me.ui.activity.SettingContainActivity;
import com.zalmevel.app.util.cache.AppCacheUtils;

/**
 * Notification settings: whether a message notification shows the sender and the content
 * (KEY_NOTIFICATION_SHOW_DETAIL, read by the message notifications) and the system notification
 * permission of the app.
 */
public class SettingNotificationFragment extends PBaseFragment {

    public static final String KEY_NOTIFICATION_SHOW_DETAIL = "KEY_NOTIFICATION_SHOW_DETAIL";

    public static SettingNotificationFragment newInstance() {
        return new SettingNotificationFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.businesskit_setting_rows;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LinearLayout rows = view.findViewById(R.id.setting_rows_container);
        boolean showDetail = AppCacheUtils.get(KEY_NOTIFICATION_SHOW_DETAIL, Boolean.TRUE);
        SettingRows.addSwitch(rows, getString(R.string.setting_notification_show_detail), showDetail,
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        AppCacheUtils.putBoolean(KEY_NOTIFICATION_SHOW_DETAIL, isChecked);
                    }
                });
        SettingRows.addItem(rows, getString(R.string.setting_system_notifications), "", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingContainActivity.launch(getActivity(), SettingContainActivity.TYPE_SETTING_CAN_NOTIFY_MESSAGE);
            }
        });
    }
}
