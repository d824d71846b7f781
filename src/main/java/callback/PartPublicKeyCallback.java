package callback;

import com.google.gson.JsonElement;
import com.jaltenia.sdk.mobilecert.net.QHttpCallback;
import com.jaltenia.sdk.mobilecert.net.model.mobielcert.BaseResponse;
import com.jaltenia.sdk.mobilecert.ui.QMobileCertActiviActivity;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.math.ec.ECPoint;
import org.bouncycastle.util.encoders.Hex;

import java.math.BigInteger;
import java.security.SecureRandom;

/**
 * SM2 activation, step 1 ({@code sm2/prepare/partPublicKey}): the server returns its part of
 * the public key (hex, uncompressed point). The device draws its own private share d1 and
 * computes its public part d1·G; the two shares are handed to the next step as
 * "d1hex:publicHex" (encryP10), which keeps d1 for storage with the certificate.
 */
public class PartPublicKeyCallback implements QHttpCallback {

    static final X9ECParameters SM2 = GMNamedCurves.getByName("sm2p256v1");

    private final QMobileCertActiviActivity activity;

    public PartPublicKeyCallback(QMobileCertActiviActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Object data) {
        JsonElement result = ((BaseResponse) data).result;
        String serverPart = null;
        if (result != null && result.isJsonObject()) {
            serverPart = OrderInfoCallback.text(result.getAsJsonObject(), "partPublicKey");
        } else if (result != null && result.isJsonPrimitive()) {
            serverPart = result.getAsString();
        }
        if (serverPart == null || serverPart.isEmpty()) {
            onError(-1, new IllegalStateException("证书激活失败"));
            return;
        }
        try {
            SM2.getCurve().decodePoint(Hex.decode(serverPart));
        } catch (RuntimeException e) {
            onError(-1, new IllegalStateException("证书激活失败"));
            return;
        }
        BigInteger n = SM2.getN();
        SecureRandom random = new SecureRandom();
        BigInteger d1;
        do {
            d1 = new BigInteger(n.bitLength(), random);
        } while (d1.signum() <= 0 || d1.compareTo(n) >= 0);
        ECPoint p1 = SM2.getG().multiply(d1).normalize();
        String encryP10 = Hex.toHexString(d1.toByteArray()) + ":" + Hex.toHexString(p1.getEncoded(false));
        QMobileCertActiviActivity.requestPrepareP10(activity, encryP10);
    }

    @Override
    public void onError(int code, Exception e) {
        QMobileCertActiviActivity.updateProgressText(activity,
                e == null || e.getMessage() == null ? "证书激活失败" : e.getMessage());
    }
}
