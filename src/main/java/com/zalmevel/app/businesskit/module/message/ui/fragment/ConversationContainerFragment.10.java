package com.zalmevel.app.businesskit.module.message.ui.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;
import com.zalmevel.app.businesskit.activity.PBaseFragment;
import com.zalmevel.app.businesskit.application.AppApplication;
import com.zalmevel.app.businesskit.event.RefreshAnonymous;
import com.zalmevel.app.businesskit.module.lbs.fragment.SelectLocationContainerFragment;
import com.zalmevel.app.businesskit.module.message.manager.MessageManager;
import com.zalmevel.app.businesskit.module.message.menu.ChatOperationMenuNavigator;
import com.zalmevel.app.businesskit.module.message.ui.GetCallMemberProvider;
import com.zalmevel.app.businesskit.theme.ThemeUtils;
import com.zalmevel.app.businesskit.util.AppLandModeManager;
import com.zalmevel.app.businesskit.util.ChatInfoUtils;
import com.zalmevel.app.businesskit.util.MessageOperationUtils;
import com.zalmevel.app.businesslib.module.login.client.LoginClient;
import com.zalmevel.app.businesslib.module.message.client.result.ChatOperationMenu;
import com.zalmevel.app.businesslib.module.message.client.result.ChatOperationMenuResult;
import com.zalmevel.app.imkit.fragment.ConversationFragment;
import com.zalmevel.app.imkit.keyboard.adpater.ChatMenuItemAdapter;
import com.zalmevel.app.imkit.keyboard.data.MoreMenuItem;
import com.zalmevel.app.imkit.listener.ConversationBehaviorListener;
import com.zalmevel.app.imkit.listener.OnGalleryClick;
import com.zalmevel.app.imkit.utils.PermissionUtils;
import com.zalmevel.app.imkit.widget.PopupMenuAdapter;
import com.zalmevel.app.imlib.WeaverIMClient;
import com.zalmevel.app.imlib.callback.ConnectionStatusListener;
import com.zalmevel.app.imlib.constant.ConversationType;
import com.zalmevel.app.imlib.domain.ChatTarget;
import com.zalmevel.app.imlib.domain.GroupInfo;
import com.zalmevel.app.imlib.domain.MsgObject;
import com.zalmevel.app.imlib.utils.CustomGroupTypeManager;
import com.zalmevel.app.imlib.utils.IMUtils;
import com.zalmevel.app.imlib.utils.OnlineStatusOrderHelper;
import com.zalmevel.app.util.NumberUtil;
import com.zalmevel.app.util.activitymanager.AppActivityManager;
import com.zalmevel.app.util.avoidOnResult.AvoidOnResult;
import com.zalmevel.app.util.cache.AppCacheUtils;
import com.zalmevel.app.util.cache.CacheAPI;
import com.zalmevel.app.util.dialog.EMobileDialog;
import com.zalmevel.app.util.language.LanguageUtil;
import com.zalmevel.app.util.permission.EMobilePermission;
import com.zalmevel.app.util.permission.PermissionCallBack;
import com.zalmevel.app.util.permission.RxPermissions;
import com.zalmevel.app.util.rx.RxThreadUtils;
import com.zalmevel.app.util.toast.AppToast;
import com.zalmevel.app.util.utils.KeyUtils;
import com.zalmevel.maplocation.MapType;
import com.zalmevel.maplocation.location.LatLngUtils;
import com.zalmevel.maplocation.map.model.LatLng;
import com.zalmevel.maplocation.map.model.LocationInfo;
import io.reactivex.Single;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ConversationContainerFragment extends PBaseFragment implements ConversationBehaviorListener,
        OnGalleryClick, ViewPager.OnPageChangeListener, GetCallMemberProvider, PopupMenuAdapter,
        ConnectionStatusListener {

    public ConversationFragment conversationFragment = null;
    private ConversationType conversationType;
    private ChatTarget chatTarget;
    private String groupRemark;
    private ImageView ivClient;
    private GroupInfo mGroupInfo = new GroupInfo();
    private boolean isUseChatOperationDefaultData = false;
    private boolean isSupportGroupMark = IMUtils.isSupportGroupMark();

    private MoreMenuItem anonymousMenuItem;

    public void createDing(String pageUrl) {
        // An empty URL, or no current activity, opens nothing.
        if (!TextUtils.isEmpty(pageUrl)) {
            Activity currentActivity = AppActivityManager.getInstance().getCurrentActivity();
            if (currentActivity == null) {
                return;
            }
            AppLandModeManager.getInstance().startWebViewContainerFragment(currentActivity, pageUrl,
                    null, false);

        }
    }

    private void renderAnonymous() {
        if (anonymousMenuItem != null) {
            anonymousMenuItem.name = LanguageUtil.getTextFromId(mContext, "41543", "匿名");
        }
        conversationFragment.notifyChatMenuChanged(anonymousMenuItem);
        conversationFragment.refreshAnonymousDisplay();

        if (TextUtils.isEmpty(groupRemark)) {
            getTopBar().getTopBarHelper().setSubTitleLayoutVisible(View.GONE);
        } else {
            if (mGroupInfo != null)
                setGroupTitle(groupRemark, "(" + mGroupInfo.memberCount + ")");
        }
    }

    private boolean disableAnonymous() {
        // Anonymous mode is disabled only while it is enabled. The return value tells the caller
        // whether anything changed.
        boolean canDisable = WeaverIMClient.getInstance().isAnonymousEnable(chatTarget.getGroupId());
        if (canDisable) {
            WeaverIMClient.getInstance().disableAnonymous(chatTarget.getGroupId());
            renderAnonymous();
        }
        return canDisable;
    }

    public void setChatUserStatus(int status, int dev) {
        if (ivClient != null) {
            if (ChatInfoUtils.isChatInfoOnlineStateOpen()) {
                Resources resources;
                // getResources throws when the fragment is not attached. The application resources
                // are used as a fallback in that case.
                try {
                    resources = getResources();
                } catch (Exception e) {
                    e.printStackTrace();
                    resources = AppApplication.getInstance().getResources();
                }
                // In the share confirm dialog the status icon stays hidden, but its drawable is
                // still updated.
                if (isFromShareConfirmDialog()) {
                    ivClient.setVisibility(View.GONE);
                } else {
                    ivClient.setVisibility(View.VISIBLE);
                }
                ivClient.setImageDrawable(ResourcesCompat.getDrawable(resources, OnlineStatusOrderHelper.getOnlineInfoIcon(status, dev, ThemeUtils.isLightTheme()), null));
            } else {
                ivClient.setVisibility(View.GONE);
            }
        }
    }

    public void setupViews() {
        // Online status is no longer shown here; only the target checks remain
        if ((conversationType == ConversationType.PRIVATE || conversationType == ConversationType.SECRET_PRIVATE)
                && !"10000".equals(chatTarget.getUid())) {
            "10004".equals(chatTarget.getUid());
        }
    }

    /**
     * EventBus delivers this on the main thread, so the UI refresh inside it is allowed there. Any
     * non-null event triggers the check.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void disableAnonymous(RefreshAnonymous refreshAnonymous) {
        if (refreshAnonymous != null) {
            disableAnonymous();
        }
    }

    private void showChildMenu(ChatOperationMenu chatOperationMenu, ChatMenuItemAdapter adapter, View view, int position) {
        final ArrayList<String> items = new ArrayList<>();
        final ArrayList<ChatOperationMenu> list = new ArrayList<>();
        final ArrayList<ChatOperationMenu> shownMenus = new ArrayList<>();
        list.addAll(chatOperationMenu.getChildren());
        sortChatOperationMenus(list);
        for (int i = 0; i < list.size(); i++) {
            ChatOperationMenu child = list.get(i);
            if (!isNeedRemoveChatOperationMenu(child)) {
                items.add(child.getName());
                shownMenus.add(child);
            }
        }
        new EMobileDialog(getContext(), 8)
                .setListData(items)
                .setListItemSize(16)
                .setListItemGravity(Gravity.CENTER)
                .showConfirmButton(false)
                .setOnClickItemListener(new EMobileDialog.OnClickItemListener() {
                    @Override
                    public void onClick(int index, String item) {
                        // The dialog lists only the children that survived filtering. shownMenus
                        // and items are filled in the same loop, so an index from the dialog
                        // points at the same menu in both. Looking the index up in list instead
                        // would pick the wrong menu once any child is skipped.
                        ChatOperationMenu chatOperationMenu = shownMenus.get(index);
                        if (chatOperationMenu != null) {
                            // The dialog index, not the parent's position, is passed on as the
                            // position.
                            handleChatOperationMenuClick(chatOperationMenu, adapter, view, index);
                        }
                    }
                })
                .show();
    }

    /**
     * This value is what singleDetail lists are matched against. The checks run in a fixed order,
     * so a target that is both a helper and a robot gets the helper value.
     */
    private String getSingleValue() {
        if (chatTarget != null) {
            if (chatTarget.isEteamsHelper()) {
                return "10000";
            } else if (chatTarget.isEteamsFileAssistant()) {
                return "10005";
            } else if (chatTarget.isLoginUser()) {
                return "3";
            } else if (chatTarget.isRobot()) {
                return "4";
            } else if (!chatTarget.getCid().equals(LoginClient.getLoginCid())) {
                return "2";
            }  else {
                return "1";
            }
        }
        // Without a chat target the result is empty, and the singleDetail membership check is then
        // skipped.
        return "";
    }

    private boolean isNeedRemoveChatOperationMenu(ChatOperationMenu chatOperationMenu) {
        // When the built-in default data is in use, nothing is filtered and every menu is kept.
        if (!isUseChatOperationDefaultData) {
            if (chatOperationMenu != null) {
                if (chatOperationMenu.getAttr() == 2) {
                    if (conversationType == ConversationType.GROUP) {
                        return true;
                    }
                    // A null singleDetail always removes the menu. An empty list keeps it. An
                    // empty single value, which means there is no chat target, also skips the
                    // contains check and keeps it.
                    if (chatOperationMenu.getSingleDetail() == null
                            || (chatOperationMenu.getSingleDetail() != null && chatOperationMenu.getSingleDetail().size() > 0
                            && !TextUtils.isEmpty(getSingleValue()) && !chatOperationMenu.getSingleDetail().contains(getSingleValue()))) {
                        return true;
                    }
                    if (chatTarget != null && !MessageOperationUtils.isShowMenuInSingleChat(chatOperationMenu.getSingleChatDetail(), chatTarget, true)) {
                        return true;
                    }
                } else if (chatOperationMenu.getAttr() == 3) {
                    if (conversationType != ConversationType.GROUP) {
                        return true;
                    }
                    // Menus with func -24 are hidden in groups with more than 500 members. A group
                    // of exactly 500 still shows them.
                    if (chatOperationMenu.getFunc() == -24 && mGroupInfo != null && mGroupInfo.memberCount > 500) {
                        return true;
                    }
                    // A null groupDetail removes the menu. A non-empty one must contain every
                    // value returned by getGroupValue. If group marks are supported, the group
                    // type check can remove it as well.
                    if (chatOperationMenu.getGroupDetail() == null
                            || (chatOperationMenu.getGroupDetail() != null && chatOperationMenu.getGroupDetail().size() > 0
                            && !chatOperationMenu.getGroupDetail().containsAll(IMUtils.getGroupValue(chatTarget, mGroupInfo)))
                            || (isSupportGroupMark && MessageOperationUtils.isRemoveByGroupType(mGroupInfo, chatOperationMenu))) {
                        return true;
                    }
                } else {
                    // Menus with any other attr value follow the group or single rules depending
                    // on the conversation type.
                    if (conversationType == ConversationType.GROUP) {
                        if (chatOperationMenu.getFunc() == -24 && mGroupInfo != null && mGroupInfo.memberCount > 500) {
                            return true;
                        }
                        if (chatOperationMenu.getGroupDetail() == null
                                || (chatOperationMenu.getGroupDetail() != null && chatOperationMenu.getGroupDetail().size() > 0
                                && !chatOperationMenu.getGroupDetail().containsAll(IMUtils.getGroupValue(chatTarget, mGroupInfo)))
                                || (isSupportGroupMark && MessageOperationUtils.isRemoveByGroupType(mGroupInfo, chatOperationMenu))) {
                            return true;
                        }
                    } else {
                        if (chatOperationMenu.getSingleDetail() == null
                                || (chatOperationMenu.getSingleDetail() != null && chatOperationMenu.getSingleDetail().size() > 0
                                && !TextUtils.isEmpty(getSingleValue()) && !chatOperationMenu.getSingleDetail().contains(getSingleValue()))) {
                            return true;
                        }
                        if (chatTarget != null && !MessageOperationUtils.isShowMenuInSingleChat(chatOperationMenu.getSingleChatDetail(), chatTarget, true)) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    private ChatOperationMenuResult dealWithChatOperationMenuResult(ChatOperationMenuResult result) {
        if (result != null && result.getData() != null && result.getData().size() > 0) {
            // The iterator is used so that removing items while looping does not throw a
            // ConcurrentModificationException.
            Iterator<ChatOperationMenu> it = result.getData().iterator();
            while (it.hasNext()) {
                ChatOperationMenu item = it.next();
                if (isNeedRemoveChatOperationMenu(item)) {
                    it.remove();
                } else {
                    boolean isValid = false;
                    // A parent survives even when all of its children are filtered out. In that
                    // case its children are cleared so that a long press falls through to a normal
                    // click instead of opening an empty child list.
                    if (item.getChildren() != null && item.getChildren().size() > 0) {
                        for (int j = 0; j < item.getChildren().size(); j++) {
                            ChatOperationMenu child = item.getChildren().get(j);
                            if (!isNeedRemoveChatOperationMenu(child)) {
                                isValid = true;
                                break;
                            }
                        }
                    }
                    if (!isValid) {
                        item.setChildren(null);
                    }
                }
            }
            // Sorting happens after filtering, so only the remaining menus get reordered.
            sortChatOperationMenus(result.getData());
        }
        return result;
    }

    private void sortChatOperationMenus(List<ChatOperationMenu> chatOperationMenus) {
        if (isSupportGroupMark && chatOperationMenus != null && chatOperationMenus.size() > 0) {
            // A gt_id that parses to 0 means no custom group type. Such groups keep their default
            // order.
            if (mGroupInfo != null && NumberUtil.parseLong(mGroupInfo.gt_id) != 0) {
                HashMap<String, Integer> shareMenuSortMap = CustomGroupTypeManager.getInstance().getShareMenuSortMap(mGroupInfo.gt_id);
                if (shareMenuSortMap != null && shareMenuSortMap.size() > 0) {
                    for (int i = 0; i < chatOperationMenus.size(); i++) {
                        ChatOperationMenu chatOperationMenu = chatOperationMenus.get(i);
                        if (chatOperationMenu != null) {
                            Integer priority = shareMenuSortMap.get(chatOperationMenu.getId());
                            if (priority != null) {
                                // A mapped priority is shifted down by 1000 before sorting, so 3
                                // becomes -997 and 0 becomes -1000. Menus missing from the map
                                // keep the showOrder they already had.
                                chatOperationMenu.setShowOrder(priority - 1000);
                            }
                        }
                    }
                    Collections.sort(chatOperationMenus);
                }
            }
        }
    }

    private void getChatOperationMenuList() {
        // The cached or default menus are filtered for this chat before MessageManager builds the
        // menu items. The click navigator is created once here and reused for every menu.
        getChatOperationMenuCache().flatMap(result -> MessageManager.getInstance().getChatOperationMenuList(dealWithChatOperationMenuResult(result), new ChatOperationMenuNavigator() {
                    @Override
                    protected void onMenuClick(ChatOperationMenu chatOperationMenu, ChatMenuItemAdapter adapter1, View view, int position, boolean isLongPress) {
                        // A long press on a menu with children opens the child list
                        if (isLongPress && chatOperationMenu != null && chatOperationMenu.getChildren() != null && chatOperationMenu.getChildren().size() > 0) {
                            showChildMenu(chatOperationMenu, adapter1, view, position);
                        } else {
                            if (chatTarget != null) {
                                // The current chat target is written to the cache before the menu
                                // action runs, so the handler can read it from there.
                                CacheAPI.save(chatTarget);
                            }
                            handleChatOperationMenuClick(chatOperationMenu, adapter1, view, position);
                        }
                    }
                }))
                .compose(RxThreadUtils.singleToMain())
                .as(autoBindLifecycle())
                .subscribe(result -> {
                            // A result that arrives after the conversation fragment has gone is
                            // dropped. The steps run in this order: filter out unusable items,
                            // handle the special items, trim the more menu, then register.
                            if (conversationFragment != null && result != null) {
                                filterUnableMenuItems(result);
                                handleSpecialMenuItems(result);
                                filterMoreMenuItems(result);
                                conversationFragment.registerChatMenuItem(result, true);
                            }
                        },
                        e -> {
                            // A failure only gets logged, and the chat menu stays unregistered.
                            e.printStackTrace();
                        });
    }

    private void filterRobotMenuResult(List<ChatOperationMenu> result) {
        // The robot filter applies only to private chats with a robot. Secret private chats are
        // not covered.
        if (conversationType != null && conversationType == ConversationType.PRIVATE && chatTarget != null && chatTarget.isRobot()) {
            Iterator<ChatOperationMenu> it = result.iterator();
            while (it.hasNext()) {
                ChatOperationMenu chatOperationMenu = it.next();
                if (chatOperationMenu.getFunc() == -9
                        || chatOperationMenu.getFunc() == -15
                        || chatOperationMenu.getFunc() == -10
                        || chatOperationMenu.getFunc() == -14
                        || chatOperationMenu.getFunc() == -16) {
                    it.remove();
                }
            }
        }
    }

    public Single<ChatOperationMenuResult> getChatOperationMenuCache() {
        return Single.create(emitter -> {
            // The cache is read synchronously inside the Single. RxThreadUtils.singleToMain in the
            // chain handles the thread switch for delivery.
            ChatOperationMenuResult chatOperationMenuResult = CacheAPI.getSyn(ChatOperationMenuResult.class);
            // Fall back to the built-in menus when nothing is cached
            if (chatOperationMenuResult == null || chatOperationMenuResult.getData() == null || chatOperationMenuResult.getData().size() == 0) {
                // When the cache is null or empty, a fixed default list is built instead. This
                // keeps the menu from ever being empty.
                chatOperationMenuResult = new ChatOperationMenuResult();
                List<ChatOperationMenu> chatOperationMenus = new ArrayList<>();
                chatOperationMenus.add(new ChatOperationMenu(-1, 1, 1));
                chatOperationMenus.add(new ChatOperationMenu(-2, 1, 2));
                chatOperationMenus.add(new ChatOperationMenu(-3, 1, 3));
                chatOperationMenus.add(new ChatOperationMenu(-25, 1, 4));
                chatOperationMenus.add(new ChatOperationMenu(-6, 1, 5));
                chatOperationMenus.add(new ChatOperationMenu(-4, 1, 6));
                chatOperationMenus.add(new ChatOperationMenu(-8, 1, 7));
                chatOperationMenus.add(new ChatOperationMenu(-7, 1, 8));
                chatOperationMenus.add(new ChatOperationMenu(-5, 1, 9));
                chatOperationMenus.add(new ChatOperationMenu(-9, 2, 10));
                chatOperationMenus.add(new ChatOperationMenu(-10, 3, 11));
                chatOperationMenus.add(new ChatOperationMenu(-13, 1, 12));
                chatOperationMenus.add(new ChatOperationMenu(-14, 3, 13));
                chatOperationMenus.add(new ChatOperationMenu(-15, 3, 14));
                chatOperationMenus.add(new ChatOperationMenu(-16, 3, 15));
                chatOperationMenus.add(new ChatOperationMenu(-26, 3, 16));
                chatOperationMenuResult.setData(chatOperationMenus);
            }
            // The robot filter runs on both the cached list and the default list.
            filterRobotMenuResult(chatOperationMenuResult.getData());
            emitter.onSuccess(chatOperationMenuResult);
        });
    }

    private boolean hasLocationPermission(FragmentActivity context) {
        RxPermissions rxPermissions = new RxPermissions(context);
        // Both fine and coarse location must be granted for this to return true.
        return rxPermissions.isGranted(Manifest.permission.ACCESS_FINE_LOCATION) &&
                rxPermissions.isGranted(Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    private void onClickLocation() {
        new EMobilePermission()
                .setRemindMsg(LanguageUtil.getTextFromId(mContext, "82016", "需要您授权定位权限"))
                .setContext(this)
                .setPermission(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
                .setCallBack(new PermissionCallBack() {
                    @Override
                    public void onAtLeastOneDeny(String... permission) {
                        AppToast.info(LanguageUtil.getText(requireActivity(), "permission_location"));
                    }

                    @Override
                    public void onAllGrant() {
                        // The map type defaults to amap when nothing is stored. valueOf throws on
                        // a stored name that is not a MapType constant.
                        MapType type = MapType.valueOf(AppCacheUtils.get("KEY_MAP_TYPE", MapType.amap.name()));
                        if (type == MapType.googlemap) {
                            selectGoogleLocation();
                        } else {
                            AppLandModeManager.getInstance().startSelectLocation(requireActivity(), selectLocationLauncher, new SelectLocationContainerFragment(), bundle -> {
                                if (bundle != null) {
                                    // The result is posted to a Handler on the current thread's
                                    // looper, so it is handled on a later loop pass rather than
                                    // inside the launcher callback.
                                    new Handler().post(() -> {
                                        LocationInfo locationInfo1 = bundle.getParcelable("EXTRA_RESULT");
                                        if (locationInfo1 != null) {
                                            LatLng latLng = locationInfo1.getLatLng();
                                            double[] location;
                                            // The message is always tagged bd09ll. Results from
                                            // bdmap are used as they are, while any other map's
                                            // GCJ-02 coordinates are converted to BD-09 first.
                                            if (MapType.valueOf(AppCacheUtils.get("KEY_MAP_TYPE", MapType.amap.name())) == MapType.bdmap) {
                                                location = new double[]{latLng.latitude, latLng.longitude};
                                            } else {
                                                location = LatLngUtils.gcj02ToBd09(latLng.latitude, latLng.longitude);
                                            }
                                            if (conversationFragment != null) {
                                                // location[0] is latitude and location[1] is
                                                // longitude, in that order for both branches.
                                                conversationFragment.sendMessage(MsgObject.getLocationObject(locationInfo1.getName(), locationInfo1.getAddress(), location[0], location[1], "bd09ll", locationInfo1.getImagePath()));
                                            }
                                        }
                                    });
                                }
                            });
                        }
                    }
                }).request();
    }

    private void openPictureStore(boolean isBurnImage, boolean isBurnMedia) {
        // On Android 11 and newer, all-files access is checked in place of the runtime storage
        // permission request used on older versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // If the app lacks all-files permission, picking stops with a toast and no dialog is
            // shown.
            if (!PermissionUtils.hasAllFilePermission()) {
                AppToast.info(LanguageUtil.getText(requireActivity(), "picture_jurisdiction"));
                return;
            }
            if (!KeyUtils.hasPermissionOfStorage()) {
                new EMobileDialog(getActivity())
                        .setContentText(LanguageUtil.getTextFromId("205696", "需要您授权文件读取权限才能正常从相册选取图片"))
                        .setTitleText(LanguageUtil.getTextFromId("40291", "提示"))
                        .setCancelText(LanguageUtil.getTextFromId("40290", "取消"))
                        .setConfirmText(LanguageUtil.getTextFromId("1771", getActivity().getString(com.zalmevel.app.businesskit.R.string.title_setting)))
                        .setConfirmClickListener(new EMobileDialog.OnDialogClickListener() {
                            @Override
                            public void onClick(EMobileDialog dialog) {
                                dialog.dismiss();
                                try {
                                    Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                                    intent.setData(Uri.parse("package:" + requireActivity().getPackageName()));
                                    // The result code is ignored and the permission is checked
                                    // again. This is because the user may leave the settings
                                    // screen with or without granting access.
                                    new AvoidOnResult(requireActivity()).startForResult(intent, new AvoidOnResult.Callback() {
                                        @Override
                                        public void onActivityResult(int requestCode, int resultCode, Intent data) {
                                            if (KeyUtils.hasPermissionOfStorage()) {
                                                // An empty list is passed, so the gallery opens with
                                                // nothing preselected and keeps the burn flags.
                                                onGalleryClick(new ArrayList<>(), isBurnImage, isBurnMedia);
                                            } else {
                                                AppToast.info(LanguageUtil.getText(requireActivity(), "picture_jurisdiction"));
                                            }
                                        }
                                    });
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }).show();
            } else {
                onGalleryClick(new ArrayList<>(), isBurnImage, isBurnMedia);
            }
        } else {
            // Below Android 11, both read and write storage permissions must be granted before the
            // gallery opens.
            new EMobilePermission()
                    .setRemindMsg(LanguageUtil.getText(requireActivity(), "storge_upload_pic_permission_text"))
                    .setContext(this)
                    .setPermission(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .setCallBack(new PermissionCallBack() {
                        @Override
                        public void onAtLeastOneDeny(String... permission) {
                            AppToast.info(LanguageUtil.getText(requireActivity(), "picture_jurisdiction"));
                        }

                        @Override
                        public void onAllGrant() {
                            onGalleryClick(new ArrayList<>(), isBurnImage, isBurnMedia);
                        }
                    }).request();
        }
    }
}
