package com.zalmevel.app.imkit.auth;

import android.app.Activity;

import com.zalmevel.app.imlib.domain.ChatTarget;
import com.zalmevel.app.imlib.domain.UIMessage;
import com.zalmevel.app.util.dialog.EMobileDialog;
import com.zalmevel.app.util.js.AppJsonUtils;
import com.zalmevel.app.util.language.LanguageUtil;
import com.zalmevel.app.util.task.Callback;
import com.zalmevel.app.web.webviewprocess.jsbridge.CallBackFunction;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * External-user safety: before a chat with users from outside the company is turned into a new
 * group (or topic), or such users are picked on a web page, the user must accept the rules for
 * external contacts. Also remembers the ids handed to the web member picker, so the picked result
 * can be checked for newly added external users.
 */
public class OutUserAuthManager {

    /** Internal users preselected in the web member picker. */
    public ArrayList<String> selectedIds;
    /** External users preselected in the web member picker. */
    public ArrayList<String> selectedEIds;

    private OutUserAuthManager() {
    }

    public static OutUserAuthManager getInstance() {
        return SingletonHolder.sInstance;
    }

    private static class SingletonHolder {
        private static final OutUserAuthManager sInstance = new OutUserAuthManager();
    }

    public void resetSelectIds() {
        selectedIds = null;
        selectedEIds = null;
    }

    /** A chat with an external user, or an external group. */
    public boolean isNeedOutUserAuthForCreateGroup(ChatTarget chatTarget) {
        return chatTarget != null && (chatTarget.isOutUser() || chatTarget.isOutGroup());
    }

    /** Asks to accept the rules for the message's chat; the callback gets true on accept. */
    public void reqOutUserRules(Activity activity, final Callback<Boolean> callback, UIMessage message) {
        showRules(activity, callback, null);
    }

    /**
     * The same for a web page; when the user declines, the page's callback gets an error result
     * (cancelled) unless answerJsOnCancel is false.
     */
    public void reqOutUserRules(Activity activity, final Callback<Boolean> callback,
                                final CallBackFunction callBackFunction, JSONObject param, boolean answerJsOnCancel) {
        showRules(activity, callback, answerJsOnCancel ? callBackFunction : null);
    }

    private void showRules(Activity activity, final Callback<Boolean> callback, final CallBackFunction jsCallback) {
        if (activity == null || activity.isFinishing()) {
            if (callback != null) {
                callback.onCallback(false);
            }
            return;
        }
        new EMobileDialog(activity)
                .setTitleText(activity.getString(com.zalmevel.app.imkit.R.string.et_out_user_rules_title))
                .setContentText(activity.getString(com.zalmevel.app.imkit.R.string.et_out_user_rules_content))
                .setCancelText(LanguageUtil.getTextFromId("40290", "取消"))
                .setConfirmText(LanguageUtil.getTextFromId("40289", "确定"))
                .setConfirmClickListener(new EMobileDialog.OnDialogClickListener() {
                    @Override
                    public void onClick(EMobileDialog dialog) {
                        dialog.dismissWithAnimation();
                        if (callback != null) {
                            callback.onCallback(true);
                        }
                    }
                })
                .setCancelClickListener(new EMobileDialog.OnDialogCancelListener() {
                    @Override
                    public void onClick(EMobileDialog dialog, boolean isCancelButton) {
                        dialog.dismissWithAnimation();
                        if (callback != null) {
                            callback.onCallback(false);
                        }
                        if (jsCallback != null) {
                            jsCallback.onCallBack(AppJsonUtils.getErrorObject("cancel").toString());
                        }
                    }
                })
                .show();
    }
}
