/*
 * Runs one signing authorisation between the screen and the server. The screen, signing id, sign
 * info and seals are public fields that the separate reply callbacks also read and write. Once the
 * server accepts the seals, a repeating timer polls progress until a finished or ended status
 * arrives, closing is reported or the screen detaches. Every reply first checks that a screen is
 * still attached, so responses arriving after detachView are dropped.
 */
package presenter;

import android.content.Context;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.jaltenia.sdk.mobilecert.base.CommonActivity;
import com.jaltenia.sdk.mobilecert.net.QHttpCallback;
import com.jaltenia.sdk.mobilecert.net.model.mobielcert.BaseResponse;
import com.jaltenia.sdk.mobilecert.net.model.mobielcert.CertSignStatusEnum;
import com.jaltenia.sdk.mobilecert.net.model.mobielcert.MCertOrderItemSeals;
import com.jaltenia.sdk.mobilecert.net.model.mobielcert.MCertSignInfo;
import com.zalmevel.app.util.cache.GsonUtil;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import storage.SpHelper;
import timer.CountdownTimer;
import tools.ToastUtil;

/**
 * Drives a signing authorisation: confirm the chosen seals, then poll the server's progress
 * every 2 s ({@code status}, {@code total}, {@code progress}: file -> seal -> count) until it is
 * finished or stopped; status changes are reported to the server and to the screen.
 */
public class CertSignPresenter implements CommonActivity.Presenter<CertSignContractView> {

    /**
     * Used as both delay and period: the first poll comes 2 s after confirmation, then every 2 s.
     */
    public static final long POLL_SECONDS = 2;

    public CertSignContractView view;
    public CertSignApi model = new CertSignApi();
    public String signsId;
    public MCertSignInfo signInfo;
    public List<MCertOrderItemSeals> seals;
    /**
     * Scheduling again replaces the running task, so a repeated confirmation does not start a
     * second polling loop.
     */
    private final CountdownTimer pollTimer = new CountdownTimer();

    @Override
    public void attachView(CertSignContractView view) {
        this.view = view;
    }

    @Override
    public void detachView() {
        // Stopping the timer first means no poll is sent once the screen is gone.
        pollTimer.cancel();
        view = null;
    }

    /**
     * The screen doubles as the Android context; a detached or non-Context screen gives null.
     */
    private Context context() {
        return view instanceof Context ? (Context) view : null;
    }

    public void saveSignsId(String signsId) {
        this.signsId = signsId;
        Context context = context();
        if (context != null) {
            SpHelper.saveCurrentSignsId(context, signsId);
        }
    }

    public void confirmSeals(String signsId, List<MCertOrderItemSeals> chosen) {
        this.signsId = signsId;
        this.seals = chosen;
        model.confirmSeals(context(), signsId, chosen, new QHttpCallback() {
            @Override
            public void onSuccess(Object data) {
                if (view == null) {
                    return;
                }
                view.showSigningView(signInfo, chosen);
                pollTimer.schedule(POLL_SECONDS, POLL_SECONDS, value -> pollProgress());
            }

            @Override
            public void onError(int code, Exception e) {
                // A null exception or message shows nothing, since the toast helper skips a null
                // text.
                ToastUtil.show(context(), e == null ? null : e.getMessage());
            }
        });
    }

    private void pollProgress() {
        model.querySignProgress(context(), signsId, new QHttpCallback() {
            @Override
            public void onSuccess(Object data) {
                if (view == null) {
                    return;
                }
                JsonElement result = ((BaseResponse) data).result;
                if (result == null || !result.isJsonObject()) {
                    return;
                }
                JsonObject o = result.getAsJsonObject();
                int total = o.has("total") && !o.get("total").isJsonNull() ? o.get("total").getAsInt() : 0;
                // Linked maps keep files and seals in server order; a missing or non-object
                // progress gives an empty map, and a missing or JSON-null total counts as 0.
                Map<String, Map<String, Integer>> progress = o.has("progress") && o.get("progress").isJsonObject()
                        ? GsonUtil.getGson().fromJson(o.get("progress"),
                        new TypeToken<LinkedHashMap<String, LinkedHashMap<String, Integer>>>() {
                        }.getType())
                        : new LinkedHashMap<>();
                // No status means still running, which leads to a plain progress update below.
                CertSignStatusEnum status = o.has("status") && !o.get("status").isJsonNull()
                        ? CertSignStatusEnum.from(o.get("status").getAsString()) : CertSignStatusEnum.SIGNING;
                if (status == CertSignStatusEnum.FINISHED) {
                    pollTimer.cancel();
                    Context context = context();
                    if (context != null) {
                        // The finished id is saved as the last signing before the screen is told.
                        SpHelper.saveLastTag(context, signsId);
                    }
                    view.showSignComplete(signInfo, seals, total, progress);
                } else if (status == CertSignStatusEnum.AUTHORIZE_CLOSE || status == CertSignStatusEnum.AUTHORIZE_TIMEOUT
                        || status == CertSignStatusEnum.QR_INVALID) {
                    // A closed, timed-out or invalid-code end stops polling but leaves the screen
                    // open, hence finish is false.
                    pollTimer.cancel();
                    view.onSignStatusChanged(status, false);
                } else {
                    // Any other status, including one that maps to null, only updates progress
                    // while polling continues.
                    view.updateSigningProgress(total, progress);
                }
            }

            // Failures are ignored; the timer keeps running, so the next tick retries.
            @Override
            public void onError(int code, Exception e) {
            }
        });
    }

    /**
     * Reports the status; the screen closes after AUTHORIZE_CLOSE, whether or not the server
     * accepted it.
     */
    public void updateStatus(CertSignStatusEnum status) {
        if (status == CertSignStatusEnum.AUTHORIZE_CLOSE) {
            pollTimer.cancel();
        }
        QHttpCallback callback = new QHttpCallback() {
            @Override
            public void onSuccess(Object data) {
                report();
            }

            @Override
            public void onError(int code, Exception e) {
                report();
            }

            private void report() {
                // Runs on success and failure alike; TO_BE_SIGN never reaches the screen, and only
                // AUTHORIZE_CLOSE asks it to finish.
                if (view != null && status != CertSignStatusEnum.TO_BE_SIGN) {
                    view.onSignStatusChanged(status, status == CertSignStatusEnum.AUTHORIZE_CLOSE);
                }
            }
        };
        model.updateStatus(context(), signsId, status, callback);
    }
}
