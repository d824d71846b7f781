/*
 * A dialog that collects a Wi-Fi network name and password, with the name prefilled from the
 * network the phone is connected to. Confirm rejects an empty name with a toast. Otherwise it
 * passes the trimmed name and the password as typed to the listener. The loading view and its icon
 * are public fields, so the caller can hide the panel and stop the spin once it has an answer.
 * Cancel only dismisses.
 */
package com.lorsalia.sdk.wedgit.dialog;

import android.app.Dialog;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.EditText;
import android.widget.ImageView;

import com.lorsalia.sdk.R;
import com.lorsalia.sdk.util.ToastUtil;

/**
 * Wi-Fi settings for a networked (QUNJE) seal: the network name, prefilled with the phone's
 * current one, and password. Confirming shows the loading state and hands both to
 * {@link #onConfigListener}; the screen clears the loading state with the device's answer.
 */
public class QYSQunJNetConfigDialog extends Dialog {

    public interface OnConfigListener {
        void onConfig(String ssidName, String ssidPwd);
    }

    public final Context context;
    public View loadingView;
    public ImageView loadingIcon;
    /**
     * Read at each confirm, so it may be set before or after the dialog is shown. While it is
     * null, confirm only starts the loading state.
     */
    public OnConfigListener onConfigListener;

    public QYSQunJNetConfigDialog(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because window features cannot be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.qys_dialog_qunj_net_config);
        EditText ssidView = findViewById(R.id.et_wifi_ssid);
        EditText pwdView = findViewById(R.id.et_wifi_pwd);
        loadingView = findViewById(R.id.ll_wifi_loading);
        loadingIcon = findViewById(R.id.iv_wifi_loading);
        ssidView.setText(currentSsid());
        findViewById(R.id.tv_wifi_cancel).setOnClickListener(v -> dismiss());
        findViewById(R.id.tv_wifi_confirm).setOnClickListener(v -> {
            // Only the name is trimmed; the password is passed as typed, spaces included.
            String ssid = ssidView.getText().toString().trim();
            if (TextUtils.isEmpty(ssid)) {
                ToastUtil.show(context, context.getString(R.string.qys_seal_wifi_ssid_empty));
                return;
            }
            loadingView.setVisibility(View.VISIBLE);
            // Pivots on the icon's centre (half of its own width and height) and turns once per
            // second. It repeats until something clears the animation.
            RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            rotate.setDuration(1000);
            rotate.setRepeatCount(Animation.INFINITE);
            loadingIcon.startAnimation(rotate);
            if (onConfigListener != null) {
                onConfigListener.onConfig(ssid, pwdView.getText().toString());
            }
        });
    }

    /**
     * Returns the connected network's name without the double quotes the platform wraps around it.
     * Returns an empty string when the name is unknown, unavailable or not permitted, which leaves
     * the field blank.
     */
    private String currentSsid() {
        try {
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
            String ssid = info == null ? null : info.getSSID();
            // The platform reports this placeholder when the app may not see the name, so it is
            // treated as no name.
            if (ssid == null || "<unknown ssid>".equals(ssid)) {
                return "";
            }
            return ssid.replace("\"", "");
        } catch (SecurityException e) {
            return "";
        }
    }
}
