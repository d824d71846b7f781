package com.zalmevel.app.businesskit.module.ding;

import android.app.Activity;

import com.zalmevel.app.businesskit.R;
import com.zalmevel.app.network.EmOkHttp;
import com.zalmevel.app.network.callback.JSONCallback;
import com.zalmevel.app.network.utils.NetException;
import com.zalmevel.app.util.activitymanager.AppActivityManager;
import com.zalmevel.app.util.cache.AppCacheUtils;
import com.zalmevel.app.util.dialog.EMobileDialog;
import com.zalmevel.app.util.log.AppLog;

import org.json.JSONObject;

/**
 * Unread Ding (urgent) messages of the login user: their count (shown as the badge of the home
 * "+" menu) and the prompt about them at startup.
 */
public class DingManager {

    private static final String TAG = "DingManager";

    /** Cache key of the unread Ding count (read by the home popup menu). */
    public static final String KEY_DING_NUMBER = "DING_DING_NUMBER";
    /** Unread Ding count; answer {data: {count}}. */
    public static final String DING_UNREAD_COUNT_API = "/api/im/ding/unreadCount";
    /** Deletes one Ding (param id). */
    public static final String DING_DELETE_API = "/api/im/ding/delete";

    /**
     * Told when the Ding step is done (no prompt needed, or the prompt was closed).
     */
    public interface OnClickNextListener {
        void onNext();
    }

    private OnClickNextListener onClickNextListener;

    private static class Holder {
        private static final DingManager INSTANCE = new DingManager();
    }

    public static DingManager getInstance() {
        return Holder.INSTANCE;
    }

    private DingManager() {
    }

    public void setOnClickNextListener(OnClickNextListener listener) {
        this.onClickNextListener = listener;
    }

    /**
     * Loads the unread Ding count and stores it.
     *
     * @param showDialog whether to prompt the user when there are unread Dings; the next-listener
     *                   is told once the prompt is closed, or at once without a prompt
     */
    public void getDingCount(final boolean showDialog) {
        EmOkHttp.get().url(DING_UNREAD_COUNT_API).build().enqueue(new JSONCallback() {
            @Override
            public void onResponse(JSONObject response, int id) {
                JSONObject data = response == null ? null : response.optJSONObject("data");
                int count = data == null ? 0 : Math.max(0, data.optInt("count", 0));
                AppCacheUtils.put(KEY_DING_NUMBER, count);
                if (showDialog && count > 0 && showPrompt(count)) {
                    return;
                }
                if (showDialog) {
                    notifyNext();
                }
            }

            @Override
            public void onError(NetException e) {
                AppLog.e(TAG, "getDingCount: " + e);
                if (showDialog) {
                    notifyNext();
                }
            }
        });
    }

    private boolean showPrompt(int count) {
        Activity activity = AppActivityManager.getInstance().getCurrentActivity();
        if (activity == null || activity.isFinishing()) {
            return false;
        }
        EMobileDialog dialog = new EMobileDialog(activity);
        dialog.setTitleText(activity.getString(R.string.businesskit_ding_title))
                .setContentText(activity.getString(R.string.businesskit_ding_unread, count))
                .setConfirmText(activity.getString(R.string.businesskit_ding_next))
                .showCancelButton(false)
                .setEMCancelable(false)
                .setConfirmClickListener(new EMobileDialog.OnDialogClickListener() {
                    @Override
                    public void onClick(EMobileDialog d) {
                        d.dismiss();
                        notifyNext();
                    }
                });
        dialog.show();
        return true;
    }

    private void notifyNext() {
        OnClickNextListener listener = onClickNextListener;
        onClickNextListener = null;
        if (listener != null) {
            listener.onNext();
        }
    }

    /**
     * Deletes a Ding (its message was revoked) and refreshes the unread count.
     */
    public void deleteDingMessage(String dingId) {
        EmOkHttp.post().url(DING_DELETE_API).addParams("id", dingId).build().enqueue(new JSONCallback() {
            @Override
            public void onResponse(JSONObject response, int id) {
                getDingCount(false);
            }

            @Override
            public void onError(NetException e) {
                AppLog.e(TAG, "deleteDingMessage: " + e);
            }
        });
    }
}
