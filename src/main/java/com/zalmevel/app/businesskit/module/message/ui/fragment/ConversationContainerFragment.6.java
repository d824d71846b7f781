package com.zalmevel.app.businesskit.module.message.ui.fragment;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import androidx.viewpager.widget.ViewPager;
import com.zalmevel.app.businesskit.R;
import com.zalmevel.app.businesskit.activity.PBaseFragment;
import com.zalmevel.app.businesskit.interaction.domain.WrapCooperateOpen;
import com.zalmevel.app.businesskit.module.me.db.IMTranslateDao;
import com.zalmevel.app.businesskit.module.message.model.ForwardMsgParam;
import com.zalmevel.app.businesskit.module.message.ui.GetCallMemberProvider;
import com.zalmevel.app.businesskit.util.AppLandModeManager;
import com.zalmevel.app.businesskit.util.ChatInfoUtils;
import com.zalmevel.app.businesskit.util.EtUtility;
import com.zalmevel.app.businesskit.util.MainOpenCooperateUtils;
import com.zalmevel.app.businesskit.util.MessageOperationUtils;
import com.zalmevel.app.businesskit.util.OfflineAppHelper;
import com.zalmevel.app.businesskit.util.ParcelCopyUtil;
import com.zalmevel.app.imkit.auth.OutUserAuthManager;
import com.zalmevel.app.imkit.emoji.EmojiUtils;
import com.zalmevel.app.imkit.fragment.ConversationFragment;
import com.zalmevel.app.imkit.listener.ConversationBehaviorListener;
import com.zalmevel.app.imkit.listener.OnGalleryClick;
import com.zalmevel.app.imkit.model.GetMsgInfoVo;
import com.zalmevel.app.imkit.model.GetTargetInfoVo;
import com.zalmevel.app.imkit.model.MessageOperationMenuResult;
import com.zalmevel.app.imkit.utils.MessageCopyManager;
import com.zalmevel.app.imkit.widget.PopupMenuAdapter;
import com.zalmevel.app.imlib.WeaverIMClient;
import com.zalmevel.app.imlib.cache.AppCache;
import com.zalmevel.app.imlib.callback.ConnectionStatusListener;
import com.zalmevel.app.imlib.callback.result.RepeatMsgUserInfo;
import com.zalmevel.app.imlib.constant.ConversationType;
import com.zalmevel.app.imlib.domain.AtLink;
import com.zalmevel.app.imlib.domain.ChatTarget;
import com.zalmevel.app.imlib.domain.GroupInfo;
import com.zalmevel.app.imlib.domain.UIMessage;
import com.zalmevel.app.imlib.model.MessageOperationMenu;
import com.zalmevel.app.imlib.model.Msg;
import com.zalmevel.app.imlib.model.MsgDataValue;
import com.zalmevel.app.imlib.utils.GroupMemberRoleHelper;
import com.zalmevel.app.imlib.utils.IMUtils;
import com.zalmevel.app.imlib.utils.NumberUtils;
import com.zalmevel.app.imlib.utils.SystemUtils;
import com.zalmevel.app.util.AppCommonParams.Config;
import com.zalmevel.app.util.AppCommonParams.NewAPIConst;
import com.zalmevel.app.util.autoservice.IGetBusinessKitService;
import com.zalmevel.app.util.cache.AppCacheUtils;
import com.zalmevel.app.util.cache.CacheAPI;
import com.zalmevel.app.util.cache.GsonUtil;
import com.zalmevel.app.util.dialog.DialogUtils;
import com.zalmevel.app.util.dialog.EMobileDialog;
import com.zalmevel.app.util.language.LanguageUtil;
import com.zalmevel.app.util.toast.AppToast;
import com.zalmevel.app.util.utils.ParcelUtil;
import com.zalmevel.app.util.utils.Utils;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Long-press menu host for a conversation screen; builds per-message operation menus and forwards
 * reply, quote, delete and similar actions to the embedded ConversationFragment.
 */
public class ConversationContainerFragment extends PBaseFragment
        implements ConversationBehaviorListener,
        OnGalleryClick,
        ViewPager.OnPageChangeListener,
        GetCallMemberProvider,
        PopupMenuAdapter,
        ConnectionStatusListener {

    private ChatTarget chatTarget;
    private ConversationType conversationType;
    private String chatTargetName;
    private GetMsgInfoVo mGetMsgInfoVo;
    /**
     * Starts as an empty GroupInfo so roleType and groupId can be read before any cached group has
     * been loaded.
     */
    private GroupInfo mGroupInfo = new GroupInfo();

    /**
     * Every menu callback dereferences this without a null check (except top, cancel-top and emoji
     * reply), so it must be set before a menu is shown.
     */
    public ConversationFragment conversationFragment = null;

    private IGetBusinessKitService mService;
    private OnClickReplyListener mOnClickReplyListener;

    private GetTargetInfoVo mTargetInfoVo;

    /**
     * Builds the operation menu shown when a chat message is long-pressed.
     */
    @Override
    public List<MessageOperationMenu> createContextMenu(final View v, final UIMessage item, final int filterType) {
        // For filterType 1 and 2 the emoji-reply flag and the cached message info are left
        // untouched; every other filter resets the flag and saves the pressed message's id.
        if (filterType != 1 && filterType != 2) {
            AppCacheUtils.putBoolean("KEY_IS_SHOW_EMOJI_REPLY", false);
            // The msgId and chat target are written here and saved through CacheAPI, so code that
            // later reads the saved GetMsgInfoVo sees the pressed message.
            if (mGetMsgInfoVo != null) {
                // 此处设置msgId
                mGetMsgInfoVo.setMsgId(item.id);
                mGetMsgInfoVo.setChatTarget(chatTarget);
                CacheAPI.save(mGetMsgInfoVo);
            }
        }

        List<MessageOperationMenu> menu = new ArrayList<>();
        // Only messages that carry a payload are checked; a message with a null payload skips this
        // check and continues.
        if (item.message != null && !isE9HasOperation(item)) {
            // e9 不支持的消息 且没有任何操作需求，则不包含任何长按菜单item
            return menu;
        }

        // The helper conversation and the file assistant keep their menus even when the chat-info
        // switch is off.
        if ((!ChatInfoUtils.isChatInfoOpen() &&
                (conversationType != ConversationType.HELPER && !chatTarget.isEteamsFileAssistant()))) {
            // 聊天信息开关未打开，则不包含任何长按菜单item，app助手和文件传输助手除外
            return menu;
        }

        // In a group, an open chat-info switch is not enough; the group-info permission must also
        // be on, or the menu is empty.
        if (ChatInfoUtils.isChatInfoOpen() && conversationType == ConversationType.GROUP
                && !ChatInfoUtils.isGroupInfoEnable()) {
            // 群聊信息权限未打开，则返回空menu
            return menu;
        }

        // Failed or sending messages get a separate, shorter menu, except in the multi-message
        // assistant. This check runs before the view-specific branches, so it applies whichever
        // view was pressed.
        if ((item.status.isFailed() || item.status.isSending()) && chatTarget != null && !chatTarget.isMultiMsgAsst()) {
            return getFailedMessageMenus(v, item, menu);
        }

        // Long-press on the translation text view: copy and forward act on the cached translation,
        // not on the original content.
        if (v.getId() == R.id.et_tv_translation) {
            menu.add(new MessageOperationMenu(LanguageUtil.getTextFromId("56606", "复制"),
                    R.drawable.et_ic_options_copy, -1, 1) {
                @Override
                public void onSelected(UIMessage message) {
                    // Reads the translation from AppCache by message id rather than from the
                    // message field, so this copy depends on that cache being filled.
                    String translation = AppCache.getCachedTranslation(message.id);
                    if (SystemUtils.copyToClipboard(requireActivity(), translation)) {
                        MessageCopyManager.getInstance().saveMessageCopyData(translation, message);
                        showMessage(LanguageUtil.getTextFromId(ConversationContainerFragment.this.getActivity(),
                                "41754", "复制成功"));

                    } else {
                        showMessage(LanguageUtil.getTextFromId(ConversationContainerFragment.this.getActivity(),
                                "41755", "复制失败"));

                    }
                }
            });
            menu.add(new MessageOperationMenu(LanguageUtil.getTextFromId(ConversationContainerFragment.this.getActivity(), "52806", "转发"),
                    R.drawable.et_ic_options_resend, -2, 2) {
                @Override
                public void onSelected(UIMessage message) {
                    // The message is copied before the send-analytics data is reset, so the
                    // displayed message keeps its own data.
                    UIMessage copyMessage = messageCopyNewMessage(message);

                    IMUtils.resetMsgSaDatas(copyMessage);

                    ForwardMsgParam param = new ForwardMsgParam(1, copyMessage, chatTarget);
                    param.common_forward = 1;
                    AppLandModeManager.getInstance().startSelectConversation(requireActivity(), param);
                }
            });
        } else if (v.getId() == R.id.tv_translation_view
                || v.getId() == R.id.progresbar_str
                || v.getId() == R.id.rl_append_layout || v.getId() == R.id.et_append_rich_content) {
            // 服务端下发的操作里含有复制时才提供复制
            boolean hasCopyOperation = false;
            // Read synchronously from cache; a missing result or an empty list means no copy item.
            MessageOperationMenuResult syn = CacheAPI.getSyn(MessageOperationMenuResult.class);
            if (syn != null) {
                List<MessageOperationMenu> operationList = syn.getMessageOperationMenuList();
                if (operationList != null) {
                    for (MessageOperationMenu operation : operationList) {
                        if (operation.getFunc() == -1) {
                            hasCopyOperation = true;
                            break;
                        }
                    }
                }
            }
            // Sequence numbers run on from the copy item: hide is 2 when copy is present and 1
            // when it is not.
            int sequence = 0;
            if (hasCopyOperation) {
                sequence = 1;
                menu.add(new MessageOperationMenu(LanguageUtil.getTextFromId("56606", "复制"),
                        R.drawable.et_ic_options_copy, -1, 1) {
                    @Override
                    public void onSelected(UIMessage message) {
                        String translation = null;
                        // For append views, the text to copy comes from the append data keyed by
                        // the view's tag, which must hold the action id as a String. A missing tag
                        // or entry leaves translation null, and the copy-failed message is shown.
                        if (v.getId() == R.id.rl_append_layout || v.getId() == R.id.et_append_rich_content) {
                            // 配图追加消息
                            if (message.isAppendMsg) {
                                String actionId = (String) v.getTag();
                                if (!TextUtils.isEmpty(actionId)
                                        && message.append_msgDt != null && !message.append_msgDt.isEmpty()) {
                                    ArrayList<MsgDataValue> msgDateList = message.append_msgDt.get(actionId);
                                    if (msgDateList != null) {
                                        Msg msg = new Msg();
                                        msg.setDt(msgDateList);
                                        translation = IMUtils.getRichSubTitle(msg);
                                    }
                                }
                            }
                        } else {
                            // 直接复制翻译文本
                            translation = message.translation_str;
                        }
                        if (SystemUtils.copyToClipboard(requireActivity(), translation)) {
                            MessageCopyManager.getInstance().saveMessageCopyData(translation, message);
                            showMessage(LanguageUtil.getTextFromId(ConversationContainerFragment.this.getActivity(),
                                    "41754", "复制成功"));

                        } else {
                            showMessage(LanguageUtil.getTextFromId(ConversationContainerFragment.this.getActivity(),
                                    "41755", "复制失败"));
                        }
                    }
                });
            }
            menu.add(new MessageOperationMenu(LanguageUtil.getTextFromId("56818", "隐藏"),
                    R.drawable.et_ic_options_hide, -15, sequence + 1) {
                @Override
                public void onSelected(UIMessage message) {
                    // Hiding a translation sets state 2 and saves the hidden flag. Hiding an
                    // append view only resets that action's append state to 2 and is not written
                    // to the database.
                    if (v.getId() != R.id.rl_append_layout && v.getId() != R.id.et_append_rich_content) {
                        message.translation_state = 2;
                        IMTranslateDao dao = IMTranslateDao.getInstance(mContext);
                        boolean isGroup = chatTarget.getConversationType() == ConversationType.GROUP;
                        dao.update(
                                message.id
                                , isGroup
                                        ? chatTarget.getGroupId() + ""
                                        : chatTarget.getUid()
                                , false, isGroup);
                        conversationFragment.setVoiceToTextView(message);
                    } else if (message.isAppendMsg) {
                        String actionId = (String) v.getTag();
                        if (!TextUtils.isEmpty(actionId)) {
                            message.resetMessageAppend_state(actionId, 2);
                            conversationFragment.setMessageAddAppendViews(message);
                        }
                    }
                }
            });
        } else if (v.getId() == R.id.tv_txt_translate) {
            menu.add(new MessageOperationMenu(LanguageUtil.getTextFromId("56606", "复制"),
                    R.drawable.et_ic_options_copy, -1, 1) {
                @Override
                public void onSelected(UIMessage message) {
                    String translation = message.translation_str;
                    if (SystemUtils.copyToClipboard(requireActivity(), translation)) {
                        MessageCopyManager.getInstance().saveMessageCopyData(translation, message);
                        showMessage(LanguageUtil.getTextFromId(ConversationContainerFragment.this.getActivity(),
                                "41754", "复制成功"));

                    } else {
                        showMessage(LanguageUtil.getTextFromId(ConversationContainerFragment.this.getActivity(),
                                "41755", "复制失败"));

                    }
                }
            });
            menu.add(new MessageOperationMenu(LanguageUtil.getTextFromId(ConversationContainerFragment.this.getActivity(), "52806", "转发"),
                    R.drawable.et_ic_options_resend, -2, 2) {
                @Override
                public void onSelected(UIMessage message) {
                    if (IMUtils.isFilterFileDeleteInForward(message)) {
                        AppToast.toastLong(LanguageUtil.getTextFromId("356538", "文件或图片已删除"));
                        return;
                    }
                    // Forwarding sends a copy whose content is replaced by the translated text, so
                    // the original message is not changed.
                    UIMessage ui = (UIMessage) ParcelUtil.copy(message);
                    ui.content = message.translation_str;
                    IMUtils.resetMsgSaDatas(ui);

                    ForwardMsgParam param = new ForwardMsgParam(1, ui, chatTarget);
                    param.common_forward = 1;
                    AppLandModeManager.getInstance().startSelectConversation(requireActivity(), param);
                }
            });
            menu.add(new MessageOperationMenu(LanguageUtil.getTextFromId("87155", "关注"),
                    R.drawable.et_ic_options_collect, -5, 3) {
                @Override
                public void onSelected(UIMessage message) {
                    UIMessage ui = (UIMessage) ParcelUtil.copy(message);
                    // The watch item is built from a copy whose text is the translation, then
                    // emoji data is converted for the JS API before it is sent.
                    UIMessage copyMessage = EmojiUtils.emojiDataTransformForJsapi(ParcelCopyUtil.tranformMsgTxt(ui,
                            message.translation_str, false, true), true);
                    addMsgWatch(chatTarget, Collections.singletonList(copyMessage), 0);
                }
            });
            menu.add(new MessageOperationMenu(LanguageUtil.getTextFromId(ConversationContainerFragment.this.getActivity(), "140419", "收起译文"),
                    R.drawable.et_ic_options_hide, -101, 4) {
                @Override
                public void onSelected(UIMessage message) {
                    message.translation_state = 2;
                    conversationFragment.setTranslateMsgState(message);
                    boolean isGroup = chatTarget.getConversationType() == ConversationType.GROUP;
                    IMTranslateDao.getInstance(mContext).update(
                            message.id
                            , isGroup
                                    ? chatTarget.getGroupId() + ""
                                    : chatTarget.getUid()
                            , false, isGroup);
                }
            });
            // Filters and orders the local items by the server-sent operations for this message.
            MessageOperationUtils.matchMessageOperationToNet(menu, item);
            return menu;
        } else {
            // senderIsAssistant checks item for null, but the lines below dereference item
            // directly, so item is assumed to be non-null here.
            boolean senderIsAssistant = item != null && item.sender != null && item.sender.isStatisticsAssistant();
            // Message types 16 and 18 offer only a local delete, followed by a server delete
            // request, and skip every other item.
            boolean isChangeName = item.messageType == 16 || item.messageType == 18;
            if (isChangeName) {
                menu.add(new MessageOperationMenu(LanguageUtil.getTextFromId("56819", "删除"),
                        R.drawable.et_ic_options_delete, -8, 1) {
                    @Override
                    public void onSelected(UIMessage message) {
                        new EMobileDialog(requireActivity())
                                .setTitleText(LanguageUtil.getTextFromId("123139", "确定删除该消息？"))
                                .setContentText(LanguageUtil.getTextFromId("124938", "仅删除自己的消息，不影响他人正常查看"))
                                .showCancelButton(true)
                                .showConfirmButton(true)
                                .setCancelText(LanguageUtil.getTextFromId("40290", "取消"))
                                .setConfirmText(LanguageUtil.getTextFromId("40289", "确定"))
                                .setConfirmClickListener(dialog -> {
                                    // The local row is removed first, then the dialog is closed,
                                    // and finally the delete is requested from the server.
                                    conversationFragment.deleteMsg(message, false);
                                    dialog.dismissWithAnimation();
                                    WeaverIMClient.getInstance().reqDelMessageWithLater(message.id);
                                }).setCancelClickListener((dialog, view) -> dialog.dismissWithAnimation())
                                .show();
                    }
                });
                MessageOperationUtils.matchMessageOperationToNet(menu, item);
                return menu;
            }
            // 这些类型的消息没有长按菜单
            if (item.messageType == 6 || item.messageType == 10
                    || item.messageType == 11 || item.messageType == 14) {
                return menu;
            }

            boolean mIsFailureMessage = item.messageType == 12;
            // A message with no id, or one that failed, exists only on this device. Forward,
            // delete-for-all, revoke and most other items are left out for it.
            boolean mIsOnlyLocal = TextUtils.isEmpty(item.id) || item.status.isFailed();
            boolean mIsRichAppend = false;
            // Types 19, 24 and 25 count as rich or append text and can be copied only when their
            // content is not empty.
            if ((item.messageType == 19
                    || item.messageType == 24
                    || item.messageType == 25)
                    && !TextUtils.isEmpty(item.content)) {
                mIsRichAppend = true;
            }

            // Each added item takes the next sequence number, which sets its order; the ++ form
            // and the explicit +1 form both have the same effect.
            int mSequenceNumber = 0;
            if ((item.messageType == 1 || mIsRichAppend || item.messageType == 26)
                    && !mIsFailureMessage && isCopyPermission()) {
                mSequenceNumber = mSequenceNumber + 1;
                menu.add(new MessageOperationMenu(LanguageUtil.getTextFromId("56606", "复制"),
                        R.drawable.et_ic_options_copy, -1, mSequenceNumber) {
                    @Override
                    public void onSelected(UIMessage message) {
                        UIMessage messageCopy = conversationNewObject(message);
                        String translation = messageCopy.content;
                        if (SystemUtils.copyToClipboard(mContext, translation)) {
                            MessageCopyManager.getInstance().saveMessageCopyData(translation, message);
                            showMessage(LanguageUtil.getTextFromId(ConversationContainerFragment.this.getActivity(),
                                    "41754", "复制成功"));
                        } else {
                            showMessage(LanguageUtil.getTextFromId(ConversationContainerFragment.this.getActivity(),
                                    "41755", "复制失败"));

                        }
                    }
                });
            }

            // Type 3 (voice) is never forwarded from this branch; it gets the voice-to-text item
            // instead.
            if (!mIsFailureMessage && !mIsOnlyLocal && item.messageType != 3) {
                mSequenceNumber = mSequenceNumber + 1;
                menu.add(new MessageOperationMenu(LanguageUtil.getTextFromId("52806", "转发"),
                        R.drawable.et_ic_options_resend, -2, mSequenceNumber) {
                    @Override
                    public void onSelected(UIMessage message) {
                        if (IMUtils.isFilterFileDeleteInForward(message)) {
                            AppToast.toastLong(LanguageUtil.getTextFromId("356538", "文件或图片已删除"));
                            return;
                        }
                        UIMessage copyMessage;
                        // For types 24 and 25 the forwarded copy is rewritten as a type 1 text
                        // message. This is done both in messageType and in the serialized msg
                        // JSON, so the receiver treats it as plain text.
                        if (message.messageType == 24 || message.messageType == 25) {
                            copyMessage = (UIMessage) ParcelUtil.copy(message);
                            copyMessage.messageType = 1;
                            // A payload that cannot be rewritten is only logged, and the copy is
                            // still turned into text and forwarded.
                            try {
                                copyMessage.message.getMsgO().setType(copyMessage.messageType + "");
                                copyMessage.message.setMsg(GsonUtil.toJson(copyMessage.message.getMsgO()));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            copyMessage = ParcelCopyUtil.tranformMsgTxt(copyMessage,
                                    message.content, false, false);
                        } else {
                            copyMessage = conversationNewObject(message);
                            IMUtils.resetMsgSaDatas(copyMessage);
                        }

                        ForwardMsgParam param = new ForwardMsgParam(1, copyMessage, chatTarget);
                        param.common_forward = 1;
                        AppLandModeManager.getInstance().startSelectConversation(getActivity(), param);
                    }
                });
            }

            // Voice-to-text is offered only while the message is not in translation state 0 or 1,
            // where the text is already shown or pending.
            if (!mIsOnlyLocal && item.messageType == 3
                    && item.translation_state != 0
                    && item.translation_state != 1) {
                mSequenceNumber = mSequenceNumber + 1;
                menu.add(new MessageOperationMenu(LanguageUtil.getTextFromId("98544", "转文字"),
                        R.drawable.options_voice_text, -15, mSequenceNumber) {
                    @Override
                    public void onSelected(UIMessage message) {
                        String userId = isGroup()
                                ? String.valueOf(chatTarget.getGroupId())
                                : chatTarget.getUid();
                        String translation = null;
                        IMTranslateDao dao = IMTranslateDao.getInstance(mContext);
                        // This queries by item.id, the id captured when the menu was built; the
                        // message passed to the callback is used for everything else.
                        String[] result = dao.querySingleByIshow(item.id, userId, isGroup(), false);
                        if (result != null && result.length > 0) {
                            translation = result[0];
                        }
                        // If no saved text exists, the transcript already present in the payload's
                        // first data entry is used and stored asynchronously. If the payload has
                        // no such entry, the exception is caught and the server conversion below
                        // runs.
                        if (TextUtils.isEmpty(translation)) {
                            try {
                                translation = ((MsgDataValue) message.message.getMsgO().getDt().get(0)).getVideo().getV();
                                if (!TextUtils.isEmpty(translation)) {
                                    message.voiceRed = true;
                                    dao.asyncInsertUsageRecord(message.id, translation,
                                            isGroup()
                                                    ? chatTarget.getGroupId() + ""
                                                    : chatTarget.getUid(), true, isGroup());
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        // With text available, the message is shown as state 1 and its voice
                        // status is marked read. Without text, voiceToText asks for a conversion.
                        if (!TextUtils.isEmpty(translation)) {
                            message.translation_state = 1;
                            message.translation_str = translation;
                            message.voiceRed = true;
                            markVoiceMsgRead(message);
                            dao.update(
                                    message.id
                                    , isGroup()
                                            ? chatTarget.getGroupId() + ""
                                            : chatTarget.getUid()
                                    , true, isGroup());
                            conversationFragment.setVoiceToTextView(message);
                        } else {
                            voiceToText(message);
                        }
                    }
                });
            }

            if (item.messageType != 10 && item.messageType != 11
                    && !mIsFailureMessage && !mIsOnlyLocal) {
                // Refreshes mGroupInfo from the cache before any role or disabled-view checks. The
                // lookup uses the groupId already held, so an empty starting GroupInfo keeps its
                // defaults.
                if (AppCache.getCachedGroup(mGroupInfo.groupId) != null) {
                    mGroupInfo = AppCache.getCachedGroup(mGroupInfo.groupId);
                    if (mGroupInfo != null) {
                        cacheGroupMemberCount(mGroupInfo.memberCount);
                    }
                }
                // 回复消息
                if (!item.sender.isLoginUser()
                        && !item.sender.isHelper()
                        && !item.sender.isApprovalRobot()
                        && chatTarget.getConversationType() == ConversationType.GROUP
                        && item.messageType != 25) {
                    // && binds tighter than ||, so filterType 1 or 2 adds reply even when the
                    // group is disabled, the topic has ended, or the input is hidden. The same
                    // pattern applies to quote below.
                    if (mGroupInfo != null
                            && !mGroupInfo.isShowDisableView()
                            && !isEndTopicStatus()
                            && !conversationFragment.isChatInputHide()
                            || filterType == 2
                            || filterType == 1) {
                        menu.add(new MessageOperationMenu(LanguageUtil.getTextFromId("56822", "回复"),
                                R.drawable.et_ic_options_reply, -3, ++mSequenceNumber) {
                            @Override
                            public void onSelected(UIMessage message) {
                                if (chatTarget.getConversationType() == ConversationType.GROUP) {
                                    // Reply and quote act on a copy whose own reply is cleared, so
                                    // a quote never nests the quoted message's reply.
                                    UIMessage uiMessage = (UIMessage) ParcelUtil.copy(message);
                                    uiMessage.replyMessage = null;
                                    if (mOnClickReplyListener != null) {
                                        mOnClickReplyListener.onReplyOrRef(uiMessage, true);
                                    } else {
                                        conversationFragment.insertReplyMessage(uiMessage, true, false);
                                    }
                                }
                            }
                        });
                    }
                }
                // 引用消息
                if (chatTarget != null && item.messageType != 25 && (
                        chatTarget.getConversationType() == ConversationType.PRIVATE
                                || chatTarget.getConversationType() == ConversationType.SECRET_PRIVATE)
                        || chatTarget.isEteamsHelper()) {
                    if ((isSingleChatSendPermission() && !isFriendApply() && !conversationFragment.isChatInputHide())
                            || filterType == 2
                            || filterType == 1) {
                        menu.add(new MessageOperationMenu(LanguageUtil.getTextFromId("56607", "引用"),
                                R.drawable.et_ic_options_ref, -4, ++mSequenceNumber) {
                            @Override
                            public void onSelected(UIMessage message) {
                                UIMessage uiMessage = (UIMessage) ParcelUtil.copy(message);
                                uiMessage.replyMessage = null;
                                if (mOnClickReplyListener != null) {
                                    mOnClickReplyListener.onReplyOrRef(uiMessage, false);
                                } else {
                                    conversationFragment.insertRefMessage(uiMessage, true);
                                }
                            }
                        });
                    }
                } else {
                    if (mGroupInfo != null
                            && !mGroupInfo.isShowDisableView()
                            && !isEndTopicStatus()
                            && item.messageType != 25
                            && ((!isFriendApply() && !conversationFragment.isChatInputHide())
                            || filterType == 2
                            || filterType == 1)) {
                        menu.add(new MessageOperationMenu(LanguageUtil.getTextFromId("56607", "引用"),
                                R.drawable.et_ic_options_ref, -4, ++mSequenceNumber) {
                            @Override
                            public void onSelected(UIMessage message) {
                                UIMessage uiMessage = (UIMessage) ParcelUtil.copy(message);
                                uiMessage.replyMessage = null;
                                if (mOnClickReplyListener != null) {
                                    mOnClickReplyListener.onReplyOrRef(uiMessage, false);
                                } else {
                                    conversationFragment.insertRefMessage(uiMessage, true);
                                }
                            }
                        });
                    }
                }
            }

            // 增加表情消息
            if (item.messageType == 21
                    && !mIsOnlyLocal
                    && ChatInfoUtils.isChatInfoAllowEmoji()) {
                menu.add(new MessageOperationMenu(LanguageUtil.getTextFromId("95898", "添加"),
                        R.drawable.ic_icon_addemoji, -14, ++mSequenceNumber) {
                    @Override
                    public void onSelected(UIMessage message) {
                        conversationFragment.addExpressionMessage(message);
                    }
                });
            }

            // This test-tenant branch and the tenant check below have no effect on the menu.
            if (EtUtility.isTestTenant() && !mIsOnlyLocal
                    && item.messageType != 1
                    && item.messageType != 2) {
                int messageType = item.messageType;
            }
            EtUtility.isEteamsTenant();

            // 重发
            if (item.status.isFailed() && chatTarget != null
                    && (
                    chatTarget.getConversationType() == ConversationType.PRIVATE
                            || chatTarget.getConversationType() == ConversationType.SECRET_PRIVATE)) {
                if ((isSingleChatSendPermission() && !isFriendApply())) {
                    menu.add(new MessageOperationMenu(LanguageUtil.getTextFromId("71371", "重发"),
                            R.drawable.et_ic_options_recover_send, -16, ++mSequenceNumber) {
                        @Override
                        public void onSelected(UIMessage message) {
                            conversationFragment.resendMessage(message);
                        }
                    });
                }
            } else if (item.status.isFailed() && !isEndTopicStatus() && !isFriendApply()) {
                menu.add(new MessageOperationMenu(LanguageUtil.getTextFromId("71371", "重发"),
                        R.drawable.et_ic_options_recover_send, -16, ++mSequenceNumber) {
                    @Override
                    public void onSelected(UIMessage message) {
                        conversationFragment.resendMessage(message);
                    }
                });
            }
            // Local-only messages offer just delete of the failed copy. Server deletes and every
            // revoke rule apply only to messages the server knows.
            if (mIsOnlyLocal) {
                if (item.status.isFailed()) {
                    menu.add(new MessageOperationMenu(LanguageUtil.getTextFromId("56819", "删除"),
                            R.drawable.et_ic_options_delete, -8, ++mSequenceNumber) {
                        @Override
                        public void onSelected(UIMessage message) {
                            conversationFragment.deleteFailedMsg(message);
                        }
                    });
                }
            } else {
                // 删除
                if (item.status.isSuccess() && ChatInfoUtils.isChatInfoDelMsg() && item.messageType != 25) {
                    // Delete type 2 limits delete to group hosts and admins. Type 3 lets hosts and
                    // admins choose delete for everyone; any other type offers only a normal
                    // delete.
                    if (ChatInfoUtils.getChatInfoDelMsgType() == 2
                            && chatTarget != null && chatTarget.getConversationType() == ConversationType.GROUP
                            && (GroupMemberRoleHelper.isGroupHostOrAdmin(mGroupInfo.roleType))) {
                        menu.add(new MessageOperationMenu(LanguageUtil.getTextFromId("56819", "删除"),
                                R.drawable.et_ic_options_delete, -8, ++mSequenceNumber) {
                            @Override
                            public void onSelected(UIMessage message) {
                                //只有管理员可删除的类型
                                showOnlyGoableDelete(message);
                            }
                        });
                    } else if (ChatInfoUtils.getChatInfoDelMsgType() != 2) {
                        menu.add(new MessageOperationMenu(LanguageUtil.getTextFromId("56819", "删除"),
                                R.drawable.et_ic_options_delete, -8, ++mSequenceNumber) {
                            @Override
                            public void onSelected(UIMessage message) {
                                if (chatTarget != null
                                        && chatTarget.getConversationType() == ConversationType.GROUP
                                        && GroupMemberRoleHelper.isGroupHostOrAdmin(mGroupInfo.roleType)
                                        && ChatInfoUtils.getChatInfoDelMsgType() == 3) {
                                    showAllGoableDelete(message);
                                } else {
                                    showNormalDelete(message);
                                }
                            }
                        });
                    }
                }
                // Server time is in seconds and is scaled to milliseconds before the message time
                // is subtracted. For example, 1700000100 s minus 1700000000000 ms gives 100000 ms.
                long difLocalAndServiceTalkTime = NumberUtils.toLong(WeaverIMClient.getSerTime()) * 1000L
                        - item.time;
                if (item.messageType != 25) {
                    if (item.sender.isLoginUser()) {
                        // Once the revoke window has passed (when REVOKE_LIMIT is non-negative),
                        // or for failure-type messages, only a group host or admin can revoke
                        // their own message.
                        if ((com.zalmevel.app.imlib.constant.Constants.REVOKE_LIMIT >= 0L
                                && difLocalAndServiceTalkTime >= com.zalmevel.app.imlib.constant.Constants.REVOKE_LIMIT)
                                || mIsFailureMessage) {
                            if (GroupMemberRoleHelper.isGroupHostOrAdmin(mGroupInfo.roleType)) {
                                if (!isFriendApply()) {
                                    // 撤回
                                    menu.add(new MessageOperationMenu(
                                            LanguageUtil.getTextFromId("56820", "撤回"),
                                            R.drawable.et_ic_options_revoke, -7, ++mSequenceNumber) {
                                        @Override
                                        public void onSelected(UIMessage message) {
                                            if (isDingMessage(message)) {
                                                requestDingDetail(message);
                                            } else {
                                                conversationFragment.revokeMessage(message);
                                            }
                                        }
                                    });
                                }
                            }
                        } else if (chatTarget != null &&
                                (chatTarget.getConversationType() == ConversationType.PRIVATE
                                        || chatTarget.getConversationType() == ConversationType.SECRET_PRIVATE)) {
                            if (isSingleChatSendPermission() && !isFriendApply()) {
                                menu.add(new MessageOperationMenu(LanguageUtil.getTextFromId("56820", "撤回"),
                                        R.drawable.et_ic_options_revoke, -7, ++mSequenceNumber) {
                                    @Override
                                    public void onSelected(UIMessage message) {
                                        if (isDingMessage(message)) {
                                            requestDingDetail(message);
                                        } else {
                                            conversationFragment.revokeMessage(message);
                                        }
                                    }
                                });
                            }
                        } else {
                            if (!isFriendApply()
                            ) {
                                menu.add(new MessageOperationMenu(LanguageUtil.getTextFromId("56820", "撤回"),
                                        R.drawable.et_ic_options_revoke, -7, ++mSequenceNumber) {
                                    @Override
                                    public void onSelected(UIMessage message) {
                                        if (isDingMessage(message)) {
                                            requestDingDetail(message);
                                        } else {
                                            conversationFragment.revokeMessage(message);
                                        }
                                    }
                                });
                            }
                        }
                    } else if (GroupMemberRoleHelper.isGroupHostOrAdmin(mGroupInfo.roleType)
                            && isRevokeMemMsg() && !senderIsAssistant && !isFriendApply()) {
                        // 管理员撤回成员消息
                        menu.add(new MessageOperationMenu(LanguageUtil.getTextFromId(getActivity(), "56820", "撤回"),
                                R.drawable.et_ic_options_revoke, -7, ++mSequenceNumber) {
                            @Override
                            public void onSelected(UIMessage message) {
                                conversationFragment.revokeMessage(message);
                            }
                        });
                    }
                } else {
                    // Type 25 messages: a member may revoke only their own entry inside the
                    // window, while an admin may always revoke. isAdded tells the admin dialog
                    // whether the user's own entry exists.
                    boolean isAdmin = GroupMemberRoleHelper.isGroupHostOrAdmin(mGroupInfo.roleType);
                    boolean isExit = false;
                    if (item.repeatMsgResult != null && item.repeatMsgResult.getUser_info() != null
                            && item.repeatMsgResult.getUser_info().size() > 0) {
                        for (RepeatMsgUserInfo userInfo : item.repeatMsgResult.getUser_info()) {
                            if (userInfo != null && userInfo.getUser() != null && userInfo.getUser().isLoginUser()) {
                                isExit = true;
                                break;
                            }
                        }
                    }
                    // && binds before ||, so isAdmin alone is enough, apart from the friend-apply
                    // check.
                    if (((com.zalmevel.app.imlib.constant.Constants.REVOKE_LIMIT < 0L
                            || difLocalAndServiceTalkTime < com.zalmevel.app.imlib.constant.Constants.REVOKE_LIMIT)
                            && !mIsFailureMessage && isExit
                            || isAdmin) && !isFriendApply()) {
                        boolean isAdded = isExit;
                        menu.add(new MessageOperationMenu(
                                LanguageUtil.getTextFromId("56820", "撤回"),
                                R.drawable.et_ic_options_revoke, -7, ++mSequenceNumber) {
                            @Override
                            public void onSelected(UIMessage message) {
                                if (isAdmin) {
                                    showAddOneRevokeDialog(isAdded, item);
                                } else {
                                    showSureDialog(message, 2);
                                }
                            }
                        });
                    }
                }
            }

            if (item.messageType != 25 && !mIsOnlyLocal) {
                mSequenceNumber = mSequenceNumber + 1;
                // 多选
                menu.add(new MessageOperationMenu(LanguageUtil.getTextFromId("56608", "多选"),
                        R.drawable.et_ic_options_multi, -9, mSequenceNumber) {
                    @Override
                    public void onSelected(UIMessage message) {
                        conversationFragment.resetFuncLayout();
                        // The shared static multi-select list is rebuilt for this message before
                        // it is handed to the bottom menu.
                        MessageOperationUtils.dealWithResultList(MessageOperationUtils.mMultiMenuList,
                                item, chatTarget, mGroupInfo, 2);
                        conversationFragment.addBottomMenuData(MessageOperationUtils.mMultiMenuList, message);
                        conversationFragment.enterSelectMode(message);
                    }
                });
            }

            if (Utils.isCooperateModuleLoad()
                    && (item.messageType == 1
                    || item.messageType == 24)) {
                // 转安排
                menu.add(new MessageOperationMenu(LanguageUtil.getTextFromId("66050", "转安排"),
                        R.drawable.icon_coop_trans_arrange, -10, ++mSequenceNumber) {
                    @Override
                    public void onSelected(UIMessage message) {
                        if (message != null) {
                            UIMessage uiMessage = null;
                            if (message.messageType == 1) {
                                uiMessage = conversationNewObject(message);
                            } else if (message.messageType == 24) {
                                uiMessage = (UIMessage) ParcelUtil.copy(message);
                            }
                            if (uiMessage != null) {
                                WrapCooperateOpen cooperateOpen = new WrapCooperateOpen();
                                cooperateOpen.setOpenType("OPEN_TYPE_TRANSFORM_ARRANGE");
                                cooperateOpen.setMessage(uiMessage);
                                cooperateOpen.setChatTarget(chatTarget);
                                if (conversationType != null) {
                                    cooperateOpen.setConversationType(conversationType.getName());
                                }
                                cooperateOpen.setChatTargetName(chatTargetName);
                                String visaInfo = cooperateOpen.generateJson();
                                MainOpenCooperateUtils.transformArrange(mContext, visaInfo);
                            }
                        }
                    }
                });
                // 转备忘
                menu.add(new MessageOperationMenu(LanguageUtil.getTextFromId("67321", "转备忘"),
                        R.drawable.et_ic_options_transfer_memo, -11, ++mSequenceNumber) {
                    @Override
                    public void onSelected(UIMessage message) {
                        if (message != null) {
                            UIMessage uiMessage = null;
                            if (message.messageType == 1) {
                                uiMessage = conversationNewObject(message);
                            } else if (message.messageType == 24) {
                                uiMessage = (UIMessage) ParcelUtil.copy(message);
                            }
                            if (uiMessage != null) {
                                WrapCooperateOpen cooperateOpen = new WrapCooperateOpen();
                                cooperateOpen.setOpenType("OPEN_TYPE_TRANSFORM_MEMO");
                                cooperateOpen.setMessage(uiMessage);
                                cooperateOpen.setChatTarget(chatTarget);
                                if (conversationType != null) {
                                    cooperateOpen.setConversationType(conversationType.getName());
                                }
                                cooperateOpen.setChatTargetName(chatTargetName);
                                String visaInfo = cooperateOpen.generateJson();
                                MainOpenCooperateUtils.transformMemo(mContext, visaInfo);
                            }
                        }
                    }
                });
            }

            if ((item.status.isSuccess())
                    && !EmojiUtils.isAllEmojiSelectText(item)
                    && item.messageType != 25
                    && !senderIsAssistant) {
                mSequenceNumber = mSequenceNumber + 1;
                // 关注
                menu.add(new MessageOperationMenu(LanguageUtil.getTextFromId("87155", "关注"),
                        R.drawable.et_ic_options_collect, -5, mSequenceNumber) {
                    @Override
                    public void onSelected(UIMessage message) {
                        UIMessage copyMessage = message;
                        if (message.messageType == 1) {
                            // A partly selected text is watched as a new object that holds only
                            // the selection; a fully selected one is watched as is. This assumes
                            // content is not null.
                            if (!message.content.equals(message.selectString)) {
                                // 部分选择
                                copyMessage = conversationNewObject(message, true, true);
                            }
                        }
                        copyMessage = EmojiUtils.emojiDataTransformForJsapi(copyMessage, true);
                        addMsgWatch(chatTarget, Collections.singletonList(copyMessage), 0);
                    }
                });
            }

            if (item.status.isSuccess()
                    && !EmojiUtils.isAllEmojiSelectText(item)
                    && item.messageType != 25) {
                mSequenceNumber = mSequenceNumber + 1;
                // 转待办
                menu.add(new MessageOperationMenu(LanguageUtil.getTextFromId("98021", "转待办"),
                        R.drawable.et_ic_options_todo, -6, mSequenceNumber) {
                    @Override
                    public void onSelected(UIMessage message) {
                        UIMessage uiMessage = conversationNewObject(message, true);
                        uiMessage = EmojiUtils.emojiDataTransformForJsapi(uiMessage, true);
                        // When the copy got a new id, as for a partial selection, it is stored
                        // under that id so the to-do flow can find it.
                        if (!message.id.equals(uiMessage.id)) {
                            ParcelCopyUtil.getIntance().saveTodoMessage(uiMessage.id, uiMessage);
                        }
                        addToDo(chatTarget, Collections.singletonList(uiMessage));
                    }
                });
            }


            if (item.status.isSuccess() && !chatTarget.isEteamsFileAssistant()
                    && (isMessageLongClickShowDing())
                    && !isCrossSystem() && !isDingMessage(item) && !isFriendApply()
                    && !isDingExclude()) {
                mSequenceNumber = mSequenceNumber + 1;
                // 必达
                menu.add(new MessageOperationMenu(LanguageUtil.getTextFromId("57228", "必达"),
                        R.drawable.et_ic_options_reach, -13, mSequenceNumber) {
                    @Override
                    public void onSelected(UIMessage message) {
                        if (IMUtils.isFileOrImgDeleted(message)) {
                            AppToast.toastLong(LanguageUtil.getTextFromId("356538", "文件或图片已删除"));
                            return;
                        }
                        // Ding recipients come from the message's @ links. An empty result is
                        // stored as null, not as an empty list.
                        if (mGetMsgInfoVo != null) {
                            ArrayList<String> atUids = new ArrayList<>();
                            if (message.atLinkList != null && message.atLinkList.size() > 0) {
                                for (int i = 0; i < message.atLinkList.size(); i++) {
                                    AtLink atLink = message.atLinkList.get(i);
                                    if (atLink != null && atLink.atTarget != null) {
                                        if (!TextUtils.isEmpty(atLink.atTarget.id)) {
                                            atUids.add(atLink.atTarget.id);
                                        }
                                    }
                                }

                                if (atUids.size() > 0) {
                                    mGetMsgInfoVo.setAtUids(atUids);
                                } else {
                                    mGetMsgInfoVo.setAtUids(null);
                                }
                            } else {
                                mGetMsgInfoVo.setAtUids(null);
                            }
                        }

                        if (mGetMsgInfoVo != null) {
                            // The selection and msgId come from item, captured when the menu was
                            // built, while the ding payload comes from the message passed to the
                            // callback.
                            mGetMsgInfoVo.setSelectedTxt(item.selectString);

                            //此处设置msgId
                            mGetMsgInfoVo.setMsgId(item.id);
                            if (message.message != null) {
                                mGetMsgInfoVo.setDingMessage(GsonUtil.toJson(message.message));
                            }
                            CacheAPI.save(mGetMsgInfoVo);
                        }
                        String msgId = message.id;
                        // Ding type: 1 for private chats, 2 for groups, 9 for secret-private
                        // chats.
                        int type = 1;
                        if (conversationType == ConversationType.GROUP) {
                            type = 2;
                        } else if (conversationType == ConversationType.SECRET_PRIVATE) {
                            type = 9;
                        }
                        if (mTargetInfoVo != null) {
                            // newDing is 1 when only part of the text is selected.
                            int newDing = !item.content.equals(item.selectString) ? 1 : 0;
                            String dingUrl = NewAPIConst.createDingAPI + "?mid=" + msgId
                                    + "&type=" + type
                                    + "&id=" + mTargetInfoVo.getTargetId()
                                    + "&newDing =" + newDing;
                            createDing(dingUrl);
                        }
                    }
                });
            }

            // A file-share config of "0" hides system sharing.
            if (!"0".equals(Config.and_file_share) && !mIsOnlyLocal) {
                mSequenceNumber = mSequenceNumber + 1;
                //分享到系统
                menu.add(new MessageOperationMenu(LanguageUtil.getTextFromId("57051", "分享"),
                        R.drawable.icon_share, -12, mSequenceNumber) {
                    @Override
                    public void onSelected(UIMessage message) {
                        UIMessage uiMessage = conversationNewObject(message);
                        DialogUtils.showShareToOtherDialog(
                                mContext,
                                "正在将文本内容分享至系统，其他应用将可获取内容，是否允许？",
                                "KEY_ALLOW_SHARE_TO_OTHER",
                                new com.zalmevel.app.util.task.Callback() {
                                    @Override
                                    public void onCallback(Object pCallbackValue) {
                                        // Shares only non-empty text, and only after the user
                                        // agrees in the dialog.
                                        if (message != null && !TextUtils.isEmpty(uiMessage.content)) {
                                            Intent textIntent = new Intent(Intent.ACTION_SEND);
                                            textIntent.setType("text/plain");
                                            textIntent.putExtra(Intent.EXTRA_TEXT, uiMessage.content);
                                            startActivity(Intent.createChooser(textIntent,
                                                    LanguageUtil.getTextFromId("53501", "请选择")));
                                        }
                                    }
                                });
                    }
                });
            }

            if (!mIsOnlyLocal && item.messageType != 3 && MessageOperationUtils.canShowTopic()
                    && !chatTarget.isEteamsFileAssistant()
                    && item.messageType != 25) {
                menu.add(new MessageOperationMenu(LanguageUtil.getTextFromId("57230", "转话题"),
                        R.drawable.ic_et_ic_options_topic_group, -17, ++mSequenceNumber) {
                    @Override
                    public void onSelected(UIMessage message) {
                        super.onSelected(message);
                        // External-user chats with external safety on must pass the rules check
                        // first; the topic is created only on a true result.
                        if (OutUserAuthManager.getInstance().isNeedOutUserAuthForCreateGroup(chatTarget)
                                && mService != null && mService.isExternalSafetyOpen()) {
                            OutUserAuthManager.getInstance().reqOutUserRules(getActivity(),
                                    new com.zalmevel.app.util.task.Callback<Boolean>() {
                                        @Override
                                        public void onCallback(Boolean pCallbackValue) {
                                            if (pCallbackValue) {
                                                onMessageTranformTopic(message);
                                            }
                                        }
                                    }, message);
                        } else {
                            onMessageTranformTopic(message);
                        }
                    }
                });
            }

            if (item.messageType == 1
                    && !item.status.isFailed()
                    && !EmojiUtils.isAllEmojiSelectText(item)
                    && !IMUtils.isLinkMsg(item)) {
                // States 0 (translating) and 1 (shown) offer collapse; any other state offers
                // translate.
                if (item.translation_state == 1
                        || item.translation_state == 0) {
                    menu.add(new MessageOperationMenu(LanguageUtil.getTextFromId("140419", "收起译文"),
                            R.drawable.ic_icon_translation, -19, ++mSequenceNumber) {
                        @Override
                        public void onSelected(UIMessage message) {
                            message.translation_state = 2;
                            IMTranslateDao dao = IMTranslateDao.getInstance(mContext);
                            boolean isGroup = chatTarget.getConversationType() == ConversationType.GROUP;
                            dao.update(
                                    message.id
                                    , isGroup
                                            ? chatTarget.getGroupId() + ""
                                            : chatTarget.getUid()
                                    , false, isGroup);
                            conversationFragment.setTranslateMsgState(message);
                        }
                    });
                } else {
                    menu.add(new MessageOperationMenu(LanguageUtil.getTextFromId("135791", "翻译"),
                            R.drawable.ic_icon_translation, -19, ++mSequenceNumber) {
                        @Override
                        public void onSelected(UIMessage message) {
                            boolean isGroup = false;
                            if (chatTarget.getConversationType() == ConversationType.GROUP) {
                                isGroup = true;
                            }
                            IMTranslateDao dao = IMTranslateDao.getInstance(mContext);
                            // Clears stale text. A saved translation is reused without a network
                            // call; otherwise the state is set to 0 and a translation is
                            // requested.
                            message.translation_str = "";
                            String text = dao.querySingle(
                                    message.id
                                    , isGroup
                                            ? chatTarget.getGroupId() + ""
                                            : chatTarget.getUid()
                                    , isGroup);
                            if (!TextUtils.isEmpty(text)) {
                                message.translation_str = text;
                                message.translation_state = 1;
                                conversationFragment.setTranslateMsgState(message);
                                dao.update(
                                        message.id
                                        , isGroup
                                                ? chatTarget.getGroupId() + ""
                                                : chatTarget.getUid()
                                        , true, isGroup);
                            } else {
                                message.translation_state = 0;
                                conversationFragment.setTranslateMsgState(message);
                                source2targetLang(message, isGroup);
                            }
                        }
                    });
                }
            }

            if (!mIsOnlyLocal
                    && isAllowTopMessage()
                    && item.messageType != 25) {
                if (isMsgTop(item.id)) {
                    // The cancel item is still added when the user may not cancel, but it is
                    // passed the inverted isShow flag.
                    boolean isShow = judgeOwnerOrManagerCanTopMsg() && isShowCancelTopMsg(item.id);
                    menu.add(new MessageOperationMenu(LanguageUtil.getTextFromId("57267", "取消置顶"),
                            R.drawable.et_ic_options_top_msg, -18, ++mSequenceNumber, !isShow) {
                        @Override
                        public void onSelected(UIMessage message) {
                            super.onSelected(message);
                            if (conversationFragment != null && isGroup() && message != null) {
                                conversationFragment.setOrCancelMsgTop(
                                        chatTarget.getGroupId()
                                        , message.id, 2);
                            }
                        }
                    });
                } else if (judgeOwnerOrManagerCanTopMsg()) {
                    menu.add(new MessageOperationMenu(LanguageUtil.getTextFromId("57268", "置顶"),
                            R.drawable.et_ic_options_top_msg, -18, ++mSequenceNumber) {
                        @Override
                        public void onSelected(UIMessage message) {
                            super.onSelected(message);
                            if (conversationFragment != null && isGroup() && message != null) {
                                conversationFragment.setOrCancelMsgTop(
                                        chatTarget.getGroupId()
                                        , message.id, 1);
                            }
                        }
                    });
                }
            }

            if (isToCooperateDocLocalSuit(item)) {
                menu.add(new MessageOperationMenu(IMUtils.getToCooperateDocStr(),
                        R.drawable.ic_icon_addemoji, -23, ++mSequenceNumber) {
                    @Override
                    public void onSelected(UIMessage message) {
                        transToCollaborativeDocument(message, true);
                    }
                });
            }

            // 表情回复
            if ((chatTarget.getConversationType() == ConversationType.PRIVATE
                    || chatTarget.getConversationType() == ConversationType.GROUP
                    || chatTarget.getConversationType() == ConversationType.SECRET_PRIVATE)
                    && AppCacheUtils.get("KEY_HAS_EMOJI_REPLY_FUNC", false)
                    && item.status.isSuccess()
                    && !chatTarget.isEteamsFileAssistant()
                    && item.messageType != 25) {
                menu.add(new MessageOperationMenu(LanguageUtil.getTextFromId("332253", "收到"),
                        R.drawable.ok_hand, -31, ++mSequenceNumber) {
                    @Override
                    public void onSelected(UIMessage message) {
                        if (conversationFragment != null) {
                            conversationFragment.replyEmoji(message, EmojiUtils.getEmojiHex(":ok_hand:"));
                        }
                    }
                });
                if (!isFriendApply()) {
                    if (conversationFragment == null || !conversationFragment.isSilenced()) {
                        // An item with no title and sequence -1000 sorts ahead of all others. It
                        // is only added while the user is not silenced and there is no pending
                        // friend request, and its click does nothing here.
                        menu.add(new MessageOperationMenu(null,
                                R.drawable.ic_icon_addemoji, -21, -1000) {
                            @Override
                            public void onSelected(UIMessage message) {
                            }
                        });
                    }
                }
            }

            // 添加问答
            if (!mIsOnlyLocal && item.messageType == 1) {
                menu.add(new MessageOperationMenu(LanguageUtil.getTextFromId("174057", "添加问答"),
                        R.drawable.et_ic_options_add_faq, -22, ++mSequenceNumber) {
                    @Override
                    public void onSelected(final UIMessage message) {
                        super.onSelected(message);
                        addFaq(message);
                    }
                });
            }

            // 语音播放方式
            if (!mIsOnlyLocal && item.messageType == 3) {
                // The label names the other playback mode; clicking it does nothing here.
                Boolean isSpeaker = AppCacheUtils.get("KEY_SETTING_VOICE_SPEAKER", false);
                String showString = LanguageUtil.getTextFromId("304299", "扬声器播放");
                menu.add(new MessageOperationMenu(!isSpeaker ? LanguageUtil.getTextFromId("304599", "听筒播放") : showString,
                        R.drawable.options_voice_text, -24, ++mSequenceNumber) {
                    @Override
                    public void onSelected(UIMessage message) {
                    }
                });
            }

            if (!mIsOnlyLocal) {
                menu.add(new MessageOperationMenu(LanguageUtil.getTextFromId("303313", "群发助手"),
                        R.drawable.et_ic_options_task, -30, ++mSequenceNumber) {
                    @Override
                    public void onSelected(final UIMessage message) {
                        if (IMUtils.isFileOrImgDeleted(message)) {
                            AppToast.toastLong(LanguageUtil.getTextFromId("356538", "文件或图片已删除"));
                            return;
                        }
                        OfflineAppHelper.openWebView(mActivity, NewAPIConst.msgTranformToMultiMsg + message.id);
                    }
                });
            }

            if (!mIsOnlyLocal) {
                if ((item.messageType == 2
                        || item.messageType == 7)
                        && (ChatInfoUtils.isFileInfoDownloadImage() || ChatInfoUtils.isFileInfoDownloadFile())) {
                    mSequenceNumber = mSequenceNumber + 1;
                    menu.add(new MessageOperationMenu(LanguageUtil.getTextFromId("67331", "保存到相册"),
                            R.drawable.ic_operation_default, -25, mSequenceNumber) {
                        @Override
                        public void onSelected(UIMessage message) {
                            List<UIMessage> result = new ArrayList<>();
                            result.add(message);
                            MessageOperationUtils.moreSelectDownImages(mActivity, result, null);
                        }
                    });
                }
            }

            // All items are finally filtered and ordered through the server-sent operations and
            // filterType.
            matchMessageOperationList(menu, item, filterType);
        }
        return menu;
    }
}
