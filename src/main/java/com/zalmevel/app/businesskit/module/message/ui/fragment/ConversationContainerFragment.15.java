package com.zalmevel.app.businesskit.module.message.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import androidx.viewpager.widget.ViewPager;
import com.zalmevel.app.basekit.tempStorage.model.GroupIdChatRecordStorage;
import com.zalmevel.app.businesskit.activity.PBaseFragment;
import com.zalmevel.app.businesskit.module.message.manager.MessageManager;
import com.zalmevel.app.businesskit.module.message.model.ForwardMsgParam;
import com.zalmevel.app.businesskit.module.message.ui.GetCallMemberProvider;
import com.zalmevel.app.businesskit.module.message.ui.MessageClickHandler;
import com.zalmevel.app.businesskit.util.AppLandModeManager;
import com.zalmevel.app.businesskit.util.ChatInfoUtils;
import com.zalmevel.app.businesskit.util.OfflineAppHelper;
import com.zalmevel.app.businesskit.util.UpdateHelper;
import com.zalmevel.app.businesslib.module.message.client.result.AddWatchResult;
import com.zalmevel.app.businesslib.result.BaseResult2;
import com.zalmevel.app.imkit.fragment.ConversationFragment;
import com.zalmevel.app.imkit.fragment.ExpressionShowFragment;
import com.zalmevel.app.imkit.listener.ConversationBehaviorListener;
import com.zalmevel.app.imkit.listener.OnGalleryClick;
import com.zalmevel.app.imkit.model.ExpressionDatas;
import com.zalmevel.app.imkit.model.GetMsgInfoVo;
import com.zalmevel.app.imkit.utils.FileUtils;
import com.zalmevel.app.imkit.widget.PopupMenuAdapter;
import com.zalmevel.app.imlib.WeaverIMClient;
import com.zalmevel.app.imlib.callback.ConnectionStatusListener;
import com.zalmevel.app.imlib.constant.ConversationType;
import com.zalmevel.app.imlib.domain.ChatTarget;
import com.zalmevel.app.imlib.domain.GroupInfo;
import com.zalmevel.app.imlib.domain.MsgObject;
import com.zalmevel.app.imlib.domain.UIMessage;
import com.zalmevel.app.imlib.domain.UITxtImgMessage;
import com.zalmevel.app.imlib.domain.UserInfo;
import com.zalmevel.app.imlib.utils.IMUtils;
import com.zalmevel.app.imlib.utils.NumberUtils;
import com.zalmevel.app.imlib.utils.SensitiveUtils;
import com.zalmevel.app.util.AppCommonParams.NewAPIConst;
import com.zalmevel.app.util.cache.AppCacheUtils;
import com.zalmevel.app.util.cache.CacheAPI;
import com.zalmevel.app.util.cache.utils.CacheType;
import com.zalmevel.app.util.callback.DialogCallback;
import com.zalmevel.app.util.dialog.EMobileDialog;
import com.zalmevel.app.util.language.LanguageUtil;
import com.zalmevel.app.util.log.AppLog;
import com.zalmevel.app.util.rx.BaseSingleObservable;
import com.zalmevel.app.util.rx.RxThreadUtils;
import com.zalmevel.app.util.toast.AppToast;
import com.zalmevel.app.util.utils.Utils;
import io.reactivex.functions.BiConsumer;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;

public class ConversationContainerFragment extends PBaseFragment
        implements ConversationBehaviorListener, OnGalleryClick, ViewPager.OnPageChangeListener,
        GetCallMemberProvider, PopupMenuAdapter, ConnectionStatusListener {
    private ChatTarget chatTarget;

    private ConversationType conversationType;

    private GetMsgInfoVo mGetMsgInfoVo;

    public ConversationFragment conversationFragment = null;

    private GroupInfo mGroupInfo = new GroupInfo();

    /**
     * 跳转到聊天信息
     */
    private void jumpChatInfo() {
        // The last message ID is stored first so the chat-info screen can read it from
        // AppCacheUtils under KEY_LAST_MSG_ID.
        if (conversationFragment != null) {
            AppCacheUtils.putString("KEY_LAST_MSG_ID", conversationFragment.getLastMsgId());
        }

        // Private, secret-private and helper chats all use the single-chat info screen. Only GROUP
        // uses the group screen, and other types do nothing.
        if (conversationType == ConversationType.PRIVATE
                || conversationType == ConversationType.SECRET_PRIVATE
                || conversationType == ConversationType.HELPER) {
            AppLandModeManager.getInstance().startSingleChatInfo(requireActivity(), chatTarget);
        } else if (conversationType == ConversationType.GROUP) {
            if (conversationFragment != null && mGroupInfo != null) {
                // For groups, whether the message list is empty is recorded against the group ID
                // in temp storage before the group info screen opens.
                commonTempStorage.setGroupIdChatRecordStorage(new GroupIdChatRecordStorage(mGroupInfo.groupId,
                        conversationFragment.isMessageListEmpty()));
            }
            if (conversationFragment != null) {
                // The soft keyboard is hidden before leaving, so it does not stay over the info
                // screen.
                com.zalmevel.app.imkit.utils.KeyboardUtils.hideSoftInput(conversationFragment.getMessageInput());

                AppLandModeManager.getInstance().startGroupChatInfo(requireActivity(), chatTarget,
                        conversationFragment.getReminder());
            }
        }
    }

    @Override
    public boolean isStartBurnByRead() {
        return ChatInfoUtils.isStartBurnByRead();
    }

    @Override
    public boolean isForceBurnGroup() {
        return ChatInfoUtils.isForceBurnGroup();
    }

    @Override
    public String getDesRuleTimes() {
        return ChatInfoUtils.getDesRuleTime();
    }

    @Override
    public String getForceBurnGroupTime() {
        return ChatInfoUtils.getForceBurnGroupTime();
    }

    @Override
    public boolean isForceBurnSingle() {
        return ChatInfoUtils.isForceBurnSingle();
    }

    @Override
    public String getForceBurnSingleTime() {
        return ChatInfoUtils.getForceBurnSingleTime();
    }

    @Override
    public boolean isStartBurnByOff() {
        return ChatInfoUtils.isStartBurnByOff();
    }

    private MessageClickHandler mMessageClickHandler;

    @Override
    public void onTopicIconClick(View view, UIMessage uiMessage) {
        if (uiMessage != null && uiMessage.id != null) {
            AppLandModeManager.getInstance().startAssociatedTopicGroupList(
                    requireActivity(),
                    chatTarget,
                    uiMessage
            );
        }
    }

    @Override
    public void onAvatarClick(View view, UIMessage uiMessage) {
        // Anonymous senders must not reveal a profile, so the click is dropped before the sender
        // is read.
        if (uiMessage == null || uiMessage.anonymous) {
            return;
        }
        UserInfo userInfo = uiMessage.sender;
        if (userInfo == null) {
            return;
        }
        // A cid that cannot be parsed becomes 0, so it falls into the at-or-below-20000 branch and
        // never opens a contact card.
        long cid = NumberUtils.toLong(userInfo.getCid(), 0L);
        long SPECIAL_UID = 20000L;
        // Senders with a cid of 20000 or less never reach the contact card. Only those flagged as
        // robots open a web page, built from their cid and uid; all others are ignored.
        if (cid <= SPECIAL_UID){
            // 小助手等
            if (userInfo.isRobot()){
                Bundle bundle = new Bundle();
                String url = Utils.getWebHost(NewAPIConst.HOST)
                        + NewAPIConst.getRobotInfoUrl(userInfo.getCid(), userInfo.getUid());
                bundle.putString("url", url);
                AppLandModeManager.getInstance().startWebViewFragment(getActivity(), bundle);
            }
            return;
        }

        // The card is opened with IDs passed through tranformRealUserCUid, combining each ID with
        // its sys_ counterpart, rather than the raw cid and uid.
        OfflineAppHelper.openCard(
                IMUtils.tranformRealUserCUid(userInfo.getCid(),userInfo.getSys_imcid()),
                IMUtils.tranformRealUserCUid(userInfo.getUid(),userInfo.getSys_empid()),
                getActivity()
        );
    }

    @Override
    public void onAvatarDoubleClick(View view, UIMessage uiMessage, boolean isAdmin) {
        final UserInfo userInfo = uiMessage.sender;
        if (userInfo == null) {
            return;
        }
        ArrayList<String> dataList = new ArrayList<>();
        if (isAdmin) {
            dataList.add(LanguageUtil.getTextFromId("291929", "@他"));
        }
        dataList.add(LanguageUtil.getTextFromId("291930", "查看个人资料"));
        dataList.add(userInfo.isLoginUser() ? LanguageUtil.getTextFromId("291932", "查看我的消息")
                : LanguageUtil.getTextFromId("291931", "查看他的消息"));
        new EMobileDialog(getActivity(),
                8)
                .setListData(dataList)
                .setListItemSize(16.0F)
                .setListItemGravity(Gravity.CENTER)
                .showConfirmButton(false)
                .setOnClickItemListener((position, content) -> {
                    // The item callback can fire after the host activity is gone, so it returns
                    // when mActivity is null.
                    if (mActivity == null) {
                        return;
                    }
                    // The dialog rows shift with isAdmin: with isAdmin the rows are "@", profile,
                    // messages (0, 1, 2); without it they are profile, messages (0, 1). Each
                    // branch maps a row index back to its action, so changing the list built above
                    // means changing these checks too.
                    if (position == 0 && isAdmin) { // at
                        conversationFragment.onAvatarLongClick(view, uiMessage);
                    } else if ((position == 0 && !isAdmin) ||
                            (position == 1 && isAdmin)) { // 个人资料
                        onAvatarClick(view, uiMessage);
                    } else if ((position == 1 && !isAdmin) ||
                            (position == 2 && isAdmin)) { // 查看他的消息
                        if (uiMessage != null) {
                            AppLandModeManager.getInstance().startSearchMessageMain(
                                    mActivity,
                                    chatTarget,
                                    uiMessage.id,
                                    uiMessage.sender,
                                    true
                            );
                        }
                    }
                })
                .show();
    }

    @Override
    public void onImageClick(View view, List<UIMessage> msgList, List<String> filePath,
                             int position, String mediaId, ChatTarget chatTarget) {
        hideKeyboard(view);
        // In helper conversations a cache flag is set before the click is handled, so the opened
        // viewer can tell it came from the helper.
        if (conversationType == ConversationType.HELPER) {
            AppCacheUtils.putBoolean("CURRENT_OPERATION_IS_FROM_HELP", true);
        }

        // Each message is tagged with the chat target as its source data before the image viewer
        // receives the list. This is skipped when the list is empty or the target is null.
        if (msgList != null && msgList.size() > 0 && chatTarget != null) {
            for (UIMessage uiMessage : msgList) {
                WeaverIMClient.addSourceDataToUiMessage(uiMessage, chatTarget);
            }
        }
        mMessageClickHandler.onBaseImageClick(msgList, position, true, mediaId, true);
    }

    @Override
    public void onExpressionClick(ExpressionShowFragment.ShowExpressionRightMenuClickListener listener,
                                  View rightMenu, UIMessage uiMessage) {
        mMessageClickHandler.onExpressionClick(listener, rightMenu, uiMessage);
    }

    @Override
    public void onMessageClick(View view, UIMessage message) {
        if (conversationType == ConversationType.HELPER) {
            AppCacheUtils.putBoolean("CURRENT_OPERATION_IS_FROM_HELP", true);
        }
        mMessageClickHandler.onMessageClick(view, message, chatTarget);
    }

    @Override
    public void onDingClick(View view, UIMessage uiMessage) {
        mMessageClickHandler.onDingClick(view, uiMessage);
    }

    @Override
    public void onReplyMessageClick(View view, String id, ChatTarget chatTarget) {
        mMessageClickHandler.onReplyMessageClick(view, id, chatTarget);
    }

    @Override
    public void onTopMessageClick(UIMessage uiMessage, ChatTarget chatTarget) {
        mMessageClickHandler.onTopMessageClick(uiMessage, chatTarget);
    }

    @Override
    public void onVideoClick(View view, UIMessage message) {
        mMessageClickHandler.onVideoClick(view, message, chatTarget);
    }


    @Override
    public void onTxtImgItemClick(View view, UITxtImgMessage uiTxtImgMessage) {
        mMessageClickHandler.onTxtImgItemClick(view, uiTxtImgMessage);
    }

    /**
     * @return true代表要拦截事件 false不拦截
     */
    @Override
    public boolean onFilePreviewClick(View view, UIMessage uiMessage) {
        return mMessageClickHandler.onFilePreviewClick(view, uiMessage);
    }

    @Override
    public void onFileSaveClick(View view, UIMessage uiMessage) {
        mMessageClickHandler.onFileDownloadClick(view, uiMessage);
    }

    /**
     * 关注消息
     */
    @Override
    public void addMsgWatch(final ChatTarget chatTarget, List<UIMessage> messages,
                            int weakControlConfirm) {
        // When function switch 16 is on, watching is handed to the HTML flow and the native
        // request below is never sent.
        if (IMUtils.isSupportFunctionSwitch(16)) {
            AppLandModeManager.getInstance().startAddMsgWatchByHtml(chatTarget, messages);
            return;
        }
        MessageManager.getInstance().addMsgWatch(chatTarget, messages, weakControlConfirm)
                .compose(RxThreadUtils.singleToMain())
                .as(autoBindLifecycle())
                .subscribe(new BaseSingleObservable<AddWatchResult>(mContext, "") {
                    @Override
                    public void onSuccessful(AddWatchResult addWatchResult) {

                        if (addWatchResult.isSuccess()) {
                            AppToast.toastShort(LanguageUtil.
                                    getTextFromId("87156", "关注成功"));
                        } else if (addWatchResult.getCode() == 1001
                                && addWatchResult.getData() != null
                                && addWatchResult.getData().getData() != null
                                && !TextUtils.isEmpty(addWatchResult.getData().getData().getSensitiveWords())) {
                            //敏感词弱控确认
                            if ("weak".equals(addWatchResult.getData().getSuperviseType())) {
                                // On a weak hit, the user may confirm, and the request is re-sent
                                // with weakControlConfirm set to 1. Cancelling does nothing.
                                SensitiveUtils.weakControlDialog(requireActivity(),
                                        addWatchResult.getData().getData().getSensitiveWords(),
                                        new DialogCallback() {
                                            @Override
                                            public void onConfirm() {
                                                addMsgWatch(chatTarget, messages, 1);
                                            }

                                            @Override
                                            public void onCancel() {

                                            }
                                        });
                            } else if ("strong".equals(addWatchResult.getData().getSuperviseType())) {
                                //敏感词强控提示
                                SensitiveUtils.showSensitiveToast(addWatchResult.getData().getData().getSensitiveWords());
                            }
                        } else {
                            AppToast.toastShort(LanguageUtil.
                                    getTextFromId("87157", "关注失败"));
                        }
                        AppLog.d("EmOkHttp", "onResponse ");
                    }

                    @Override
                    public void onFail(Throwable ex) {
                        AppToast.toastShort(LanguageUtil.
                                getTextFromId("87157", "关注失败"));
                    }
                });
    }

    @Override
    public void addToDo(final ChatTarget chatTarget, List<UIMessage> messageList) {
        // An empty selection returns before any state is cached or a page opened. The code below
        // reads element 0 without a further check.
        if (messageList.isEmpty()) return;
        // The target is cached through CacheAPI so the to-do web page flow can read which chat the
        // messages came from.
        mGetMsgInfoVo = new GetMsgInfoVo();
        mGetMsgInfoVo.setChatTarget(chatTarget);
        CacheAPI.save(mGetMsgInfoVo);

        Bundle bundle = new Bundle();

        String text = messageList.get(0).content;
        if (messageList.get(0).content.length() > 500) {
            text = messageList.get(0).content.substring(0, 500);
        }
        String msg_id_list = "";
        // The IDs are joined with commas and no trailing separator. For example, IDs a, b and c
        // give "a,b,c".
        for (int i = 0; i < messageList.size(); i++) {
            if (i == messageList.size() - 1) {
                msg_id_list += messageList.get(i).id;
            } else {
                msg_id_list += messageList.get(i).id + ",";
            }
        }
        if (msg_id_list.endsWith(",")) {
            msg_id_list = msg_id_list.substring(0, msg_id_list.length() - 1);
        }
        URLEncoder.encode(text);
        // The URL is filled with the joined ID list and the literal false as format arguments.
        String url = String.format(NewAPIConst.addMsgToDo,
                msg_id_list,
                false);
        AppLog.e("todo", "indexurl: " + url);
        bundle.putString("url", url);
        AppLandModeManager.getInstance().startWebViewFragment(getActivity(), bundle);

    }

    @Override
    public void sendToTarget(UIMessage uiMessage) {
        mMessageClickHandler.sendToTarget(uiMessage);
    }

    @Override
    public void jumpToLocation(UIMessage uiMessage) {
        mMessageClickHandler.jumpLocation(uiMessage);
    }

    @Override
    public void saveToPhone(UIMessage uiMessage) {
        mMessageClickHandler.saveToPhone(uiMessage);
    }

    @Override
    public void addToExpression(final UIMessage uiMessage) {
        conversationFragment.addExpressionMessage(uiMessage);
    }

    @Override
    public void onSendExpressionClick(ExpressionDatas.ExpressionItem expressionItem) {
        // A GIF whose renderGifLimitSend check returns true is not sent at all.
        if (expressionItem.file != null && FileUtils.isGIF(expressionItem.file) && renderGifLimitSend(expressionItem.file)) {
            return;
        }
        MsgObject sendMsgObj = MsgObject.getExpressionObject(expressionItem.fileId,
                expressionItem.width, expressionItem.height, expressionItem.size,
                expressionItem.fileId);
        // The message is shown locally first, then sent through MessageManager. The send result
        // and any error are ignored here.
        conversationFragment.sendMessage(sendMsgObj);
        MessageManager.getInstance().sendExpressionMessage(sendMsgObj, chatTarget).subscribe(new BiConsumer<BaseResult2, Throwable>() {
            @Override
            public void accept(BaseResult2 baseResult2, Throwable throwable) throws Exception {

            }
        });
    }

    @Override
    public void onUnSupportMsgClick(UIMessage uiMessage) {
        new EMobileDialog(getActivity())
                .setContentText(LanguageUtil.getTextFromId("273386", "是否尝试升级新版本？"))
                .setTitleText(LanguageUtil.getTextFromId("56799", "温馨提示"))
                .setCancelText(LanguageUtil.getTextFromId("40290", "取消"))
                .setConfirmText(LanguageUtil.getTextFromId("40289", "确定"))
                .setConfirmClickListener(new EMobileDialog.OnDialogClickListener() {
                    @Override
                    public void onClick(EMobileDialog dialog) {
                        dialog.dismissWithAnimation();
                        try {
                            // The update info is a JSON string cached under SERVER_KEY. When it is
                            // empty, confirming just closes the dialog, and any parse error is
                            // caught and only printed.
                            String updateInfo = AppCacheUtils.get(CacheType.SERVER_KEY, "KEY_UPDATE_INFO", "");
                            if (!TextUtils.isEmpty(updateInfo)) {
                                JSONObject data = new JSONObject(updateInfo);
                                // The update flow runs only when the cached data reports a newer
                                // version. The keyboard is hidden first so it does not cover the
                                // update UI.
                                if (UpdateHelper.getHelper().hasNewVersion(data)) {
                                    if (conversationFragment != null) {
                                        com.zalmevel.app.imkit.utils.KeyboardUtils.hideSoftInput(conversationFragment.getMessageInput());
                                    }
                                    UpdateHelper.getHelper().dealWithData(mActivity, data, false);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                })
                .show();
    }

    @Override
    public void onPageSelected(int position) {
        // Each page can need different menu items, so the options menu is rebuilt whenever the
        // selected page changes.
        invalidateOptionsMenu();
    }

    @Override
    public void onQuickMediaClick(final String mediaId, final View itemView) {
        // The activity's content root is passed as the anchor, so the quick-media UI attaches to
        // the whole screen and not the item.
        mMessageClickHandler.onQuickMediaClick(requireActivity().findViewById(android.R.id.content), mediaId, itemView);
    }

    @Override
    public void onForwardMessage(List<UIMessage> uiMessages) {
        // The first ForwardMsgParam argument is 1 here and 0 in onCombineForwardMessage. That
        // value alone separates one-by-one forwarding from combined forwarding.
        AppLandModeManager.getInstance().startSelectConversation(
                requireActivity(),
                new ForwardMsgParam(
                        1,
                        (ArrayList<UIMessage>) uiMessages,
                        chatTarget
                )
        );
    }

    @Override
    public void onCombineForwardMessage(List<UIMessage> uiMessages) {
        AppLandModeManager.getInstance().startSelectConversation(
                requireActivity(),
                new ForwardMsgParam(
                        0,
                        (ArrayList<UIMessage>) uiMessages,
                        chatTarget
                )
        );
    }
}
