/*
 * Offers the user's topic groups for picking, then reports or shares the choice. onCreate reads
 * the share source, the JS flag and the excluded ids from the arguments. initData clears the rows
 * and starts loadPage at 0; each full page starts the next request, and only the last one
 * dismisses the progress dialog and shows the rows. On confirm, a set callback gets the picked
 * targets; otherwise, outside the JS path, a group card is sent into each picked group. resultSent
 * ties confirm to onDestroy, so a callback that got no result is told of an error instead.
 */
package com.zalmevel.app.businesskit.module.message.conversation;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zalmevel.app.businesskit.module.message.manager.MessageManager;
import com.zalmevel.app.businesskit.module.message.model.ConversationItemWithSelected;
import com.zalmevel.app.imlib.WeaverIMClient;
import com.zalmevel.app.imlib.callback.ResultCallback;
import com.zalmevel.app.imlib.callback.SendMessageCallback;
import com.zalmevel.app.imlib.domain.ChatTarget;
import com.zalmevel.app.imlib.domain.ConversationItem;
import com.zalmevel.app.imlib.domain.MsgObject;
import com.zalmevel.app.imlib.domain.UIMessage;
import com.zalmevel.app.imlib.model.ErrorMsg;
import com.zalmevel.app.util.language.LanguageUtil;
import com.zalmevel.app.util.rx.RxBindingUtils;
import com.zalmevel.app.util.rx.RxThreadUtils;
import com.zalmevel.app.util.toast.AppToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Picks topic groups (group mask with the topic bit 16) among the user's group chats. From a chat
 * (argument {@link #toChattarget}) the chat's group is shared as a card into each picked topic
 * group; from the JS bridge ("from_js") the picked groups go to the callback. Groups listed in
 * "noselectids" (comma separated) are not offered.
 */
public class TopicShareGroupSelectFragment extends SelectConversationListFragment {

    /**
     * Argument key for the chat whose group is shared as a card.
     */
    public static final String toChattarget = "toChattarget";
    /**
     * Tested with a bitwise AND: mask 17 has the bit (17 & 16 = 16) and is kept, while mask 1 is
     * dropped.
     */
    private static final int TOPIC_MASK = 16;

    /**
     * Set from outside through the setter. When present, confirm reports to it instead of sharing.
     */
    private ResultCallback<List<ChatTarget>> addSelectCallBack;
    /**
     * Trimmed ids compared with the decimal group id, so "12, 34" excludes the groups 12 and 34.
     */
    private final Set<String> noSelectIds = new HashSet<>();
    private ChatTarget shareChatTarget;
    private boolean fromJs;
    /**
     * Set only by confirm, just before onSuccess, so onDestroy does not also report an error.
     */
    private boolean resultSent;

    public static TopicShareGroupSelectFragment newInstance(Bundle data) {
        TopicShareGroupSelectFragment fragment = new TopicShareGroupSelectFragment();
        // A null bundle becomes an empty one, so onCreate reads the defaults: no share target, not
        // from JS, and no exclusions.
        fragment.setArguments(data == null ? new Bundle() : data);
        return fragment;
    }

    public void setAddSelectCallBackListener(ResultCallback<List<ChatTarget>> callback) {
        this.addSelectCallBack = callback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            shareChatTarget = arguments.getParcelable(toChattarget);
            fromJs = arguments.getBoolean("from_js", false);
            String ids = arguments.getString("noselectids");
            if (!TextUtils.isEmpty(ids)) {
                // An empty piece, as in "12,,34", adds "", which matches no group id.
                for (String id : Arrays.asList(ids.split(","))) {
                    noSelectIds.add(id.trim());
                }
            }
        }
    }

    @Override
    void initView() {
        if (getTopBar() != null) {
            getTopBar().setTitle(LanguageUtil.getTextFromId("151900", "选择话题群"));
        }
        initViewVisible("select_exist_group");
    }

    @Override
    BaseQuickAdapter<ConversationItemWithSelected, BaseViewHolder> initAdapter() {
        return new SelectConversationAdapter(displayList, null);
    }

    @Override
    void initData() {
        // Both lists are cleared so that a repeated load does not duplicate rows.
        allRows.clear();
        displayList.clear();
        showDelayProgressDialog();
        // 0 asks for the first page.
        loadPage(0L);
    }

    /** Walks the pages of the user's group chats, keeping the topic groups. */
    private void loadPage(long lastGroupId) {
        MessageManager.getInstance().getForwardMyGroupLists(lastGroupId).compose(RxThreadUtils.singleToMain())
                .as(autoBindLifecycle()).subscribe(items -> {
                    for (ConversationItem item : items) {
                        if (item.chatTarget != null && (item.chatTarget.getGroupMask() & TOPIC_MASK) != 0
                                && !noSelectIds.contains(String.valueOf(item.chatTarget.getGroupId()))) {
                            allRows.add(MessageManager.getInstance().wrapperConversationItemWithSelected(item, false));
                        }
                    }
                    // A full page may have more pages after it, so the next request starts after
                    // this page's last group id. With 45 groups the pages hold 20, 20 and 5; with
                    // exactly 40, a third request returns an empty page and ends the walk.
                    if (items.size() >= MessageManager.FORWARD_GROUP_PAGE_SIZE) {
                        loadPage(items.get(items.size() - 1).chatTarget.getGroupId());
                    } else {
                        dismissDelayProgressDialog();
                        // The rows appear only after the last page, filtered by whatever is
                        // already typed in the search box.
                        filter(etSearchContent.getText() == null ? "" : etSearchContent.getText().toString());
                        if (allRows.isEmpty()) {
                            showSharedEmptyView();
                        }
                    }
                }, throwable -> {
                    // Rows from pages that already loaded are still shown, followed by a generic
                    // error toast.
                    dismissDelayProgressDialog();
                    filter(etSearchContent.getText() == null ? "" : etSearchContent.getText().toString());
                    if (allRows.isEmpty()) {
                        showSharedEmptyView();
                    }
                    AppToast.toastShort(ErrorMsg.UNKNOWN.getErrorMsg());
                });
    }

    @Override
    void initListener() {
        initSearch();
        RxBindingUtils.setViewClicks(tvCancel, o -> onBackClick());
        RxBindingUtils.setViewClicks(tvConfirm2, o -> confirm());
    }

    /**
     * Reads ticks from allRows, so groups hidden by the search are included.
     */
    private void confirm() {
        List<ChatTarget> targets = new ArrayList<>();
        for (ConversationItemWithSelected row : allRows) {
            if (row.isSelected()) {
                targets.add(row.getConversationItem().chatTarget);
            }
        }
        // With nothing ticked, the picker stays open.
        if (targets.isEmpty()) {
            AppToast.toastShort(LanguageUtil.getTextFromId("151901", "请选择话题群"));
            return;
        }
        if (addSelectCallBack != null) {
            // Set before onSuccess runs, so even a callback that closes the picker leaves
            // onDestroy silent.
            resultSent = true;
            addSelectCallBack.onSuccess(targets);
        } else if (!fromJs && shareChatTarget != null) {
            shareInto(targets);
        }
        finish();
    }

    /** Sends the chat's group as a share card into each picked topic group. */
    private void shareInto(List<ChatTarget> targets) {
        String groupId = String.valueOf(shareChatTarget.getGroupId());
        // One card, naming the shared chat's group id as a decimal string and its name, is reused
        // for every target.
        MsgObject card = MsgObject.getGroupSHareObject(2, groupId, shareChatTarget.getName(), "", "", "", "");
        for (ChatTarget target : targets) {
            WeaverIMClient.getInstance().sendMessage(target, card, new SendMessageCallback() {
                @Override
                public void onMessageAction(UIMessage message) {
                }

                @Override
                public void onError(ErrorMsg errorMsg) {
                    AppToast.toastShort(errorMsg.getErrorMsg());
                }
            });
        }
        // Shown right after the sends are issued, before any of them succeeds; a failed send shows
        // its own toast later.
        AppToast.toastShort(LanguageUtil.getTextFromId("72979", "已发送"));
    }

    @Override
    void handleSelectType() {
        handleSelectedViewVisible();
        refreshAdapterSelectType();
    }

    @Override
    boolean dividerDecorationMatchParent() {
        return false;
    }

    @Override
    protected boolean showFragTopBar() {
        return true;
    }

    @Override
    public void onDestroy() {
        // A JS caller waiting for the picker is told when it was left without a choice.
        if (addSelectCallBack != null && !resultSent) {
            addSelectCallBack.onError(ErrorMsg.UNKNOWN);
        }
        super.onDestroy();
    }
}
