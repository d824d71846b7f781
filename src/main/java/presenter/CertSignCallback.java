/*
 * Handles the seal list reply for a signing. A non-empty JSON array is parsed into seals, stored
 * on the shared presenter and shown together with the presenter's sign info. Anything else shows
 * an error on the screen.
 */
package presenter;

import com.google.gson.reflect.TypeToken;
import com.jaltenia.sdk.mobilecert.net.QHttpCallback;
import com.jaltenia.sdk.mobilecert.net.model.mobielcert.BaseResponse;
import com.jaltenia.sdk.mobilecert.net.model.mobielcert.MCertOrderItemSeals;
import com.jaltenia.sdk.mobilecert.ui.widget.QMobileCertSignErrorView;
import com.zalmevel.app.util.cache.GsonUtil;

import java.util.List;

/**
 * The seals of a signing in progress were (re)loaded: the signing view shows them.
 */
public class CertSignCallback implements QHttpCallback {

    private final CertSignPresenter presenter;

    public CertSignCallback(CertSignPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onSuccess(Object data) {
        // With the screen detached, the reply is dropped and the presenter's seals stay as they
        // were.
        if (presenter.view == null) {
            return;
        }
        BaseResponse response = (BaseResponse) data;
        // A missing or non-array result yields null, which the next check turns into the no-seal
        // error rather than a failure.
        List<MCertOrderItemSeals> seals = response.result == null || !response.result.isJsonArray() ? null
                : GsonUtil.getGson().fromJson(response.result, new TypeToken<List<MCertOrderItemSeals>>() {
                }.getType());
        if (seals == null || seals.isEmpty()) {
            presenter.view.showErrorType(QMobileCertSignErrorView.TYPE_NO_SEAL);
            return;
        }
        presenter.seals = seals;
        presenter.view.showSigningView(presenter.signInfo, seals);
    }

    @Override
    public void onError(int code, Exception e) {
        if (presenter.view != null) {
            presenter.view.showErrorType(QMobileCertSignErrorView.TYPE_LOAD_FAILED);
        }
    }
}
