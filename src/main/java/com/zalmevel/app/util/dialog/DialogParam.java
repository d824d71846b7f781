/*
 * Collects dialog settings in a Bundle under package-visible key names. Each setter writes one key
 * and returns this for chaining. Keys that were never set are simply absent from the bundle.
 */
package com.zalmevel.app.util.dialog;

import android.os.Bundle;

/**
 * Builds the arguments of an {@link AppDialogFragment}; getBundle() hands them over.
 */
public class DialogParam {
    /**
     * Package-private key names; any code reading the bundle has to use these same strings.
     */
    static final String KEY_TYPE = "dialog_type";
    static final String KEY_TITLE = "dialog_title";
    static final String KEY_CONTENT = "dialog_content";
    static final String KEY_REASON = "dialog_reason";
    static final String KEY_CONFIRM_TEXT = "dialog_confirm_text";
    static final String KEY_CANCEL_TEXT = "dialog_cancel_text";
    static final String KEY_SHOW_CONFIRM = "dialog_show_confirm";
    static final String KEY_SHOW_CANCEL = "dialog_show_cancel";
    static final String KEY_TITLE_CONTENT_GRAVITY = "dialog_title_content_gravity";
    static final String KEY_BUTTON_GRAVITY = "dialog_button_gravity";

    private final Bundle mBundle = new Bundle();

    /**
     * @param type one of the EMobileDialog types (0 normal, 1 error, 5 progress, 8 list)
     */
    public DialogParam setDialogType(int type) {
        mBundle.putInt(KEY_TYPE, type);
        return this;
    }

    public DialogParam setTitleText(String text) {
        mBundle.putString(KEY_TITLE, text);
        return this;
    }

    public DialogParam setContentText(String text) {
        mBundle.putString(KEY_CONTENT, text);
        return this;
    }

    /**
     * A smaller line under the message, e.g. why a request failed.
     */
    public DialogParam setReasonText(String text) {
        mBundle.putString(KEY_REASON, text);
        return this;
    }

    public DialogParam setConfirmText(String text) {
        mBundle.putString(KEY_CONFIRM_TEXT, text);
        return this;
    }

    public DialogParam setCancelText(String text) {
        mBundle.putString(KEY_CANCEL_TEXT, text);
        return this;
    }

    public DialogParam showConfirmButton(boolean show) {
        mBundle.putBoolean(KEY_SHOW_CONFIRM, show);
        return this;
    }

    public DialogParam showCancelButton(boolean show) {
        mBundle.putBoolean(KEY_SHOW_CANCEL, show);
        return this;
    }

    public DialogParam setTitleContentGravity(int gravity) {
        mBundle.putInt(KEY_TITLE_CONTENT_GRAVITY, gravity);
        return this;
    }

    public DialogParam setButtonGravity(int gravity) {
        mBundle.putInt(KEY_BUTTON_GRAVITY, gravity);
        return this;
    }

    /**
     * Returns a new Bundle built from the internal one, so later setter calls on this object do
     * not change a bundle already handed out. The copy is shallow, but every value stored here is
     * a String, int or boolean.
     */
    public Bundle getBundle() {
        return new Bundle(mBundle);
    }
}
