package com.zalmevel.app.businesskit.module.message.ui.fragment;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import androidx.activity.result.ActivityResultCallback;
import androidx.viewpager.widget.ViewPager;
import com.blankj.utilcode.util.KeyboardUtils;
import com.uber.autodispose.SingleSubscribeProxy;
import com.zalmevel.app.businesskit.activity.PBaseFragment;
import com.zalmevel.app.businesskit.file.activity.FileManageModel;
import com.zalmevel.app.businesskit.file.activity.FileManageSelect;
import com.zalmevel.app.businesskit.file.bean.FileInfo;
import com.zalmevel.app.businesskit.file.bean.FileResultCallback;
import com.zalmevel.app.businesskit.file.utils.FileUtil;
import com.zalmevel.app.businesskit.handwrite.activity.HandWriteActivity;
import com.zalmevel.app.businesskit.module.employee.select.SelectUserHelper;
import com.zalmevel.app.businesskit.module.message.conversation.TopicShareGroupSelectActivity;
import com.zalmevel.app.businesskit.module.message.conversation.TopicShareGroupSelectFragment;
import com.zalmevel.app.businesskit.module.message.ui.GetCallMemberProvider;
import com.zalmevel.app.businesskit.module.message.ui.MessageClickHandler;
import com.zalmevel.app.businesskit.search.view.FileAddConditionDialog;
import com.zalmevel.app.businesskit.util.AppLandModeManager;
import com.zalmevel.app.businesskit.util.ChatInfoUtils;
import com.zalmevel.app.businesskit.util.OfflineAppHelper;
import com.zalmevel.app.businesslib.api.EBookHandWriteFactory;
import com.zalmevel.app.businesslib.module.message.client.result.ChatOperationMenu;
import com.zalmevel.app.imkit.CameraActivity;
import com.zalmevel.app.imkit.fragment.ConversationFragment;
import com.zalmevel.app.imkit.keyboard.FunctionalKeyboard;
import com.zalmevel.app.imkit.keyboard.adpater.ChatMenuItemAdapter;
import com.zalmevel.app.imkit.keyboard.data.MoreMenuItem;
import com.zalmevel.app.imkit.listener.ConversationBehaviorListener;
import com.zalmevel.app.imkit.listener.OnGalleryClick;
import com.zalmevel.app.imkit.model.GetMsgInfoVo;
import com.zalmevel.app.imkit.model.GetTargetInfoVo;
import com.zalmevel.app.imkit.widget.PopupMenuAdapter;
import com.zalmevel.app.imlib.WeaverIMClient;
import com.zalmevel.app.imlib.cache.AppCache;
import com.zalmevel.app.imlib.callback.ConnectionStatusListener;
import com.zalmevel.app.imlib.callback.ResultCallback;
import com.zalmevel.app.imlib.callback.result.SecretConfigResult;
import com.zalmevel.app.imlib.constant.ConversationType;
import com.zalmevel.app.imlib.domain.ChatTarget;
import com.zalmevel.app.imlib.domain.MsgObject;
import com.zalmevel.app.imlib.domain.UserInfo;
import com.zalmevel.app.imlib.model.Anonymous;
import com.zalmevel.app.imlib.model.ErrorMsg;
import com.zalmevel.app.imlib.utils.SharedPreferencesUtil;
import com.zalmevel.app.util.AppCommonParams.NewAPIConst;
import com.zalmevel.app.util.cache.AppCacheUtils;
import com.zalmevel.app.util.cache.CacheAPI;
import com.zalmevel.app.util.cache.utils.CacheType;
import com.zalmevel.app.util.dialog.DialogUtils;
import com.zalmevel.app.util.dialog.EMobileDialog;
import com.zalmevel.app.util.ebook.EBookHandWriteApi;
import com.zalmevel.app.util.language.LanguageUtil;
import com.zalmevel.app.util.permission.EMobilePermission;
import com.zalmevel.app.util.permission.PermissionCallBack;
import com.zalmevel.app.util.rx.RxLifecycleUtils;
import com.zalmevel.app.util.toast.AppToast;
import com.zalmevel.app.util.utils.Utils;
import com.zalmevel.maplocation.MapType;
import com.zalmevel.maplocation.location.LatLngUtils;
import com.zalmevel.maplocation.map.model.LatLng;
import com.zalmevel.maplocation.map.model.LocationInfo;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;

/**
 * Chat screen host that reacts to conversation events, gallery clicks, pager changes, popup menus
 * and connection status, and turns "more" menu picks into messages, pages or modes.
 */
public class ConversationContainerFragment extends PBaseFragment implements ConversationBehaviorListener,
        OnGalleryClick, ViewPager.OnPageChangeListener, GetCallMemberProvider, PopupMenuAdapter,
        ConnectionStatusListener {
    /**
     * Public and nullable: most send paths check it for null first and silently drop the message
     * when it is absent.
     */
    public ConversationFragment conversationFragment = null;

    private ChatTarget chatTarget;
    private MessageClickHandler mMessageClickHandler;

    private GetMsgInfoVo mGetMsgInfoVo;
    private GetTargetInfoVo mTargetInfoVo;

    private ConversationType conversationType;


    /**
     * When the secret-level flag is on, each picked path goes through FileAddConditionDialog
     * before sending; otherwise the listener is called right away with two nulls, so the listener
     * must accept a null file list and null secret config.
     */
    private void checkSecretDialog(List<String> filePathList,
            FileAddConditionDialog.OnChooseFinishedListener onChooseFinishedListener) {
        // The flag defaults to false, so with no cached value the dialog is skipped.
        if (AppCacheUtils.get("KEY_IS_SECRET_LEVEL_VALIDITY_OPEN", false)) {
            List<FileInfo> fileInfoList = new ArrayList<>();
            for (int i = 0; i < filePathList.size(); i++){
                fileInfoList.add(FileUtil.getFileInfoFromFile(new File(filePathList.get(i))));
            }
            FileAddConditionDialog fileAddConditionDialog = new FileAddConditionDialog(mContext, fileInfoList);
            fileAddConditionDialog.setOnChooseFinishedListener(onChooseFinishedListener);
            fileAddConditionDialog.show();
        }
        else {
            onChooseFinishedListener.onFinished(null,null);
        }
    }

    /**
     * The location message always carries bd09ll coordinates, so every map source is converted to
     * that system before sending.
     */
    private void dealWithCallBackLocation(LocationInfo locationInfo) {
        LatLng location = locationInfo.getLatLng();
        // Reads the cached map type and falls back to amap; valueOf throws if the cached string
        // matches no MapType constant.
        MapType locationType = MapType.valueOf(AppCacheUtils.get(
                "KEY_MAP_TYPE", MapType.amap.name()
        ));
        double[] bdLatlng;
        // Coordinates from the bdmap provider are already in bd09 and pass through unchanged.
        if (locationType == MapType.bdmap) {
            bdLatlng = new double[] {location.latitude, location.longitude};
        } else if (locationType == MapType.googlemap) {
            // Coordinates from googlemap are treated as WGS-84; every other type, amap included,
            // is treated as GCJ-02.
            bdLatlng = LatLngUtils.wgs84ToBd09(location.latitude, location.longitude);
        } else {
            bdLatlng = LatLngUtils.gcj02ToBd09(location.latitude, location.longitude);
        }
        if (conversationFragment != null) {
            conversationFragment.sendMessage(
                    MsgObject.getLocationObject(locationInfo.getName(), locationInfo.getAddress(), bdLatlng[0], bdLatlng[1],
                            "bd09ll", locationInfo.getImagePath()));
        }
    }

    /**
     * Routes a "more" menu item by its func code. Built-in actions use negative codes, and code 1
     * opens a custom link. An unknown code does nothing, and a null menu or adapter returns at
     * once.
     */
    private void handleChatOperationMenuClick(ChatOperationMenu chatOperationMenu, ChatMenuItemAdapter chatMenuItemAdapter, View view, int position) {
        if (chatOperationMenu == null || chatMenuItemAdapter == null) {
            return;
        }
        if (chatOperationMenu.getFunc() == -1) { // album
            openPictureStore(true, true);
        } else if (chatOperationMenu.getFunc() == -2) { // camera
            // Request code 9 is the value the camera result is matched against when it comes back.
            CameraActivity.launch(this, 9);
        } else if (chatOperationMenu.getFunc() == -3) { // any file
            FileManageModel fileManageModel = FileManageSelect.create(requireActivity()).openFile();
            // The helper conversation gets no file size cap; other conversations are capped only
            // when the configured limit is positive.
            if (conversationType != ConversationType.HELPER && ChatInfoUtils.getFileInfoSendSizeLimit() > 0) {
                fileManageModel.setMaxFileSize(ChatInfoUtils.getFileInfoSendSizeLimit());
            }
            fileManageModel.setMaxSelect(9)
                    .forIntentCallBack(new FileResultCallback() {
                        @Override
                        public void onFileResultSuccess(final List<String> pathList) {
                            checkSecretDialog(pathList, new FileAddConditionDialog.OnChooseFinishedListener() {
                                @Override
                                public void onFinished(List<FileInfo> chooseFileInfoList, SecretConfigResult.SecretConfigData secretConfigData) {
                                    // The whole picked pathList is sent and chooseFileInfoList is
                                    // ignored; secretConfigData is null when the secret dialog was
                                    // skipped.
                                    for (String filePath : pathList) {
                                        // Null paths are skipped here, but the office-document
                                        // branch below has no such check.
                                        if (filePath != null) {
                                            File file = new File(filePath);
                                            if (conversationFragment != null) {
                                                conversationFragment.sendMessage(MsgObject.getFileObject(file, file.getName(), secretConfigData));
                                            }
                                        }
                                    }

                                }
                            });

                        }

                        @Override
                        public void onFileResultError() {
                            AppToast.error(getString(com.zalmevel.app.businesskit.R.string.get_fail));
                        }
                    });
        } else if (chatOperationMenu.getFunc() == -25) { // office documents
            FileManageModel fileManageModel = FileManageSelect.create(requireActivity()).openFile();
            if (conversationType != ConversationType.HELPER && ChatInfoUtils.getFileInfoSendSizeLimit() > 0) {
                fileManageModel.setMaxFileSize(ChatInfoUtils.getFileInfoSendSizeLimit());
            }
            fileManageModel.setMaxSelect(9)
                    .setFileTypes("doc,docx,xlsx,xls,ppt,pptx")
                    .forIntentCallBack(new FileResultCallback() {
                        @Override
                        public void onFileResultSuccess(List<String> pathList) {
                            checkSecretDialog(pathList, new FileAddConditionDialog.OnChooseFinishedListener() {
                                @Override
                                public void onFinished(List<FileInfo> chooseFileInfoList, SecretConfigResult.SecretConfigData secretConfigData) {
                                    // Guards against a null or empty path list before looping.
                                    if (pathList != null && pathList.size() > 0) {
                                        for (String filePath : pathList) {
                                            File file = new File(filePath);
                                            if (conversationFragment != null) {
                                                conversationFragment.sendMessage(MsgObject.getCooperateFileObject("filepath-" + file.getAbsolutePath(), file.getName(), secretConfigData));
                                            }
                                        }
                                    }
                                }
                            });
                        }

                        @Override
                        public void onFileResultError() {
                            AppToast.error(getString(com.zalmevel.app.businesskit.R.string.get_fail));
                        }
                    });
        } else if (chatOperationMenu.getFunc() == -7) { // share user cards
            // Selection type 8 is passed on to SelectUserHelper as given; the selected set is
            // copied into a list so user info can be looked up for all of them in one call.
            SelectUserHelper.selectUser(8, mActivity, null, null, null, null, null, null,
                    selectUserItemSet -> {
                        ArrayList uidList = new ArrayList<>(selectUserItemSet);
                        ((SingleSubscribeProxy) WeaverIMClient.getUserInfoProvider().getUserInfo(uidList)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .as(autoBindLifecycle()))
                                .subscribe((Consumer<List>) userInfos -> {
                                    // The list is raw, so each entry is cast to UserInfo. Null
                                    // entries are skipped, and each user becomes its own card
                                    // message of share type 1.
                                    for (Object userInfo : userInfos) {
                                        UserInfo ui = (UserInfo) userInfo;
                                        if (ui != null && conversationFragment != null) {
                                            conversationFragment.sendMessage(MsgObject.getGroupSHareObject(1, null, null,
                                                ui.getCid(), ui.getUid(), ui.getName(), null));
                                        }
                                    }
                                }, (Consumer<Throwable>) e -> {
                                    // noop
                                });
                    });
        } else if (chatOperationMenu.getFunc() == -8) { // message watch page
            String url = NewAPIConst.msgWatchUrl;
            Bundle bundle = new Bundle();
            bundle.putString("url", url);
            bundle.putBoolean("IS_FROM_FOLLOW", true);
            AppLandModeManager.getInstance().startWebViewFragment(mActivity,
                    bundle);
        }else if (chatOperationMenu.getFunc() == -4) { // voice input
            // The voice layout opens only after the microphone permission is granted; any denial
            // shows a toast instead.
            new EMobilePermission()
                    .setRemindMsg(LanguageUtil.getTextFromId(mContext, "54898", "语音输入功能需要使用麦克风权限，请允许"))
                    .setContext(this)
                    .setPermission(Manifest.permission.RECORD_AUDIO)
                    .setCallBack(new PermissionCallBack() {
                        @Override
                        public void onAllGrant() {
                            if (conversationFragment != null) {
                                conversationFragment.showVoiceLayout();
                            }
                        }

                        @Override
                        public void onAtLeastOneDeny(String... permissions) {
                            AppToast.toastShort(LanguageUtil.getTextFromId("207373", "申请失败"));
                        }
                    }).request();
        } else if (chatOperationMenu.getFunc() == -5) { // handwriting
            // On an e-book device, the device handwriting API is tried first; if it cannot be
            // created, or it returns null, the code falls through to HandWriteActivity.
            if (Utils.isEbook()) {
                EBookHandWriteApi ebookHandWriteApi = null;
                try {
                    ebookHandWriteApi = EBookHandWriteFactory.getEBookHandWriteApi();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (ebookHandWriteApi != null) {
                    ebookHandWriteApi.openEBookHandWrite(getActivity(), new ActivityResultCallback<JSONObject>() {
                        @Override
                        public void onActivityResult(JSONObject data) {
                            String path = Utils.getDataFromJson(data, "path");
                            if (!TextUtils.isEmpty(path)) {
                                // conversationFragment is not null-checked here, unlike the other
                                // send paths.
                                conversationFragment.sendMessage(MsgObject.getImgObject(new File(path)));
                            }
                        }
                    });
                    // Return here so HandWriteActivity is not launched as well.
                    return;
                }
            }
            Intent intent = new Intent(requireActivity(), HandWriteActivity.class);
            // Request code 4 identifies the handwriting result when it comes back.
            startActivityForResult(intent, 4);
        } else if (chatOperationMenu.getFunc() == -6) { // location
            // When the local system map setting is on, the location feature is refused with a
            // toast.
            if (AppCacheUtils.get("KEY_IS_USE_LOCAL_MAP", false)) {
                AppToast.toastShort(LanguageUtil.getTextFromId("338654","手机系统地图类型不支持此功能"));
                return;
            }
            onClickLocation();
        } else if (chatOperationMenu.getFunc() == -10) { // anonymous mode
            MoreMenuItem menuItem = chatMenuItemAdapter.getItem(position);
            if (menuItem == null) {
                return;
            }
            // disableAnonymous() decides which way this goes. When it returns false, anonymous
            // mode is entered; when true, only the keyboard is reopened.
            if (!disableAnonymous()) {
                // A group found in the cache with anonymity switched off is rejected right away.
                // If the group is not cached, the decision is left to the server call.
                if (AppCache.getCachedGroup(chatTarget.getGroupId()) != null
                        && !AppCache.getCachedGroup(chatTarget.getGroupId()).groupAnonymous) {
                    AppToast.toastShort(LanguageUtil.getTextFromId("86112", "管理员未开启匿名功能"));
                    return;
                }
                // The callback is added to compositeCallbackWrapper so the request belongs to this
                // fragment.
                compositeCallbackWrapper.add(WeaverIMClient.getInstance().enableAnonymous(chatTarget.getGroupId(), new ResultCallback<Anonymous>() {
                    @Override
                    public void onSuccess(Anonymous anonymous) {
                        // The menu label changes to the exit text, and the subtitle shows the
                        // anonymous alias the server assigned.
                        menuItem.name = LanguageUtil.getTextFromId(mContext, "68061", "退出匿名");
                        chatMenuItemAdapter.notifyItemChanged(position);
                        getTopBar().setSubTitle(LanguageUtil.getTextFromId(mContext, "41543", "匿名")
                                + "-" + anonymous.getName());
                        if (conversationFragment != null) {
                            conversationFragment.refreshAnonymousDisplay();
                        }
                        // When the soft keyboard is hidden, the input is focused and the keyboard
                        // shown after a 200 ms delay so the view can settle first.
                        if (!KeyboardUtils.isSoftInputVisible(getActivity())) {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    conversationFragment.getMessageInput().requestFocus();
                                    com.zalmevel.app.imkit.utils.KeyboardUtils.showSoftInput(getActivity());
                                }
                            }, 200);
                        }
                    }

                    @Override
                    public void onError(ErrorMsg errorMsg) {
                        // On failure the label goes back to the plain anonymous text, and the
                        // toast always says the admin has not enabled it, whatever the error was.
                        menuItem.name = LanguageUtil.getTextFromId(mContext, "41543", "匿名");
                        chatMenuItemAdapter.notifyItemChanged(position);
                        AppToast.toastShort(LanguageUtil.getTextFromId(mContext, "86112", "管理员未开启匿名功能"));
                    }
                }));
            } else {
                if (!KeyboardUtils.isSoftInputVisible(getActivity())) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            conversationFragment.getMessageInput().requestFocus();
                            com.zalmevel.app.imkit.utils.KeyboardUtils.showSoftInput(getActivity());
                        }
                    }, 200);
                }
            }
        } else if (chatOperationMenu.getFunc() == -9) { // shake
            if (conversationFragment != null) {
                conversationFragment.sendMessage(MsgObject.getShakeObject());
            }
        } else if(chatOperationMenu.getFunc() == -11) { // ding reminder
            if (mGetMsgInfoVo != null) {
                // Clears the msgId on the cached message info and saves it again before the ding
                // page opens.
                mGetMsgInfoVo.setMsgId("");
                CacheAPI.save(mGetMsgInfoVo);
            }
            // The ding target type is 1 for private chats, 2 for groups and 9 for secret private
            // chats; any other conversation type falls back to 1.
            int type = 1;
            if (conversationType == ConversationType.GROUP) {
                type = 2;
            }else if(conversationType == ConversationType.SECRET_PRIVATE){
                type = 9;
            }
            // With no target info loaded, nothing happens.
            if (mTargetInfoVo != null) {
                createDing(
                        NewAPIConst.createDingAPI + "?id=" + mTargetInfoVo.getTargetId()
                                + "&type=" + type);
            }
        } else if(chatOperationMenu.getFunc() == 1) { // custom link
            String url = chatOperationMenu.getLinkUrl();

            OfflineAppHelper.openWebView(requireActivity(), url);
        } else if (chatOperationMenu.getFunc() == -13) { // share to topic group
            Bundle bundle = new Bundle();
            bundle.putParcelable(TopicShareGroupSelectFragment.toChattarget, chatTarget);
            TopicShareGroupSelectActivity.launchActivity(getActivity(), bundle);
        } else if (chatOperationMenu.getFunc() == -12) { // common words
            // Runs before the common-words page opens, so the conversation is primed to take the
            // chosen phrase.
            conversationFragment.setCommonMessage();
            OfflineAppHelper.openWebView(requireActivity(), NewAPIConst.COMMON_WORDS_URL);
        } else if (chatOperationMenu.getFunc() == -14) { // solitaire
            // chatTarget is used without a null check, so this code expects a chat target to be
            // set.
            String url = NewAPIConst.solitaireCreateUrl + "?gid=" + chatTarget.getGroupId();
            Bundle bundle = new Bundle();
            bundle.putString("url", Utils.formatUrl(url));
            AppLandModeManager.getInstance().startWebViewFragment(mActivity, bundle);
        } else if (chatOperationMenu.getFunc() == -15) { // audio/video call
            // The call type is 2 for groups and 1 for everything else.
            int type = conversationType == ConversationType.GROUP ? 2 : 1;
            mMessageClickHandler.launchAvCall(type);
        } else if (chatOperationMenu.getFunc() == -16) { // statistics assistant
            try {
                JSONObject jsonObject = new JSONObject();
                // Link type 2 together with the group id and login name asks the server for the
                // statistics assistant URL; an empty URL opens nothing.
                jsonObject.put("linkType", 2);
                JSONObject params = new JSONObject();
                params.put("em_groupid", chatTarget.getGroupId());
                params.put("em_username", SharedPreferencesUtil.getLoginName());
                jsonObject.put("param", params);
                WeaverIMClient.getInstance().getLink(jsonObject)
                        .as(RxLifecycleUtils.autoBindLifecycle(this))
                        .subscribe(new Consumer<String>() {
                            @Override
                            public void accept(String url) throws Exception {
                                if (!TextUtils.isEmpty(url)) {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("title", LanguageUtil.getTextFromId("174058", "统计助手"));
                                    bundle.putString("url", url);
                                    AppLandModeManager.getInstance().startWebViewFragment(mActivity, bundle);
                                }
                            }
                        });
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (chatOperationMenu.getFunc() == -24) { // burn after reading
            // burn_mode is a per-user server cache flag. "0", the default, means the explanation
            // dialog has not been confirmed yet.
            Object burnMode = AppCacheUtils.get(CacheType.SERVER_USER_KEY, "burn_mode", "0");
            // First use shows the dialog, and burn style is turned on only after confirming;
            // cancelling leaves it off and the flag unchanged.
            if ("0".equals(burnMode)) {
                DialogUtils.showQuitDialog(
                        mContext,
                        false,
                        false,
                        LanguageUtil.getTextFromId(mContext, "265380", "阅后即焚"),
                        LanguageUtil.getTextFromId(mContext, "265391", "阅后即焚消息会在查看后进行销毁！"),
                        false,
                        new EMobileDialog.OnDialogClickListener() {
                            @Override
                            public void onClick(EMobileDialog dialog) {
                                conversationFragment.setBurnMessageStyle(true, ChatInfoUtils.getBurnContainsMsgTypes(), new FunctionalKeyboard.onBurnStyleListener() {
                                    @Override
                                    public void onBurnStyleImageClick(boolean isBurnImage, boolean isBurnMedia) {
                                        openPictureStore(isBurnImage, isBurnMedia);
                                    }
                                });
                                // Saving "1" means later uses skip the dialog and go straight to
                                // burn style.
                                AppCacheUtils.putString(CacheType.SERVER_USER_KEY, "burn_mode", "1");
                                //只显示一次，点击确认后，记录为阅读过该提示。
                            }
                        },
                        null
                ).setConfirmText(LanguageUtil.getTextFromId("65407", "知道了"));
            } else {
                // Same burn setup as in the dialog path: image clicks in burn style open the
                // picker with the burn image and media flags.
                conversationFragment.setBurnMessageStyle(true, ChatInfoUtils.getBurnContainsMsgTypes(), new FunctionalKeyboard.onBurnStyleListener() {
                    @Override
                    public void onBurnStyleImageClick(boolean isBurnImage, boolean isBurnMedia) {
                        openPictureStore(isBurnImage, isBurnMedia);
                    }
                });
            }

        } else if (chatOperationMenu.getFunc() == -26) { // multi-message
            String url = NewAPIConst.createMultiMsgUrl;
            // Only group chats add groupId and pageType=1; other chats open the plain URL.
            if (chatTarget != null && chatTarget.getConversationType() == ConversationType.GROUP)
                url += "?groupId=" + chatTarget.getGroupId() + "&pageType=1";
            OfflineAppHelper.openWebView(mActivity, url);
        }
    }
}
