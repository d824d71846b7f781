/*
 * Lets the user tick private and group chats, then either hands the choice back to the caller or
 * forwards messages to the picked chats itself. onCreate reads the preselected users, the group
 * ids, the message and the forward request from the arguments. initData loads the conversation
 * list once, wraps each private or group chat in a row that starts ticked if it was preselected,
 * and shows every row. The confirm button runs returnSelection over allRows, which the base class
 * also uses for ticking and searching, so rows hidden by a search still count. Whether
 * forwardParam is null decides between returning a result bundle and the confirm-dialog path.
 */
package com.zalmevel.app.businesskit.module.message.conversation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zalmevel.app.basekit.util.AppFragmentInterfaceManager;
import com.zalmevel.app.businesskit.module.message.manager.MessageManager;
import com.zalmevel.app.businesskit.module.message.model.ConversationItemWithSelected;
import com.zalmevel.app.businesskit.module.message.model.ForwardMessageResult;
import com.zalmevel.app.businesskit.module.message.model.ForwardMsgParam;
import com.zalmevel.app.businesskit.module.message.ui.MessageForwardActivity;
import com.zalmevel.app.businesskit.module.message.ui.ShareConfirmDialog;
import com.zalmevel.app.imlib.constant.ForwardExtraData;
import com.zalmevel.app.imlib.domain.AtTarget;
import com.zalmevel.app.util.toast.AppToast;
import com.zalmevel.app.imlib.WeaverIMClient;
import com.zalmevel.app.imlib.callback.SendMessageCallback;
import com.zalmevel.app.imlib.constant.ConversationType;
import com.zalmevel.app.imlib.domain.ChatTarget;
import com.zalmevel.app.imlib.domain.ConversationItem;
import com.zalmevel.app.imlib.domain.MsgObject;
import com.zalmevel.app.imlib.domain.UIMessage;
import com.zalmevel.app.imlib.model.ErrorMsg;
import com.zalmevel.app.imlib.model.User;
import com.zalmevel.app.imlib.utils.IMUtils;
import com.zalmevel.app.util.language.LanguageUtil;
import com.zalmevel.app.util.rx.RxBindingUtils;
import com.zalmevel.app.util.rx.RxThreadUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks conversations (private chats and group chats) from the conversation list. The users and
 * group ids passed in start ticked. The result carries "EXTRA_SELECTED_USER" (users of the picked
 * private chats), "EXTRA_SELECTED_GROUP" (ids of the picked groups) and "EXTRA_SELECTED_MESSAGE"
 * (the text of the message being sent, if any); in an activity it is the activity result, in a
 * pane the fragment result.
 */
public class MessageForwardContainerFragment extends SelectConversationListFragment {

    /**
     * Argument key under which newInstance stores the operate type.
     */
    public static final String EXTRA_OPERATE_TYPE = "EXTRA_OPERATE_TYPE";

    /**
     * Preselected users, matched against private chats in isPreSelected. onCreate replaces the
     * list with the argument list, or with an empty list when that is missing, so it is never
     * null.
     */
    private ArrayList<User> preUsers = new ArrayList<>();
    /**
     * Preselected group ids as decimal strings. Like preUsers, onCreate turns a missing argument
     * into an empty list.
     */
    private ArrayList<String> preGroupIds = new ArrayList<>();
    /**
     * Only its content is used, as EXTRA_SELECTED_MESSAGE in the result bundle. It may be null.
     */
    private MsgObject msgObject;
    /** The messages to forward when opened by AppLandModeManager.startSelectConversation. */
    private ForwardMsgParam forwardParam;

    /**
     * Inner users are stored first, then external users, as one list under "EXTRA_PRE_USERS"; a
     * null list adds nothing. groupIdList is stored as given and may be null. Nothing is put under
     * "forwardMsgParam", so a fragment built here has a null forwardParam and returns a selection
     * bundle on confirm.
     */
    public static MessageForwardContainerFragment newInstance(String operateType, ArrayList<User> userInnerList,
            ArrayList<User> userExternalList, ArrayList<String> groupIdList, MsgObject msgObject) {
        MessageForwardContainerFragment fragment = new MessageForwardContainerFragment();
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_OPERATE_TYPE, operateType);
        ArrayList<User> users = new ArrayList<>();
        if (userInnerList != null) {
            users.addAll(userInnerList);
        }
        if (userExternalList != null) {
            users.addAll(userExternalList);
        }
        bundle.putParcelableArrayList("EXTRA_PRE_USERS", users);
        bundle.putStringArrayList("EXTRA_PRE_GROUPS", groupIdList);
        bundle.putParcelable("EXTRA_MSG_OBJECT", msgObject);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the fields keep their initial values: empty preselection lists, and a
        // null message and forward request.
        Bundle args = getArguments();
        if (args != null) {
            ArrayList<User> users = args.getParcelableArrayList("EXTRA_PRE_USERS");
            ArrayList<String> groups = args.getStringArrayList("EXTRA_PRE_GROUPS");
            preUsers = users == null ? new ArrayList<>() : users;
            preGroupIds = groups == null ? new ArrayList<>() : groups;
            msgObject = args.getParcelable("EXTRA_MSG_OBJECT");
            // Any non-null value switches the confirm button from returning a result to
            // confirmForward.
            forwardParam = args.getParcelable("forwardMsgParam");
        }
    }

    @Override
    void initView() {
        if (getTopBar() != null) {
            getTopBar().setTitle(LanguageUtil.getTextFromId("57320", "选择会话"));
        }
        initViewVisible("select_exist_group");
    }

    @Override
    BaseQuickAdapter<ConversationItemWithSelected, BaseViewHolder> initAdapter() {
        // displayList holds only the rows that the current search shows. The null listener means
        // the adapter never calls onLoadMore, so the whole list is loaded in one go.
        return new SelectConversationAdapter(displayList, null);
    }

    @Override
    void initData() {
        // The dialog is dismissed on both the success path and the error path. On error, allRows
        // stays as it was.
        showDelayProgressDialog();
        WeaverIMClient.getInstance().getConversationList().compose(RxThreadUtils.singleToMain()).as(autoBindLifecycle())
                .subscribe(items -> {
                    dismissDelayProgressDialog();
                    // allRows is rebuilt from scratch, so a second load does not add duplicate
                    // rows.
                    allRows.clear();
                    for (ConversationItem item : items) {
                        ChatTarget target = item.chatTarget;
                        // Only PRIVATE and GROUP chats become rows, and a conversation with no
                        // target is skipped. Any later branch that is not GROUP can therefore
                        // treat the row as a private chat.
                        if (target == null || (target.getConversationType() != ConversationType.PRIVATE
                                && target.getConversationType() != ConversationType.GROUP)) {
                            continue;
                        }
                        allRows.add(MessageManager.getInstance().wrapperConversationItemWithSelected(item, isPreSelected(target)));
                    }
                    // This shows every row and refreshes the count, whatever text is already in
                    // the search box.
                    filter("");
                }, throwable -> dismissDelayProgressDialog());
    }

    /**
     * A group is matched by the decimal string of its id, so id 1234 matches "1234" but not "
     * 1234". A private chat is matched through List.contains on a new User built from its cid and
     * uid, so the result depends on how User defines equals.
     */
    private boolean isPreSelected(ChatTarget target) {
        if (target.getConversationType() == ConversationType.GROUP) {
            return preGroupIds.contains(String.valueOf(target.getGroupId()));
        }
        return preUsers.contains(new User(target.getCid(), target.getUid()));
    }

    @Override
    void initListener() {
        initSearch();
        RxBindingUtils.setViewClicks(tvCancel, o -> onBackClick());
        RxBindingUtils.setViewClicks(tvConfirm2, o -> returnSelection());
    }

    /**
     * Only ticked rows are used, in allRows order. The picked targets feed confirmForward, while
     * the users and group ids feed the result bundle.
     */
    private void returnSelection() {
        ArrayList<User> users = new ArrayList<>();
        ArrayList<String> groups = new ArrayList<>();
        ArrayList<ChatTarget> targets = new ArrayList<>();
        for (ConversationItemWithSelected row : allRows) {
            if (!row.isSelected()) {
                continue;
            }
            ChatTarget target = row.getConversationItem().chatTarget;
            // setName changes the ChatTarget held by the conversation item itself, so the name
            // stays on that item afterwards.
            if (TextUtils.isEmpty(target.getName())) {
                // The confirm dialog titles the quick-reply preview of a picked chat with this name.
                target.setName(row.getConversationItem().title);
            }
            targets.add(target);
            if (target.getConversationType() == ConversationType.GROUP) {
                groups.add(String.valueOf(target.getGroupId()));
            } else {
                // Reached only for PRIVATE chats, because initData admits no other type.
                users.add(new User(target.getCid(), target.getUid()));
            }
        }
        // In forwarding mode no bundle is built here. The picker closes only once the forward
        // succeeds inside the dialog's callback.
        if (forwardParam != null) {
            confirmForward(targets);
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("EXTRA_SELECTED_USER", users);
        bundle.putStringArrayList("EXTRA_SELECTED_GROUP", groups);
        // With no message object, the extra is stored as null.
        bundle.putString("EXTRA_SELECTED_MESSAGE", msgObject == null ? null : msgObject.getContent());
        Activity activity = getActivity();
        // When hosted by MessageForwardActivity, the result goes out as the activity result and
        // the activity finishes. In any other host it is delivered as the fragment result, and the
        // fragment closes.
        if (activity instanceof MessageForwardActivity) {
            activity.setResult(Activity.RESULT_OK, new Intent().putExtras(bundle));
            activity.finish();
        } else {
            AppFragmentInterfaceManager.getInstance().setFragmentResultWithFinish(this, bundle);
        }
    }

    /** Asks to confirm forwarding to the picked chats, then forwards and closes the picker. */
    private void confirmForward(ArrayList<ChatTarget> targets) {
        // The dialog receives the picked targets, the forward request and one preview object per
        // forwarded message. It is shown inside this fragment's child fragment manager.
        ShareConfirmDialog dialog = ShareConfirmDialog.show(getChildFragmentManager(), targets, forwardParam, previewObjects());
        dialog.setShareConfirmListener(new ShareConfirmDialog.ShareConfirmListener() {
            @Override
            public void doOk(String hint, List<AtTarget> atTargets, boolean isShowSource, MsgObject... msgObjects) {
                ForwardExtraData extraData = new ForwardExtraData();
                extraData.isShowForwardSource = isShowSource;
                // a share from another app carries composed messages, a forward the chat's messages
                (forwardParam.msgObjectList != null
                        ? MessageManager.getInstance().sendMessages(targets, forwardParam.msgObjectList)
                        : MessageManager.getInstance().forwardMessage(forwardParam.forwardType, targets, forwardParam.sourceTarget,
                        forwardParam.messageList, extraData)).compose(RxThreadUtils.observableToMain())
                        .as(autoBindLifecycle()).subscribe(results -> {
                            // The first failed target shows its message and ends the handler. No
                            // note is sent, the picker stays open, and any targets that already
                            // succeeded keep their messages.
                            for (ForwardMessageResult result : results) {
                                if (!result.isSuccess()) {
                                    AppToast.toastShort(result.getMessage());
                                    return;
                                }
                            }
                            // The notes are sent only after every target succeeded, one per
                            // target, and nothing waits for them. The success toast and closing
                            // happen at once, and a failed note shows a toast later.
                            if (!TextUtils.isEmpty(hint)) {
                                // The note typed in the confirm dialog follows the forwarded messages.
                                for (ChatTarget target : targets) {
                                    WeaverIMClient.getInstance().sendMessage(target, MsgObject.getTextObject(hint, atTargets),
                                            new SendMessageCallback() {
                                                @Override
                                                public void onMessageAction(UIMessage message) {
                                                }

                                                @Override
                                                public void onError(ErrorMsg errorMsg) {
                                                    AppToast.toastShort(errorMsg.getErrorMsg());
                                                }
                                            });
                                }
                            }
                            AppToast.toastShort(LanguageUtil.getTextFromId("72979", "已发送"));
                            // The picker closes with an empty bundle, because the work is already
                            // done.
                            AppFragmentInterfaceManager.getInstance().setFragmentResultWithFinish(
                                    MessageForwardContainerFragment.this, new Bundle());
                        }, throwable -> AppToast.toastShort(throwable.getMessage()));
            }

            // Cancelling only closes the dialog. The picker stays open with its ticks intact.
            @Override
            public void doCancel() {
            }
        });
    }

    /** One object per forwarded message, which the confirm dialog counts and previews. */
    private MsgObject[] previewObjects() {
        // A composed share (msgObjectList) wins over forwarded chat messages. Null messages are
        // skipped, so three messages with one null give two previews. With neither list present
        // the array is empty.
        List<MsgObject> objects = new ArrayList<>();
        if (forwardParam.msgObjectList != null) {
            objects.addAll(forwardParam.msgObjectList);
        } else if (forwardParam.messageList != null) {
            for (UIMessage message : forwardParam.messageList) {
                if (message != null && message.messageType == 26) {
                    // A rich (text and picture) message stays rich, so the dialog's detail opens its reader.
                    objects.add(MsgObject.getRichTextObject(IMUtils.getMessageSummary(message), null, null));
                } else if (message != null) {
                    objects.add(MsgObject.getTextObject(IMUtils.getMessageSummary(message)));
                }
            }
        }
        // A zero-length array argument lets toArray allocate an array of the right size.
        return objects.toArray(new MsgObject[0]);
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
}
