/*
 * Drives a page where the user picks a certificate to encrypt or decrypt data tied to one server
 * record, identified by desSid. initData reads the launch extras and wires the certificate list,
 * so that a confirmed choice sends a key-pair or decrypt request carrying the device's IPv4
 * address. It then requests the record's parameters. Authorization status updates go to the server
 * and are then applied locally by handleSignStatus, whatever the server answers. Two
 * CountdownTimer fields run alongside: one turns a timeout into a status update, the other drives
 * requestDesResult polling, and onDestroy cancels both.
 */
package com.jaltenia.sdk.mobilecert.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentManager;

import com.jaltenia.sdk.mobilecert.R;
import com.jaltenia.sdk.mobilecert.base.BaseActivity;
import com.jaltenia.sdk.mobilecert.base.CommonActivity;
import com.jaltenia.sdk.mobilecert.net.QHttpCallback;
import com.jaltenia.sdk.mobilecert.net.model.mobielcert.BaseResponse;
import com.jaltenia.sdk.mobilecert.net.model.mobielcert.CertSignStatusEnum;
import com.jaltenia.sdk.mobilecert.net.model.mobielcert.MCertDesInfo;
import com.jaltenia.sdk.mobilecert.net.model.mobielcert.MCertDesResult;
import com.jaltenia.sdk.mobilecert.net.model.mobielcert.MobileCertEntity;
import com.jaltenia.sdk.mobilecert.ui.widget.EmptyView;
import com.jaltenia.sdk.mobilecert.ui.widget.QMobileCertArithmeticResultView;
import com.jaltenia.sdk.mobilecert.ui.widget.QMobileCertArithmeticSelectView;

import http.HttpRequest;

import callback.DesInfoCallback;
import callback.DesResultCallback;
import callback.KeyPairCallback;

import dialog.ConfirmDialog;

import timer.CountdownTimer;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 移动签章加解密页面
 */
public class QMobileCertArithmeticActivity extends CommonActivity {
    public static final int STATE_IDLE = 0;

    /**
     * Views looked up in bindViews; selectView's visibility decides how back navigation behaves,
     * and it is hidden on authorization timeout.
     */
    public RelativeLayout loadingLayout;
    public EmptyView emptyView;
    public QMobileCertArithmeticSelectView selectView;
    public QMobileCertArithmeticResultView resultView;

    /** 操作的证书名 */
    public String commonName;
    /** 用户请求的参数信息 */
    public MCertDesInfo desInfo;
    /**
     * Identifier read from the ARGS_DESSID extra; it is sent as desSid in every request and as
     * signSid in the status update.
     */
    public String desSid;
    /** 加密/解密 */
    public boolean encryptMode;
    /** 加解密授权超时计时器 */
    public CountdownTimer timeoutTimer;

    /** 轮询计时器 */
    public CountdownTimer pollTimer;

    /**
     * 轮询获取加解密结果
     *
     * @param o
     */
    private void requestDesResult(Object o) {
        // The o argument from the timer is ignored; each tick posts only desSid and leaves the
        // response to DesResultCallback.
        DesResultCallback callback = new DesResultCallback(this);
        HttpRequest.Builder builder = HttpRequest.Builder.with(context).path("app/cert/des/getDesResult");
        JSONObject object = new JSONObject();
        try {
            object.put("desSid", desSid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        builder.body = object.toString();
        builder.needToken = true;
        builder.needSign = true;
        HttpRequest.send(builder, callback);
    }

    /**
     * Reports the status to the server and then applies it locally; TO_BE_SIGN first restarts the
     * timeout timer, so a later timeout comes back in here as AUTHORIZE_TIMEOUT.
     */
    public void updateAuthorizeStatus(CertSignStatusEnum status) {
        if (status == CertSignStatusEnum.TO_BE_SIGN) {
            // 待签署时开启授权超时计时
            startTimeoutTimer();
        }

        QHttpCallback callback = new QHttpCallback() {
            @Override
            public void onSuccess(Object data) {
                // The response body is not inspected; success and failure lead to the same local
                // handling.
                BaseResponse response = (BaseResponse) data;
                handleSignStatus(status);
            }

            @Override
            public void onError(int code, Exception e) {
                // 失败时同样按当前状态处理
                handleSignStatus(status);
            }
        };
        HttpRequest.Builder builder = HttpRequest.Builder.with(context)
                .path("app/cert/mobileSeal/update/authorizeStatus").method(3);
        JSONObject object = new JSONObject();
        // Each put has its own try, so a failure on one key still lets the other be sent.
        try {
            object.put("signSid", desSid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            object.put("mobileSignStatus", status.name());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        builder.body = object.toString();
        builder.needToken = true;
        builder.needSign = true;
        HttpRequest.send(builder, callback);
    }

    @Override
    public void initListener() {

    }

    @Override
    public void initData() {
        desSid = getIntent().getStringExtra("ARGS_DESSID");
        // Mode defaults to false, meaning decrypt, when the extra is absent.
        encryptMode = getIntent().getBooleanExtra("ARGS_ENCRYPT", false);
        // Without an identifier no request could name its record, so the page closes before wiring
        // listeners or sending anything.
        if (desSid == null || "".equals(desSid)) {
            finish();
            return;
        }

        selectView.setOnItenClick(new QMobileCertArithmeticSelectView.ItemClickListener() {
            @Override
            public void onItemClick(MobileCertEntity entity) {
                // Selecting an item only opens a confirmation; the key-pair request is sent from
                // the dialog's confirm callback, so dismissing it sends nothing.
                ConfirmDialog dialog = new ConfirmDialog();
                FragmentManager fragmentManager = getSupportFragmentManager();
                dialog.showDialog(fragmentManager, BaseActivity.logTag);
                dialog.confirmListener = () -> requestKeyPair(entity);
            }

            private void requestKeyPair(MobileCertEntity entity) {
                // Setting commonName marks that a certificate has been chosen, which onBackClick
                // checks, and supplies the name resultView shows on timeout.
                commonName = entity.getCommonName();
                SharedPreferences.Editor editor = context.getSharedPreferences("qys", Context.MODE_PRIVATE).edit();
                editor.putString("CERT_ARITHMETIC_LAST_USED", entity.getPubDigest());
                // commit writes synchronously, so the last-used digest is stored before the
                // request goes out.
                editor.commit();
                Context requestContext = context;
                KeyPairCallback callback = new KeyPairCallback(QMobileCertArithmeticActivity.this);
                // Encrypt mode asks the server to generate a key pair, while decrypt mode posts to
                // the decrypt path; both send the same body.
                HttpRequest.Builder builder = HttpRequest.Builder.with(requestContext)
                        .path(encryptMode ? "app/cert/des/generate-keypair" : "app/cert/des/decrypt");
                JSONObject object = new JSONObject();
                try {
                    object.put("desSid", desSid);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    object.put("pubDigest", entity.getPubDigest());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // 本机 IPv4 地址：移动网络取首个非回环地址，Wi-Fi 取连接信息中的地址
                String ipAddress = "";
                if (requestContext != null) {
                    ConnectivityManager connectivityManager =
                            (ConnectivityManager) requestContext.getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                    NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                    // Mobile data wins when both networks are connected; if neither is connected,
                    // or no address is found, an empty string is sent as appDesIp.
                    if (mobileInfo != null && mobileInfo.isConnected()) {
                        try {
                            // Interfaces are scanned in enumeration order, and the labelled break
                            // stops at the first non-loopback IPv4 address, which may belong to
                            // any interface.
                            search:
                            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                                        ipAddress = address.getHostAddress();
                                        break search;
                                    }
                                }
                            }
                        } catch (SocketException e) {
                            e.printStackTrace();
                        }
                    } else if (wifiInfo != null && wifiInfo.isConnected()) {
                        int ip = ((WifiManager) requestContext.getApplicationContext()
                                .getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getIpAddress();
                        // The address is read from the low byte upward, so for example 0x0100A8C0
                        // gives 192.168.0.1.
                        ipAddress = (ip & 0xff) + "." + (ip >> 8 & 0xff) + "." + (ip >> 16 & 0xff) + "."
                                + (ip >> 24 & 0xff);
                    }
                }
                try {
                    object.put("appDesIp", ipAddress);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                builder.body = object.toString();
                builder.needToken = true;
                builder.needSign = true;
                HttpRequest.send(builder, callback);
            }
        });

        // 标题
        String titleStr = encryptMode ? "移动签章加密" : "移动签章解密";
        if (headerView != null) {
            headerView.setHeaderTitle(titleStr);
        }

        // 请求参数信息
        DesInfoCallback callback = new DesInfoCallback(this);
        HttpRequest.Builder builder = HttpRequest.Builder.with(this).path("app/cert/des/get-desInfo");
        JSONObject object = new JSONObject();
        try {
            object.put("desSid", desSid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        builder.body = object.toString();
        builder.needToken = true;
        builder.needSign = true;
        HttpRequest.send(builder, callback);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both timers are stopped so that no tick sends a request or touches views after the page
        // is destroyed.
        stopStatusPolling();
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
        }
    }

    /**
     * 加/解密授权超时
     *
     * @param o
     */
    private void onAuthorizeTimeout(Object o) {
        // The timeout is routed through the server update, and handleSignStatus then shows the
        // failure whether or not that call succeeds.
        updateAuthorizeStatus(CertSignStatusEnum.AUTHORIZE_TIMEOUT);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_qmobile_cert_arithmetic;
    }

    @Override
    public void loadExtras() {

    }

    /**
     * Only AUTHORIZE_CLOSE and AUTHORIZE_TIMEOUT change the page; any other status, such as
     * TO_BE_SIGN, leaves it as is.
     */
    public void handleSignStatus(CertSignStatusEnum status) {
        if (status == CertSignStatusEnum.AUTHORIZE_CLOSE) {
            // 关闭本页
            finish();
        } else if(status == CertSignStatusEnum.AUTHORIZE_TIMEOUT) {
            // 授权超时
            selectView.setVisibility(View.GONE);
            stopStatusPolling();
            // 先结束循环轮询请求，并显示失败页面
            MCertDesResult result = new MCertDesResult();
            result.result = false;
            result.failReason = "授权超时";
            resultView.showResult(result, encryptMode, commonName);
        }
    }

    @Override
    public void bindViews() {
        selectView = findViewById(R.id.cert_select_view);
        emptyView = findViewById(R.id.empty_view);
        loadingLayout = findViewById(R.id.rel_loading);
        resultView = findViewById(R.id.arithmetic_result_view);
    }

    @Override
    public int getHeaderStyle() {
        return 0;
    }

    /**
     * 开启加/解密超时计时器
     */
    public void startTimeoutTimer() {
        // Cancelling the previous timer first keeps at most one timeout running, so repeated
        // TO_BE_SIGN updates restart the countdown instead of stacking.
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
        }

        timeoutTimer = new CountdownTimer();
        // The count passed is 10 * 60, and the callback ignores the value it receives.
        timeoutTimer.start(10 * 60, value -> onAuthorizeTimeout((Object) value));
    }

    /**
     * 开启轮询计时器
     */
    public final void startStatusPolling() {
        // Same replace-and-cancel pattern as the timeout timer, so calling this again restarts
        // polling rather than doubling it.
        if (pollTimer != null) {
            pollTimer.cancel();
        }
        pollTimer = new CountdownTimer();
        pollTimer.schedule(0, 2, (value) -> requestDesResult((Object) value));
    }

    /**
     * 结束轮询计时器
     */
    public final void stopStatusPolling() {
        // The reference is kept after cancel; calling this when polling never started does
        // nothing.
        if (pollTimer != null) {
            pollTimer.cancel();
        }
    }

    @Override
    public void onBackClick(View v) {
        // Once a certificate has been chosen and the list is still shown, back reports
        // AUTHORIZE_CLOSE and the page closes from handleSignStatus after the server call returns;
        // otherwise the default back handling runs.
        if (selectView.getVisibility() == View.VISIBLE && commonName != null) {
            updateAuthorizeStatus(CertSignStatusEnum.AUTHORIZE_CLOSE);
        } else {
            super.onBackClick(v);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {  //按下返回键
            // The hardware back key goes through the same logic as the header back button and is
            // consumed here.
            onBackClick(null);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
