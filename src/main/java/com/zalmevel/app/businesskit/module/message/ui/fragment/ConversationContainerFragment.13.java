package com.zalmevel.app.businesskit.module.message.ui.fragment;

import android.content.Intent;
import android.text.TextUtils;
import androidx.viewpager.widget.ViewPager;
import com.zalmevel.app.businesskit.R;
import com.zalmevel.app.businesskit.activity.PBaseFragment;
import com.zalmevel.app.businesskit.module.employee.select.SelectUserDataManager;
import com.zalmevel.app.businesskit.module.employee.select.SelectUserHelper;
import com.zalmevel.app.businesskit.module.employee.select.bean.SelectUserExtraData;
import com.zalmevel.app.businesskit.module.message.ui.GetCallMemberProvider;
import com.zalmevel.app.businesskit.picture.PictureSelector;
import com.zalmevel.app.businesskit.picture.entity.LocalMedia;
import com.zalmevel.app.businesskit.util.EtFileUtils;
import com.zalmevel.app.businesskit.util.MessageOperationUtils;
import com.zalmevel.app.businesslib.module.login.client.LoginClient;
import com.zalmevel.app.businesslib.module.message.client.result.ChatOperationMenu;
import com.zalmevel.app.imkit.WeaverIM;
import com.zalmevel.app.imkit.fragment.ConversationFragment;
import com.zalmevel.app.imkit.keyboard.data.MoreMenuItem;
import com.zalmevel.app.imkit.listener.ConversationBehaviorListener;
import com.zalmevel.app.imkit.listener.OnGalleryClick;
import com.zalmevel.app.imkit.provider.Provider;
import com.zalmevel.app.imkit.widget.PopupMenuAdapter;
import com.zalmevel.app.imlib.WeaverIMClient;
import com.zalmevel.app.imlib.cache.AppCache;
import com.zalmevel.app.imlib.callback.ConnectionStatusListener;
import com.zalmevel.app.imlib.callback.SendMessageCallback;
import com.zalmevel.app.imlib.constant.ConversationType;
import com.zalmevel.app.imlib.domain.ChatTarget;
import com.zalmevel.app.imlib.domain.MsgObject;
import com.zalmevel.app.imlib.domain.UIMessage;
import com.zalmevel.app.imlib.model.ErrorMsg;
import com.zalmevel.app.imlib.model.User;
import com.zalmevel.app.util.callback.CommonCallback;
import com.zalmevel.app.util.dialog.EMobileDialog;
import com.zalmevel.app.util.utils.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class ConversationContainerFragment extends PBaseFragment implements ConversationBehaviorListener,
        OnGalleryClick, ViewPager.OnPageChangeListener, GetCallMemberProvider, PopupMenuAdapter, ConnectionStatusListener {

    private ChatTarget chatTarget;
    public  ConversationFragment conversationFragment = null;
    /**
     * 筛选多功能菜单，移除 func 为 1、-11、-10 的操作功能
     *
     * @param menuItemList 列表
     */
    private void filterMoreMenuWithExternalUser(final List<MoreMenuItem> menuItemList) {
        if (menuItemList == null) {
            return;
        }
        for (Iterator<MoreMenuItem> iterator = menuItemList.iterator(); iterator.hasNext(); ) {
            MoreMenuItem next = iterator.next();
            if (next != null && next.extendObject instanceof ChatOperationMenu) {
                ChatOperationMenu object = (ChatOperationMenu) next.extendObject;
                if (object.getFunc() != 1 &&
                        object.getFunc() != -11 &&
                        object.getFunc() != -10) {
                    continue;
                }
                iterator.remove();
            }
        }
    }

    /**
     * Removes entries whose func is -11 or -10, which is the same as the external-user filter but
     * keeps func 1. A null list is a no-op.
     */
    private void filterMoreMenuWithSelf(final List<MoreMenuItem> menuItemList) {
        if (menuItemList == null) {
            return;
        }
        for (Iterator<MoreMenuItem> iterator = menuItemList.iterator(); iterator.hasNext(); ) {
            MoreMenuItem next = iterator.next();
            if (next != null && next.extendObject instanceof ChatOperationMenu) {
                ChatOperationMenu object = (ChatOperationMenu) next.extendObject;
                if (object.getFunc() != -11 &&
                        object.getFunc() != -10) {
                    continue;
                }
                iterator.remove();
            }
        }
    }

    /**
     * Removes every ChatOperationMenu entry whose func equals type, including duplicates, by
     * removing through the iterator while traversing. Other items are kept. A null list is a
     * no-op.
     */
    private void removeMoreMenuWithType(final List<MoreMenuItem> menuItemList, int type) {
        if (menuItemList == null) {
            return;
        }
        for (Iterator<MoreMenuItem> iterator = menuItemList.iterator(); iterator.hasNext(); ) {
            MoreMenuItem next = iterator.next();
            if (next != null && next.extendObject instanceof ChatOperationMenu
                    && ((ChatOperationMenu) next.extendObject).getFunc() == type) {
                iterator.remove();
            }
        }
    }

    private void removeMoreMenuWithDing(final List<MoreMenuItem> menuItemList) {
        removeMoreMenuWithType(menuItemList, -11);
    }

    private void removeMoreMenuWithShake(final List<MoreMenuItem> menuItemList) {
        removeMoreMenuWithType(menuItemList, -9);
    }

    private void removeMoreMenuWithAnon(final List<MoreMenuItem> menuItemList) {
        removeMoreMenuWithType(menuItemList, -10);
    }

    /**
     * Image sending covers two func values, -1 and -2, so both are removed.
     */
    private void removeMoreMenuWithSendImage(final List<MoreMenuItem> menuItemList) {
        removeMoreMenuWithType(menuItemList, -1);
        removeMoreMenuWithType(menuItemList, -2);
    }

    private void removeMoreMenuWithSendFile(final List<MoreMenuItem> menuItemList) {
        removeMoreMenuWithType(menuItemList, -3);
    }

    private void removeMoreMenuWithSendOnlineFile(final List<MoreMenuItem> menuItemList) {
        removeMoreMenuWithType(menuItemList, -25);
    }

    private void removeMoreMenuWithVideoMeeting(final List<MoreMenuItem> menuItemList) {
        removeMoreMenuWithType(menuItemList, -15);
    }

    private void removeMoreMenuWithVoiceInput(final List<MoreMenuItem> menuItemList) {
        removeMoreMenuWithType(menuItemList, -4);
    }

    /**
     * Single chats drop entries with attr 3. The remaining entries are then checked against the
     * chat target, and that check is skipped entirely when chatTarget is null.
     */
    private void filterMoreMenuWithSingleChat(final List<MoreMenuItem> menuItemList) {
        if (menuItemList == null) {
            return;
        }
        for (Iterator<MoreMenuItem> iterator = menuItemList.iterator(); iterator.hasNext(); ) {
            MoreMenuItem next = iterator.next();
            if (next != null && next.extendObject instanceof ChatOperationMenu) {
                ChatOperationMenu object = (ChatOperationMenu) next.extendObject;
                if (object.getAttr() == 3) {
                    iterator.remove();
                } else if (chatTarget != null && !MessageOperationUtils.isShowMenuInSingleChat(object.getSingleChatDetail(), chatTarget, true)) {
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Group chats drop entries with attr 2.
     */
    private void filterMoreMenuWithGroupChat(final List<MoreMenuItem> menuItemList) {
        if (menuItemList == null) {
            return;
        }
        for (Iterator<MoreMenuItem> iterator = menuItemList.iterator(); iterator.hasNext(); ) {
            MoreMenuItem next = iterator.next();
            if (next != null && next.extendObject instanceof ChatOperationMenu) {
                ChatOperationMenu object = (ChatOperationMenu) next.extendObject;
                if (object.getAttr() == 2) {
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Drops entries with attr 2 or 3, which is the union of the single-chat and group-chat attr
     * rules.
     */
    private void filterMoreMenuWithOnlyAll(final List<MoreMenuItem> menuItemList) {
        if (menuItemList == null) {
            return;
        }
        for (Iterator<MoreMenuItem> iterator = menuItemList.iterator(); iterator.hasNext(); ) {
            MoreMenuItem next = iterator.next();
            if (next != null && next.extendObject instanceof ChatOperationMenu) {
                ChatOperationMenu object = (ChatOperationMenu) next.extendObject;
                if (object.getAttr() == 2 ||
                        object.getAttr() == 3) {
                    iterator.remove();
                }
            }
        }
    }

    private void applyForAvCall() {
        // The second setContentText call replaces the first, so the dialog shows the "apply" text.
        new EMobileDialog(requireActivity())
                .setContentText(getString(R.string.apply_for_av_call_request))
                .setContentText(getString(R.string.apply))
                .setConfirmClickListener(new EMobileDialog.OnDialogClickListener() {
                    @Override
                    public void onClick(EMobileDialog dialog) {
                        sendAvCallApply();
                    }
                })
                .setCancelText(getString(R.string.cancel))
                .setCancelClickListener(new EMobileDialog.OnDialogCancelListener() {
                    @Override
                    public void onClick(EMobileDialog dialog, boolean isBack) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    private void sendAvCallApply() {
        compositeCallbackWrapper.add(WeaverIMClient.getInstance().sendMessage(ChatTarget.getHelperMsgTarget(), MsgObject.getTextObject(getString(R.string.apply_for_av_call)), new SendMessageCallback() {

            @Override
            public void onError(ErrorMsg errorMsg) {
            }

            @Override
            public void onMessageAction(UIMessage uiMessage) {
                // The helper conversation is opened only after the apply message reports success.
                // Errors are ignored silently.
                if (uiMessage.status.isSuccess()) {
                    Intent intent = WeaverIM.startConversationIntent(requireActivity(), ChatTarget.getHelperMsgTarget());
                    startActivity(intent);
                    // The transition override runs only while the fragment is still attached to an
                    // activity.
                    if (getActivity() != null) {
                        getActivity().overridePendingTransition(R.anim.animation_right_in, R.anim.animation_left_out);
                    }
                }
            }
        }));
    }

    @Override
    public void getCallMember(int type, Provider<List<User>> provider) {
        // Private and secret-private chats need no picker. The call members are always the
        // logged-in user plus the chat peer, in that order.
        if (chatTarget.getConversationType() == ConversationType.PRIVATE || chatTarget.getConversationType() == ConversationType.SECRET_PRIVATE) {
            List<User> list = new ArrayList<>();
            list.add(new User(LoginClient.getLoginCid(), LoginClient.getLoginUid()));
            list.add(new User(chatTarget.getCid(), chatTarget.getUid()));
            provider.onReturn(list);
        } else if (chatTarget.getConversationType() == ConversationType.GROUP) {
            ArrayList<String> selectPic = new ArrayList<>();
            ArrayList<String> disableList = new ArrayList<>();
            selectPic.add(LoginClient.getLoginUid());
            disableList.add(LoginClient.getLoginUid());
            SelectUserExtraData selectUserExtraData = new SelectUserExtraData();
            selectUserExtraData.chatTarget = this.chatTarget;
            selectUserExtraData.isLocalH5 = true;
            // The extra data is registered with the data manager before the picker opens and is
            // also passed to it directly.
            SelectUserDataManager.getInstance().setExtraDataByVideoCall(selectUserExtraData);
            SelectUserHelper.selectUserInVideo(requireActivity(), selectPic, null, disableList, null,
                    null, null, new SelectUserHelper.SelectUserCallback() {

                        @Override
                        public void onSelectCallback(HashSet<User> selectPic) {
                            List<User> list = new ArrayList<>(selectPic);
                            provider.onReturn(list);
                        }
                    }, selectUserExtraData);
        }
    }


    @Override
    public void onGalleryClick(final List<String> filePathList, boolean needBurnImage, boolean needBurnMedia) {
        // Burn type 0 means neither burn flag is set, or both are. 1 means images only, and 2
        // means media only.
        int burnType = 0;
        if (needBurnImage && !needBurnMedia) {
            burnType = 1;
        } else if (!needBurnImage && needBurnMedia) {
            burnType = 2;
        }
        ConversationFragment conversationFragment = this.conversationFragment;
        // Reply mode forces burn type 1 whatever flags the caller passed.
        if (conversationFragment != null && conversationFragment.isReplyMode()) {
            burnType = 1;
        }

        String sendStr = getString(R.string.send);
        // A group with a cached anonymous setting gets the anonymous send label on the gallery's
        // send button.
        if (chatTarget.getConversationType() == ConversationType.GROUP) {
            if (AppCache.getCachedGroupAnonymous(chatTarget.getGroupId()) != null) {
                sendStr = getString(R.string.send_anonymous);
            }
        }

        PictureSelector.create(requireActivity())
                .openGallery(burnType)
                .isCamera(false)
                .isSendStr(true) // 启用直接发送消息的能力
                .maxSelectNum(9)
                .selectionMode(2)
                .enableCrop(false)
                .scaleEnabled(true)
                .isDragFrame(true)
                .showCropFrame(true)
                .showCropGrid(true)
                .compress(true)
                .compressSavePath(EtFileUtils.getPictureCompressPath())
                .setOutputCameraPath(EtFileUtils.getPictureCarmerPath())
                .glideOverride(160, 160)
                .isGif(true)
                .openClickSound(true)
                .forResult(new CommonCallback<List<LocalMedia>, Throwable>() {
                    @Override
                    public void onSuccess(List<LocalMedia> result) {
                        if (result != null && !result.isEmpty()) {
                            for (LocalMedia media : result) {
                                // Path precedence for compressed media: compress path, then the
                                // Android Q copy path, then the raw path. Uncompressed media
                                // starts from an empty string, which the check below replaces.
                                String compressPath = media.isCompressed() ?
                                        (StringUtil.isNotEmpty(media.getCompressPath()) ? media.getCompressPath() :
                                                (StringUtil.isNotEmpty(media.getAndroidQToPath()) ? media.getAndroidQToPath() : media.getPath())) : "";
                                // Media whose compressed file is missing or empty (length 0)
                                // counts as having no compressed copy, so the original path is
                                // sent.
                                CharSequence path = new File(compressPath).length() > 0 ? compressPath : "";
                                if (TextUtils.isEmpty(path)) {
                                    // Fallback when compression produced nothing usable. The
                                    // Android Q copy is preferred over the raw path.
                                    path = StringUtil.isNotEmpty(media.getAndroidQToPath()) ? media.getAndroidQToPath() : media.getPath();
                                }
                                // Results are appended to the caller's list, so any paths already
                                // in filePathList are sent along with the new picks.
                                filePathList.add((String) path);
                            }
                            // Reply mode hands the images to the reply keyboard instead of sending
                            // them at once. Both branches and the clear call below use
                            // conversationFragment. Only the first branch checks it for null.
                            if (ConversationContainerFragment.this.conversationFragment != null
                                    && ConversationContainerFragment.this.conversationFragment.isReplyMode()) {
                                ConversationContainerFragment.this.conversationFragment.startRichInReplyModeKeyBoardImg(filePathList);
                            } else {
                                ConversationContainerFragment.this.conversationFragment.onMediaSend(filePathList, false);
                            }
                            // Runs after either branch so the gallery selection in the
                            // conversation view is reset once the paths have been handed over.
                            ConversationContainerFragment.this.conversationFragment.onClearImageSelected();
                        }
                    }

                    @Override
                    public void onFail(Throwable e) {
                        e.printStackTrace();
                    }
                });
    }
}
