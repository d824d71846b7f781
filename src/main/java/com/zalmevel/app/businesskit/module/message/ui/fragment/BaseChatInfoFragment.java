/*
 * Page rows are added first, and the two switches are appended only after the conversation item
 * has loaded, so they follow the rows addRows put in. Each switch change sends only its own field
 * to setConversationStatus, the other passed as null, and the loaded item is updated only after
 * the call succeeds. Subclasses can rely on chatTarget and rows once onViewCreated has set them.
 */
package com.zalmevel.app.businesskit.module.message.ui.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zalmevel.app.businesskit.R;
import com.zalmevel.app.businesskit.activity.PBaseFragment;
import com.zalmevel.app.businesskit.module.me.ui.fragment.SettingRows;
import com.zalmevel.app.businesskit.util.AppLandModeManager;
import com.zalmevel.app.imkit.WeaverIM;
import com.zalmevel.app.imkit.constants.IntentActions;
import com.zalmevel.app.imlib.WeaverIMClient;
import com.zalmevel.app.imlib.domain.ChatTarget;
import com.zalmevel.app.imlib.domain.ConversationItem;
import com.zalmevel.app.util.log.AppLog;

import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * The chat info pages (argument {@link AppLandModeManager#KEY_CHAT_TARGET}): what the page adds
 * ({@link #addRows}), then the chat's pin-to-top and do-not-disturb switches, set through the
 * engine's session status. A changed do-not-disturb is told to the open chat (ACTION_DISTURB_CHANGED).
 */
public abstract class BaseChatInfoFragment extends PBaseFragment {

    /**
     * Read from the arguments in onViewCreated; when it is null the page shows only its title.
     */
    protected ChatTarget chatTarget;
    protected LinearLayout rows;

    @Override
    protected int getLayoutId() {
        return R.layout.businesskit_setting_rows;
    }

    @Override
    protected boolean showFragTopBar() {
        return true;
    }

    /** Adds the page's own rows above the switches. */
    protected abstract void addRows(LinearLayout rows);

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A white, clickable root keeps the page opaque and stops taps from reaching views
        // underneath.
        view.setBackgroundColor(Color.WHITE);
        view.setClickable(true);
        if (getTopBar() != null) {
            getTopBar().setTitle(getString(R.string.chat_info));
        }
        chatTarget = getArguments() == null ? null : getArguments().getParcelable(AppLandModeManager.KEY_CHAT_TARGET);
        rows = view.findViewById(R.id.setting_rows_container);
        // Without a chat target neither rows nor switches are added.
        if (chatTarget == null) {
            return;
        }
        addRows(rows);
        // The item arrives asynchronously and the subscription goes through autoBindLifecycle; a
        // load error is only logged and leaves the switches out.
        WeaverIMClient.getInstance().getConversationItem(chatTarget)
                .observeOn(AndroidSchedulers.mainThread())
                .as(this.<ConversationItem>autoBindLifecycle())
                .subscribe(this::addSwitches, t -> AppLog.e(TAG, "conversation: " + t.getMessage()));
    }

    /** reminder 0 means the chat reminds (item.disturb true), 1 that it does not disturb. */
    private void addSwitches(final ConversationItem item) {
        // The pin switch is on when item.top is non-zero; checking it sends top 1, unchecking
        // sends 0.
        SettingRows.addSwitch(rows, getString(R.string.chat_info_top), item.top != 0,
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        setStatus(item, isChecked ? 1 : 0, null);
                    }
                });
        // This switch shows do-not-disturb, so its state is the inverse of item.disturb; checking
        // it sends reminder 1.
        SettingRows.addSwitch(rows, getString(R.string.chat_info_disturb), !item.disturb,
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        setStatus(item, null, isChecked ? 1 : 0);
                    }
                });
    }

    /**
     * A null top or reminder leaves that setting unchanged on the server and on the item. Errors
     * are only logged.
     */
    private void setStatus(final ConversationItem item, final Integer top, final Integer reminder) {
        WeaverIMClient.getInstance().setConversationStatus(chatTarget, top, reminder)
                .observeOn(AndroidSchedulers.mainThread())
                .as(autoBindLifecycle())
                .subscribe(() -> {
                    if (top != null) {
                        item.top = top;
                    }
                    if (reminder != null) {
                        // Example: turning do-not-disturb on sends reminder 1, sets item.disturb
                        // false and broadcasts EXTRA_PREVENT_DISTURB true with the chat target;
                        // turning it off does the opposite.
                        item.disturb = reminder == 0;
                        Intent intent = new Intent(IntentActions.ACTION_DISTURB_CHANGED);
                        intent.putExtra(IntentActions.EXTRA_CHAT_TARGET, chatTarget);
                        intent.putExtra("EXTRA_PREVENT_DISTURB", reminder == 1);
                        WeaverIM.sendPermissionBroadcast(getContext(), intent);
                    }
                }, t -> AppLog.e(TAG, "session status: " + t.getMessage()));
    }
}
