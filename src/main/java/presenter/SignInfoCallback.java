/*
 * Parses the sign info reply into the presenter's signInfo, then routes it. An empty result or a
 * failed load shows the load-failed error. A status other than TO_BE_SIGN is passed on without
 * closing the screen, and the rest shows the info.
 */
package presenter;

import com.jaltenia.sdk.mobilecert.net.QHttpCallback;
import com.jaltenia.sdk.mobilecert.net.model.mobielcert.BaseResponse;
import com.jaltenia.sdk.mobilecert.net.model.mobielcert.CertSignStatusEnum;
import com.jaltenia.sdk.mobilecert.net.model.mobielcert.MCertSignInfo;
import com.jaltenia.sdk.mobilecert.ui.widget.QMobileCertSignErrorView;

/**
 * The signing request was loaded: a request still waiting is shown for seal selection, any
 * other status is reported as the request's state.
 */
public class SignInfoCallback implements QHttpCallback {

    private final CertSignPresenter presenter;

    public SignInfoCallback(CertSignPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onSuccess(Object data) {
        CertSignContractView view = presenter.view;
        if (view == null) {
            return;
        }
        MCertSignInfo info = ((BaseResponse) data).getResult(MCertSignInfo.class);
        // Stored before the null check, so an empty result also clears any earlier info.
        presenter.signInfo = info;
        if (info == null) {
            view.showErrorType(QMobileCertSignErrorView.TYPE_LOAD_FAILED);
            return;
        }
        CertSignStatusEnum status = CertSignStatusEnum.from(info.status);
        // A status that maps to null falls through and is shown like TO_BE_SIGN.
        if (status != null && status != CertSignStatusEnum.TO_BE_SIGN) {
            view.onSignStatusChanged(status, false);
            return;
        }
        view.showSignInfo(info);
    }

    @Override
    public void onError(int code, Exception e) {
        if (presenter.view != null) {
            presenter.view.showErrorType(QMobileCertSignErrorView.TYPE_LOAD_FAILED);
        }
    }
}
