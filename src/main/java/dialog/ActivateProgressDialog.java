package dialog;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.jaltenia.sdk.mobilecert.R;

import common.BaseDialog;

/**
 * Shown while a certificate is being activated: a progress view, replaced by a result view with
 * {@link #messageText} when activation fails.
 */
public class ActivateProgressDialog extends BaseDialog {

    public View progressLayout;
    public View resultLayout;
    public TextView messageText;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(false);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.qys_cert_dialog_activate;
    }

    @Override
    protected void initView(View root) {
        progressLayout = root.findViewById(R.id.ll_activate_progress);
        resultLayout = root.findViewById(R.id.ll_activate_result);
        messageText = root.findViewById(R.id.tv_activate_message);
        root.findViewById(R.id.tv_activate_close).setOnClickListener(v -> dismiss());
    }
}
