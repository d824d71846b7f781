/*
 * After the chosen certificate has been sent, a success shows the loading layout and starts the
 * activity's status polling, which waits for the final result. A failure only shows a toast: the
 * page stays as it is and no polling starts.
 */
package callback;

import android.view.View;

import com.jaltenia.sdk.mobilecert.net.QHttpCallback;
import com.jaltenia.sdk.mobilecert.ui.QMobileCertArithmeticActivity;

import tools.ToastUtil;

/**
 * The chosen certificate was sent ({@code generate-keypair} / {@code decrypt}): the page waits
 * for the result by polling.
 */
public class KeyPairCallback implements QHttpCallback {

    private final QMobileCertArithmeticActivity activity;

    public KeyPairCallback(QMobileCertArithmeticActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Object data) {
        // A finishing activity gets no loader and no polling, so no poll outlives the page.
        if (activity.isFinishing()) {
            return;
        }
        activity.loadingLayout.setVisibility(View.VISIBLE);
        activity.startStatusPolling();
    }

    @Override
    public void onError(int code, Exception e) {
        ToastUtil.show(activity, e == null || e.getMessage() == null ? "请求失败" : e.getMessage());
    }
}
