/*
 * Gives every certificate dialog the same frame: a title-less window with a transparent background
 * sized to 80% of the screen width, filled with the layout the subclass names and bound by the
 * subclass. Subclasses call confirm() when the user completes the dialog's action; it closes the
 * dialog and then calls onConfirmListener, which the caller sets before showing.
 */
package common;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

/**
 * Base of the mobile certificate dialogs: inflates {@link #getLayoutId()}, lets the subclass
 * bind it in {@link #initView(View)}, and calls {@link #onConfirmListener} when the subclass
 * reports a confirmed action through {@link #confirm()}.
 */
public abstract class BaseDialog extends DialogFragment {

    public interface OnConfirmListener {
        void onConfirm();
    }

    /**
     * Optional; set it before the user can confirm, since confirm() reads it at that moment.
     */
    public OnConfirmListener onConfirmListener;

    protected abstract int getLayoutId();

    protected abstract void initView(View root);

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        Dialog dialog = getDialog();
        if (dialog != null) {
            // Runs before the layout is inflated, because a window feature cannot be requested
            // once content has been added.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        View root = inflater.inflate(getLayoutId(), container, false);
        initView(root);
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null) {
            Window window = dialog.getWindow();
            // The transparent window background leaves only the inflated layout's own background
            // visible.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams params = window.getAttributes();
            // The width is worked out on each start from the current display, so a 1080 px wide
            // screen gives an 864 px dialog.
            params.width = (int) (getResources().getDisplayMetrics().widthPixels * 0.8f);
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);
        }
    }

    /**
     * Closes the dialog, then reports the confirmation.
     */
    protected void confirm() {
        // This dismiss does not throw if the host's state is already saved, and it runs before the
        // listener so that a listener which opens another dialog finds this one already closing.
        dismissAllowingStateLoss();
        if (onConfirmListener != null) {
            onConfirmListener.onConfirm();
        }
    }
}
