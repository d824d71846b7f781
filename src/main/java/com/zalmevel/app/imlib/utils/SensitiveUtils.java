package com.zalmevel.app.imlib.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Handler;
import android.os.Looper;

import com.zalmevel.app.imlib.WeaverIMClient;
import com.zalmevel.app.imlib.model.User;
import com.zalmevel.app.util.activitymanager.AppActivityManager;
import com.zalmevel.app.util.callback.DialogCallback;
import com.zalmevel.app.util.toast.AppToast;

import java.util.ArrayList;
import java.util.List;

/**
 * Prompts about sensitive words (weak control asks, strong control refuses) and about group
 * invitations that need the invitee's consent.
 */
public class SensitiveUtils {

    private static final long INVITER_DIALOG_DELAY_MS = 1000L;

    private SensitiveUtils() {
    }

    /** Weak control: the text contains sensitive words; the user may go on anyway. */
    public static void weakControlDialog(Activity activity, String sensitiveWords, final DialogCallback callback) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage("The content contains sensitive words: " + sensitiveWords + ". Send it anyway?")
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    if (callback != null) {
                        callback.onConfirm();
                    }
                })
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> {
                    if (callback != null) {
                        callback.onCancel();
                    }
                })
                .show();
    }

    /** Strong control: the content was refused because of sensitive words. */
    public static void showSensitiveToast(String sensitiveWords) {
        AppToast.toastShort("The content contains sensitive words and cannot be sent: " + sensitiveWords);
    }

    /**
     * After a short delay, asks on the top screen whether to invite the members who must consent
     * before they join; on confirm the invitations are sent.
     */
    public static void showCreateGroupInviterDialogInDelay(final String message, final List<User> needInviters,
            final long groupId, final DialogCallback callback) {
        showCreateGroupInviterDialogInDelay(message, needInviters, groupId, callback, INVITER_DIALOG_DELAY_MS);
    }

    /** As above, after delayMs. */
    public static void showCreateGroupInviterDialogInDelay(final String message, final List<User> needInviters,
            final long groupId, final DialogCallback callback, long delayMs) {
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            Activity activity = AppActivityManager.getInstance().getCurrentActivity();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            new AlertDialog.Builder(activity)
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                        if (needInviters != null && !needInviters.isEmpty()) {
                            WeaverIMClient.getInstance().inviteToGroup(groupId, 0, new ArrayList<>(needInviters))
                                    .subscribe(ok -> { }, error -> AppToast.toastShort(String.valueOf(error.getMessage())));
                        }
                        if (callback != null) {
                            callback.onConfirm();
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, (dialog, which) -> {
                        if (callback != null) {
                            callback.onCancel();
                        }
                    })
                    .show();
        }, delayMs);
    }
}
