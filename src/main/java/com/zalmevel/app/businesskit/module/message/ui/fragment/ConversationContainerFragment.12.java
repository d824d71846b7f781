package com.zalmevel.app.businesskit.module.message.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import androidx.viewpager.widget.ViewPager;
import com.zalmevel.app.basekit.util.AppFragmentInterfaceManager;
import com.zalmevel.app.businesskit.activity.PBaseFragment;
import com.zalmevel.app.businesskit.module.message.ui.GetCallMemberProvider;
import com.zalmevel.app.businesskit.util.ChatInfoUtils;
import com.zalmevel.app.businesslib.module.login.client.LoginClient;
import com.zalmevel.app.businesslib.module.message.client.result.ChatOperationMenu;
import com.zalmevel.app.googlelocation.api.activity.GoogleContainActivity;
import com.zalmevel.app.googlelocation.api.fragment.GoogleFragment;
import com.zalmevel.app.googlelocation.api.model.GoogleLatLng;
import com.zalmevel.app.googlelocation.api.model.GoogleLocationInfo;
import com.zalmevel.app.imkit.event.BurnCountEvent;
import com.zalmevel.app.imkit.fragment.ConversationFragment;
import com.zalmevel.app.imkit.keyboard.data.MoreMenuItem;
import com.zalmevel.app.imkit.listener.ConversationBehaviorListener;
import com.zalmevel.app.imkit.listener.OnGalleryClick;
import com.zalmevel.app.imkit.widget.PopupMenuAdapter;
import com.zalmevel.app.imlib.WeaverIMClient;
import com.zalmevel.app.imlib.cache.AppCache;
import com.zalmevel.app.imlib.callback.ConnectionStatusListener;
import com.zalmevel.app.imlib.constant.ConversationType;
import com.zalmevel.app.imlib.domain.ChatTarget;
import com.zalmevel.app.imlib.domain.GroupInfo;
import com.zalmevel.app.imlib.model.Anonymous;
import com.zalmevel.app.imlib.utils.ResourcesUtils;
import com.zalmevel.app.imlib.utils.SharedPreferencesUtil;
import com.zalmevel.app.util.avoidOnResult.AvoidOnResult;
import com.zalmevel.app.util.language.LanguageUtil;
import com.zalmevel.maplocation.map.model.LatLng;
import com.zalmevel.maplocation.map.model.LocationInfo;
import java.util.Iterator;
import java.util.List;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ConversationContainerFragment extends PBaseFragment implements ConversationBehaviorListener, OnGalleryClick, ViewPager.OnPageChangeListener, GetCallMemberProvider, PopupMenuAdapter, ConnectionStatusListener {

    public ConversationFragment conversationFragment = null;

    private MoreMenuItem anonymousMenuItem;

    private ChatTarget chatTarget;
    private GroupInfo mGroupInfo = new GroupInfo();

    /**
     * Activity mode opens the picker as an Activity and reads its result Intent. Otherwise the
     * picker is pushed as a fragment and its result arrives as a Bundle. Both paths read the same
     * "EXTRA_RESULT" key.
     */
    private void selectGoogleLocation() {
        if (mIsActivityMode) {
            AvoidOnResult avoidOnResult = new AvoidOnResult(getActivity());
            Intent intent = new Intent(getActivity(), GoogleContainActivity.class);
            avoidOnResult.startForResult(intent, new AvoidOnResult.Callback() {
                @Override
                public void onActivityResult(int requestCode, int resultCode, Intent data) {
                    // A cancelled picker returns null data or no extra, and then no location is
                    // sent.
                    if(data != null) {
                        GoogleLocationInfo googleLocationInfo = data.getParcelableExtra("EXTRA_RESULT");
                        if(googleLocationInfo != null) {
                            LocationInfo locationInfo = transformGoogleLocationInfo(googleLocationInfo);
                            dealWithCallBackLocation(locationInfo);
                        }
                    }
                }
            });
        } else {
            AppFragmentInterfaceManager.getInstance().startFragmentForResult(getActivity(), new GoogleFragment(), new AppFragmentInterfaceManager.IFragmentInterface() {
                @Override
                public void onFragmentResult(Bundle bundle) {
                    if(bundle != null) {
                        GoogleLocationInfo googleLocationInfo = bundle.getParcelable("EXTRA_RESULT");
                        if(googleLocationInfo != null) {
                            LocationInfo locationInfo = transformGoogleLocationInfo(googleLocationInfo);
                            dealWithCallBackLocation(locationInfo);
                        }
                    }
                }
            });
        }

    }

    /**
     * EventBus delivers this on the main thread, so the view can be updated directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void notifyBurnMessageTimerView(BurnCountEvent burnCountEvent) {
        // Events that arrive before the child fragment exists are ignored, and the timer flag is
        // left unchanged.
        if(conversationFragment != null) {
            // The timer view is refreshed for burned messages or when the burn time qualifies for
            // display. Otherwise the message's timer flag is cleared, so it stops counting.
            if (burnCountEvent.isBurn || ChatInfoUtils.isShowBurnTimer(burnCountEvent.message.burnTimes)) {
                conversationFragment.notifyBurnMsgTimerViews(burnCountEvent);
            } else {
                burnCountEvent.message.isOpenTimer = false;
            }
        }
    }

    /**
     * Copies the coordinates, name and address into the map module's LocationInfo type. It assumes
     * getLatLng() is not null.
     */
    private LocationInfo transformGoogleLocationInfo(GoogleLocationInfo googleLocationInfo) {
        if(googleLocationInfo == null) {
            return null;
        }
        GoogleLatLng googleLatLng = googleLocationInfo.getLatLng();
        LatLng gaodeLatLng = new LatLng(googleLatLng.latitude, googleLatLng.longitude);
        LocationInfo locationInfo = new LocationInfo(gaodeLatLng, googleLocationInfo.getName(), googleLocationInfo.getAddress());
        return locationInfo;
    }

    /**
     * Only the anonymous entry (-10) is changed, and only in group chats. Its label toggles
     * between "exit anonymous" and "anonymous" based on the group's current anonymous state. The
     * item is kept in anonymousMenuItem so it can be updated later, and the top bar subtitle shows
     * the cached anonymous name when one exists.
     */
    private void handleSpecialMenuItems(List<MoreMenuItem> moreMenuItems) {
        if(moreMenuItems == null){
            return;
        }
        for(MoreMenuItem item : moreMenuItems){
            if(item == null || !(item.extendObject instanceof ChatOperationMenu)){
                continue;
            }
            ChatOperationMenu menu = (ChatOperationMenu) item.extendObject;
            if(menu.getFunc() != -10) { //跳过不是匿名菜单
                continue;
            }
            //处理群聊状态下，匿名菜单
            if (chatTarget != null && chatTarget.getConversationType() == ConversationType.GROUP) {
                Anonymous anonymous = AppCache.getCachedGroupAnonymous(chatTarget.getGroupId());
                if (anonymous != null) {
                    getTopBar().setSubTitle(LanguageUtil.getTextFromId(mContext, "41543", "匿名") + "-" + anonymous.getName());
                }
                boolean enable = WeaverIMClient.getInstance().isAnonymousEnable(chatTarget.getGroupId());
                item.name = enable ? LanguageUtil.getTextFromId(mContext, "68061", "退出匿名") : LanguageUtil.getTextFromId(mContext, "41543", "匿名");
                // When a list holds more than one anonymous entry, the last one wins.
                anonymousMenuItem = item;
            }
        }
    }

    private boolean isMoreMenuIconNull(MoreMenuItem moreMenuItem) {
        if(moreMenuItem == null) {
            return true;
        }
        // An icon counts as missing when it is null or its path is empty, so a Uri with no path
        // still gets the default icon.
        return !(moreMenuItem.icon != null && !TextUtils.isEmpty(moreMenuItem.icon.getPath()));
    }

    private boolean isMoreMenuNameNull(MoreMenuItem moreMenuItem) {
        if(moreMenuItem == null) {
            return true;
        }
        return TextUtils.isEmpty(moreMenuItem.name);
    }

    /**
     * 根据权限过滤更多菜单，目前只有群聊分享
     */
    private void filterUnableMenuItems(List<MoreMenuItem> moreMenuItemList) {
        if (moreMenuItemList == null) {
            return;
        }
        for (Iterator<MoreMenuItem> iterator = moreMenuItemList.iterator(); iterator.hasNext(); ) {
            MoreMenuItem moreMenuItem = iterator.next();
            if (moreMenuItem == null || !(moreMenuItem.extendObject instanceof ChatOperationMenu)) {
                continue;
            }
            ChatOperationMenu chatOperationMenu = (ChatOperationMenu) moreMenuItem.extendObject;
            //群聊分享
            if (chatOperationMenu.getFunc() == -13 && !isGroupInfoShare()) {
                iterator.remove();
            }
        }
    }

    /**
     * Fills in defaults and removes entries from the list in place. The order matters: the burn
     * limit runs first, then the defaults, then the cross-system ding removal, then the per-type
     * filters, then the self early return, and last the permission removals.
     */
    private void filterMoreMenuItems(List<MoreMenuItem> moreMenuItemList) {
        if (moreMenuItemList == null) {
            return;
        }

        for (Iterator<MoreMenuItem> iterator = moreMenuItemList.iterator(); iterator.hasNext(); ) {
            MoreMenuItem moreMenuItem = iterator.next();
            if (moreMenuItem == null) {
                continue;
            }
            //群成员过多，不展示阅后即焚
            if (mGroupInfo != null && moreMenuItem.extendObject instanceof ChatOperationMenu) {
                ChatOperationMenu chatOperationMenu = (ChatOperationMenu) moreMenuItem.extendObject;
                if (chatOperationMenu.getFunc() == -24
                        && mGroupInfo.memberCount > ChatInfoUtils.getShowBurnEntraViewCount()) {
                    iterator.remove();
                    // Skip the default-filling step, because the item is already gone from the
                    // list.
                    continue;
                }
            }
            //如果图标或名称为空，根据不同功能添加默认名称和图标
            if (isMoreMenuIconNull(moreMenuItem) || isMoreMenuNameNull(moreMenuItem)) {
                if (moreMenuItem.extendObject instanceof ChatOperationMenu) {
                    ChatOperationMenu chatOperationMenu = (ChatOperationMenu) moreMenuItem.extendObject;
                    switch (chatOperationMenu.getFunc()) {
                        case -1:
                            if (isMoreMenuIconNull(moreMenuItem)) {
                                moreMenuItem.icon = ResourcesUtils.resourceIdToUri(com.zalmevel.app.businesskit.R.drawable.et_ic_func_image_bg);
                            }
                            if (isMoreMenuNameNull(moreMenuItem)) {
                                moreMenuItem.name = LanguageUtil.getTextFromId("41835", "图片");
                            }
                            break;
                        case -2:
                            if (isMoreMenuIconNull(moreMenuItem)) {
                                moreMenuItem.icon = ResourcesUtils.resourceIdToUri(com.zalmevel.app.businesskit.R.drawable.et_ic_func_camera_bg);
                            }
                            if (isMoreMenuNameNull(moreMenuItem)) {
                                moreMenuItem.name = LanguageUtil.getTextFromId("41836", "拍照");
                            }
                            break;
                        case -3:
                            if (isMoreMenuIconNull(moreMenuItem)) {
                                moreMenuItem.icon = ResourcesUtils.resourceIdToUri(com.zalmevel.app.businesskit.R.drawable.et_ic_func_file_bg);
                            }
                            if (isMoreMenuNameNull(moreMenuItem)) {
                                moreMenuItem.name = LanguageUtil.getTextFromId("41839", "文件");
                            }
                            break;
                        case -4:
                            if (isMoreMenuIconNull(moreMenuItem)) {
                                moreMenuItem.icon = ResourcesUtils.resourceIdToUri(com.zalmevel.app.businesskit.R.drawable.et_ic_func_voice_input_bg);
                            }
                            if (isMoreMenuNameNull(moreMenuItem)) {
                                moreMenuItem.name = LanguageUtil.getTextFromId("54785", "语音输入");
                            }
                            break;
                        case -5:
                            if (isMoreMenuIconNull(moreMenuItem)) {
                                moreMenuItem.icon = ResourcesUtils.resourceIdToUri(com.zalmevel.app.businesskit.R.drawable.et_ic_func_doodle_bg);
                            }
                            if (isMoreMenuNameNull(moreMenuItem)) {
                                moreMenuItem.name = LanguageUtil.getTextFromId("41838", "涂鸦");
                            }
                            break;
                        case -6:
                            if (isMoreMenuIconNull(moreMenuItem)) {
                                moreMenuItem.icon = ResourcesUtils.resourceIdToUri(com.zalmevel.app.businesskit.R.drawable.et_ic_func_position_bg);
                            }
                            if (isMoreMenuNameNull(moreMenuItem)) {
                                moreMenuItem.name = LanguageUtil.getTextFromId("41840", "位置");
                            }
                            break;
                        case -7:
                            if (isMoreMenuIconNull(moreMenuItem)) {
                                moreMenuItem.icon = ResourcesUtils.resourceIdToUri(com.zalmevel.app.businesskit.R.drawable.et_ic_func_user_bg);
                            }
                            if (isMoreMenuNameNull(moreMenuItem)) {
                                moreMenuItem.name = LanguageUtil.getTextFromId("87574", "名片");
                            }
                            break;
                        case -8:
                            if (isMoreMenuIconNull(moreMenuItem)) {
                                moreMenuItem.icon = ResourcesUtils.resourceIdToUri(com.zalmevel.app.businesskit.R.drawable.msg_collect_icon);
                            }
                            if (isMoreMenuNameNull(moreMenuItem)) {
                                moreMenuItem.name = LanguageUtil.getTextFromId("87155", "关注");
                            }
                            break;
                        case -9:
                            if (isMoreMenuIconNull(moreMenuItem)) {
                                moreMenuItem.icon = ResourcesUtils.resourceIdToUri(com.zalmevel.app.businesskit.R.drawable.et_ic_func_shake_bg);
                            }
                            if (isMoreMenuNameNull(moreMenuItem)) {
                                moreMenuItem.name = LanguageUtil.getTextFromId("41841", "抖一抖");
                            }
                            break;
                        case -10:
                            if (isMoreMenuIconNull(moreMenuItem)) {
                                moreMenuItem.icon = ResourcesUtils.resourceIdToUri(com.zalmevel.app.businesskit.R.drawable.et_ic_func_anonymous_bg);
                            }
                            if (isMoreMenuNameNull(moreMenuItem)) {
                                moreMenuItem.name = LanguageUtil.getTextFromId("41543", "匿名");
                            }
                            break;
                        case -11:
                            if (isMoreMenuIconNull(moreMenuItem)) {
                                moreMenuItem.icon = ResourcesUtils.resourceIdToUri(com.zalmevel.app.businesskit.R.drawable.et_ic_options_certain_reach);
                            }
                            if (isMoreMenuNameNull(moreMenuItem)) {
                                moreMenuItem.name = LanguageUtil.getTextFromId("57228", "必达");
                            }
                            break;
                        case -15:
                            if (isMoreMenuIconNull(moreMenuItem)) {
                                moreMenuItem.icon = ResourcesUtils.resourceIdToUri(com.zalmevel.app.businesskit.R.drawable.ic_et_ic_func_video_icon);
                            }
                            if (isMoreMenuNameNull(moreMenuItem)) {
                                moreMenuItem.name = LanguageUtil.getTextFromId("41837", "视频通话");
                            }
                            break;
                        case -14:
                            if (isMoreMenuIconNull(moreMenuItem)) {
                                moreMenuItem.icon = ResourcesUtils.resourceIdToUri(com.zalmevel.app.businesskit.R.drawable.et_ic_func_group_solitaire);
                            }
                            if (isMoreMenuNameNull(moreMenuItem)) {
                                moreMenuItem.name = LanguageUtil.getTextFromId("140606", "群接龙");
                            }
                            break;
                        case -16:
                            if (isMoreMenuIconNull(moreMenuItem)) {
                                moreMenuItem.icon = ResourcesUtils.resourceIdToUri(com.zalmevel.app.businesskit.R.drawable.et_ic_func_statistics_assistant);
                            }
                            if (isMoreMenuNameNull(moreMenuItem)) {
                                moreMenuItem.name = LanguageUtil.getTextFromId("174058", "统计助手");
                            }
                            break;
                        // Online file reuses the plain file icon, so the two entries look the same
                        // unless the server sends its own icon.
                        case -25:
                            if (isMoreMenuIconNull(moreMenuItem)) {
                                moreMenuItem.icon = ResourcesUtils.resourceIdToUri(com.zalmevel.app.businesskit.R.drawable.et_ic_func_file_bg);
                            }
                            if (isMoreMenuNameNull(moreMenuItem)) {
                                moreMenuItem.name = LanguageUtil.getTextFromId("265381", "在线文件");
                            }
                            break;
                        case -13:
                            if (isMoreMenuIconNull(moreMenuItem)) {
                                moreMenuItem.icon = ResourcesUtils.resourceIdToUri(com.zalmevel.app.businesskit.R.drawable.ic_et_ic_func_group_share);
                            }
                            if (isMoreMenuNameNull(moreMenuItem)) {
                                moreMenuItem.name = LanguageUtil.getTextFromId("122434", "群聊分享");
                            }
                            break;
                    }
                }
            }
        }

        // Runs before the per-type filters, so in a cross-system chat the ding entries are removed
        // no matter what the conversation type is.
        if (isCrossSystem()) {
            removeMoreMenuWithDing(moreMenuItemList);
        }

        if (chatTarget != null) {
            if (chatTarget.getConversationType() == ConversationType.PRIVATE || chatTarget.getConversationType() == ConversationType.SECRET_PRIVATE) {
                filterMoreMenuWithSingleChat(moreMenuItemList);
            } else if (chatTarget.getConversationType() == ConversationType.GROUP) {
                filterMoreMenuWithGroupChat(moreMenuItemList);
            } else {
                filterMoreMenuWithOnlyAll(moreMenuItemList);
            }
        }

        // Chatting with oneself applies only the self filter and returns early, so none of the
        // ding, shake, anon, image, file, online-file or video permission removals below run for
        // that chat.
        if (chatTarget != null && chatTarget.isLoginUser()) { //跟自己聊天
            filterMoreMenuWithSelf(moreMenuItemList);
            return;
        }

        if (!isMessageLongClickShowDing() || isDingExclude()) {
            removeMoreMenuWithDing(moreMenuItemList);
        }

        if (!ChatInfoUtils.isChatInfoShakeMsg()) {
            removeMoreMenuWithShake(moreMenuItemList);
        }

        if (!ChatInfoUtils.isGroupInfoAnon()) {
            removeMoreMenuWithAnon(moreMenuItemList);
        }

        if (!ChatInfoUtils.isFileInfoSendImage()) {
            removeMoreMenuWithSendImage(moreMenuItemList);
        }

        if (!ChatInfoUtils.isFileInfoSendFile()) {
            removeMoreMenuWithSendFile(moreMenuItemList);
        }

        // Online file is removed either when file sending is off or when the chat is cross-system,
        // while plain file sending depends only on the permission.
        if (!ChatInfoUtils.isFileInfoSendFile() || isCrossSystem()) {
            removeMoreMenuWithSendOnlineFile(moreMenuItemList);
        }

        if (!ChatInfoUtils.isVideoMeetingOpen()) {
            removeMoreMenuWithVideoMeeting(moreMenuItemList);
        }
    }

    /**
     * A chat is cross-system only when the sys-cross setting is 1 and the peer is outside this
     * system: for a group, the group info must include flag 64; for a single chat, the peer's
     * sysId must differ from the login sysId. Every other case, and any exception, returns false.
     */
    private boolean isCrossSystem() {
        try {
            if (ChatInfoUtils.getSysCross() == 1) {//屏蔽跨系统聊天
                if (chatTarget.getConversationType() == ConversationType.GROUP) {//群
                    if (mGroupInfo == null || !mGroupInfo.isInclude(64)) {
                        return false;
                    }
                } else if (chatTarget.getConversationType() == ConversationType.PRIVATE//单聊
                        || chatTarget.getConversationType() == ConversationType.SECRET_PRIVATE) {
                    // Throws if the cached user detail is null; the catch below turns that into
                    // false, so an unknown peer never counts as cross-system.
                    if (TextUtils.equals(AppCache.getCachedUserDetail(chatTarget.getCid(), chatTarget.getUid()).getSysId(), SharedPreferencesUtil.getLoginSysId())) {
                        return false;
                    }
                } else  {
                    return false;
                }
            } else {
                return false;
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * A group counts as an assistant group when its group type is 1 or it is a custom consult.
     */
    private boolean isAssistantGroup() {
        if (chatTarget != null && (chatTarget.getGroupType() == 1 || chatTarget.isCustomConsult())) {
            return true;
        }
        return false;
    }

    /**
     * True for any of the three "out" variants of the chat target.
     */
    private boolean isOutGroup() {
        return chatTarget != null && (chatTarget.isOutAndEntity() || chatTarget.isOutGroup() || chatTarget.isOutAndTopic());
    }

    /**
     * 助手群，移除链接，必达，匿名，抖一抖，群接龙，统计助手
     */
    private void filterMoreMenuWithAssistantGroup(List<MoreMenuItem> moreMenuItemList) {
        if (moreMenuItemList == null) {
            return;
        }
        for (Iterator<MoreMenuItem> iterator = moreMenuItemList.iterator(); iterator.hasNext(); ) {
            MoreMenuItem moreMenuItem = iterator.next();
            if (moreMenuItem == null || !(moreMenuItem.extendObject instanceof ChatOperationMenu)) {
                continue;
            }
            ChatOperationMenu chatOperationMenu = (ChatOperationMenu) moreMenuItem.extendObject;
            //URL，必达，匿名，抖一抖，群接龙，统计
            if (chatOperationMenu.getFunc() == 1 || chatOperationMenu.getFunc() == -11
                    || chatOperationMenu.getFunc() == -10 || chatOperationMenu.getFunc() == -9 || chatOperationMenu.getFunc() == -14 || chatOperationMenu.getFunc() == -16) {
                iterator.remove();
            }
        }
    }

    /**
     * 外部群，移除链接，抖一抖，群接龙
     */
    private void filterMoreMenuWithOutGroup(List<MoreMenuItem> moreMenuItemList) {
        if (moreMenuItemList == null) {
            return;
        }

        for (Iterator<MoreMenuItem> iterator = moreMenuItemList.iterator(); iterator.hasNext(); ) {
            MoreMenuItem moreMenuItem = iterator.next();
            if (moreMenuItem == null || !(moreMenuItem.extendObject instanceof ChatOperationMenu)) {
                continue;
            }
            ChatOperationMenu chatOperationMenu = (ChatOperationMenu) moreMenuItem.extendObject;
            //URL，抖一抖，群接龙
            if (chatOperationMenu.getFunc() == 1 || chatOperationMenu.getFunc() == -9 || chatOperationMenu.getFunc() == -14) {
                iterator.remove();
            }
        }
    }

    private void filterMoreMenuWithFileAssistant(List<MoreMenuItem> moreMenuItemList) {
        if (moreMenuItemList == null) {
            return;
        }

        for (Iterator<MoreMenuItem> iterator = moreMenuItemList.iterator(); iterator.hasNext(); ) {
            MoreMenuItem moreMenuItem = iterator.next();
            if (moreMenuItem == null || !(moreMenuItem.extendObject instanceof ChatOperationMenu)) {
                continue;
            }
            ChatOperationMenu chatOperationMenu = (ChatOperationMenu) moreMenuItem.extendObject;
            if (chatOperationMenu.getFunc() == 1 || chatOperationMenu.getFunc() == -8 || chatOperationMenu.getFunc() == -12 || chatOperationMenu.getFunc() == -11 || chatOperationMenu.getFunc() == -7 || chatOperationMenu.getFunc() == -13 || chatOperationMenu.getFunc() == -9 || chatOperationMenu.getFunc() == -10 || chatOperationMenu.getFunc() == -15 || chatOperationMenu.getFunc() == -14) {
                // Link entries (func 1) whose menu sign contains the related-item or
                // collaborative-document text are kept in the file assistant, and every other
                // listed func is removed.
                if (inOpenLink(chatOperationMenu)) continue;
                iterator.remove();
            }
        }
    }

    /**
     * The match is done against localized text, so it depends on the current language and will
     * throw if getMenuSign() returns null.
     */
    private boolean inOpenLink(ChatOperationMenu chatOperationMenu) {
        return chatOperationMenu.getFunc() == 1 && (chatOperationMenu.getMenuSign().contains(LanguageUtil.getTextFromId("52218", "关联事项")) ||
                chatOperationMenu.getMenuSign().contains(LanguageUtil.getTextFromId("97861", "协同文档")));
    }

    private void filterMoreMenuWithHelper(List<MoreMenuItem> moreMenuItemList) {
        if (moreMenuItemList == null) {
            return;
        }

        for (Iterator<MoreMenuItem> iterator = moreMenuItemList.iterator(); iterator.hasNext(); ) {
            MoreMenuItem moreMenuItem = iterator.next();
            if (moreMenuItem == null || !(moreMenuItem.extendObject instanceof ChatOperationMenu)) {
                continue;
            }
            ChatOperationMenu chatOperationMenu = (ChatOperationMenu) moreMenuItem.extendObject;
            //移除URL，必达，抖一抖，匿名，视频通话,群接龙
            if (chatOperationMenu.getFunc() == 1 || chatOperationMenu.getFunc() == -11 || chatOperationMenu.getFunc() == -9 || chatOperationMenu.getFunc() == -10 || chatOperationMenu.getFunc() == -15 || chatOperationMenu.getFunc() == -14) {
                iterator.remove();
            }
        }
    }

    /**
     * A single chat counts as external when the peer's cid differs from the logged-in cid. Groups
     * never count.
     */
    private boolean isExternalUser() {
        if (chatTarget != null &&
                (chatTarget.getConversationType() == ConversationType.PRIVATE
                        || chatTarget.getConversationType() == ConversationType.SECRET_PRIVATE)
                && !TextUtils.equals(chatTarget.getCid(), LoginClient.getLoginCid())
        ) {
            return true;
        }
        return false;
    }
}
