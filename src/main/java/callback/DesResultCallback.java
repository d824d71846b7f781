package callback;

import android.view.View;

import com.jaltenia.sdk.mobilecert.net.QHttpCallback;
import com.jaltenia.sdk.mobilecert.net.model.mobielcert.BaseResponse;
import com.jaltenia.sdk.mobilecert.net.model.mobielcert.MCertDesResult;
import com.jaltenia.sdk.mobilecert.ui.QMobileCertArithmeticActivity;

/**
 * One poll of {@code getDesResult}: once the server is done, polling stops and the result is
 * shown; until then polling goes on (a failed poll is retried on the next tick).
 */
public class DesResultCallback implements QHttpCallback {

    private final QMobileCertArithmeticActivity activity;

    public DesResultCallback(QMobileCertArithmeticActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Object data) {
        if (activity.isFinishing()) {
            return;
        }
        MCertDesResult result = ((BaseResponse) data).getResult(MCertDesResult.class);
        if (result == null || !result.isFinished()) {
            return;
        }
        activity.stopStatusPolling();
        if (activity.timeoutTimer != null) {
            activity.timeoutTimer.cancel();
        }
        activity.loadingLayout.setVisibility(View.GONE);
        activity.selectView.setVisibility(View.GONE);
        activity.resultView.showResult(result, activity.encryptMode, activity.commonName);
    }

    @Override
    public void onError(int code, Exception e) {
    }
}
