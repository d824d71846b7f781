package com.lorsalia.sdk.base;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import androidx.fragment.app.FragmentActivity;

import com.lorsalia.sdk.R;

/**
 * Base of the seal module's screens: the title bar of the layout ({@link #titleBar}, whose back
 * arrow goes back and whose {@link #extraView} opens the use records), a loading dialog
 * ({@link #initDialog()}), and the hooks a screen overrides: network up/down, Bluetooth switched
 * off while a device may be connected, and the records link.
 */
public abstract class BaseActivity extends FragmentActivity {

    protected View titleBar;
    protected View extraView;
    protected Dialog loadingDialog;
    private Boolean networkActive;

    private final BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                boolean active = isNetworkActive();
                if (networkActive == null || networkActive != active) {
                    networkActive = active;
                    onNetworkStateChanged(active);
                }
            } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                if (state == BluetoothAdapter.STATE_OFF) {
                    showConnectingIfActive();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        registerReceiver(stateReceiver, filter);
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        titleBar = findViewById(R.id.qys_title_bar);
        extraView = findViewById(R.id.qys_title_extra);
        View back = findViewById(R.id.qys_title_back);
        if (back != null) {
            back.setOnClickListener(v -> onBackPressed());
        }
        if (extraView != null) {
            extraView.setOnClickListener(v -> loadRecordUrl());
        }
    }

    /** A non-cancellable loading dialog, shown by the screen while a request runs. */
    protected void initDialog() {
        loadingDialog = new Dialog(this);
        loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        loadingDialog.setContentView(R.layout.qys_dialog_loading);
        loadingDialog.setCancelable(false);
        if (loadingDialog.getWindow() != null) {
            loadingDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
    }

    private boolean isNetworkActive() {
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** Bluetooth was switched off: a screen with a device shows its connecting state. */
    protected void showConnectingIfActive() {
    }

    /** The records link of the title bar was pressed. */
    protected void loadRecordUrl() {
    }

    /** The network came up ({@code true}) or went down. */
    protected void onNetworkStateChanged(boolean isActive) {
    }

    @Override
    protected void onDestroy() {
        try {
            unregisterReceiver(stateReceiver);
        } catch (IllegalArgumentException ignored) {
        }
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        super.onDestroy();
    }
}
