package com.zalmevel.app.businesskit.module.message.ui.fragment;

import android.text.TextUtils;
import android.view.View;
import androidx.viewpager.widget.ViewPager;
import com.zalmevel.app.businesskit.R;
import com.zalmevel.app.businesskit.activity.PBaseFragment;
import com.zalmevel.app.businesskit.module.message.model.ForwardMsgParam;
import com.zalmevel.app.businesskit.module.message.ui.GetCallMemberProvider;
import com.zalmevel.app.businesskit.util.AppLandModeManager;
import com.zalmevel.app.businesskit.util.MessageOperationUtils;
import com.zalmevel.app.businesskit.util.ParcelCopyUtil;
import com.zalmevel.app.imkit.fragment.ConversationFragment;
import com.zalmevel.app.imkit.listener.ConversationBehaviorListener;
import com.zalmevel.app.imkit.listener.OnGalleryClick;
import com.zalmevel.app.imkit.model.MessageOperationMenuResult;
import com.zalmevel.app.imkit.utils.MessageCopyManager;
import com.zalmevel.app.imkit.widget.PopupMenuAdapter;
import com.zalmevel.app.imlib.WeaverIMClient;
import com.zalmevel.app.imlib.callback.ConnectionStatusListener;
import com.zalmevel.app.imlib.callback.ResendFailMsgCallback;
import com.zalmevel.app.imlib.constant.ConversationType;
import com.zalmevel.app.imlib.domain.ChatTarget;
import com.zalmevel.app.imlib.domain.GroupInfo;
import com.zalmevel.app.imlib.domain.UIMessage;
import com.zalmevel.app.imlib.model.MessageOperationMenu;
import com.zalmevel.app.imlib.utils.IMUtils;
import com.zalmevel.app.imlib.utils.SystemUtils;
import com.zalmevel.app.util.cache.CacheAPI;
import com.zalmevel.app.util.cache.GsonUtil;
import com.zalmevel.app.util.language.LanguageUtil;
import com.zalmevel.app.util.utils.ParcelUtil;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ConversationContainerFragment extends PBaseFragment implements
        ConversationBehaviorListener, OnGalleryClick, ViewPager.OnPageChangeListener, GetCallMemberProvider, PopupMenuAdapter, ConnectionStatusListener {

    private ChatTarget chatTarget;
    public ConversationFragment conversationFragment = null;
    private GroupInfo mGroupInfo = new GroupInfo();

    // Applies the cached server-side menu configuration to the failed-message menus.
    private void matchFailedMessageMenus(List<MessageOperationMenu> resultList, UIMessage item) {
        // Reads the cached menu configuration synchronously; a null or unsuccessful result leaves
        // resultList exactly as built.
        MessageOperationMenuResult syn = CacheAPI.getSyn(MessageOperationMenuResult.class);
        if (syn != null && syn.isSuccess()) {
            if (syn.getMessageOperationMenuList() != null && !syn.getMessageOperationMenuList().isEmpty()) {
                List<MessageOperationMenu> messageOperationMenuList = syn.getMessageOperationMenuList();
                List<MessageOperationMenu> getAll;
                ConversationFragment conversationFragment = this.conversationFragment;
                // The filter depends on whether the chat input is hidden; an empty result falls
                // back to a copy of the full cached list, so a filter that removes everything does
                // not hide all menus.
                getAll = MessageOperationUtils.filterMenusInChatWithUnInput(messageOperationMenuList, conversationFragment != null && conversationFragment.isChatInputHide(), 0);
                if (getAll.isEmpty()) {
                    getAll = new ArrayList();
                    getAll.addAll(messageOperationMenuList);
                }

                // Cached entries whose func code matches no locally built menu are dropped, so the
                // cache can relabel or reorder menus but never add an action this message did not
                // earn.
                Iterator it = getAll.iterator();
                while(it.hasNext()) {
                    MessageOperationMenu menu = (MessageOperationMenu)it.next();
                    if (menu != null) {
                        try {
                            boolean find = false;
                            Iterator resultIterator = resultList.iterator();

                            while(resultIterator.hasNext()) {
                                MessageOperationMenu menu1 = (MessageOperationMenu)resultIterator.next();
                                if (menu1.getFunc() == menu.getFunc()) {
                                    find = true;
                                    break;
                                }
                            }

                            if (!find) {
                                it.remove();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                // The surviving cached entries are rebuilt in cache order; a match reuses the
                // locally built menu, so its onSelected action is kept, and it takes the cached
                // name, attributes and order.
                if (!getAll.isEmpty()) {
                    List<MessageOperationMenu> newMenuList = new ArrayList();
                    Iterator<MessageOperationMenu> menuIterator = getAll.iterator();
                    while (menuIterator.hasNext()) {
                        MessageOperationMenu menu = menuIterator.next();
                        boolean find = false;
                        Iterator resultIterator = resultList.iterator();
                        while (resultIterator.hasNext()) {
                            MessageOperationMenu menu1 = (MessageOperationMenu) resultIterator.next();
                            if (menu1.getFunc() == menu.getFunc()) {
                                find = true;
                                menu1.setName(menu.getName());
                                // A blank i18n key, "0" or "-1" is treated as no key, so the local
                                // key is kept; a blank icon or link and a null group detail
                                // likewise keep the local values.
                                if (!TextUtils.isEmpty(menu.getNameI18n())
                                        && !"0".equals(menu.getNameI18n())
                                        && !"-1".equals(menu.getNameI18n())) {
                                    menu1.setNameI18n(menu.getNameI18n());
                                }
                                if (!TextUtils.isEmpty(menu.getIcon())) {
                                    menu1.setIcon(menu.getIcon());
                                }
                                menu1.setAttr(menu.getAttr());
                                menu1.setMenuCode(menu.getMenuCode());
                                menu1.setMenuSign(menu.getMenuSign());
                                menu1.setMultiSelect(menu.getMultiSelect());
                                menu1.setId(menu.getId());
                                menu1.setChatAttr(menu.getChatAttr());
                                if (menu.getGroupDetail() != null) {
                                    menu1.setGroupDetail(menu.getGroupDetail());
                                }
                                if (!TextUtils.isEmpty(menu.getLinkUrl())) {
                                    menu1.setLinkUrl(menu.getLinkUrl());
                                }
                                menu1.setShowOrder(menu.getShowOrder());
                                menu1.setInstructId(menu.getInstructId());
                                menu1.setOpenMode(menu.getOpenMode());
                                menu1.setShowType(menu.getShowType());
                                menu1.setUnInChat(menu.getUnInChat());
                                menu1.setUseInDetail(menu.getUseInDetail());

                                menu1.setGroupMark(menu.getGroupMark());
                                menu1.setGroupMarkClosed(menu.getGroupMarkClosed());

                                menu1.setwShow(menu.getwShow());
                                newMenuList.add(menu1);
                                break;
                            }
                        }
                        // Only reachable when getFunc values compare differently from the pruning
                        // pass above, since every survivor there had a match.
                        if (!find) {
                            newMenuList.add(menu);
                        }
                    }
                    // Only newMenuList reaches dealWithResultList; resultList itself is not
                    // refilled with the merged menus here.
                    MessageOperationUtils.dealWithResultList(newMenuList, item, chatTarget, mGroupInfo);
                } else {
                    // If no cached entry matched any local menu, the failed message ends up with
                    // no menus at all.
                    resultList.clear();
                }
            } else {
                // A successful cache result with an empty menu list also clears every menu; a
                // missing or unsuccessful cache leaves resultList unchanged.
                resultList.clear();
            }
        }
    }

    /**
     * Builds menus only for messages that failed or are still sending; any other status returns
     * resultList untouched. serialNum counts up from 1 in the order menus are added, giving
     * resend, copy, forward, delete.
     */
    private List<MessageOperationMenu> getFailedMessageMenus(View v, UIMessage item, List<MessageOperationMenu> resultList) {
        if (item.status.isFailed() || item.status.isSending()) {
            int serialNum = 0;
            if (item.status.isFailed()) {
                // In private and secret private chats resend depends on the single-chat send
                // permission; in other chats it is blocked once the topic has ended. Both cases
                // exclude friend-apply conversations, and sending messages never get resend.
                if (this.chatTarget != null && (this.chatTarget.getConversationType() == ConversationType.PRIVATE || this.chatTarget.getConversationType() == ConversationType.SECRET_PRIVATE)) {
                    if (isSingleChatSendPermission() && !this.isFriendApply()) {
                        ++serialNum;
                        resultList.add(new MessageOperationMenu(LanguageUtil.getTextFromId("71371", "重发"), R.drawable.et_ic_options_recover_send, -16, serialNum) {
                            public void onSelected(UIMessage item) {
                                ConversationContainerFragment.this.conversationFragment.resendMessage(item);
                            }
                        });
                    }
                } else if (!this.isEndTopicStatus() && !this.isFriendApply()) {
                    ++serialNum;
                    resultList.add(new MessageOperationMenu(LanguageUtil.getTextFromId("71371", "重发"), R.drawable.et_ic_options_recover_send, -16, serialNum) {
                        public void onSelected(UIMessage item) {
                            ConversationContainerFragment.this.conversationFragment.resendMessage(item);
                        }
                    });
                }
            }

            // Types 19, 24 and 25 count as copyable only when their content is not empty; types 1
            // and 26 are copyable regardless.
            boolean isJsonMsg = (19 == item.messageType || 24 == item.messageType || 25 == item.messageType) && !TextUtils.isEmpty(item.content);
            if (item.messageType == 1 || isJsonMsg || item.messageType == 26) {
                if (this.isCopyPermission()) {
                    ++serialNum;
                    resultList.add(new MessageOperationMenu(LanguageUtil.getTextFromId("56606", "复制"), R.drawable.et_ic_options_copy, -1, serialNum) {
                        public void onSelected(UIMessage item) {
                            UIMessage newItem = ConversationContainerFragment.this.conversationNewObject(item);
                            if (SystemUtils.copyToClipboard(ConversationContainerFragment.this.mContext, newItem.content)) {
                                MessageCopyManager.getInstance().saveMessageCopyData(newItem.content, item);
                                ConversationContainerFragment.this.showMessage(LanguageUtil.getTextFromId(ConversationContainerFragment.this.getActivity(), "41754", "复制成功"));
                            } else {
                                ConversationContainerFragment.this.showMessage(LanguageUtil.getTextFromId(ConversationContainerFragment.this.getActivity(), "41755", "复制失败"));
                            }
                        }
                    });
                }
            }

            // Forward is offered for every type except 3 and is skipped when des is "1".
            if (item.messageType != 3 && !"1".equals(item.des)) {
                ++serialNum;
                resultList.add(new MessageOperationMenu(LanguageUtil.getTextFromId("52806", "转发"), R.drawable.et_ic_options_resend, -2, serialNum) {
                    public void onSelected(final UIMessage item) {
                        UIMessage uiMessage = null;
                        // Types 24 and 25 are forwarded as plain text: a parcel copy is retyped to
                        // 1 and its JSON body rewritten, so the original item keeps its type. A
                        // failed rewrite is only logged and the copy is still converted.
                        if (item.messageType == 24 || item.messageType == 25) {
                            UIMessage copy = (UIMessage) ParcelUtil.copy(item);
                            copy.messageType = 1;

                            try {
                                copy.message.getMsgO().setType(copy.messageType + "");
                                copy.message.setMsg(GsonUtil.toJson(copy.message.getMsgO()));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            uiMessage = ParcelCopyUtil.tranformMsgTxt(copy, item.content, false, false);
                        } else {
                            uiMessage = (UIMessage) ParcelUtil.copy(item);
                            // Other types forward only the selected text, and their sa data is
                            // reset on the converted copy.
                            String content = item.selectString;

                            uiMessage = ParcelCopyUtil.tranformMsgTxt(uiMessage, content, false, false);
                            IMUtils.resetMsgSaDatas(uiMessage);
                        }

                        // The failed message is resent before the conversation picker opens, so
                        // the forward uses the message returned on success rather than the local
                        // copy.
                        WeaverIMClient.getInstance().resendFailedMessage(ConversationContainerFragment.this.chatTarget, uiMessage, new ResendFailMsgCallback<UIMessage>() {
                            public void onSuccess(UIMessage uiMessage) {
                                // For a cooperate file message whose original item has no entityId
                                // yet, the dt field and entityId from the resent message are
                                // written back onto the item.
                                if (IMUtils.isCooperateFileMsg(uiMessage) && TextUtils.isEmpty(item.entityId)) {
                                    try {
                                        item.message.getMsgO().setDt(uiMessage.message.getMsgO().getDt());
                                        item.message.setMsg(GsonUtil.toJson(item.message.getMsgO()));
                                        item.entityId = uiMessage.entityId;
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                ConversationContainerFragment.this.dismissDelayProgressDialog();
                                ForwardMsgParam forwardMsgParam = new ForwardMsgParam(1, uiMessage, ConversationContainerFragment.this.chatTarget);
                                // Marks this as a common forward of one message, type 1, from the
                                // current chat.
                                forwardMsgParam.common_forward = 1;

                                AppLandModeManager.getInstance().startSelectConversation(ConversationContainerFragment.this.getActivity(), forwardMsgParam);
                            }

                            public void showProgressDialog(int contentResId) {
                                ConversationContainerFragment.this.showDelayProgressDialog();
                            }

                            public void onError(UIMessage uiMessage) {
                                ConversationContainerFragment.this.dismissDelayProgressDialog();
                            }
                        });
                    }
                });
            }

            ++serialNum;
            resultList.add(new MessageOperationMenu(LanguageUtil.getTextFromId("56819", "删除"), R.drawable.et_ic_options_delete, -8, serialNum) {
                public void onSelected(UIMessage item) {
                    ConversationContainerFragment.this.conversationFragment.deleteFailedMsg(item);
                }
            });

            // A failure while merging the cached configuration is only logged, so the locally
            // built menus are still returned.
            try {
                matchFailedMessageMenus(resultList, item);
            } catch (Exception exception) {
                exception.printStackTrace();
            }

        }

        return resultList;
    }

    @Override
    public List<MessageOperationMenu> createContextMenu(View v, UIMessage item) {
        // Delegates with a trailing 0 to the three-argument overload.
        return this.createContextMenu(v, item, 0);
    }

}
