package com.zalmevel.app.businesskit.module.message.ui.fragment;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import androidx.viewpager.widget.ViewPager;
import com.blankj.utilcode.util.ToastUtils;
import com.zalmevel.app.businesskit.activity.PBaseFragment;
import com.zalmevel.app.businesskit.application.AppApplication;
import com.zalmevel.app.businesskit.convenientReply.fragment.ConversationDialogFragment;
import com.zalmevel.app.businesskit.file.utils.FileUtil;
import com.zalmevel.app.businesskit.model.SelectedUserListItem;
import com.zalmevel.app.businesskit.module.message.manager.MessageManager;
import com.zalmevel.app.businesskit.module.message.model.EntityConfigItem;
import com.zalmevel.app.businesskit.module.message.model.ForwardMessageResult;
import com.zalmevel.app.businesskit.module.message.model.ForwardMsgParam;
import com.zalmevel.app.businesskit.module.message.ui.GetCallMemberProvider;
import com.zalmevel.app.businesskit.module.message.ui.MessageClickHandler;
import com.zalmevel.app.businesskit.picture.PictureSelector;
import com.zalmevel.app.businesskit.picture.entity.LocalMedia;
import com.zalmevel.app.businesskit.takephoto.util.TakePhotoUtil;
import com.zalmevel.app.businesskit.takephoto.widget.Bimp;
import com.zalmevel.app.businesskit.util.AppLandModeManager;
import com.zalmevel.app.businesskit.util.ChatInfoUtils;
import com.zalmevel.app.businesskit.util.CommonCallBack;
import com.zalmevel.app.businesskit.util.CommonRequestHelper;
import com.zalmevel.app.businesskit.util.OpenIntentUtility;
import com.zalmevel.app.businesslib.module.login.client.LoginClient;
import com.zalmevel.app.imkit.WeaverIM;
import com.zalmevel.app.imkit.fragment.ConversationFragment;
import com.zalmevel.app.imkit.listener.ConversationBehaviorListener;
import com.zalmevel.app.imkit.listener.OnGalleryClick;
import com.zalmevel.app.imkit.model.GetMsgInfoVo;
import com.zalmevel.app.imkit.model.GetTargetInfoVo;
import com.zalmevel.app.imkit.provider.Provider;
import com.zalmevel.app.imkit.utils.ChooseMsgManager;
import com.zalmevel.app.imkit.utils.MessageCopyManager;
import com.zalmevel.app.imkit.widget.PopupMenuAdapter;
import com.zalmevel.app.imlib.WeaverIMClient;
import com.zalmevel.app.imlib.callback.ConnectionStatusListener;
import com.zalmevel.app.imlib.callback.NoticeHandler;
import com.zalmevel.app.imlib.constant.ForwardExtraData;
import com.zalmevel.app.imlib.domain.ChatTarget;
import com.zalmevel.app.imlib.domain.GroupInfo;
import com.zalmevel.app.imlib.domain.MsgObject;
import com.zalmevel.app.imlib.domain.UIMessage;
import com.zalmevel.app.imlib.model.User;
import com.zalmevel.app.imlib.utils.IMUtils;
import com.zalmevel.app.imlib.utils.SensitiveUtils;
import com.zalmevel.app.util.CommandMessageDispatchUtils;
import com.zalmevel.app.util.Constants;
import com.zalmevel.app.util.autoservice.IGetBusinessKitService;
import com.zalmevel.app.util.cache.AppCacheUtils;
import com.zalmevel.app.util.cache.CacheAPI;
import com.zalmevel.app.util.callback.DialogCallback;
import com.zalmevel.app.util.language.LanguageUtil;
import com.zalmevel.app.util.rx.RxThreadUtils;
import com.zalmevel.app.util.toast.AppToast;
import com.zalmevel.app.util.utils.Utils;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class ConversationContainerFragment extends PBaseFragment implements ConversationBehaviorListener,
        OnGalleryClick, ViewPager.OnPageChangeListener, GetCallMemberProvider, PopupMenuAdapter,
        ConnectionStatusListener {

    public ConversationFragment conversationFragment = null;
    private BroadcastReceiver mReceiver;
    private boolean isRegistered;
    private ChatTarget chatTarget;
    private GroupInfo mGroupInfo = new GroupInfo();
    private String mTempTitle;
    private Handler mHandler;
    private GetTargetInfoVo mTargetInfoVo;
    private GetMsgInfoVo mGetMsgInfoVo;
    private IGetBusinessKitService mService;
    private MessageClickHandler mMessageClickHandler;
    private NoticeHandler onMessageReceivedListener;
    private Provider<List<User>> tempCallMemberProvider;

    @Override
    public void onMultiMessageCombineToTopic(List<UIMessage> messageList, ChatTarget chatTarget, ForwardExtraData extraData) {
        showDelayProgressDialog();
        ArrayList<User> list = new ArrayList<>();
        list.add(new User(LoginClient.getLoginCid(), LoginClient.getLoginUid()));
        // The new topic group starts with just the logged-in user. Its create-group extension is
        // built from the first message, so messageList must not be empty.
        OpenIntentUtility.createQuickTopicGroup(requireActivity(), list, MessageManager.buildCreateGroupExt(messageList.get(0), chatTarget),
                obtainTopicGroupName(messageList), new CommonCallBack() {
                    @Override
                    public void onCallBack(GroupInfo groupInfo) {
                        // A null group means creation failed or was cancelled. The progress dialog
                        // shown above is then left open.
                        if (groupInfo == null) {
                            return;
                        }
                        ForwardMsgParam forwardMsgParam = new ForwardMsgParam(0, (ArrayList) messageList, chatTarget);
                        if (forwardMsgParam.messageList != null) {
                            ArrayList<ChatTarget> chatTargets = new ArrayList<>();
                            ChatTarget groupMsgTarget = ChatTarget.getGroupMsgTarget(groupInfo.groupId, groupInfo.mask);//转发到另一个群聊
                            groupMsgTarget.setName(groupInfo.groupName);
                            chatTargets.add(groupMsgTarget);
                            MessageManager.getInstance().forwardMessage(forwardMsgParam.forwardType, chatTargets, forwardMsgParam.sourceTarget,
                                    forwardMsgParam.messageList, extraData)
                                    .compose(RxThreadUtils.observableToMain())
                                    .flatMap(new Function<List<ForwardMessageResult>, ObservableSource<UIMessage>>() {

                                        @Override
                                        public ObservableSource<UIMessage> apply(List<ForwardMessageResult> forwardMessageResults) throws Exception {
                                            // An empty stream completes normally, so an empty
                                            // result list is treated as success.
                                            if (forwardMessageResults.isEmpty()) {
                                                return Observable.empty();
                                            }
                                            for (ForwardMessageResult result : forwardMessageResults) {
                                                if (!result.isSuccess()) {
                                                    AppToast.toastShort(result.getMessage());
                                                    // For forward type 0, which this method always uses,
                                                    // the first failed target turns the whole stream
                                                    // into an error that the error consumer handles.
                                                    if (forwardMsgParam.forwardType == 0) {
                                                        return Observable.error(new RuntimeException("转发失败"));
                                                    }
                                                }
                                            }
                                            return Observable.empty();
                                        }
                                    })
                                    .ignoreElements()
                                    .as(ConversationContainerFragment.this.autoBindLifecycle())
                                    .subscribe(new Action() {
                                        @Override
                                        public void run() throws Exception {
                                            // The flag marks a forward that was blocked by the
                                            // sensitive-word filter. In that case the success
                                            // toast and refreshes are skipped, and the flag is
                                            // reset so the next forward starts clean.
                                            if (!AppCacheUtils.get("SENSITIVE_FILTER_FAIL", false)) {
                                                WeaverIMClient.getInstance()
                                                        .addEntityShareDatasWithMessages(chatTargets, forwardMsgParam.messageList);
                                                AppToast.toastShort(LanguageUtil.getTextFromId(ConversationContainerFragment.this.requireActivity(),
                                                        "72979", "已发送"));
                                                WeaverIM.broadcastRefreshMessageList(ConversationContainerFragment.this.mContext, chatTargets);
                                                WeaverIM.broadcastRefreshConversationList(ConversationContainerFragment.this.requireActivity(), chatTargets);
                                            } else {
                                                AppCacheUtils.putBoolean("SENSITIVE_FILTER_FAIL", false);
                                            }
                                            ConversationContainerFragment.this.dismissDelayProgressDialog();
                                            // On both success and failure, this screen is closed
                                            // and the new topic group is opened.
                                            ConversationContainerFragment.this.onBackClick();
                                            AppLandModeManager.getInstance().startConversation(ConversationContainerFragment.this.getActivity(), groupMsgTarget);
                                            // The invite dialog appears only when the server
                                            // listed members who still need to accept and gave a
                                            // message key for the prompt. It is delayed by 1000
                                            // ms.
                                            if (groupInfo.getNeed_inviters() != null && !groupInfo.getNeed_inviters().isEmpty() &&
                                                    !TextUtils.isEmpty(groupInfo.getInviter_id18n())) {
                                                SensitiveUtils.showCreateGroupInviterDialogInDelay(IMUtils.getShowErrorMsgByI18n(groupInfo.getInviter_id18n(),
                                                        LanguageUtil.getTextFromId("335700", "当前群聊人数较多。为减少打扰，对方同意邀请后才会进入群聊，现在邀请？")),
                                                        groupInfo.getNeed_inviters(), groupInfo.groupId, new DialogCallback() {
                                                            @Override
                                                            public void onCancel() {
                                                            }

                                                            @Override
                                                            public void onConfirm() {
                                                            }
                                                        }, 1000);
                                            }
                                        }
                                    }, new Consumer<Throwable>() {
                                        @Override
                                        public void accept(Throwable throwable) throws Exception {
                                            ConversationContainerFragment.this.showMessage(LanguageUtil.getTextFromId("80122", "转发失败，请稍后重试"));
                                            ConversationContainerFragment.this.dismissDelayProgressDialog();
                                            ConversationContainerFragment.this.onBackClick();
                                            AppLandModeManager.getInstance().startConversation(ConversationContainerFragment.this.getActivity(), groupMsgTarget);
                                        }
                                    });
                        } else {
                            ConversationContainerFragment.this.dismissDelayProgressDialog();
                        }
                    }
                });
    }

    @Override
    public void onBindPhoneStatusForTopic(UIMessage uiMessage) {
        if (uiMessage != null) {
            onMessageTranformTopic(uiMessage);
        }
    }

    @Override
    public boolean openConversationDialogFragment(ChatTarget chatTarget, String jumpId, String fromWhere) {
        // A dialog opened from a reply click inside the dialog itself must not open another, so it
        // returns false to let the caller handle it.
        if ("FROM_CONVERSATION_DIALOG_BY_CLICK_REPLY".equals(fromWhere)) {
            return false;
        }
        if (this.conversationFragment != null) {
            com.zalmevel.app.imkit.utils.KeyboardUtils.hideSoftInput(this.conversationFragment.getMessageInput());
        }
        ConversationDialogFragment mConversationDialogFragment = ConversationDialogFragment.newInstance(chatTarget, chatTarget.getName(), jumpId, "FROM_CONVERSATION_DIALOG_BY_CLICK_REPLY");

        mConversationDialogFragment.setOnClickReplyListener(new OnClickReplyListener() {
            @Override
            public void onReplyOrRef(UIMessage uiMessage, boolean isReply) {
                if (uiMessage == null) return;

                if (isReply) {
                    // conversationFragment is used without a null check here, unlike the keyboard
                    // step above.
                    ConversationContainerFragment.this.conversationFragment.insertReplyMessage(uiMessage, true, false);
                } else {
                    ConversationContainerFragment.this.conversationFragment.insertRefMessage(uiMessage, true);
                }

                // The dialog is closed with state loss allowed, because the reply may arrive after
                // the host has saved its state.
                if (mConversationDialogFragment != null) {
                    mConversationDialogFragment.dismissAllowingStateLoss();
                }
            }
        });

        mConversationDialogFragment.showDialog();
        return true;
    }

    @Override
    public UIMessage getNewUIMessage(UIMessage oldMessage) {
        return conversationNewObject(oldMessage);
    }

    @Override
    public void toCooperateDoc(UIMessage uiMessage, boolean needLoading) {
        if (uiMessage == null) return;

        transToCollaborativeDocument(uiMessage, needLoading);
    }

    @Override
    public boolean isSupportToCooperateDoc(UIMessage item) {
        return isToCooperateDocLocalSuit(item) && isToCooperateDocServerOpen();
    }

    public boolean isToCooperateDocLocalSuit(UIMessage item) {
        // When function switch 8 is off, only messages sent by the logged-in user qualify. item is
        // dereferenced here before the null check below.
        if (!IMUtils.isSupportFunctionSwitch(8) && (item.sender == null || !item.sender.isLoginUser())) {
            return false;
        }
        // Type 4 messages that were sent successfully, have a server id, and have a supported file
        // extension can become a collaborative document.
        return item != null && item.messageType == 4 && item.status != null && item.status.isSuccess() && !TextUtils.isEmpty(item.id)
                && checkCrossSysAndWeaOaId(item.weaOaId) && FileUtil.isSupportToCooperateDoc(item.entityName) && isSuportCollaborativeDocument();
    }

    public boolean isToCooperateDocServerOpen() {
        return AppCacheUtils.get("KEY_IS_TO_COOPERATEDOC_FUNC_OPEN", false);
    }

    /**
     * 单条消息变为话题
     *
     * @param message 消息实例
     */
    @Override
    public void onMessageTranformTopic(UIMessage message) {
        messageTranformToTopic(message);
    }

    private void messageTranformToTopic(UIMessage message) {
        ArrayList<User> list = new ArrayList<>();
        list.add(new User(LoginClient.getLoginCid(), LoginClient.getLoginUid()));
        OpenIntentUtility.createQuickTopicGroup(requireActivity(), list, MessageManager.buildCreateGroupExt(message, chatTarget), obtainTopicGroupName(message), new CommonCallBack() {
            @Override
            public void onCallBack(GroupInfo groupInfo) {
                if (groupInfo == null) {
                    return;
                }

                // The same group id string links the source message to the topic, is the target of
                // the forward, and is recorded on the message.
                String s = String.valueOf(groupInfo.groupId);
                transformTopic(message, s);
                forwardMessage2TopicGroup(message, s, groupInfo, null);
                message.setRelTopicGroups(s);
            }
        });
    }

    /**
     * 确认选择消息
     */
    @Override
    public void onSureJsSelectMsg() {
        ArrayList<UIMessage> list = this.conversationFragment.getjsSelectedMsgList();
        // With sure-way 1 the confirmation may return an empty selection. Otherwise at least one
        // message must be chosen first.
        if (ChooseMsgManager.getSureWay() != 1 && list.size() <= 0) {
            String s = LanguageUtil.getTextFromId("53501", "请选择");
            ToastUtils.showShort(s);
        } else {
            // The second argument is 1 for confirm, while cancel passes 0 with a null list.
            finishJsSelectMsgs(list, 1);
        }
    }

    /**
     * 取消选择消息
     */
    @Override
    public void onCancelJsSelectMsg() {
        finishJsSelectMsgs(null, 0);
    }

    @Override
    public void refreshConversationContainerFragmentMemberCount(GroupInfo info) {
        // Only an update for the group shown here changes the title, the stored count and the
        // cached count. For example, memberCount 12 becomes the suffix "(12)".
        if (mGroupInfo != null && Objects.equals(mGroupInfo.groupId, info.groupId)) {
            setGroupTitle(mTempTitle, "(" + info.memberCount + ")");
            mGroupInfo.memberCount = info.memberCount;
            cacheGroupMemberCount(info.memberCount);
        }
    }

    @Override//语音转文字
    public void voiceTTs(UIMessage message) {
        voiceToText(message);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 11) {
            // -1 and 0 are Activity.RESULT_OK and RESULT_CANCELED. The provider is cleared after
            // either result, so each picker request answers exactly one caller.
            if (resultCode == -1 && data != null) {
                ArrayList<SelectedUserListItem> list = new ArrayList<>();
                ArrayList<User> users = new ArrayList<>();
                // The list is created empty just above, so the loop never runs and the provider
                // receives an empty user list.
                if (!list.isEmpty()) {
                    users.add(new User(LoginClient.getLoginCid(), LoginClient.getLoginUid()));
                    for (SelectedUserListItem item : list) {
                        if (item.type == 4 && (!TextUtils.equals(mLoginUserUid, item.id) || !TextUtils.equals(mLoginUserCid, item.cid))) {
                            users.add(new User(item.cid, item.id));
                        }
                    }
                }
                if (tempCallMemberProvider != null) {
                    tempCallMemberProvider.onReturn(users);
                }
            } else if (resultCode == 0) {
                if (tempCallMemberProvider != null) {
                    tempCallMemberProvider.onCancel();
                }
            }
            tempCallMemberProvider = null;
        } else if (requestCode == 10) {
            List<LocalMedia> mMediaFiles = PictureSelector.obtainMultipleResult(data);
            if (mMediaFiles != null && mMediaFiles.size() > 0) {
                ArrayList<String> pathList = new ArrayList<>();
                for (LocalMedia media : mMediaFiles) {
                    pathList.add(media.isCompressed() ? media.getCompressPath() : media.getPath());
                }
                // The map is cleared because the path for code 9 filled it before the preview
                // opened.
                Bimp.selectedMapFile.clear();
                // Only the first selected path is sent, even when several media items come back.
                this.conversationFragment.sendImageMessage(pathList.get(0));
            }
        }

        // This block runs after the request-specific branches above, for every request code.
        // Results 8 and 4 carry a bitmap path, and 9 carries a camera capture whose
        // EXTRA_MEDIA_TYPE is 1 for a photo and 2 for a video.
        if (resultCode == -1 && data != null) {
            if (requestCode == 8 || requestCode == 4) {
                String path = data.getStringExtra("bitmap_path");
                if (!TextUtils.isEmpty(path))
                    this.conversationFragment.sendMessage(MsgObject.getImgObject(new File(path)));
            } else if (requestCode == 9) {
                String path = data.getStringExtra("EXTRA_MEDIA_PATH");
                int type = data.getIntExtra("EXTRA_MEDIA_TYPE", -1);
                if (!TextUtils.isEmpty(path)) {
                    File file = new File(path);
                    // 拍摄的照片交给服务处理
                    if (this.mService != null && type == 1) {
                        this.mService.dealCameraImage(this.getActivity(), path);
                    }

                    if (file.exists()) {
                        if (type == 1) {
                            ArrayList<String> files = new ArrayList<>();
                            files.add(path);
                            Bimp.selectedMapFile.put(path, file);
                            // A photo is not sent directly. It goes to preview with request code
                            // 10, and on return the branch for code 10 sends the first chosen
                            // path.
                            TakePhotoUtil.goToPicturePreviewInFragment(this, files, this.getActivity(), 1, 10);
                        } else if (type == 2) {
                            this.conversationFragment.sendVideoMessage(path);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Setting the quick-conversation flag only while an upload is still running lets other
            // code see that this screen closed mid-upload. super.onDestroy() has already run, and
            // any exception below is printed rather than thrown, so one failing step skips the
            // rest of the cleanup.
            if (Constants.isUploading) {
                Constants.isQuickConversation = true;
            }
            AppCacheUtils.putBoolean("CURRENT_OPERATION_IS_FROM_HELP", false);

            if (onMessageReceivedListener != null) {
                WeaverIMClient.unregisterNoticeHandler(onMessageReceivedListener);
            }
            WeaverIMClient.unregisterConnectionStatusListener(this);
            if (mMessageClickHandler != null) {
                mMessageClickHandler.destroy();
            }

            // isRegistered is cleared before unregistering so a second pass through onDestroy
            // cannot unregister the same receiver twice.
            if (mReceiver != null && getActivity() != null && isRegistered) {
                isRegistered = false;
                getActivity().unregisterReceiver(mReceiver);
            }
            // mHandler is assigned only by initHandler(). If that never ran, this throws, the
            // catch swallows it, and the cache, temp-file and callback cleanup below is skipped.
            mHandler.removeCallbacksAndMessages(null);
            if (mTargetInfoVo != null) {
                CacheAPI.remove(GetTargetInfoVo.class);
            }

            if (mGetMsgInfoVo != null) {
                CacheAPI.remove(GetMsgInfoVo.class);
            }

            CommandMessageDispatchUtils.getDefault().unRegisterStringCallBackSingle();
            Utils.deleteTempFile();
            // A groupId of 0 means no group was loaded, so there is no member list cached under
            // that key to drop.
            if (mGroupInfo != null && mGroupInfo.groupId != 0) {
                MessageCopyManager.getInstance().removeGroupMemberList(String.valueOf(mGroupInfo.groupId));
            }
            CommonRequestHelper.getHelper().removeInstructionListCallback();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initHandler() {
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // The refresh runs only for message 1 when no group info is held. mGroupInfo
                // starts out non-null, so this needs it to have been cleared elsewhere.
                if (msg.what == 1 && mGroupInfo == null) {
                    refreshGroupInfo();
                }
            }
        };
    }

    private boolean hasEntityQuickEnter(GroupInfo info, String pageId) {
        try {
            // If no entity quick-enter config is set, the result is false. Otherwise, mainline
            // groups with source flag 2, or mainline groups with entity info, qualify, as do
            // modules that ChatInfoUtils accepts for this page.
            if (info != null && info.ext != null) {
                String module = null;
                if (info.ext.entity_info != null) {
                    module = info.ext.entity_info.module;
                } else if (info.ext.source != null) {
                    module = info.ext.source.module;
                }
                if (!TextUtils.isEmpty(ChatInfoUtils.getEntityQuickEnter())) {
                    return (info.ext.source != null && "mainline".equals(module) && info.ext.source.flag == 2) ||
                            (info.ext.entity_info != null && "mainline".equals(module)) || ChatInfoUtils.isEntityQuickChat(module, pageId);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 按群类型筛选适用于该群的快捷入口配置
     *
     * @param info 群信息
     * @return 适用的配置项
     */
    private List<EntityConfigItem> hasQuestionQuickEnterForGroup(GroupInfo info) {
        List<EntityConfigItem> imItems = new ArrayList<>();
        boolean isNewQuickEntry = IMUtils.isNewQuickEntity();
        if (AppApplication.entityConfigItems != null && !AppApplication.entityConfigItems.isEmpty() && info != null) {
            for (EntityConfigItem item : AppApplication.entityConfigItems) {
                List<String> groupTypeList = item.groupType;
                if (groupTypeList != null && !groupTypeList.isEmpty()) {
                    // "-1" in groupType matches every group. Other codes match a single group
                    // kind, for example "4" matches topic groups and "200" matches groups with
                    // open authentication.
                    if (groupTypeList.contains("-1") || (info.isAllGroup() && groupTypeList.contains("0")) || (info.isAssistantGroup() && groupTypeList.contains("100"))
                            || (info.isDepteGroup() && groupTypeList.contains("1")) || (info.isOutGroup() && groupTypeList.contains("2"))
                            || (info.isEntityGroup() && groupTypeList.contains("3")) || (info.isTopicGroup() && groupTypeList.contains("4"))
                            || (info.isInclude() && groupTypeList.contains("6"))
                            || (info.isRelativeDepteGroup() && groupTypeList.contains("7"))
                            || (info.groupOpenAuthentication && groupTypeList.contains("200"))) {
                        // Type-based removal uses mGroupInfo's gt_id rather than the info
                        // parameter. It applies only when the new quick entry and group marks are
                        // both supported.
                        int removeByGroupTypeTag = (isNewQuickEntry && mGroupInfo != null && IMUtils.isSupportGroupMark() && IMUtils.isRemoveByGroupType(mGroupInfo.gt_id, item.groupMark, item.groupMarkClosed)) ? 1 : 0;
                        if (removeByGroupTypeTag == 0) {
                            imItems.add(item);
                        }
                    }
                }
            }
        }
        return imItems;
    }

    public interface OnClickReplyListener {
        void onReplyOrRef(UIMessage message, boolean isReply);
    }
}
