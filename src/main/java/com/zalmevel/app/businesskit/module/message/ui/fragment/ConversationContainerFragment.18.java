package com.zalmevel.app.businesskit.module.message.ui.fragment;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import androidx.viewpager.widget.ViewPager;
import com.blankj.utilcode.util.ThreadUtils;
import com.zalmevel.app.basekit.bean.ReStartVoiceToTexEvent;
import com.zalmevel.app.businesskit.activity.PBaseFragment;
import com.zalmevel.app.businesskit.convenientReply.fragment.ConversationDialogFragment;
import com.zalmevel.app.businesskit.convenientReply.manager.ConvenientReplyManager;
import com.zalmevel.app.businesskit.module.me.db.IMTranslateDao;
import com.zalmevel.app.businesskit.module.message.IMInterceptor;
import com.zalmevel.app.businesskit.module.message.ui.GetCallMemberProvider;
import com.zalmevel.app.businesskit.util.EntityConfigFilterHelper;
import com.zalmevel.app.imkit.fragment.ConversationFragment;
import com.zalmevel.app.imkit.keyboard.data.MoreMenuItem;
import com.zalmevel.app.imkit.listener.ConversationBehaviorListener;
import com.zalmevel.app.imkit.listener.OnGalleryClick;
import com.zalmevel.app.imkit.utils.audio.VoiceToTextUtils;
import com.zalmevel.app.imkit.widget.PopupMenuAdapter;
import com.zalmevel.app.imlib.WeaverIMClient;
import com.zalmevel.app.imlib.cache.AppCache;
import com.zalmevel.app.imlib.callback.Callback;
import com.zalmevel.app.imlib.callback.ConnectionStatusListener;
import com.zalmevel.app.imlib.constant.ConversationType;
import com.zalmevel.app.imlib.domain.ChatTarget;
import com.zalmevel.app.imlib.domain.GroupInfo;
import com.zalmevel.app.imlib.domain.UIMessage;
import com.zalmevel.app.imlib.domain.UserInfo;
import com.zalmevel.app.imlib.model.ErrorMsg;
import com.zalmevel.app.imlib.model.Msg;
import com.zalmevel.app.imlib.model.MsgDataValue;
import com.zalmevel.app.imlib.utils.AppUtils;
import com.zalmevel.app.network.EmOkHttp;
import com.zalmevel.app.network.callback.FileCallBack;
import com.zalmevel.app.network.utils.NetException;
import com.zalmevel.app.util.AppCommonParams.NewAPIConst;
import com.zalmevel.app.util.Constants;
import com.zalmevel.app.util.autoservice.IGetBusinessKitService;
import com.zalmevel.app.util.cache.AppCacheUtils;
import com.zalmevel.app.util.cache.GsonUtil;
import com.zalmevel.app.util.dialog.EMobileDialog;
import com.zalmevel.app.util.event.ConversationDialogClose;
import com.zalmevel.app.util.language.LanguageUtil;
import com.zalmevel.app.util.rx.RxThreadUtils;
import com.zalmevel.app.util.toast.AppToast;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ConversationContainerFragment extends PBaseFragment implements ConversationBehaviorListener, OnGalleryClick, ViewPager.OnPageChangeListener, GetCallMemberProvider, PopupMenuAdapter, ConnectionStatusListener {

    private MoreMenuItem anonymousMenuItem;

    private OnBackListener mOnBackListener;

    private ImageView ivDisturb;

    private ChatTarget chatTarget;

    private String groupRemark;

    private EntityConfigFilterHelper activityFilterHelper;

    private EMobileDialog overlayPermissionDialog;

    private IGetBusinessKitService mService;

    private GroupInfo mGroupInfo = new GroupInfo();

    private String CACHE_GROUP_MEMBER_COUNT_KEY;

    private UserInfo mTempUserInfo;

    private int mTempMemberCount;

    private Map<String, UIMessage> voiceMap = new HashMap<>();

    public ConversationFragment conversationFragment = null;

    private boolean isRuning = false;

    @Override
    public void onResume() {
        super.onResume();
        Constants.isQuickConversation = false;
        if (isAdded()) {
            initReceiver();
        }
        if (chatTarget != null) {
            if (!WeaverIMClient.getInstance().isAnonymousEnable(chatTarget.getGroupId())) {
                if (anonymousMenuItem != null) {
                    anonymousMenuItem.name = LanguageUtil.getTextFromId(mContext, "41543", "匿名");
                }
                if (conversationFragment != null) {
                    conversationFragment.notifyChatMenuChanged(anonymousMenuItem);
                    conversationFragment.refreshAnonymousDisplay();
                    if (chatTarget.getConversationType() == ConversationType.GROUP) {
                        if (TextUtils.isEmpty(groupRemark)) {
                            getTopBar().getTopBarHelper().setSubTitleLayoutVisible(View.GONE);
                        } else {
                            if (mGroupInfo != null) {
                                setGroupTitle(groupRemark, "(" + mGroupInfo.memberCount + ")");
                            }
                        }
                    }
                }
            }
            if (chatTarget.getConversationType() == ConversationType.PRIVATE || chatTarget.getConversationType() == ConversationType.SECRET_PRIVATE) {
                if (mTempUserInfo != null && !TextUtils.isEmpty(mTempUserInfo.getName())) {
                    getTopBar().setTitle(mTempUserInfo.getName());
                }
            }
        }

        if (overlayPermissionDialog != null && Settings.canDrawOverlays(requireActivity())) {
            if (overlayPermissionDialog.isShowing()) {
                overlayPermissionDialog.dismiss();
            }
            overlayPermissionDialog = null;
        }
        // This is set on every resume and cleared on pause, so IMInterceptor only knows this chat
        // while the page is in the foreground.
        IMInterceptor.getInstance().setCurrentChatTarget(chatTarget);
    }

    @Override
    public void onPause() {
        super.onPause();
        IMInterceptor.getInstance().setCurrentChatTarget(null);
        // Inside a dialog parent, closing the dialog tells the other conversation pages, so a
        // resumed one claims the current chat target again.
        if (getParentFragment() != null && getParentFragment() instanceof ConversationDialogFragment) {
            EventBus.getDefault().post(new ConversationDialogClose());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onConversationDialogClose(ConversationDialogClose event) {
        // A page shown in a dialog ignores its own close event. Only a resumed page takes the
        // current target back.
        if (getParentFragment() != null && getParentFragment() instanceof ConversationDialogFragment) {
            return;
        }
        if (isResumed()) {
            IMInterceptor.getInstance().setCurrentChatTarget(chatTarget);
        }
    }

    /**
     * The dialog is shown only while permission is missing, and only one at a time. Both buttons
     * null the field so it can be shown again later.
     */
    private void showLackOverLayPermission() {
        if (!Settings.canDrawOverlays(requireActivity())) {
            if (overlayPermissionDialog == null) {
                overlayPermissionDialog = new EMobileDialog(requireActivity())
                    .setTitleText(LanguageUtil.getTextFromId("236610", "浮窗权限未获取"))
                    .setContentText(LanguageUtil.getTextFromId(getContext(), "236822", "您的手机没有授权浮窗权限，视频通话最小化不能正常使用"))
                    .setConfirmText(LanguageUtil.getTextFromId(getContext(), "96767", "开启"))
                    .setConfirmClickListener(new EMobileDialog.OnDialogClickListener() {
                        @Override
                        public void onClick(EMobileDialog sweetAlertDialog) {
                            sweetAlertDialog.dismiss();
                            overlayPermissionDialog = null;
                            requestAlertWindowPermission();
                        }
                    })
                    .setCancelClickListener(new EMobileDialog.OnDialogCancelListener() {
                        @Override
                        public void onClick(EMobileDialog sweetAlertDialog, boolean cancelButton) {
                            sweetAlertDialog.dismiss();
                            overlayPermissionDialog = null;
                        }
                    });
                overlayPermissionDialog.show();
            }
        }
    }

    private void requestAlertWindowPermission() {
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
        // Without an activity the settings screen opens with no package set, so the user gets the
        // general overlay list.
        if (getActivity() != null) {
            intent.setData(Uri.parse("package:" + getActivity().getPackageName()));
        }
        startActivity(intent);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (conversationFragment != null) {
            conversationFragment.onDestroyView();
        }

        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean onBackClick() {
        if (conversationFragment != null) {
            if (activityFilterHelper != null && activityFilterHelper.isMenuShowing()) {
                activityFilterHelper.closeMenu();
                return true;
            } else if (conversationFragment.onBackClick()) {
                //会话页已处理返回
            } else {
                if (!conversationFragment.isOnlySelectChatHistory() && conversationFragment.messageSelectMode) {
                    //退出选择状态
                    conversationFragment.exitSelectMode();
                } else {
                    if (ConvenientReplyManager.getInstance().isConvenientReplyVisible() && ConvenientReplyManager.getInstance().isConvenientReplyOnTop()) {
                        if (isFromShareConfirmDialog()) {
                            if (mOnBackListener != null) {
                                mOnBackListener.onBack();
                            }
                        }
                    } else {
                        finish();
                    }
                }
            }
        } else {
            finish();
        }

        return true;
    }

    public void setOnBackListener(OnBackListener l) {
        mOnBackListener = l;
    }

    public interface OnBackListener {
        void onBack();
    }

    private void getDisturbStatus() {
        WeaverIMClient.getInstance().getConversationItem(chatTarget)
                .compose(RxThreadUtils.singleToMain())
                .as(autoBindLifecycle())
                .subscribe(conversationItem -> {
                    // The share-confirm dialog never shows the do-not-disturb icon. The title
                    // width is recomputed because the icon's visibility changes the room left for
                    // the title.
                    if (isFromShareConfirmDialog()) {
                        ivDisturb.setVisibility(View.GONE);
                    } else {
                        ivDisturb.setVisibility(conversationItem.disturb ? View.GONE : View.VISIBLE);
                    }
                    //重新设置标题的最大宽度
                    refreshTitleMaxWidth();
                }, throwable -> {
                    throwable.printStackTrace();
                });
    }

    /**
     * Helper and file-assistant chats, and users not in cache, count as allowed to send.
     */
    private boolean isSingleChatSendPermission() {
        if (chatTarget != null && !chatTarget.isEteamsHelper() && !chatTarget.isEteamsFileAssistant()) {
            UserInfo userInfo = AppCache.getCachedUserDetail(chatTarget.getCid(), chatTarget.getUid());
            if (userInfo != null) {
                return userInfo.hasSendPermission();
            }
        }
        return true;
    }

    private void cacheGroupMemberCount(int memberCount) {
        // An empty key or a count of 0 or less is never cached, so an unknown count cannot
        // overwrite a real one.
        if (!TextUtils.isEmpty(CACHE_GROUP_MEMBER_COUNT_KEY) && memberCount > 0) {
            AppCacheUtils.putIntCustom("member_count_cache_name", CACHE_GROUP_MEMBER_COUNT_KEY, memberCount);
        }
    }

    /**
     * A count of 0 or less gives an empty string, otherwise it gives, for example, "(12)".
     */
    public String getTempMemberCountStr() {
        if (mTempMemberCount > 0) {
            return "(" + mTempMemberCount + ")";
        } else {
            return "";
        }
    }

    private boolean isGroupInfoShare() {
        if (mService != null) {
            return mService.isGroupInfoShare();
        }

        return false;
    }

    private void showAddOneRevokeDialog(final boolean hasRevokeSelf, final UIMessage uiMessage) {
        ArrayList<String> listData = new ArrayList<>();
        if (hasRevokeSelf) {
            listData.add(LanguageUtil.getTextFromId(getActivity(), "144782", "仅撤回自己的消息"));
        }
        listData.add(LanguageUtil.getTextFromId(getActivity(), "144783", "撤回聚合卡片消息"));

        EMobileDialog dialog = new EMobileDialog(getContext(), 8)
                .setListData(listData)
                .setListItemSize(16f)
                .setListItemGravity(Gravity.CENTER)
                .showConfirmButton(false)
                .setOnClickItemListener(new EMobileDialog.OnClickItemListener() {
                    @Override
                    public void onClick(int position, String civ) {
                        int opType;
                        // The "only my messages" item is added first only when hasRevokeSelf is
                        // true, so position 0 means type 2 only in that case. Every other choice
                        // is type 3, which revokes the whole card.
                        boolean revokerOnlySelf = hasRevokeSelf && position == 0;
                        if (revokerOnlySelf) {
                            opType = 2;
                        } else {
                            //撤回所有叠加
                            opType = 3;
                        }

                        showSureDialog(uiMessage, opType);
                    }
                });

        dialog.show();
    }

    private void showSureDialog(UIMessage message, final int opType) {
        String content;
        if (opType == 3) {
            content = LanguageUtil.getTextFromId(mContext, "149190", "撤回后所有人都看不到该聚合卡片消息，确定撤回？");
        } else {
            content = LanguageUtil.getTextFromId(mContext, "144784", "仅撤回自己的消息，确定撤回？");
        }
        new EMobileDialog(mContext)
                .setTitleText(LanguageUtil.getTextFromId(mContext, "56799", "温馨提示"))
                .setContentText(content)
                .setTitleContentGravity(Gravity.START)
                .setButtonGravity(Gravity.END)
                .setConfirmClickListener(new EMobileDialog.OnDialogClickListener() {
                    @Override
                    public void onClick(EMobileDialog sweetAlertDialog) {
                        sweetAlertDialog.dismissWithAnimation();
                        conversationFragment.setRepeatMessage(message, opType);
                    }
                })
                .setCancelText(LanguageUtil.getTextFromId(mContext, "40290", "取消"))
                .setCancelClickListener(new EMobileDialog.OnDialogCancelListener() {
                    @Override
                    public void onClick(EMobileDialog sweetAlertDialog, boolean cancelButton) {
                        sweetAlertDialog.dismissWithAnimation();
                    }
                }).show();
    }

    public int getGroupInfoRoleType() {
        if (conversationFragment != null) {
            GroupInfo groupInfo = conversationFragment.getGroupInfo();
            if (groupInfo != null) {
                return groupInfo.roleType;
            }
        }
        // Returns 0 when the inner page or its group info is not available.
        return 0;
    }

    /**
     * The result only flips voiceRed locally. A failed request sets it back to false, so the
     * message shows as unread again.
     */
    private void markVoiceMsgRead(UIMessage message) {
        compositeCallbackWrapper.add(WeaverIMClient.getInstance().MarkVoiceRequest(message, chatTarget, new Callback() {
            @Override
            public void onSuccess() {
                message.voiceRed = true;
            }

            @Override
            public void onError(ErrorMsg msg) {
                message.voiceRed = false;
            }
        }));
    }

    /**
     * translation_state as used here: -1 means not started, 0 means converting, 1 means done and 2
     * means failed. Both branches below do the same thing: they move -1 to 0 and show the
     * converting state before any lookup.
     */
    private void voiceToText(UIMessage message) {
        if (!message.sender.isLoginUser() && message.translation_state == -1) {
            message.translation_state = 0;
            conversationFragment.setVoiceToTextView(message);
        } else if (message.translation_state == -1) {
            message.translation_state = 0;
            conversationFragment.setVoiceToTextView(message);
        }

        String v = null;
        //优先获取MsgO中的,没有的话从服务器拉取
        try {
            v = ((MsgDataValue) message.message.getMsgO().getDt().get(0)).getVideo().getV();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Text from the body is applied only once. If the state is already 1 nothing happens
        // again, so the record is not re-inserted.
        if (!TextUtils.isEmpty(v) && message.translation_state != 1) {
            message.translation_str = v;
            message.translation_state = 1;
            message.voiceRed = true;

            markVoiceMsgRead(message);

            IMTranslateDao.getInstance(mContext).asyncInsertUsageRecord(
                    message.id,
                    v,
                    isGroup() ? chatTarget.getGroupId() + "" : chatTarget.getUid(),
                    true, isGroup());
            conversationFragment.setVoiceToTextView(message);
        } else if (TextUtils.isEmpty(v)) {
            File file = new File(AppUtils.getVoiceDirectory(), message.entityName);

            // A zero-length file is treated as missing and downloaded again, so empty audio is
            // never sent to recognition.
            if (file.exists() && file.length() > 0) {
                Uri uri = Uri.parse("file://" + file.getPath());
                message.file = uri.getPath();
                // The map is keyed by local path, so asking twice for the same file queues it
                // once. A conversion is started only when none is running, otherwise the file
                // waits in the queue.
                if (!voiceMap.containsKey(message.file)) {
                    voiceMap.put(message.file, message);
                }
                if (!voiceMap.isEmpty() && !isRuning) {
                    isRuning = true;
                    xft(message.file);
                }
            } else {
                EmOkHttp.get()
                        .url(NewAPIConst.getVoiceUrl(message.fileId, WeaverIMClient.getParamsFromMsg(message)))
                        .build()
                        .enqueue(new FileCallBack(AppUtils.getVoiceDirectory(), message.fileId) {

                            @Override
                            public void onError(NetException e) {
                                message.translation_state = 2;
                                conversationFragment.setVoiceToTextView(message);
                                AppToast.toastShort(LanguageUtil.getTextFromId("208449", "下载失败"));
                            }

                            @Override
                            public void onResponse(File file, int i) {
                                Uri uri = Uri.parse("file://" + file.getPath());
                                // The same queueing as for a local file, run once the download has
                                // finished.
                                if (message != null) {
                                    message.file = uri.getPath();
                                    if (!voiceMap.containsKey(message.file)) {
                                        voiceMap.put(message.file, message);
                                    }
                                    if (!voiceMap.isEmpty() && !isRuning) {
                                        isRuning = true;
                                        xft(message.file);
                                    }
                                }
                            }
                        });
            }
        }
    }

    /**
     * Runs one voice file through speech-to-text. voiceMap queues the files by path, and isRuning
     * marks that a conversion is in progress. Each completion removes its own key and starts the
     * next queued key, so only one conversion runs at a time. When nothing is left, the queue is
     * cleared and isRuning drops back to false.
     */
    private synchronized void xft(final String uri) {
        VoiceToTextUtils.getInstance().startListening(uri, new VoiceToTextUtils.VoiceToTextCallBack() {
            @Override
            public void onResult(String url, String result) {
                // Partial results arrive here while listening. An empty result is ignored so it
                // does not wipe text already shown.
                if (TextUtils.isEmpty(result)) {
                    return;
                }
                UIMessage uiMessage = voiceMap.get(url);
                if (uiMessage != null) {
                    uiMessage.translation_str = result;
                    uiMessage.translation_state = 1;
                    uiMessage.voiceRed = true;
                    conversationFragment.setVoiceToTextView(uiMessage);
                }
            }

            @Override
            public void onCompelte(String url, String result, int code) {
                UIMessage uiMessage = voiceMap.get(url);
                String nextUrl = null;
                boolean is = true;
                if (uiMessage != null) {
                    // Code 1 carries a recognised text result. Code 3 means nothing was recognised
                    // and shows a placeholder instead. Both count as done, so the message is
                    // marked read and a usage record is saved. Only code 1 writes the text back to
                    // the server message.
                    if (code == 1 || code == 3) {
                        if (code == 3) {
                            uiMessage.translation_str = LanguageUtil.getTextFromId("230129", "「无内容」");
                        } else {
                            uiMessage.translation_str = result;
                        }
                        uiMessage.translation_state = 1;
                        uiMessage.voiceRed = true;
                        conversationFragment.setVoiceToTextView(uiMessage);

                        markVoiceMsgRead(uiMessage);

                        if (code == 1) {
                            EditMsgVoiceContent(uiMessage);
                        }

                        IMTranslateDao.getInstance(mContext).asyncInsertUsageRecord(
                                uiMessage.id,
                                uiMessage.translation_str,
                                isGroup() ? chatTarget.getGroupId() + "" : chatTarget.getUid(),
                                true, isGroup());
                    } else if (code == 2) {
                        uiMessage.translation_state = 2;
                        uiMessage.voiceRed = false;
                        conversationFragment.setVoiceToTextView(uiMessage);
                        AppToast.toastShort(LanguageUtil.getTextFromId("182663", "转换失败或没有识别到内容"));
                    }
                }
                // Removes the finished url from the queue and keeps the first other key met as the
                // next one to convert. HashMap keys have no order, so which queued file runs next
                // is not the order they were added.
                Iterator<String> iterator = voiceMap.keySet().iterator();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    if (key.equals(url)) {
                        iterator.remove();
                    } else {
                        if (is) {
                            is = false;
                            nextUrl = key;
                        }
                    }
                }
                // If the queue is empty or no other key was found, the chain stops here. isRuning
                // must be reset, or later voiceToText calls would queue files that never start.
                if (voiceMap.size() > 0 && !TextUtils.isEmpty(nextUrl)) {
                    xft(nextUrl);
                } else {
                    isRuning = false;
                    voiceMap.clear();
                }
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void ReStartVoiceToTex(ReStartVoiceToTexEvent event) {
        if (voiceMap != null && voiceMap.size() > 0) {
            for (String key : voiceMap.keySet()) {
                if (!TextUtils.isEmpty(key)) {
                    xft(key);
                    return;
                }
            }
            isRuning = false;
            voiceMap.clear();
        }
    }

    /**
     * 将语音转文字结果写回消息并发送编辑请求
     */
    private void EditMsgVoiceContent(final UIMessage uiMessage) {
        ThreadUtils.getCachedPool().submit(new Runnable() {
            @Override
            public void run() {
                String voiceStr = uiMessage.translation_str;
                Msg msg = uiMessage.message.getMsgO();
                MsgDataValue msgDataValue = (MsgDataValue) msg.getDt().get(0);
                msgDataValue.getVideo().setV(voiceStr);
                String s = GsonUtil.toJson(msg);
                WeaverIMClient.getInstance().EditMsgRequest(
                        uiMessage,
                        null,
                        chatTarget,
                        s, s,
                        3001,
                        null,
                        2);
            }
        });
    }
}
