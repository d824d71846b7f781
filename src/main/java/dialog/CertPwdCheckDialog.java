/*
 * Shows the shared password layout in check mode and compares the entry with the password stored
 * through CertPrefs. A match goes through BaseDialog.confirm(), which closes the dialog and
 * notifies the listener; a mismatch leaves the dialog open.
 */
package dialog;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jaltenia.sdk.mobilecert.R;

import common.BaseDialog;
import storage.CertPrefs;

/**
 * Asks for the certificate password and confirms only when it matches the stored one.
 */
public class CertPwdCheckDialog extends BaseDialog {

    @Override
    protected int getLayoutId() {
        return R.layout.qys_cert_dialog_pwd;
    }

    @Override
    protected void initView(View root) {
        TextView title = root.findViewById(R.id.tv_cert_pwd_title);
        EditText pwd = root.findViewById(R.id.et_cert_pwd);
        TextView error = root.findViewById(R.id.tv_cert_pwd_error);
        title.setText(R.string.qys_cert_pwd_check_title);
        // The layout also serves the set-password dialog, so its second entry field is hidden
        // here.
        root.findViewById(R.id.et_cert_pwd_again).setVisibility(View.GONE);
        root.findViewById(R.id.tv_cert_pwd_cancel).setOnClickListener(v -> dismiss());
        root.findViewById(R.id.tv_cert_pwd_confirm).setOnClickListener(v -> {
            // On a mismatch the typed text stays in the field, and only the error text is shown.
            if (CertPrefs.checkCertPwd(requireContext(), pwd.getText().toString())) {
                confirm();
            } else {
                error.setText(R.string.qys_cert_pwd_wrong);
                error.setVisibility(View.VISIBLE);
            }
        });
    }
}
