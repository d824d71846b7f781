package com.zalmevel.app.businesskit.module.message.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import androidx.viewpager.widget.ViewPager;

import com.blankj.utilcode.util.GsonUtils;
import com.zalmevel.app.businesskit.activity.PBaseFragment;
import com.zalmevel.app.businesskit.module.language.model.Language;
import com.zalmevel.app.businesskit.module.me.db.IMTranslateDao;
import com.zalmevel.app.businesskit.module.message.event.EditAutoContentReplyEvent;
import com.zalmevel.app.businesskit.module.message.model.AdjacentTxt;
import com.zalmevel.app.businesskit.module.message.ui.GetCallMemberProvider;
import com.zalmevel.app.businesskit.util.AppLandModeManager;
import com.zalmevel.app.businesskit.util.ChatInfoUtils;
import com.zalmevel.app.businesskit.util.DealLaterManager;
import com.zalmevel.app.businesskit.util.OfflineAppHelper;
import com.zalmevel.app.businesslib.module.login.client.LoginClient;
import com.zalmevel.app.businesslib.result.DealLaterConfig;
import com.zalmevel.app.imkit.event.StickClickConversationItem;
import com.zalmevel.app.imkit.fragment.ConversationFragment;
import com.zalmevel.app.imkit.listener.ConversationBehaviorListener;
import com.zalmevel.app.imkit.listener.OnGalleryClick;
import com.zalmevel.app.imkit.widget.MutilDeleteDialog;
import com.zalmevel.app.imkit.widget.PopupMenuAdapter;
import com.zalmevel.app.imlib.WeaverIMClient;
import com.zalmevel.app.imlib.callback.ConnectionStatusListener;
import com.zalmevel.app.imlib.domain.ChatTarget;
import com.zalmevel.app.imlib.domain.FaqData;
import com.zalmevel.app.imlib.domain.GroupInfo;
import com.zalmevel.app.imlib.domain.MsgObject;
import com.zalmevel.app.imlib.domain.UIMessage;
import com.zalmevel.app.imlib.utils.SharedPreferencesUtil;
import com.zalmevel.app.network.EmOkHttp;
import com.zalmevel.app.network.callback.JSONCallback;
import com.zalmevel.app.network.utils.NetException;
import com.zalmevel.app.util.AppCommonParams.NewAPIConst;
import com.zalmevel.app.util.CommandMessageDispatchUtils;
import com.zalmevel.app.util.autoservice.IGetBusinessKitService;
import com.zalmevel.app.util.bean.AutoStatus;
import com.zalmevel.app.util.callback.StringMesssageCallBack;
import com.zalmevel.app.util.dialog.AutoReplyDialog;
import com.zalmevel.app.util.dialog.EMobileDialog;
import com.zalmevel.app.util.language.LanguageUtil;
import com.zalmevel.app.util.rx.RxLifecycleUtils;
import com.zalmevel.app.util.toast.AppToast;
import io.reactivex.functions.Consumer;
import java.util.ArrayList;
import java.util.List;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class ConversationContainerFragment extends PBaseFragment implements ConversationBehaviorListener, OnGalleryClick, ViewPager.OnPageChangeListener, GetCallMemberProvider, PopupMenuAdapter, ConnectionStatusListener {
    private String mTempTitle;
    private ChatTarget chatTarget;
    public ConversationFragment conversationFragment = null;
    private IGetBusinessKitService mService;
    private GroupInfo mGroupInfo = new GroupInfo();

    /**
     * 全局删除（针对所有群成员）确认弹窗
     */
    private void showOnlyGoableDelete(final UIMessage message) {
        final String delete = LanguageUtil.getTextFromId("243782", "\u5168\u5c40\u5220\u9664");
        String subTitle = "\uff08" + LanguageUtil.getTextFromId("352024",
                "\u9488\u5bf9\u6240\u6709\u7fa4\u6210\u5458") + "\uff09";
        new EMobileDialog(requireActivity())
                .setTitleText(LanguageUtil.getTextFromId("254781",
                        "\u786e\u5b9a\u5220\u9664\u8be5\u6d88\u606f\u5417\uff1f"))
                .setContentText(subTitle)
                .showCancelButton(true)
                .showConfirmButton(true)
                .setCancelText(LanguageUtil.getTextFromId("40290", "\u53d6\u6d88"))
                .setConfirmText(delete)
                .setConfirmClickListener(dialog -> {
                    // The message is removed from the local list before the delete request goes to
                    // the server.
                    conversationFragment.deleteMsg(message, true);
                    dialog.dismissWithAnimation();
                    WeaverIMClient.getInstance().reqDelMessageWithLater(message.id);
                })
                .setCancelClickListener((dialog, which) -> {
                    dialog.dismissWithAnimation();
                }).show();
    }

    /**
     * 仅对自己删除确认弹窗
     */
    private void showNormalDelete(final UIMessage message) {
        final String delete = LanguageUtil.getTextFromId("40060", "\u786e\u5b9a");
        String subTitle = "\uff08" + LanguageUtil.getTextFromId("254782",
                "\u4ec5\u9488\u5bf9\u81ea\u5df1\u5220\u9664") + "\uff09";
        new EMobileDialog(requireActivity())
                .setTitleText(LanguageUtil.getTextFromId("254781",
                        "\u786e\u5b9a\u5220\u9664\u8be5\u6d88\u606f\u5417\uff1f"))
                .setContentText(subTitle)
                .showCancelButton(true)
                .showConfirmButton(true)
                .setCancelText(LanguageUtil.getTextFromId("40290", "\u53d6\u6d88"))
                .setConfirmText(delete)
                .setConfirmClickListener(dialog -> {
                    conversationFragment.deleteMsg(message, false);
                    dialog.dismissWithAnimation();
                    WeaverIMClient.getInstance().reqDelMessageWithLater(message.id);
                })
                .setCancelClickListener((dialog, which) -> {
                    dialog.dismissWithAnimation();
                }).show();
    }

    /**
     * 删除（仅对自己）与全局删除（针对所有群成员）选择弹窗
     */
    private void showAllGoableDelete(final UIMessage message) {
        MutilDeleteDialog dialog = new MutilDeleteDialog(getActivity()).builder();
        dialog.setSubTitle("\uff08" + LanguageUtil.getTextFromId("243779",
                "\u5220\u9664\u4ec5\u9488\u5bf9\u81ea\u5df1\uff0c\u5168\u5c40\u5220\u9664\u9488\u5bf9\u6240\u6709\u7fa4\u6210\u5458")
                + "\uff09");
        dialog.setTitle(LanguageUtil.getTextFromId("254781", "\u786e\u5b9a\u5220\u9664\u8be5\u6d88\u606f\u5417\uff1f"));
        dialog.setDialogTxtThemeColor(themeUtils.getColorPrimary());// 根据当前主题重置颜色
        dialog.setMutilItemClickListener(new MutilDeleteDialog.OnMutilItemClickListner() {
            @Override
            public void onClickItem(int postion) {
                // Position 1 deletes only for the current user and position 2 deletes for all
                // members, matching the ids passed to setTxtDelete and setAllTxtDelete below.
                // reqDelMessageWithLater runs for any position.
                if (postion == 1) {
                    conversationFragment.deleteMsg(message, false);
                } else if (postion == 2) {
                    conversationFragment.deleteMsg(message, true);
                }
                WeaverIMClient.getInstance().reqDelMessageWithLater(message.id);
                dialog.dismiss();
            }
        });
        dialog.setAllTxtDelete(LanguageUtil.getTextFromId("243782", "\u5168\u5c40\u5220\u9664"), 2);
        dialog.setTxtDelete(LanguageUtil.getTextFromId("56819", "\u5220\u9664"), 1);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.show();
    }

    /**
     * With no service bound, this returns true.
     */
    private boolean isRevokeMemMsg() {
        return mService == null || mService.getRevokeMemMsg() == 1;
    }

    /**
     * Cross-system chats always give false. Otherwise the result is true unless sys-cross is
     * enabled (== 1), in which case the uid must equal the login system id.
     */
    private boolean checkCrossSysAndWeaOaId(String uid) {
        if (isCrossSystem())
            return false;

        return ChatInfoUtils.getSysCross() != 1 || TextUtils.equals(uid,
                SharedPreferencesUtil.getLoginSysId());
    }

    private boolean isSuportCollaborativeDocument() {
        if (isAssistantGroup() || isExternalUser() ||
                isOutGroup() ||
                (chatTarget != null && chatTarget.isEteamsFileAssistant()) ||
                (chatTarget != null && chatTarget.isEteamsHelper())) {
            return false;
        }

        return true;
    }

    private AdjacentTxt addAdjacentTxtJsonObjectToArray(UIMessage item) {
        if (item == null) {
            return null;
        }

        AdjacentTxt txt = new AdjacentTxt();
        txt.setText(item.content);
        if (item.sender != null) {
            txt.setFromMe(item.sender.isLoginUser());
        }
        return txt;
    }


    /**
     * 收集该条消息前后的文本消息作为上下文，加入问答库后打开添加问答页
     */
    private void addFaq(UIMessage item) {
        if (item != null) {
            try {
                List<AdjacentTxt> contents = new ArrayList<>();
                List<UIMessage> messageList = conversationFragment.messageList;
                if (messageList != null && messageList.size() > 0) {
                    int i = -1;
                    for (int j = 0; j < messageList.size(); j++) {
                        if (messageList.get(j) != null && TextUtils.equals(messageList.get(j).id, item.id)) {
                            i = j;
                            break;
                        }
                    }
                    int upCount = 0;
                    // If item.id is not found, i stays -1 and this loop scans the whole list from
                    // index 0. The call at messageList.get(i) below then throws, and the catch
                    // swallows it, so no FAQ request is sent.
                    for (int j = i + 1; j < messageList.size(); j++) {
                        if (upCount >= 5) {
                            break;
                        }

                        UIMessage uiMessage = messageList.get(j);
                        if (uiMessage.messageType == 1) {
                            AdjacentTxt txt = addAdjacentTxtJsonObjectToArray(uiMessage);
                            if (txt != null) {
                                upCount++;
                                contents.add(0, txt);
                            }
                        }
                    }

                    // The selected message sits between the two sides. It is added whatever its
                    // type, and can be null only if its entry in the list is null.
                    AdjacentTxt adjacentTxt = addAdjacentTxtJsonObjectToArray(messageList.get(i));
                    contents.add(adjacentTxt);

                    // The other side is capped at 4 text messages, so at most 10 entries go out.
                    // For example, with 3 texts above and 7 below, the list holds 3 + 1 + 4 = 8.
                    int downCount = 0;
                    for (int j = i - 1; j >= 0; j--) {
                        if (downCount >= 4) {
                            break;
                        }

                        UIMessage uiMessage = messageList.get(j);
                        if (uiMessage.messageType == 1) {
                            AdjacentTxt txt = addAdjacentTxtJsonObjectToArray(uiMessage);
                            if (txt != null) {
                                downCount++;
                                contents.add(txt);
                            }
                        }
                    }
                }

                // The add-FAQ page is opened only after this request succeeds. On failure, the
                // error text is toasted only when it is non-empty.
                WeaverIMClient.getInstance().getXiaoeFaq(item.id, item.time,
                        item.content, item.sender, GsonUtils.toJson(contents), chatTarget,
                        2).as(RxLifecycleUtils.autoBindLifecycle(this)).subscribe(new
                        Consumer<FaqData>() {
                    @Override
                    public void accept(FaqData faqData) throws Exception {
                        getXiaoeQuestionAddLink(item);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        if (!TextUtils.isEmpty(throwable.getMessage()))
                            AppToast.toastShort(throwable.getMessage());
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds the link request for the add-question page. Question and answer are each taken from
     * the nearest text message of a different sender, searched in opposite directions depending on
     * whether the login user sent the item.
     */
    private void getXiaoeQuestionAddLink(final UIMessage item) {
        try {
            final JSONObject jsonObject = new JSONObject();
            jsonObject.put("linkType", 1);
            JSONObject paramObject = new JSONObject();
            paramObject.put("msgId", item.id);
            paramObject.put("msgKey", item.id);
            paramObject.put("message", item.content);
            paramObject.put("userName", SharedPreferencesUtil.getLoginName());
            String question = null;
            String answer = null;

            List<UIMessage> messageList = conversationFragment.messageList;
            int messagePosition = -1;
            if (messageList != null && messageList.size() > 0) {
                for (int i = 0; i < messageList.size(); i++) {
                    if (TextUtils.equals(messageList.get(i).id, item.id)) {
                        messagePosition = i;
                        break;
                    }
                }
            }

            // If the item is not in the list, question and answer are both sent empty, but the
            // link is still requested.
            if (messagePosition != -1) {
                if (item.sender != null && item
                        .sender.isLoginUser()) {
                    //本人消息作为答案
                    answer = item.content;

                    //另一个人的消息
                    for (int i = messagePosition + 1; i >= 0 && i < messageList.size(); i++) {
                        UIMessage itemMsg = messageList.get(i);
                        if (itemMsg.messageType == 1) {
                            if (item.sender != null && itemMsg.sender != null &&
                                    !item.sender.equals(itemMsg
                                            .sender)) {
                                question = itemMsg.content;
                                break;
                            }
                        }
                    }
                } else {
                    //该消息作为问题
                    question = item.content;

                    //另一个人的消息
                    for (int i = messagePosition - 1; i >= 0 && i < messageList.size(); i--) {
                        UIMessage itemMsg = messageList.get(i);
                        if (itemMsg.messageType == 1) {
                            if (item.sender != null && itemMsg
                                    .sender != null && !item.sender.equals(itemMsg.sender)) {
                                answer = itemMsg.content;
                                break;
                            }
                        }
                    }
                }
            }

            paramObject.put("question", question == null ? "" : question);
            paramObject.put("answer", answer == null ? "" : answer);
            paramObject.put("userId", SharedPreferencesUtil.getLoginUid());
            jsonObject.put("param", paramObject);
            WeaverIMClient.getInstance().getLink(jsonObject)
                    .as(RxLifecycleUtils.autoBindLifecycle(this))
                    .subscribe(new Consumer<String>() {
                        @Override
                        public void accept(String url) throws Exception {
                            // An empty URL is ignored silently, with no toast.
                            if (!TextUtils.isEmpty(url)) {
                                Bundle bundle = new Bundle();
                                bundle.putString("title", LanguageUtil.getTextFromId("174057",
                                        "\u6dfb\u52a0\u95ee\u7b54"));//添加问答
                                bundle.putString("url", url);
                                AppLandModeManager.getInstance().startWebViewFragment(mActivity,
                                        bundle);
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void transToCollaborativeDocument(UIMessage msgObject, final boolean isFromTextQuick) {
        conversationFragment.sendMessage(MsgObject.getCooperateFileObject("fileId-" + msgObject
                .fileId, msgObject.entityName, null));
    }

    /**
     *  通过 msgid 定位消息，并刷新其中的组件
     */
    private void notifyItemByMsgId(String msgId) {
        if (conversationFragment == null || conversationFragment.messageList == null) {
            return;
        }

        for (int i = 0; i < conversationFragment.messageList.size(); i++) {
            if (TextUtils.equals(conversationFragment.messageList.get(i).id, msgId)) {
                conversationFragment.notifyItemChanged(i, null);
                return;
            }
        }
    }

    /**
     * Source and target language are both the current language id. The result is stored per uid,
     * or per group id in a group chat.
     */
    private void source2targetLang(final UIMessage uiMessage, final boolean isGroup) {
        try {
            JSONObject content = new JSONObject();
            content.putOpt("content", uiMessage.content);
            content.putOpt("sourceLanguageId", Language.currentLanguageID(mContext));
            content.putOpt("targetLanguageId", Language.currentLanguageID(mContext));
            content.putOpt("tenant_key", LoginClient.getTenantKey());
            EmOkHttp.postJson().url(NewAPIConst.source2targetLang)
                    .content(content.toString())
                    .build().enqueue(new JSONCallback() {
                @Override
                public void onResponse(JSONObject response, int id) {
                    // Any failure sets translation_state to -1 and pushes it to the list so the
                    // item leaves its pending state. Only a status other than 1 inside a 200
                    // response also toasts the server's errormsg.
                    if (response.optInt("code") == 200) {
                        JSONObject jsonObject = response.optJSONObject("data");
                        if (jsonObject != null) {
                            int status = jsonObject.optInt("status");
                            if (status == 1) {
                                String trans = jsonObject.optString("trans");
                                // translation_state 1 marks success. The result is saved locally,
                                // keyed by message id.
                                uiMessage.translation_str = trans;
                                IMTranslateDao imTranslateDao = IMTranslateDao.getInstance(mContext);
                                //翻译成功
                                uiMessage.translation_state = 1;
                                conversationFragment.setTranslateMsgState(uiMessage);
                                //记录翻译结果
                                imTranslateDao.asyncInsertUsageRecord(uiMessage.id, uiMessage
                                        .translation_str, isGroup ?
                                        chatTarget.getGroupId() + "" :
                                        chatTarget.getUid(), true, isGroup);
                            } else {
                                //翻译失败
                                uiMessage.translation_state = -1;
                                conversationFragment.setTranslateMsgState(uiMessage);
                                String errorMsg = jsonObject.optString("errormsg");
                                AppToast.toastShort(errorMsg);
                            }


                        }
                    } else {
                        //翻译失败
                        uiMessage.translation_state = -1;
                        conversationFragment.setTranslateMsgState(uiMessage);
                    }
                }

                @Override
                public void onError(NetException exception) {
                    //翻译失败
                    uiMessage.translation_state = -1;
                    conversationFragment.setTranslateMsgState(uiMessage);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 添加稍后处理，并保存自动回复配置
     */

    private void operationDealLater(final DealLaterConfig dealLaterConfig, final
    AutoReplyDialog dialog, final AutoStatus auto, final UIMessage message,
                                    final boolean quickReplyEnable, final String quickReplyContent) {
        showDelayProgressDialog();
        final AutoReplyDialog autoReplyDialog = dialog;
        // The dialog is dismissed and the progress hidden in both callbacks. An empty response
        // counts as failure, and the quick reply is sent only on a non-empty response.
        DealLaterManager.addDealLaterData(mTempTitle, mGroupInfo, chatTarget, message).subscribe
                (new Consumer<String>() {
            @Override
            public void accept(String response) throws Exception {
                if (autoReplyDialog != null) {
                    autoReplyDialog.dismiss();
                }
                dismissDelayProgressDialog();
                if (TextUtils.isEmpty(response)) {
                    AppToast.toastShort(LanguageUtil.getTextFromId("86131", "\u64cd\u4f5c\u5931\u8d25"));
                } else {
                    if (DealLaterManager.ADD_DEALLATER_MUTIL.equals(response)) {
                        AppToast.toastShort(LanguageUtil.getTextFromId("150283",
                                "\u7a0d\u540e\u5904\u7406\u5df2\u5b58\u5728"));
                    } else {
                        AppToast.toastShort(LanguageUtil.getTextFromId("67226", "\u6dfb\u52a0\u6210\u529f"));
                    }
                    if (dialog != null) {
                        // When the dialog was shown, the user's choices from it decide the quick
                        // reply. When it was skipped (dialog == null), the stored config decides.
                        if (quickReplyEnable) {
                            conversationFragment.quickSendReplyMessageInDealLater(message,
                                    quickReplyContent);
                        }
                    } else {
                        if (1 == dealLaterConfig.autoReplyEnable) {
                            conversationFragment.quickSendReplyMessageInDealLater(message,
                                    dealLaterConfig.quickReplyContent);
                        }
                    }
                }

            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                if (autoReplyDialog != null) {
                    autoReplyDialog.dismiss();
                }
                dismissDelayProgressDialog();
                AppToast.toastShort(LanguageUtil.getTextFromId("86131", "\u64cd\u4f5c\u5931\u8d25"));
            }
        });

        //处理稍后待处理逻辑  与自动回复逻辑
        if (dialog != null) {
            DealLaterManager.saveAutoReplyDatas2Server(quickReplyContent, quickReplyEnable ? 1 : 0,
                    auto != null ? auto.auto_type : dealLaterConfig.autoReplyType);
        } else {
            DealLaterManager.saveAutoReplyDatas2Server(dealLaterConfig.quickReplyContent,
                    dealLaterConfig.autoReplyEnable,
                    dealLaterConfig.autoReplyType);
        }
        DealLaterManager.currentShowDealLaterCounts(1);
    }

    /**
     * 稍后处理自动化配置对话框及操作
     */
    private void showDealLaterDialog(final DealLaterConfig dealLaterConfig, final UIMessage
            message) {
        //不再询问  不提示自动回复弹框
        if (dealLaterConfig.autoReplyType == 2) {
            operationDealLater(dealLaterConfig, null, null, message, false, null);
            return;
        }
        // Option types 1 and 2 must match the autoReplyType values checked above.
        List<AutoStatus> autoStatusList = new ArrayList<>();
        AutoStatus autoStatus = new AutoStatus();
        autoStatus.auto_name = LanguageUtil.getTextFromId("116650", "\u6bcf\u6b21\u8be2\u95ee");
        autoStatus.auto_type = 1;
        autoStatusList.add(autoStatus);
        autoStatus = new AutoStatus();
        autoStatus.auto_name = LanguageUtil.getTextFromId("144989", "\u4e0d\u518d\u8be2\u95ee");
        autoStatus.auto_type = 2;
        autoStatusList.add(autoStatus);

        final AutoReplyDialog dialog = new AutoReplyDialog(getActivity(), autoStatusList).builder();
        dialog.setCancelable(true);
        dialog.setDialogContent(null);
        dialog.setDialogTitle(LanguageUtil.getTextFromId("139976", "\u7a0d\u540e\u5904\u7406"));
        dialog.setAutoStatusViews(dealLaterConfig.autoReplyEnable == 1, dealLaterConfig
                .quickReplyContent, dealLaterConfig.autoReplyType);
        dialog.setSureButton(LanguageUtil.getTextFromId("40060", "\u786e\u5b9a"),
                new AutoReplyDialog.onDialogClickListener() {
                    @Override
                    public void onSureClick(View view, boolean quickReplyEnable,
                                            AutoStatus autoStatus, String content) {
                        operationDealLater(dealLaterConfig, dialog, autoStatus, message,
                                quickReplyEnable, content);
                    }
                });
        dialog.setCancelButton(LanguageUtil.getTextFromId("40290", "\u53d6\u6d88"),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
        //跳转常用快捷词配置页
        dialog.setAutoReplyEdit(new AutoReplyDialog.onAutoReplyEditClickListener() {
            @Override
            public void onReplyEditClick(View view) {
                OfflineAppHelper.openWebView(requireActivity(), NewAPIConst.COMMON_WORDS_URL);
            }
        });

        // The callback fills the dialog with a common phrase the user picks on the web page opened
        // by the edit action. Empty results leave the current content unchanged.
        CommandMessageDispatchUtils.getDefault().registerStringCallBackSingle(new
                StringMesssageCallBack() {
                    @Override
                    public void getCommonMessage(String result) {
                        if (!TextUtils.isEmpty(result)) {
                            dialog.setAutoReplyContent(result);
                        }
                    }
                });

        dialog.show();
    }

    private void reqDealLaterData(final UIMessage message) {
        showDelayProgressDialog();
        DealLaterManager.reqDealLaterConfigDatas().subscribe(new Consumer<DealLaterConfig>() {
            @Override
            public void accept(DealLaterConfig dealLaterConfig) throws Exception {
                dismissDelayProgressDialog();
                showDealLaterDialog(dealLaterConfig, message);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                dismissDelayProgressDialog();
                AppToast.toastShort(LanguageUtil.getTextFromId("86131", "\u64cd\u4f5c\u5931\u8d25"));
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showDialog(EditAutoContentReplyEvent event) {
        if (event != null) {
            boolean isShowDialog = event.isShowDialog;
        }
    }

    /**
     * This is a sticky subscription, so an item posted before registration is still delivered once
     * subscribed.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void stickClickConversation(StickClickConversationItem stickItem) {
        if (stickItem != null) {
            handleOpenChatInstructionExec(stickItem.item);
        }
    }
}
