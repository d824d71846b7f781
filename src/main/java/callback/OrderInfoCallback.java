/*
 * Turns the order JSON into activity state and screen content. commonName, applyType, alg and the
 * two extension fields are copied into the activity's public fields before the views are filled
 * from them. The order's seals are then collected and shown, and confirm is enabled only when alg
 * maps to an algorithm other than NULL. text() is the null-tolerant field reader that the
 * certificate callbacks also use. Errors disable confirm and show a message.
 */
package callback;

import android.view.View;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.jaltenia.sdk.mobilecert.net.QHttpCallback;
import com.jaltenia.sdk.mobilecert.net.model.mobielcert.BaseResponse;
import com.jaltenia.sdk.mobilecert.net.model.mobielcert.MCertOrderItemSeals;
import com.jaltenia.sdk.mobilecert.net.model.type.CertApplyAlg;
import com.jaltenia.sdk.mobilecert.net.model.type.CertApplyType;
import com.jaltenia.sdk.mobilecert.ui.QMobileCertActiviActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Fills the activation screen from the order ({@code get-orderInfo}): applicant, type,
 * algorithm, issuer, validity, extension fields and the order's seals.
 */
public class OrderInfoCallback implements QHttpCallback {

    private final QMobileCertActiviActivity activity;

    public OrderInfoCallback(QMobileCertActiviActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Object data) {
        if (activity.isFinishing()) {
            return;
        }
        JsonElement result = ((BaseResponse) data).result;
        // A missing or non-object result is routed through onError, which disables confirm and
        // shows the message.
        if (result == null || !result.isJsonObject()) {
            onError(-1, new IllegalStateException("no order"));
            return;
        }
        JsonObject order = result.getAsJsonObject();
        activity.commonName = text(order, "commonName");
        activity.applyType = CertApplyType.from(text(order, "applyType"));
        activity.certAlg = CertApplyAlg.from(text(order, "alg"));
        activity.expand1 = text(order, "expand1");
        activity.expand2 = text(order, "expand2");

        activity.applyNameView.setText(activity.commonName);
        activity.issueView.setDesc(text(order, "issuer"));
        // An algorithm of NULL shows a blank row rather than the word NULL.
        activity.algView.setDesc(activity.certAlg == CertApplyAlg.NULL ? "" : activity.certAlg.name());
        String validity = text(order, "validity");
        // Fallback when the order has no validity string but does have a start time: startTime "A"
        // with endTime "B" gives "A - B", and an empty endTime gives "A - ".
        if (validity.isEmpty() && !text(order, "startTime").isEmpty()) {
            validity = text(order, "startTime") + " - " + text(order, "endTime");
        }
        activity.validityView.setDesc(validity);

        List<MCertOrderItemSeals> seals = new ArrayList<>();
        // Seals are read only from an array; non-object items are skipped and missing fields
        // become empty strings.
        if (order.has("seals") && order.get("seals").isJsonArray()) {
            JsonArray array = order.getAsJsonArray("seals");
            for (JsonElement e : array) {
                if (e.isJsonObject()) {
                    JsonObject s = e.getAsJsonObject();
                    MCertOrderItemSeals seal = new MCertOrderItemSeals();
                    seal.sealId = text(s, "sealId");
                    seal.sealName = text(s, "sealName");
                    seal.sealImage = text(s, "sealImage");
                    seals.add(seal);
                }
            }
        }
        // 55 dp in pixels, so density 3.0 gives 165 px per seal image.
        int size = (int) (55 * activity.getResources().getDisplayMetrics().density);
        activity.sealImageView.showSeals(seals, 3, size);

        activity.loadingView.setVisibility(View.GONE);
        activity.emptyView.hide();
        // Confirm depends only on the algorithm, so an order with an unusable alg can still be
        // displayed but not activated.
        activity.confirmButton.setEnabled(activity.certAlg != CertApplyAlg.NULL);
    }

    @Override
    public void onError(int code, Exception e) {
        if (activity.isFinishing()) {
            return;
        }
        activity.loadingView.setVisibility(View.GONE);
        // Keeps activation from starting without a loaded order.
        activity.confirmButton.setEnabled(false);
        activity.emptyView.showMessage(e == null || e.getMessage() == null ? "订单信息加载失败" : e.getMessage());
    }

    static String text(JsonObject o, String key) {
        // Missing keys and JSON null both give an empty string, so callers test with isEmpty
        // instead of null; numbers and booleans come back as their text.
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }
}
