/*
 * Asks for a reason and tells the server that a seal use is finished. The confirm button checks
 * the reason when one is required, shows the loading dialog and sends business id, auth id and the
 * trimmed reason through QYSNetDetail.sendSealComplete. Success closes the screen with RESULT_OK;
 * an error keeps it open and shows the server's message.
 */
package com.lorsalia.sdk.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lorsalia.sdk.R;
import com.lorsalia.sdk.base.BaseActivity;
import com.lorsalia.sdk.net.QYSNetDetail;
import com.lorsalia.sdk.net.QYSSealHttpCallback;
import com.lorsalia.sdk.util.ToastUtil;

/**
 * Finishes a seal use with a reason ("ARGS_BUSINESSID", "ARGS_AUTHID"; the reason is required
 * when "ARGS_NEED_FILL_REASON"). The screen closes with RESULT_OK once the server has the use
 * finished.
 */
public class QYSSealHandlerFinishActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qys_activity_seal_finish);
        initDialog();
        if (extraView != null) {
            extraView.setVisibility(View.GONE);
        }
        ((TextView) findViewById(R.id.qys_title_text)).setText(R.string.qys_seal_finish_title);
        String businessId = getIntent().getStringExtra("ARGS_BUSINESSID");
        String authId = getIntent().getStringExtra("ARGS_AUTHID");
        // Defaults to false, so the reason is optional unless the caller sets this extra.
        boolean needReason = getIntent().getBooleanExtra("ARGS_NEED_FILL_REASON", false);
        EditText reasonView = findViewById(R.id.et_finish_reason);
        reasonView.setHint(needReason ? R.string.qys_seal_finish_reason_required : R.string.qys_seal_finish_reason_optional);
        findViewById(R.id.btn_finish_confirm).setOnClickListener(v -> {
            // Trimmed, so a reason of only spaces counts as empty when one is required and is sent
            // as "" when it is not.
            String reason = reasonView.getText().toString().trim();
            if (needReason && TextUtils.isEmpty(reason)) {
                ToastUtil.show(this, getString(R.string.qys_seal_finish_reason_required));
                return;
            }
            loadingDialog.show();
            QYSNetDetail.sendSealComplete(businessId, authId, reason, new QYSSealHttpCallback() {
                @Override
                public void onSuccess(Object o) {
                    loadingDialog.dismiss();
                    setResult(Activity.RESULT_OK);
                    finish();
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    loadingDialog.dismiss();
                    // Only the dialog closes; the typed reason stays for another tap.
                    ToastUtil.show(QYSSealHandlerFinishActivity.this, errorMsg);
                }
            });
        });
    }
}
