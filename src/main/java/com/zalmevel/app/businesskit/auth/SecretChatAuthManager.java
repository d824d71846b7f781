/*
 * Secret chats are gated behind a password kept per user. authOpenSecretChat first reuses a
 * session token held in memory. Without one, it shows a dialog. On first use the dialog stores the
 * SHA-256 hex digest of a new password; later it compares the digest of the typed password with
 * the stored one. On success the IM client's default auth token is cached, and onAuthorized either
 * hands it to the caller's callback or opens the conversation itself. The stored digest is keyed
 * by login company id and user id, so each account has its own password; clearCacheSecret drops
 * both the token and the digest.
 */
package com.zalmevel.app.businesskit.auth;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.InputType;
import android.text.TextUtils;
import android.widget.EditText;

import com.zalmevel.app.businesskit.R;
import com.zalmevel.app.businesskit.util.AppLandModeManager;
import com.zalmevel.app.businesslib.module.login.client.LoginClient;
import com.zalmevel.app.imlib.WeaverIMClient;
import com.zalmevel.app.imlib.callback.ResultCallback;
import com.zalmevel.app.imlib.constant.ConversationType;
import com.zalmevel.app.imlib.domain.ChatTarget;
import com.zalmevel.app.imlib.model.ErrorMsg;
import com.zalmevel.app.util.cache.AppCacheUtils;
import com.zalmevel.app.util.cache.utils.CacheType;
import com.zalmevel.app.util.toast.AppToast;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Opening of secret chats: the user confirms with the secret-chat password (set on first use,
 * kept as a SHA-256 digest per user); once confirmed, the token that opens secret chats is kept
 * for the session until {@link #clearCacheSecret()}.
 */
public class SecretChatAuthManager {

    /**
     * Prefix of the cache key; passwordKey appends cid, an underscore and uid, so company 10 and
     * user 7 give KEY_SECRET_CHAT_PASSWORD_10_7.
     */
    private static final String KEY_SECRET_PASSWORD = "KEY_SECRET_CHAT_PASSWORD_";

    /** Token of the confirmed session, null until the user confirmed. */
    private volatile String cachedSecretToken;

    /**
     * Initialization-on-demand holder: the JVM creates INSTANCE once, when getInstance first
     * touches Holder, with no explicit locking.
     */
    private static class Holder {
        private static final SecretChatAuthManager INSTANCE = new SecretChatAuthManager();
    }

    public static SecretChatAuthManager getInstance() {
        return Holder.INSTANCE;
    }

    private SecretChatAuthManager() {
    }

    /**
     * Confirms the user, then opens the secret chat.
     */
    public void authOpenSecretChat(Activity activity, ChatTarget chatTarget) {
        authOpenSecretChat(activity, chatTarget, null);
    }

    /**
     * Confirms the user and gives the chat its secret token. With a callback the token goes to the
     * callback (the caller opens the chat); without one the chat is opened here.
     */
    public void authOpenSecretChat(final Activity activity, final ChatTarget chatTarget, final ResultCallback callback) {
        if (chatTarget == null) {
            return;
        }
        // The volatile field is read once into a local, so the emptiness check and the use see the
        // same value even if clearCacheSecret runs on another thread meanwhile.
        String token = cachedSecretToken;
        if (!TextUtils.isEmpty(token)) {
            onAuthorized(activity, chatTarget, token, callback);
            return;
        }
        // A dialog needs a live window. Without one, only the callback hears of the failure; with
        // no callback the call simply ends.
        if (activity == null || activity.isFinishing()) {
            if (callback != null) {
                callback.onError(ErrorMsg.UNKNOWN);
            }
            return;
        }
        // Read before the dialog is built, so the title and the OK handler agree on whether this
        // is first use; an empty stored value means no password has been set yet.
        final String storedDigest = AppCacheUtils.get(CacheType.DEFAULT, passwordKey(), "");
        final boolean firstUse = TextUtils.isEmpty(storedDigest);
        final EditText input = new EditText(activity);
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        input.setHint(R.string.businesskit_secret_password_hint);
        new AlertDialog.Builder(activity)
                .setTitle(firstUse ? R.string.businesskit_secret_set_password : R.string.businesskit_secret_enter_password)
                .setView(input)
                .setOnCancelListener(dialog -> {
                    if (callback != null) {
                        callback.onError(ErrorMsg.SENSITIVE_CANCEL);
                    }
                })
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> {
                    dialog.dismiss();
                    if (callback != null) {
                        callback.onError(ErrorMsg.SENSITIVE_CANCEL);
                    }
                })
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    String password = input.getText().toString();
                    // An empty entry is refused in both modes, so an empty password is never
                    // stored. The standard dialog button has already closed the dialog, so the
                    // user has to start again.
                    if (TextUtils.isEmpty(password)) {
                        AppToast.toastShort(activity.getString(R.string.businesskit_secret_password_hint));
                        if (callback != null) {
                            callback.onError(ErrorMsg.UNKNOWN);
                        }
                        return;
                    }
                    String digest = digest(password);
                    // On first use the new digest is stored and the user is let straight in; on
                    // later uses the digests must match exactly.
                    if (firstUse) {
                        AppCacheUtils.putString(CacheType.DEFAULT, passwordKey(), digest);
                    } else if (!storedDigest.equals(digest)) {
                        AppToast.toastShort(activity.getString(R.string.businesskit_secret_wrong_password));
                        if (callback != null) {
                            callback.onError(ErrorMsg.UNKNOWN);
                        }
                        return;
                    }
                    // The IM client's default auth token at this moment becomes the session token.
                    // It lives only in memory, so after a process restart the password is asked
                    // for again.
                    cachedSecretToken = WeaverIMClient.getDefaultAuthToken();
                    onAuthorized(activity, chatTarget, cachedSecretToken, callback);
                })
                .show();
    }

    @SuppressWarnings("unchecked")
    private void onAuthorized(Activity activity, ChatTarget chatTarget, String token, ResultCallback callback) {
        // With no callback, a private chat is not switched in place: a separate secret target is
        // built from its cid and uid and opened, and the original chatTarget stays unchanged. With
        // a callback, or for other conversation types, the target itself is marked secret and
        // given the token.
        if (callback == null && chatTarget.getConversationType() == ConversationType.PRIVATE) {
            // A single chat's secret icon opens the secret chat with the same person (its page takes the token).
            AppLandModeManager.getInstance().startConversation(activity,
                    ChatTarget.getSingleSecretMsgTarget(chatTarget.getCid(), chatTarget.getUid()));
            return;
        }
        chatTarget.setSecretMode(true);
        chatTarget.setSecretToken(token);
        if (callback != null) {
            callback.onSuccess(token);
        } else {
            AppLandModeManager.getInstance().startConversation(activity, chatTarget);
        }
    }

    /**
     * Forgets the confirmed session and the secret-chat password (on log-out).
     */
    public void clearCacheSecret() {
        cachedSecretToken = null;
        // Once the digest is removed, the next confirmation counts as first use and sets a new
        // password.
        AppCacheUtils.remove(CacheType.DEFAULT, passwordKey());
    }

    /**
     * Built from the current login, so reads and writes follow whichever account is logged in at
     * the time of the call.
     */
    private static String passwordKey() {
        return KEY_SECRET_PASSWORD + LoginClient.getLoginCid() + "_" + LoginClient.getLoginUid();
    }

    /**
     * SHA-256 of the UTF-8 bytes, written as lowercase hex: 32 bytes become 64 characters, and
     * %02x keeps leading zeros, so byte 0x0a gives 0a.
     */
    private static String digest(String password) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : hash) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            // SHA-256 is required on every Java platform, so this path turns an unexpected checked
            // exception into an unchecked one.
            throw new IllegalStateException(e);
        }
    }
}
