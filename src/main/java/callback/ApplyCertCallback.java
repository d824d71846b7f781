/*
 * Handles the server reply to an RSA certificate request. A JSON object result is mapped by
 * toEntity and handed to the activity's static saveCertEntity. Any other result shape, or a
 * transport error, ends in updateProgressText with the error message or a fixed failure text.
 * toEntity is shared with the SM2 path in PrepareP10Callback, which adds the private key
 * afterwards.
 */
package callback;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.jaltenia.sdk.mobilecert.net.QHttpCallback;
import com.jaltenia.sdk.mobilecert.net.model.mobielcert.BaseResponse;
import com.jaltenia.sdk.mobilecert.net.model.mobielcert.MobileCertEntity;
import com.jaltenia.sdk.mobilecert.net.model.type.CertApplyAlg;
import com.jaltenia.sdk.mobilecert.ui.QMobileCertActiviActivity;

/**
 * RSA activation ({@code applyCert}): the server issues the certificate in one call; it is
 * stored locally, or the failure is shown in the progress dialog.
 */
public class ApplyCertCallback implements QHttpCallback {

    private final QMobileCertActiviActivity activity;

    public ApplyCertCallback(QMobileCertActiviActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Object data) {
        JsonElement result = ((BaseResponse) data).result;
        // A missing result, an array or a bare primitive all go through onError, so the user sees
        // the same failure text as for a network error.
        if (result == null || !result.isJsonObject()) {
            onError(-1, new IllegalStateException("证书激活失败"));
            return;
        }
        MobileCertEntity entity = toEntity(result.getAsJsonObject(), CertApplyAlg.RSA);
        QMobileCertActiviActivity.saveCertEntity(activity, entity);
    }

    @Override
    public void onError(int code, Exception e) {
        // A null exception or a null message falls back to the fixed failure text.
        QMobileCertActiviActivity.updateProgressText(activity,
                e == null || e.getMessage() == null ? "证书激活失败" : e.getMessage());
    }

    /**
     * Reads an issued certificate: certificate, pubDigest, serialNumber, issuer, notBefore,
     * notAfter.
     */
    static MobileCertEntity toEntity(JsonObject cert, CertApplyAlg alg) {
        // Missing or JSON-null fields become empty strings through OrderInfoCallback.text;
        // createTime is the device clock in milliseconds, not a value from the server.
        MobileCertEntity entity = new MobileCertEntity();
        entity.setAlg(alg.name());
        entity.setCertificate(OrderInfoCallback.text(cert, "certificate"));
        entity.setPubDigest(OrderInfoCallback.text(cert, "pubDigest"));
        entity.setSerialNumber(OrderInfoCallback.text(cert, "serialNumber"));
        entity.setIssuer(OrderInfoCallback.text(cert, "issuer"));
        entity.setNotBefore(OrderInfoCallback.text(cert, "notBefore"));
        entity.setNotAfter(OrderInfoCallback.text(cert, "notAfter"));
        entity.setCreateTime(System.currentTimeMillis());
        return entity;
    }
}
