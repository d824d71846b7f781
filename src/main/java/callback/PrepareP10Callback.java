/*
 * Finishes SM2 activation. The certificate object in the reply becomes an entity through
 * ApplyCertCallback.toEntity. The hex part of encryP10 before the first colon, which is the device
 * share from the previous step, is re-encoded as Base64 into privateKey, and the entity is saved
 * through saveCertEntity. Bad replies and errors end in the progress text.
 */
package callback;

import android.util.Base64;

import com.google.gson.JsonElement;
import com.jaltenia.sdk.mobilecert.net.QHttpCallback;
import com.jaltenia.sdk.mobilecert.net.model.mobielcert.BaseResponse;
import com.jaltenia.sdk.mobilecert.net.model.mobielcert.MobileCertEntity;
import com.jaltenia.sdk.mobilecert.net.model.type.CertApplyAlg;
import com.jaltenia.sdk.mobilecert.ui.QMobileCertActiviActivity;

import org.bouncycastle.util.encoders.Hex;

/**
 * SM2 activation, step 2 ({@code sm2/prepareP10}): the server returns the issued certificate;
 * it is stored together with the device's private share from step 1.
 */
public class PrepareP10Callback implements QHttpCallback {

    private final QMobileCertActiviActivity activity;
    /**
     * Expected as "d1hex:publicHex", as built by the previous step; only the part before the colon
     * is used here.
     */
    private final String encryP10;

    public PrepareP10Callback(QMobileCertActiviActivity activity, String encryP10) {
        this.activity = activity;
        this.encryP10 = encryP10;
    }

    @Override
    public void onSuccess(Object data) {
        JsonElement result = ((BaseResponse) data).result;
        if (result == null || !result.isJsonObject()) {
            onError(-1, new IllegalStateException("证书激活失败"));
            return;
        }
        MobileCertEntity entity = ApplyCertCallback.toEntity(result.getAsJsonObject(), CertApplyAlg.SM2);
        // sep must be above 0, so a null value, one without a colon or one that starts with a
        // colon saves the entity with no private key. For example, "0a1b:04…" decodes to bytes
        // 0x0a 0x1b and is stored as "Chs=".
        int sep = encryP10 == null ? -1 : encryP10.indexOf(':');
        if (sep > 0) {
            entity.setPrivateKey(Base64.encodeToString(Hex.decode(encryP10.substring(0, sep)), Base64.NO_WRAP));
        }
        QMobileCertActiviActivity.saveCertEntity(activity, entity);
    }

    @Override
    public void onError(int code, Exception e) {
        QMobileCertActiviActivity.updateProgressText(activity,
                e == null || e.getMessage() == null ? "证书激活失败" : e.getMessage());
    }
}
