/*
 * Builds the rows of the single chat info page inside addRows, which BaseChatInfoFragment calls
 * with its chatTarget. A name row first shows the target's stored name and then replaces it with
 * the name from a user info fetch. A clear-history row asks for confirmation before calling the
 * client. On success it sends ACTION_REFRESH_MESSAGE_LIST carrying this chat target so that the
 * open chat reloads.
 */
package com.zalmevel.app.businesskit.module.message.ui.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.zalmevel.app.businesskit.R;
import com.zalmevel.app.businesskit.module.me.ui.fragment.SettingRows;
import com.zalmevel.app.imkit.WeaverIM;
import com.zalmevel.app.imkit.constants.IntentActions;
import com.zalmevel.app.imlib.WeaverIMClient;
import com.zalmevel.app.imlib.callback.Callback;
import com.zalmevel.app.imlib.domain.ChatTarget;
import com.zalmevel.app.imlib.domain.UserInfo;
import com.zalmevel.app.imlib.model.ErrorMsg;
import com.zalmevel.app.imlib.model.User;
import com.zalmevel.app.util.log.AppLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * Info of a single chat (AppLandModeManager.startSingleChatInfo): the other user's name, clearing
 * the chat's history (the open chat reloads), pin-to-top and do-not-disturb.
 */
public class SingleChatInfoFragment extends BaseChatInfoFragment {

    @Override
    protected void addRows(LinearLayout rows) {
        // The stored name shows at once, so the row is never blank while the fetch is still
        // running.
        final TextView name = SettingRows.addText(rows, chatTarget.getName());
        // The user is looked up by the target's cid and uid.
        WeaverIMClient.getInstance().getUserInfo(Collections.singletonList(new User(chatTarget.getCid(), chatTarget.getUid())))
                .observeOn(AndroidSchedulers.mainThread())
                .as(this.<List<UserInfo>>autoBindLifecycle())
                .subscribe(users -> {
                    // An empty result keeps the stored name.
                    if (!users.isEmpty()) {
                        name.setText(users.get(0).getName());
                    }
                }, t -> AppLog.e(TAG, "user: " + t.getMessage()));
        SettingRows.addItem(rows, getString(R.string.chat_info_clear_history), "", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only closes the dialog; only OK clears the history.
                new AlertDialog.Builder(requireContext())
                        .setMessage(R.string.chat_info_clear_history_confirm)
                        .setNegativeButton(android.R.string.cancel, null)
                        .setPositiveButton(android.R.string.ok, (dialog, which) -> clearHistory())
                        .show();
            }
        });
    }

    private void clearHistory() {
        WeaverIMClient.getInstance().clearSingleChatHistory(chatTarget, new Callback() {
            @Override
            public void onSuccess() {
                // An ArrayList is built because putParcelableArrayListExtra requires one, even for
                // a single target.
                ArrayList<ChatTarget> targets = new ArrayList<>();
                targets.add(chatTarget);
                WeaverIM.sendPermissionBroadcast(getContext(), new Intent(IntentActions.ACTION_REFRESH_MESSAGE_LIST)
                        .putParcelableArrayListExtra(IntentActions.EXTRA_CHAT_TARGET_LIST, targets));
            }

            @Override
            public void onError(ErrorMsg errorMsg) {
                // On failure only the error code is logged and no refresh is sent.
                AppLog.e(TAG, "clear history: " + errorMsg.getErrorCode());
            }
        });
    }
}
