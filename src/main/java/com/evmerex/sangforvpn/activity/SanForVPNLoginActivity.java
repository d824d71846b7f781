/*
 * Builds the login form in code, checks that all three fields are filled and hands them to the
 * shared SangforHelper, which answers through the listener set before each attempt. Success ends
 * the screen; failure shows the message in the status line and a toast and leaves the form open
 * for another try.
 */
package com.evmerex.sangforvpn.activity;

import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.evmerex.sangforvpn.helper.SangforHelper;
import com.zalmevel.app.util.encrpty.AppEncrptyUtils;
import com.zalmevel.app.util.sangforvpn.VPNLoginResult;
import com.zalmevel.app.util.toast.AppToast;

/**
 * VPN login screen: gateway address, user name and password. On success the account is kept
 * (preferences "renhnet": address, password and user name encrypted) and the screen closes with
 * the "requestCode" of its "bundle" extra as result code (the caller checks that code).
 */
public class SanForVPNLoginActivity extends AppCompatActivity {

    private EditText hostView;
    private EditText userView;
    private EditText pwdView;
    private TextView statusView;
    /**
     * Read from the launching intent's bundle, and 0 when that bundle is missing. Later it goes to
     * setResult as the result code.
     */
    private int requestCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getBundleExtra("bundle");
        requestCode = bundle == null ? 0 : bundle.getInt("requestCode");

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        // 20 dp in pixels, e.g. 40 px at density 2.0.
        int pad = (int) (20 * getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad, pad, pad);
        TextView title = new TextView(this);
        title.setText("VPN login");
        title.setTextSize(20);
        root.addView(title);
        hostView = field(root, "VPN address", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
        userView = field(root, "User name", InputType.TYPE_CLASS_TEXT);
        pwdView = field(root, "Password", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        Button login = new Button(this);
        login.setText("Log in");
        login.setOnClickListener(v -> login());
        root.addView(login);
        statusView = new TextView(this);
        root.addView(statusView);
        setContentView(root);
        // getInstance points the shared helper at this screen; init does its work only on its
        // first call.
        SangforHelper.getInstance(this).init();
    }

    private EditText field(LinearLayout root, String hint, int type) {
        EditText e = new EditText(this);
        e.setHint(hint);
        e.setInputType(type);
        root.addView(e, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return e;
    }

    private void login() {
        String host = hostView.getText().toString().trim().replaceFirst("^https?://", "");
        String user = userView.getText().toString().trim();
        // The password is not trimmed, so spaces typed around it are kept.
        String pwd = pwdView.getText().toString();
        if (TextUtils.isEmpty(host) || TextUtils.isEmpty(user) || TextUtils.isEmpty(pwd)) {
            AppToast.toastLong(this, "Please fill in the VPN address, user name and password");
            return;
        }
        statusView.setText("Logging in...");
        SangforHelper helper = SangforHelper.getInstance(this);
        // The helper holds a single listener, so this replaces whatever listener an earlier screen
        // set.
        helper.setSanForListener(new VPNLoginResult() {
            @Override
            public void afterVPNLoginSuccess(String result) {
                // the VPN in use and its account, which the next start signs in with again
                getSharedPreferences("renhnet", MODE_PRIVATE).edit().putBoolean("renhnet1", true)
                        .putString("renhnet11", host).putString("renhnet12", AppEncrptyUtils.setEncrpty(pwd))
                        .putString("renhnet13", AppEncrptyUtils.setEncrpty(user)).apply();
                // The saved values are the host, user and password captured when Log in was
                // tapped.
                setResult(requestCode);
                finish();
            }

            @Override
            public void afterVPNLoginFailed(String errMsg) {
                // The helper posts this to the main thread, so views can be updated directly.
                statusView.setText(errMsg);
                AppToast.toastLong(SanForVPNLoginActivity.this, errMsg);
            }
        });
        // Returns at once; the request runs on a background thread and the listener above fires
        // later.
        helper.startPrimaryAuth(host, user, pwd);
    }
}
