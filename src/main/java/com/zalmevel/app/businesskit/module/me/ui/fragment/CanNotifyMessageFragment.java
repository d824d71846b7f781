/*
 * Shows a notice about message notifications and a row with the system on/off state of the app's
 * notifications; tapping the row opens the system settings. The state is read in onResume rather
 * than when the rows are built, so it updates after the user returns from the system settings.
 */
package com.zalmevel.app.businesskit.module.me.ui.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationManagerCompat;

import com.zalmevel.app.businesskit.R;
import com.zalmevel.app.businesskit.activity.PBaseFragment;
import com.zalmevel.app.util.log.AppLog;

/**
 * Why messages may not be notified: the notice text the caller passes, whether the system lets
 * the app notify, and a row that opens the system notification settings of the app.
 */
public class CanNotifyMessageFragment extends PBaseFragment {

    private static final String ARG_NOTICE = "notice";

    /**
     * Value view of the system notification row, filled in onResume; it stays null until the view
     * is created.
     */
    private android.widget.TextView mStateView;

    public static CanNotifyMessageFragment newInstance(String notice) {
        CanNotifyMessageFragment fragment = new CanNotifyMessageFragment();
        Bundle args = new Bundle();
        args.putString(ARG_NOTICE, notice);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.businesskit_setting_rows;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LinearLayout rows = view.findViewById(R.id.setting_rows_container);
        // A missing argument bundle, a missing notice or an empty notice all fall back to the
        // default text.
        String notice = getArguments() == null ? null : getArguments().getString(ARG_NOTICE);
        if (TextUtils.isEmpty(notice)) {
            notice = getString(R.string.setting_can_notify_default_notice);
        }
        SettingRows.addText(rows, notice);
        mStateView = SettingRows.addItem(rows, getString(R.string.setting_system_notifications), "",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openNotificationSettings();
                    }
                });
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume can run with no view built yet or after detach, so both the view and the
        // context are checked.
        if (mStateView != null && getContext() != null) {
            boolean enabled = NotificationManagerCompat.from(getContext()).areNotificationsEnabled();
            mStateView.setText(enabled ? getString(R.string.setting_on) : getString(R.string.setting_off));
        }
    }

    private void openNotificationSettings() {
        if (getActivity() == null) {
            return;
        }
        String pkg = getActivity().getPackageName();
        Intent intent;
        // The per-app notification settings screen exists from Android 8.0; older versions open
        // the app details page, which leads to the same switches.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, pkg);
        } else {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + pkg));
        }
        try {
            startActivity(intent);
        } catch (Exception e) {
            AppLog.e(TAG, "openNotificationSettings: " + e.getMessage());
            startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + pkg)));
        }
    }
}
