/*
 * Shows the shared password layout with both entry fields, checks the first entry's format and
 * then that both entries match. On success it saves the password with CertPrefs and calls
 * BaseDialog.confirm(); otherwise it shows one error and stays open.
 */
package dialog;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jaltenia.sdk.mobilecert.R;

import common.BaseDialog;
import storage.CertPrefs;

/**
 * Sets the certificate password: six digits, entered twice.
 */
public class CertPwdSetDialog extends BaseDialog {

    /**
     * The password must have exactly this many characters, all of them digits.
     */
    public static final int PWD_LENGTH = 6;

    @Override
    protected int getLayoutId() {
        return R.layout.qys_cert_dialog_pwd;
    }

    @Override
    protected void initView(View root) {
        TextView title = root.findViewById(R.id.tv_cert_pwd_title);
        EditText pwd = root.findViewById(R.id.et_cert_pwd);
        EditText again = root.findViewById(R.id.et_cert_pwd_again);
        TextView error = root.findViewById(R.id.tv_cert_pwd_error);
        title.setText(R.string.qys_cert_pwd_set_title);
        again.setVisibility(View.VISIBLE);
        root.findViewById(R.id.tv_cert_pwd_cancel).setOnClickListener(v -> dismiss());
        root.findViewById(R.id.tv_cert_pwd_confirm).setOnClickListener(v -> {
            String first = pwd.getText().toString();
            String second = again.getText().toString();
            // The format check applies to the first entry only, so "12345" fails on length and
            // "12a456" fails on the digits check, whatever the second field holds.
            if (first.length() != PWD_LENGTH || !TextUtils.isDigitsOnly(first)) {
                error.setText(R.string.qys_cert_pwd_format_error);
                error.setVisibility(View.VISIBLE);
            } else if (!first.equals(second)) {
                error.setText(R.string.qys_cert_pwd_mismatch);
                error.setVisibility(View.VISIBLE);
            } else {
                // The password is saved before confirm(), so the listener can already read the
                // stored value.
                CertPrefs.saveCertPwd(requireContext(), first);
                confirm();
            }
        });
    }
}
