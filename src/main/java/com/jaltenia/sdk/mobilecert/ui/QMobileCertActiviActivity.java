/*
 * Drives activation of a mobile seal certificate for one order. initData checks the order and
 * certificate ids from the intent and posts an order-info request. The confirm button leads
 * through password setup or password check to startCertRequest. That method opens a progress
 * dialog and posts either an RSA apply request or an SM2 part-public-key request, depending on
 * certAlg. Static helpers act on a passed activity: requestPrepareP10 posts a further SM2 request,
 * updateProgressText switches the dialog to a result message, and saveCertEntity stores the
 * certificate in the local table, then closes the screen.
 */
package com.jaltenia.sdk.mobilecert.ui;

import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import db.CertDatabase;
import db.CertTable;

import http.HttpRequest;

import com.jaltenia.sdk.mobilecert.QYSMobileCertManager;
import com.jaltenia.sdk.mobilecert.R;
import com.jaltenia.sdk.mobilecert.base.BaseActivity;
import com.jaltenia.sdk.mobilecert.base.CommonActivity;
import com.jaltenia.sdk.mobilecert.net.model.mobielcert.MobileCertEntity;
import com.jaltenia.sdk.mobilecert.net.model.type.CertApplyAlg;
import com.jaltenia.sdk.mobilecert.net.model.type.CertApplyType;
import com.jaltenia.sdk.mobilecert.ui.widget.EmptyView;
import com.jaltenia.sdk.mobilecert.ui.widget.MobileCertItemDescView;
import com.jaltenia.sdk.mobilecert.ui.widget.MobileCertSealImageHorizontalView;
import com.jaltenia.sdk.mobilecert.util.GWGloableEnvUtil;
import com.jaltenia.sdk.mobilecert.util.helper.QYSQrCodeHelp;

import callback.ApplyCertCallback;
import callback.OrderInfoCallback;
import callback.PartPublicKeyCallback;
import callback.PrepareP10Callback;

import common.BaseDialog;

import org.json.JSONException;
import org.json.JSONObject;

import dialog.ActivateProgressDialog;
import dialog.CertPwdCheckDialog;
import dialog.CertPwdSetDialog;

import storage.CertPrefs;

import tools.Logger;
import tools.ToastUtil;

public class QMobileCertActiviActivity extends CommonActivity {

    /**
     * Returned as the header id, which makes BaseActivity take its status-bar styling branch
     * instead of inflating a header.
     */
    public static final int DEFAULT_VALUE = 0;
    public TextView applyNameView;
    public MobileCertSealImageHorizontalView sealImageView;
    public MobileCertItemDescView issueView;
    public MobileCertItemDescView algView;
    public MobileCertItemDescView validityView;
    public Button confirmButton;
    public EmptyView emptyView;
    /**
     * commonName, applyType, expand1 and expand2 are not assigned in this class; saveCertEntity
     * copies whatever they hold into the stored entity.
     */
    public String commonName;
    public String orderId;
    public String mobileSealCertId;
    public String expand1;
    public String expand2;
    public CertApplyType applyType;
    public RelativeLayout loadingView;

    /**
     * Replaced on every startCertRequest call; the static helpers act on it only while it is
     * non-null and visible.
     */
    public ActivateProgressDialog progressDialog;

    /**
     * Starts as NULL, which no case of the switch in startCertRequest handles, so until another
     * value is set the progress dialog opens but no request is sent.
     */
    public CertApplyAlg certAlg = CertApplyAlg.NULL;
    /**
     * Brand and model joined by a space, computed once per instance and sent with both the RSA and
     * the SM2 request.
     */
    public String mobileDevice = Build.BRAND + " " + Build.MODEL;

    @Override
    public void setupExtras() {

    }

    @Override
    public void initData() {
        setTitleText(getString(R.string.qys_cert_title));

        // Both ids come from the launching intent; a missing or empty value ends the screen with a
        // toast before any request is made.
        orderId = getIntent().getStringExtra("ARGS_ORDER_ID");
        mobileSealCertId = getIntent().getStringExtra("ARGS_MOBILE_CERT_ID");

        if (TextUtils.isEmpty(orderId) || TextUtils.isEmpty(mobileSealCertId)) {
            ToastUtil.show(this, "订单号错误");
            finish();
            return;
        }

        OrderInfoCallback callback = new OrderInfoCallback(this);

        HttpRequest.Builder builder = HttpRequest.Builder.create(null)
                .url("app/cert/mobileSeal/get-orderInfo");
        // Each put has its own try, so a JSONException on one key still lets the other be added.
        JSONObject body = new JSONObject();
        try {
            body.put("id", orderId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            body.put("orderType", "MOBILE_SEAL");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        builder.body = body.toString();
        builder.isJson = true;
        builder.needAuth = true;
        HttpRequest.execute(builder, callback);
    }

    /**
     * Static and given the activity explicitly; it posts the activity's order and certificate ids,
     * while encryP10 goes to the callback and is not sent in this body.
     */
    public static void requestPrepareP10(
            QMobileCertActiviActivity activity, String encryP10) {
        String mobileSealCertId = activity.mobileSealCertId;
        String orderId = activity.orderId;

        PrepareP10Callback callback = new PrepareP10Callback(activity, encryP10);

        HttpRequest.Builder builder = HttpRequest.Builder.create(null)
                .url("app/cert/mobileSeal/sm2/prepareP10");
        // If either id is null here, org.json put drops that key rather than storing a null.
        JSONObject body = new JSONObject();
        try {
            body.put("mobileSealCertId", mobileSealCertId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            body.put("orderId", orderId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        builder.body = body.toString();
        builder.isJson = true;
        builder.needAuth = true;
        HttpRequest.execute(builder, callback);
    }

    @Override
    public void bindViews() {
        applyNameView = findViewById(R.id.tv_apply_name);
        sealImageView = findViewById(R.id.seal_image_horizontal);
        issueView = findViewById(R.id.midv_cert_issue);
        algView = findViewById(R.id.midv_cert_alg);
        validityView = findViewById(R.id.midv_cert_validity);
        confirmButton = findViewById(R.id.confirm_activi);
        emptyView = findViewById(R.id.empty_view);
        loadingView = findViewById(R.id.rel_loading);
    }


    /**
     * Three paths: with no stored password the set-password dialog opens; with a stored password
     * and the check waived the request starts at once; otherwise the check dialog must be
     * confirmed first.
     */
    private void onConfirmClick(View view) {

        if (TextUtils.isEmpty(CertPrefs.getCertPwd(this))) {
            BaseDialog dialog = new CertPwdSetDialog();
            dialog.show(getSupportFragmentManager(), BaseActivity.logTag);
            // onPwdSet reads storage again, so the request starts only if a non-empty password was
            // actually stored.
            dialog.onConfirmListener = () -> this.onPwdSet();
        } else {
            if (QYSQrCodeHelp.ignoreCheckCertPwd(this)) {
                startCertRequest();
            } else {
                CertPwdCheckDialog dialog = new CertPwdCheckDialog();
                dialog.show(getSupportFragmentManager(), BaseActivity.logTag);
                dialog.onConfirmListener = () -> this.onPwdConfirmed();
            }
        }

    }

    private void onPwdConfirmed() {
        // Records the time of this confirmed check before starting the request.
        CertPrefs.saveCheckTime(QMobileCertActiviActivity.this, System.currentTimeMillis());
        startCertRequest();
    }

    private void onPwdSet() {
        if (!TextUtils.isEmpty(CertPrefs.getCertPwd(QMobileCertActiviActivity.this))) {
            startCertRequest();
        }
    }

    public final void startCertRequest() {
        // A fresh dialog is shown before any request, so the static helpers have a visible dialog
        // to update or dismiss.
        progressDialog = new ActivateProgressDialog();
        progressDialog.show(getSupportFragmentManager(), BaseActivity.logTag);

        // RSA sends orderId with the certificate id, device and app name to applyCert; SM2 sends
        // the same fields without orderId to partPublicKey, and in the SM2 flow orderId appears
        // only in requestPrepareP10's body.
        switch (certAlg) {
            case RSA:
                ApplyCertCallback callback = new ApplyCertCallback(this);

                HttpRequest.Builder builder = HttpRequest.Builder.create(null)
                        .url("app/cert/mobileSeal/applyCert");
                JSONObject body = new JSONObject();
                try {
                    body.put("orderId", orderId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    body.put("mobileSealCertId", mobileSealCertId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    body.put("mobileDevice", mobileDevice);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    body.put("integrateAppName", QYSMobileCertManager.getAppName());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                builder.body = body.toString();
                builder.isJson = true;
                builder.needAuth = true;
                HttpRequest.execute(builder, callback);
                break;
            case SM2:
                PartPublicKeyCallback partPublicKeyCallback = new PartPublicKeyCallback(this);

                HttpRequest.Builder sm2Builder = HttpRequest.Builder.create(null)
                        .url("app/cert/mobileSeal/sm2/prepare/partPublicKey");
                JSONObject sm2Body = new JSONObject();
                try {
                    sm2Body.put("mobileSealCertId", mobileSealCertId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    sm2Body.put("mobileDevice", mobileDevice);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    sm2Body.put("integrateAppName", QYSMobileCertManager.getAppName());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                sm2Builder.body = sm2Body.toString();
                sm2Builder.isJson = true;
                sm2Builder.needAuth = true;
                HttpRequest.execute(sm2Builder, partPublicKeyCallback);
                break;
        }
    }


    @Override
    public int getContentLayoutId() {
        return R.layout.activity_qmobile_cert_activi;
    }

    @Override
    public int getHeaderLayoutId() {
        return DEFAULT_VALUE;
    }

    @Override
    public void bindListeners() {
        // bindViews must have run before this, otherwise confirmButton is null.
        confirmButton.setOnClickListener(
                view -> QMobileCertActiviActivity.this.onConfirmClick(view));
    }

    public static void updateProgressText(
            QMobileCertActiviActivity qMobileCertActiviActivity,
            String text) {

        // Does nothing unless the dialog exists and is visible, so text given before
        // startCertRequest or after dismissal is dropped; otherwise the progress area is hidden
        // and the result area shows the text, and the dialog stays open.
        if (qMobileCertActiviActivity.progressDialog != null &&
                qMobileCertActiviActivity.progressDialog.isVisible()) {
            ActivateProgressDialog dialog = qMobileCertActiviActivity.progressDialog;
            dialog.progressLayout.setVisibility(View.GONE);
            dialog.resultLayout.setVisibility(View.VISIBLE);
            dialog.messageText.setText(text);
        }
    }

    public static void saveCertEntity(
            QMobileCertActiviActivity qMobileCertActiviActivity,
            MobileCertEntity mobileCertEntity) {

        // The environment name, the activity's fields and the personal flag are copied onto the
        // entity; isPersonal is true only for CertApplyType.PERSONAL, so a null applyType gives
        // false.
        mobileCertEntity.setApply_env(
                GWGloableEnvUtil.getCurrentEnv().name());
        mobileCertEntity.setCommonName(
                qMobileCertActiviActivity.commonName);
        mobileCertEntity.setOrderId(qMobileCertActiviActivity.orderId);
        mobileCertEntity.setMobileSealCertId(qMobileCertActiviActivity.mobileSealCertId);
        mobileCertEntity.setIsPersonal(qMobileCertActiviActivity.applyType == CertApplyType.PERSONAL);
        mobileCertEntity.setExpand1(qMobileCertActiviActivity.expand1);
        mobileCertEntity.setExpand2(qMobileCertActiviActivity.expand2);
        CertDatabase certDatabase = CertDatabase.instance;
        CertTable certTable = certDatabase.certTable;
        // The insert result is only logged; the success toast, the dialog dismissal and finish
        // follow whatever it returns.
        long insert = certDatabase.database.insert("table_cert", "", certTable.toContentValues(mobileCertEntity));
        Logger.log(certTable.tag, "insert success : " + insert);
        ToastUtil.show(qMobileCertActiviActivity, "印章已激活完成");
        if (qMobileCertActiviActivity.progressDialog != null
                && qMobileCertActiviActivity.progressDialog.isVisible()) {
            qMobileCertActiviActivity.progressDialog.dismiss();
        }
        qMobileCertActiviActivity.finish();

    }

}
