/*
 * Asks the user to confirm signing with a seal and, on OK, closes itself and calls onConfirm. It
 * uses its own onConfirm field rather than the base class listener.
 */
package confirm;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.jaltenia.sdk.mobilecert.R;

import common.BaseDialog;

/**
 * Asks the user to confirm signing with the chosen seal; {@link #onConfirm} runs on confirm.
 */
public class ConfirmDialog extends BaseDialog {

    public interface OnConfirm {
        void confirm();
    }

    public OnConfirm onConfirm;

    public void showDialog(FragmentManager fragmentManager, String tag) {
        show(fragmentManager, tag);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.qys_cert_dialog_confirm;
    }

    @Override
    protected void initView(View root) {
        ((TextView) root.findViewById(R.id.tv_cert_confirm_message)).setText(R.string.qys_cert_sign_confirm);
        // Cancel only closes the dialog and never calls onConfirm.
        root.findViewById(R.id.tv_cert_confirm_cancel).setOnClickListener(v -> dismiss());
        root.findViewById(R.id.tv_cert_confirm_ok).setOnClickListener(v -> {
            // Closing comes first, so the callback runs with this dialog already dismissing; an
            // unset onConfirm means OK simply closes the dialog.
            dismiss();
            if (onConfirm != null) {
                onConfirm.confirm();
            }
        });
    }
}
