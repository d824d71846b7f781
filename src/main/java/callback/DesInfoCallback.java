/*
 * Loads an encrypt/decrypt request into QMobileCertArithmeticActivity, writing straight into its
 * public fields and views. The reply is stored in desInfo and the loader is hidden. One of three
 * outcomes follows. A closed request shows a message. If no local certificate exists for the
 * current environment, another message is shown. Otherwise the selection view is filled and the
 * status moves to TO_BE_SIGN. Errors hide both the loader and the selection view and show the
 * message.
 */
package callback;

import android.view.View;

import com.jaltenia.sdk.mobilecert.R;
import com.jaltenia.sdk.mobilecert.net.QHttpCallback;
import com.jaltenia.sdk.mobilecert.net.model.mobielcert.BaseResponse;
import com.jaltenia.sdk.mobilecert.net.model.mobielcert.CertSignStatusEnum;
import com.jaltenia.sdk.mobilecert.net.model.mobielcert.MCertDesInfo;
import com.jaltenia.sdk.mobilecert.net.model.mobielcert.MobileCertEntity;
import com.jaltenia.sdk.mobilecert.ui.QMobileCertArithmeticActivity;
import com.jaltenia.sdk.mobilecert.util.GWGloableEnvUtil;

import java.util.List;

import db.CertDatabase;

/**
 * Loads the encryption/decryption request ({@code get-desInfo}) and lists this device's
 * certificates of the current environment to authorise it with; the authorisation then waits
 * (TO_BE_SIGN, which starts the timeout).
 */
public class DesInfoCallback implements QHttpCallback {

    private final QMobileCertArithmeticActivity activity;

    public DesInfoCallback(QMobileCertArithmeticActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Object data) {
        // A finishing activity is left untouched, so a late reply does not update views that are
        // being torn down.
        if (activity.isFinishing()) {
            return;
        }
        MCertDesInfo info = ((BaseResponse) data).getResult(MCertDesInfo.class);
        activity.desInfo = info;
        activity.loadingLayout.setVisibility(View.GONE);
        // A missing request yields a null status, which matches none of the four terminal states
        // below and goes on to the certificate query.
        CertSignStatusEnum status = info == null ? null : CertSignStatusEnum.from(info.status);
        if (status == CertSignStatusEnum.QR_INVALID || status == CertSignStatusEnum.AUTHORIZE_TIMEOUT
                || status == CertSignStatusEnum.AUTHORIZE_CLOSE || status == CertSignStatusEnum.FINISHED) {
            activity.selectView.setVisibility(View.GONE);
            activity.emptyView.showMessage("请求已失效");
            return;
        }
        // Certificates are filtered by the current environment's enum name, so ones activated
        // under another environment are not offered.
        List<MobileCertEntity> certs = CertDatabase.instance.queryByEnv(GWGloableEnvUtil.getCurrentEnv().name());
        if (certs.isEmpty()) {
            activity.selectView.setVisibility(View.GONE);
            activity.emptyView.showMessage(activity.getString(R.string.qys_cert_no_certificate));
            return;
        }
        activity.emptyView.hide();
        activity.selectView.setData(info, activity.encryptMode, certs);
        activity.selectView.setVisibility(View.VISIBLE);
        // Reached only when the selection view has been filled with at least one certificate.
        activity.updateAuthorizeStatus(CertSignStatusEnum.TO_BE_SIGN);
    }

    @Override
    public void onError(int code, Exception e) {
        if (activity.isFinishing()) {
            return;
        }
        activity.loadingLayout.setVisibility(View.GONE);
        activity.selectView.setVisibility(View.GONE);
        // Without an exception message the fixed load-failure text is shown.
        activity.emptyView.showMessage(e == null || e.getMessage() == null ? "加载失败" : e.getMessage());
    }
}
