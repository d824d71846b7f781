/*
 * Runs a fingerprint scan while this dialog is started, shows the scan's messages in a text view
 * and passes results to an onConfirmLister. onViewCreated binds the views and gets the fingerprint
 * manager. onStart makes a fresh CancellationSignal and callback and starts the scan; onStop drops
 * the callback and cancels it. FingerprintCallBack reaches the fragment through a weak reference,
 * and it reports errors only while it is still the fragment's current callback.
 */
package com.zalmevel.app.businesskit.finger;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.hardware.fingerprint.FingerprintManagerCompat;
import androidx.core.os.CancellationSignal;

import com.zalmevel.app.basekit.base.BaseApplication;
import com.zalmevel.app.businesskit.R;
import com.zalmevel.app.util.log.AppLog;

import java.lang.ref.WeakReference;

/**
 * 指纹验证框
 */
public class FingerConfirmDialogFragment extends BaseDialog {

    private onConfirmLister mConfirmListener;
    private TextView mMessageTv;
    private Button mCancelBtn;

    private FingerprintManagerCompat mFingerprintManagerCompat;
    private CancellationSignal mCancellationSignal;
    /**
     * Identifies the live scan: onStart replaces it, while onStop and clearInner null it, so an
     * older callback's errors are dropped.
     */
    private FingerprintCallBack mCallback;

    /**
     * 获取实例

     * @return FingerConfirmDialogFragment
     */
    public static FingerConfirmDialogFragment newInstance() {
        return new FingerConfirmDialogFragment();
    }


    @Override
    protected DialogOptions initDialogOptions() {
        return DialogOptions.normalDialogOptions();
    }

    @Override
    protected int injectLayoutDependency() {
        return R.layout.fragment_finger_dialog;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mMessageTv = view.findViewById(R.id.tv_message_info);
        mCancelBtn = view.findViewById(R.id.btn_cancel);

        // onStart relies on this manager, and the fragment lifecycle runs view creation before
        // start.
        mFingerprintManagerCompat = FingerprintManagerCompat.from(BaseApplication.getInstance());

        mCancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // the scan runs while the dialog is in front; onStop cancels it
        mCancellationSignal = new CancellationSignal();
        // A new callback for each start lets the identity check in onAuthenticationError tell this
        // scan from one cancelled by an earlier stop.
        mCallback = new FingerprintCallBack(this);
        // No crypto object and flags 0, so this checks only the finger; results arrive on
        // mCallback, and mCancellationSignal stops the scan.
        mFingerprintManagerCompat.authenticate(null, 0, mCancellationSignal, mCallback, null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears any message left from an earlier scan each time the dialog comes back to the
        // front.
        mMessageTv.setText("");
    }

    @Override
    public void onStop() {
        super.onStop();
        // Nulled before cancel, so the error the cancelled scan reports fails the mCallback ==
        // this check and never reaches the listener.
        mCallback = null;
        mCancellationSignal.cancel();
    }

    /**
     * Closing the dialog (cancel, back, outside) ends the check, so the listener is told it
     * failed; the cancelled scan's own error is ignored above.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (mConfirmListener != null) {
            mConfirmListener.onFailed();
        }
    }


    /**
     * Clears the confirm listener and the fingerprint callback.
     */
    public void clearInner() {
        mConfirmListener = null;
        // With mCallback null, later errors from the running scan are not passed on; success,
        // failed and help results still update the text.
        mCallback = null;
    }

    /**
     * 设置回调

     * @param confirmListener 回调接口
     */
    public void setConfirmLister(onConfirmLister confirmListener) {
        mConfirmListener = confirmListener;
    }

    /**
     * 指纹认证回调

     */
    public interface onConfirmLister {
        /**
         * 单次验证失败

         */
        void onFCount();

        /**
         * 认证错误无法重试

         */
        void onFailed();

        /**
         * 认证成功

         */
        void onSuccess();
    }

    /**
     * Static, and holds only a weak reference, so a pending scan does not keep a destroyed
     * fragment in memory; each handler checks that the fragment is still reachable.
     */
    public static class FingerprintCallBack extends FingerprintManagerCompat.AuthenticationCallback {
        private static final String TAG = "FingerprintCallBack";
        private WeakReference<FingerConfirmDialogFragment> mFragment;

        public FingerprintCallBack(FingerConfirmDialogFragment f) {
            mFragment = new WeakReference<>(f);
        }

        @Override
        public void onAuthenticationError(int errMsgId, CharSequence errString) {
            AppLog.d(TAG, "onAuthenticationError: " + errString);
            // Errors count only for the scan this fragment still owns; for example, after onStop
            // the cancellation error finds mCallback null and is only logged.
            if (mFragment.get() != null && mFragment.get().mCallback == this) {
                mFragment.get().mMessageTv.setText(errString);
                if (mFragment.get().mConfirmListener != null) {
                    mFragment.get().mConfirmListener.onFailed();
                }
            }
        }

        @Override
        public void onAuthenticationFailed() {
            AppLog.d(TAG, "onAuthenticationFailed: 验证失败");
            // A rejected finger does not end the scan, so the listener gets onFCount rather than
            // onFailed.
            if (mFragment.get() != null) {
                mFragment.get().mMessageTv.setText(BaseApplication.getInstance().getString(R.string.verify_error));
                if (mFragment.get().mConfirmListener != null) {
                    mFragment.get().mConfirmListener.onFCount();
                }
            }
        }

        @Override
        public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
            AppLog.d(TAG, "onAuthenticationHelp: " + helpString);
            // Help text is only shown; the listener is not told.
            if (mFragment.get() != null) {
                mFragment.get().mMessageTv.setText(helpString);
            }
        }

        @Override
        public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
            // The dialog is not dismissed here, so closing it after success is up to the listener.
            if (mFragment.get() != null) {
                mFragment.get().mMessageTv.setText(BaseApplication.getInstance().getString(R.string.verify_success));
                AppLog.d(TAG, "onAuthenticationSucceeded: 验证成功");
                if (mFragment.get().mConfirmListener != null) {
                    mFragment.get().mConfirmListener.onSuccess();
                }
            }
        }
    }
}
