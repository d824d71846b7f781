package com.zalmevel.app.businesskit.module.message.ui.fragment;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import androidx.viewpager.widget.ViewPager;
import com.zalmevel.app.basekit.bean.RightMenu;
import com.zalmevel.app.basekit.view.TopBar;
import com.zalmevel.app.businesskit.activity.PBaseFragment;
import com.zalmevel.app.businesskit.auth.SecretChatAuthManager;
import com.zalmevel.app.businesskit.convenientReply.fragment.ConversationDialogFragment;
import com.zalmevel.app.businesskit.module.employee.select.SelectUserDataManager;
import com.zalmevel.app.businesskit.module.message.ui.GetCallMemberProvider;
import com.zalmevel.app.businesskit.theme.ThemeUtils;
import com.zalmevel.app.businesskit.util.AppLandModeManager;
import com.zalmevel.app.businesskit.util.ChatInfoUtils;
import com.zalmevel.app.businesskit.util.OfflineAppHelper;
import com.zalmevel.app.businesslib.module.login.client.LoginClient;
import com.zalmevel.app.callkit.CallService;
import com.zalmevel.app.callkit.view.PreCallActivity;
import com.zalmevel.app.imkit.WeaverIM;
import com.zalmevel.app.imkit.fragment.ConversationFragment;
import com.zalmevel.app.imkit.listener.ConversationBehaviorListener;
import com.zalmevel.app.imkit.listener.OnGalleryClick;
import com.zalmevel.app.imkit.provider.Provider;
import com.zalmevel.app.imkit.utils.KeyboardUtils;
import com.zalmevel.app.imkit.widget.PopupMenuAdapter;
import com.zalmevel.app.imkit.widget.avatar.UserInfoRenderTask;
import com.zalmevel.app.imlib.WeaverIMClient;
import com.zalmevel.app.imlib.cache.AppCache;
import com.zalmevel.app.imlib.callback.ConnectionStatusListener;
import com.zalmevel.app.imlib.constant.ConversationType;
import com.zalmevel.app.imlib.domain.ChatTarget;
import com.zalmevel.app.imlib.domain.GroupInfo;
import com.zalmevel.app.imlib.domain.UserInfo;
import com.zalmevel.app.imlib.model.User;
import com.zalmevel.app.imlib.utils.ChatLimitManager;
import com.zalmevel.app.util.AppCommonParams.Config;
import com.zalmevel.app.util.AppCommonParams.NewAPIConst;
import com.zalmevel.app.util.dialog.EMobileDialog;
import com.zalmevel.app.util.jsapi.base.ImJsapiInteractionManager;
import com.zalmevel.app.util.jsapi.bean.RouterParamData;
import com.zalmevel.app.util.language.LanguageUtil;
import com.zalmevel.app.util.log.AppLog;
import com.zalmevel.app.util.permission.EMobilePermission;
import com.zalmevel.app.util.permission.PermissionCallBack;
import com.zalmevel.app.util.rx.RxLifecycleUtils;
import com.zalmevel.app.util.rx.RxThreadUtils;
import com.zalmevel.app.util.task.Callback;
import com.zalmevel.app.util.toast.AppToast;
import com.zalmevel.app.util.utils.StringUtil;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;

public class ConversationContainerFragment extends PBaseFragment
        implements ConversationBehaviorListener, OnGalleryClick, ViewPager.OnPageChangeListener,
        GetCallMemberProvider, PopupMenuAdapter, ConnectionStatusListener {
    public ConversationFragment conversationFragment = null;
    private ViewPager vpMain;

    public boolean isJsSelectMsg = false;// 是否处于js控制下的转发／删除模式

    private ConversationType conversationType; // 会话类型
    private ChatTarget chatTarget; // 目标信息
    private String mobile;
    private GroupInfo mGroupInfo = new GroupInfo();

    private boolean isFromConversationDialog;

    public void invalidateOptionsMenu() {
        int position = vpMain.getCurrentItem();
        if (position == 0) {
            if (conversationType != ConversationType.PRIVATE &&
                    conversationType != ConversationType.SECRET_PRIVATE &&
                    conversationType != ConversationType.GROUP &&
                    conversationType != ConversationType.HELPER) {
                return;
            }

            RightMenu rightMenu = new RightMenu();
            if (isFromShareConfirmDialog()) {
                if (conversationType == ConversationType.GROUP) {
                    rightMenu.setRightViewVisible(true);
                    rightMenu.setRight2ImageResId(ThemeUtils.getMoreIcon());
                } else {
                    rightMenu.setRightViewVisible(false);
                }
                getTopBar().setRightMenu(rightMenu);
            } else {
                if (isJsSelectMsg) {
                    rightMenu.setRightViewVisible(false);
                } else {
                    rightMenu.setRightViewVisible(true);
                }
                int id = 0;
                if (conversationType == ConversationType.PRIVATE) {
                    if (ChatInfoUtils.isOpenSecrestChat() && !chatTarget.isEteamsFileAssistant() && !chatTarget.isRobot() && !chatTarget.isMultiMsgAsst()) {
                        id = ThemeUtils.getSecretChatIcon();
                        if (!isFromConversationDialog) {
                            rightMenu.setRight2ImageResId(ThemeUtils.getMoreIcon());
                        }
                    } else if (chatTarget.isMultiMsgAsst() && ChatInfoUtils.isMultiMsgAsstOpen() && ChatInfoUtils.isChatInfoOpen()) {
                        id = ThemeUtils.getMultiMsgAsstDraftIcon();
                        if (!isFromConversationDialog) {
                            rightMenu.setRight2ImageResId(ThemeUtils.getMoreIcon());
                        }
                    } else if (!isFromConversationDialog) {
                        id = ThemeUtils.getMoreIcon();
                    }

                } else if (conversationType == ConversationType.HELPER ||
                        conversationType == ConversationType.SECRET_PRIVATE) {
                    if (!isFromConversationDialog) {
                        id = ThemeUtils.getMoreIcon();
                    }
                } else {
                    if (!isFromConversationDialog) {
                        id = ThemeUtils.getMoreIcon();
                    }
                }

                if (id != 0) {
                    rightMenu.setRight1ImageResId(id);
                }
                boolean showRightMenu2;
                if (conversationType == ConversationType.HELPER || chatTarget.isEteamsFileAssistant()) {
                    showRightMenu2 = true;
                } else if (!ChatInfoUtils.isChatInfoOpen() || (conversationType == ConversationType.GROUP && !ChatInfoUtils.isGroupInfoEnable())) {
                    showRightMenu2 = false;
                } else {
                    showRightMenu2 = true;
                }
                if (showRightMenu2) {
                    getTopBar().setRightMenu(rightMenu);
                }
            }
            getTopBar().setDefaultBack(false);
            getTopBar().setToolBarClickListener(new TopBar.ToolBarClickListener() {
                @Override
                public void onClick(View view, TopBar.Type type) {
                    if (type == TopBar.Type.LEFT_TYPE) {
                        onBackClick();
                    } else if (type == TopBar.Type.RIGHT_TYPE_1) {
                        if (conversationType == ConversationType.PRIVATE
                                && ChatInfoUtils.isOpenSecrestChat() && !chatTarget.isEteamsFileAssistant() && !chatTarget.isRobot() && !chatTarget.isMultiMsgAsst()) {
                            SecretChatAuthManager.getInstance().authOpenSecretChat(ConversationContainerFragment.this.getActivity(), chatTarget);
                        } else if (chatTarget.isMultiMsgAsst()) {
                            OfflineAppHelper.openWebView(mActivity, NewAPIConst.multiMsgDraftListUrl);
                        } else {
                            jumpChatInfo();
                        }
                    } else if (type == TopBar.Type.RIGHT_TYPE_2) {
                        if (conversationType == ConversationType.PRIVATE) { // 单聊
                            jumpChatInfo();
                        } else if (conversationType == ConversationType.GROUP && isFromShareConfirmDialog()) {//群聊选用户转发确认框
                            try {
                                RouterParamData paramData = new RouterParamData();
                                paramData.router = "/selectUser";
                                paramData.pageType = "selectUserRepostConfirm";
                                JSONObject paramJsonObject = new JSONObject();
                                if (chatTarget != null) {
                                    paramJsonObject.put("groupId", String.valueOf(chatTarget.getGroupId()));
                                }
                                paramData.data = paramJsonObject.toString();
                                ImJsapiInteractionManager.getInstance().setParamMap("/selectUser", paramData);
                                AppLandModeManager.getInstance().startImLocalH5(mActivity, "file:///android_asset/react/index.html#/selectUser", "", null);

                            } catch (Exception e) {
                            }
                        }

                    } else if (type == TopBar.Type.LEFT_TYPE_BACK_CLOSE) {
                        if (getParentFragment() instanceof ConversationDialogFragment) {
                            ConversationDialogFragment fragment = (ConversationDialogFragment) getParentFragment();
                            if (conversationFragment != null) {
                                // 这里要做一次拦截
                                if (!conversationFragment.onBackClick()) {
                                    if (conversationFragment.messageSelectMode) {
                                        conversationFragment.exitSelectMode();
                                    } else {
                                        fragment.dismissAllowingStateLoss();
                                    }
                                }
                            }
                        }
                    } else if (type == TopBar.Type.RIGHT_MESSAGE_REMARK_UNREAD) {//标为未读
                        if (getParentFragment() instanceof ConversationDialogFragment) {
                            ConversationDialogFragment fragment = (ConversationDialogFragment) getParentFragment();
                            if (chatTarget != null) {
                                WeaverIMClient.getInstance().setConversationReadStatus(chatTarget, false)
                                        .compose(RxThreadUtils.completableToMain())
                                        .as(RxLifecycleUtils.autoBindLifecycle(ConversationContainerFragment.this))
                                        .subscribe(() -> {
                                            WeaverIM.sendPermissionBroadcast(requireActivity(), new Intent("ACTION_REFRESH_MARK_UNREAD"));
                                            fragment.dismissAllowingStateLoss();
                                        });
                            }
                        }
                    } else if (type == TopBar.Type.RIGHT_TYPE_VIDEOMEETING) {//视频会议
                        // 正在通话中，不触发会议
                        if (CallService.isServiceRunning(getActivity())) {
                            AppToast.toastShort(LanguageUtil.getTextFromId("160038", "正在通话"));
                        } else {
                            KeyboardUtils.hideSoftInput(conversationFragment.getMessageInput());
                            if (chatTarget != null && (
                                    chatTarget.getConversationType() == ConversationType.PRIVATE || chatTarget.getConversationType() == ConversationType.SECRET_PRIVATE)) {
                                showCallDialog();
                            } else {
                                startPreCall(chatTarget, 2);
                            }
                        }
                    }
                }
            });
        } else {
            RightMenu rightMenu = new RightMenu();

            if (isFromShareConfirmDialog()) {
                if (conversationType == ConversationType.GROUP) {
                    rightMenu.setRightViewVisible(true);
                    rightMenu.setRight2ImageResId(ThemeUtils.getMoreIcon());
                } else {
                    rightMenu.setRightViewVisible(false);
                }
                getTopBar().setRightMenu(rightMenu);
            } else {
                if (isJsSelectMsg) {
                    rightMenu.setRightViewVisible(false);
                } else {
                    rightMenu.setRightViewVisible(true);
                }
                rightMenu.setRight1ImageResId(ThemeUtils.getSearchIcon());
                getTopBar().setRightMenu(rightMenu);
            }


            getTopBar().setToolBarClickListener(new TopBar.ToolBarClickListener() {
                @Override
                public void onClick(View view, TopBar.Type type) {
                    if (type == TopBar.Type.RIGHT_TYPE_VIDEOMEETING) {//视频会议
                        // 正在通话中，不触发会议
                        if (CallService.isServiceRunning(getActivity())) {
                            AppToast.toastShort(LanguageUtil.getTextFromId("160038", "正在通话"));
                        } else {
                            startPreCall(chatTarget, 2);
                        }
                    } else {
                        jumpWorkDynamicSearch();
                    }
                }
            });
        }

        if (!isFromShareConfirmDialog()) {
            if (conversationType != ConversationType.SECRET_PRIVATE) {
                if (conversationType == ConversationType.GROUP) {
                    if (mGroupInfo != null && mGroupInfo.groupOpenAuthentication) {
                        getTopBar().getTopBarHelper().setChatSecretViewDrawable(ThemeUtils.getSecretChatIcon());
                    } else {
                        getTopBar().getTopBarHelper().setChatSecretViewGone();
                    }
                } else {
                    getTopBar().getTopBarHelper().setChatSecretViewGone();
                }
            } else {
                getTopBar().getTopBarHelper().setChatSecretViewDrawable(ThemeUtils.getSecretChatIcon());
            }

            if (conversationType == ConversationType.SECRET_PRIVATE || conversationType == ConversationType.GROUP || conversationType == ConversationType.PRIVATE) {
                if (chatTarget != null && (chatTarget.isEteamsFileAssistant() || chatTarget.isRobot() || chatTarget.isMultiMsgAsst())) {
                    getTopBar().getTopBarHelper().setVideoMeetingViewGone();
                } else {
                    if (ChatInfoUtils.isVideoMeetingOpen()) {
                        //开启了视频会议，则带上视频会议的icon
                        getTopBar().getTopBarHelper().setChatVideoMeetingViewDrawable(ThemeUtils.getVideoMeetingIcon());
                    }

                    if (ChatInfoUtils.isMakeCallOpen()) {
                        judgeIconShowByUser();
                    }
                }

            }
        }
        refreshTitleMaxWidth();
    }

    private void judgeIconShowByUser() {
        if (chatTarget == null) {
            return;
        }
        if (conversationType == ConversationType.PRIVATE || conversationType == ConversationType.SECRET_PRIVATE) {
            UserInfo userInfo = AppCache.getCachedUserDetail(chatTarget.getCid(), chatTarget.getUid());
            if (userInfo == null) {
                UserInfoRenderTask.getInstance().renderUserInfo(new User(chatTarget.getCid(), chatTarget.getUid()))
                        .observeOn(Schedulers.io())
                        .subscribeOn(AndroidSchedulers.mainThread())
                        .as(autoBindLifecycle())
                        .subscribe(new Consumer<UserInfo>() {
                            @Override
                            public void accept(UserInfo userInfo) throws Exception {
                                if (userInfo != null && StringUtil.isNotEmpty(userInfo.getMobile())) {
                                    mobile = userInfo.getMobile();
                                    try {
                                        getTopBar().getTopBarHelper().setChatVideoMeetingViewDrawable(ThemeUtils.getVideoMeetingIcon());
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                            }
                        });
            } else {
                if (StringUtil.isNotEmpty(userInfo.getMobile())) {
                    mobile = userInfo.getMobile();
                    try {
                        getTopBar().getTopBarHelper().setChatVideoMeetingViewDrawable(ThemeUtils.getVideoMeetingIcon());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    private void showCallDialog() {

        ArrayList<String> dialogData = new ArrayList<>();
        if (!TextUtils.isEmpty(mobile) && ChatInfoUtils.isMakeCallOpen()) {
            AppLog.e("sw101", "showCallDialog");
            dialogData.add(LanguageUtil.getTextFromId("52059", "拨打电话"));
        }
        if (ChatInfoUtils.isVideoMeetingOpen()) {
            dialogData.add(LanguageUtil.getTextFromId("152862", "音视频通话"));
        }

        if (dialogData.size() == 0) return;

        EMobileDialog dialog = new EMobileDialog(mActivity, 8);
        if ("1".equals(Config.and_screenshot)) {
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }

        dialog.setListData(dialogData)
                .setListItemSize(16.0F)
                .setListItemGravity(Gravity.CENTER)
                .showConfirmButton(false)
                .setOnClickItemListener(new EMobileDialog.OnClickItemListener() {
                    @Override
                    public void onClick(int position, String value) {
                        if (!TextUtils.isEmpty(mobile) && ChatInfoUtils.isMakeCallOpen()) {
                            if (position == 0) {
                                startCallPhone(mobile);
                            } else {
                                startPreCall(chatTarget, 2);
                            }
                        } else {
                            startPreCall(chatTarget, 2);
                        }
                    }
                })
                .show();
    }

    private void startPreCall(final ChatTarget chatTarget, final int callType) {
        if (chatTarget.getConversationType() != ConversationType.PRIVATE && chatTarget.getConversationType() != ConversationType.SECRET_PRIVATE) {
            getCallMember(callType, new Provider<List<User>>() {
                @Override
                public void onReturn(final List<User> array) {
                    if (array != null && array.size() > 0) {
                        ChatLimitManager.getInstance().checkChatLimit(mActivity, false, 5, array, new Callback<ArrayList<User>>() {
                            @Override
                            public void onCallback(ArrayList<User> users) {
                                if (ChatLimitManager.getInstance().isPrivateNulOrOnlyLoginUser(users, false)) {
                                    return;
                                }
                                if (mActivity != null && !mActivity.isFinishing() && !mActivity.isDestroyed()) {
                                    if ("1".equals(Config.isMeetingVideo)) {// 调用会议的SDK
                                        PreCallActivity.startCallOutByMeetingSdk(4, users, mActivity);
                                    } else {
                                        PreCallActivity.newInstance(mActivity, users, chatTarget);
                                    }
                                }
                            }
                        });
                    }
                }

                @Override
                public void onCancel() {

                }
            });

        } else {
            SelectUserDataManager.getInstance().clearExtraDataByVideoCall();
            ArrayList<User> list = new ArrayList<>();
            list.add(new User(LoginClient.getLoginCid(), LoginClient.getLoginUid()));
            list.add(new User(chatTarget.getCid(), chatTarget.getUid()));

            if (list.size() > 0) {
                ChatLimitManager.getInstance().checkChatLimit(mActivity, true, 5, list, new Callback<ArrayList<User>>() {
                    @Override
                    public void onCallback(ArrayList<User> users) {
                        if (ChatLimitManager.getInstance().isPrivateNulOrOnlyLoginUser(users, true)) {
                            return;
                        }
                        if (mActivity != null && !mActivity.isFinishing() && !mActivity.isDestroyed()) {
                            PreCallActivity.newInstance(mActivity, users, chatTarget);
                        }
                    }
                });
            }
        }
    }

    public void startCallPhone(String mobile) {
        if (mActivity != null && !mActivity.isFinishing()) {
            if (StringUtil.isNotEmpty(mobile)) {
                new EMobilePermission().setContext(mActivity)
                        .setRemindMsg(LanguageUtil.getTextFromId("205509", "需要您授权拨打电话权限才能进行拨号"))
                        .setPermission(Manifest.permission.CALL_PHONE)
                        .setCallBack(new PermissionCallBack() {
                            @Override
                            public void onAllGrant() {
                                try {
                                    callPhone(mobile);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onAtLeastOneDeny(String... deniedPermissions) {
                                AppToast.toastShort(LanguageUtil.getTextFromId("205510", "请开启拨打电话权限"));
                            }
                        }).request();
            } else {
                AppToast.toastShort(LanguageUtil.getTextFromId("182645", "对方暂未设置号码"));
            }
        }
    }

    public void callPhone(String phoneNum) {
        Intent intent = new Intent(Intent.ACTION_CALL);
        Uri data = Uri.parse("tel:" + phoneNum);
        intent.setData(data);
        startActivity(intent);
    }
}
