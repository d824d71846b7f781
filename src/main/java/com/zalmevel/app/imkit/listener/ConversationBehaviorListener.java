/*
 * Lists the callbacks a conversation screen sends to its host. They cover message, avatar, image,
 * video and file taps, expressions and quick media, multi-select and forwarding, topics,
 * instruction menus and URLs, long-press menus, and burn-after-reading settings. Some methods
 * return values the host supplies, such as booleans that decide whether something is allowed or
 * shown, menu lists, burn times as strings, and a replacement UIMessage. Void methods report
 * events only.
 */
package com.zalmevel.app.imkit.listener;

import android.text.Editable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zalmevel.app.imkit.fragment.ExpressionShowFragment;
import com.zalmevel.app.imkit.model.ExpressionDatas;
import com.zalmevel.app.imlib.constant.ConversationType;
import com.zalmevel.app.imlib.constant.ForwardExtraData;
import com.zalmevel.app.imlib.domain.ChatTarget;
import com.zalmevel.app.imlib.domain.GroupInfo;
import com.zalmevel.app.imlib.domain.MsgObject;
import com.zalmevel.app.imlib.domain.UIMessage;
import com.zalmevel.app.imlib.domain.UITxtImgMessage;
import com.zalmevel.app.imlib.model.MessageOperationMenu;
import com.zalmevel.app.util.bean.InstructOpenExt;
import com.zalmevel.app.util.task.Callback;

import java.io.File;
import java.util.List;

/**
 * 会话相关事件监听
 */
public interface ConversationBehaviorListener {

    /**
     * 消息item点击
     */
    void onMessageClick(@NonNull View view, @NonNull UIMessage message);
    /**
     * 不支持的消息点击
     */
    void onUnSupportMsgClick(UIMessage message);

    /**
     * Fired with the expression entry the user picked to send.
     */
    void onSendExpressionClick(ExpressionDatas.ExpressionItem item);

    /**
     * Receives the message whose content is to be saved as an expression.
     */
    void addToExpression(UIMessage message);

    /**
     * 头像点击
     */
    void onAvatarClick(@Nullable View view, @NonNull UIMessage uiMessage);

    /**
     * 标题栏显示多选状态
     */
    void showSelectModelTitleBar(int num, int markColor);

    /**
     * 搜索记录主页
     */
    void startSearchMessageMainForResult(ChatTarget target, Callback<UIMessage> callback);

    /**
     * 点击置顶消息
     */
    void onTopMessageClick(UIMessage message, ChatTarget chatTarget);

    /**
     * 创造话题
     */
    void onMultiMessageCombineToTopic(List<UIMessage> message, ChatTarget chatTarget, ForwardExtraData forwardExtraData);

    void onBindPhoneStatusForTopic(UIMessage message);

     /**
      * 转成话题
      */
     void onMessageTranformTopic(UIMessage message);

    void onTopicIconClick(View view, UIMessage message);

    /**
     * The isMine flag tells whether the double-tapped avatar belongs to the current user.
     */
    void onAvatarDoubleClick(View view, UIMessage message, boolean isMine);

    void onTxtImgItemClick(View view, UITxtImgMessage itemData);

    /**
     * 打开普通对话框
     */
    boolean openConversationDialogFragment(ChatTarget chatTarget, String type, String title);

    /**
     * 打开指令url
     */
    void openInstructUrl(String url, String title, boolean needHalfScreen, InstructOpenExt instructOpenExt);

    /**
     * 指令item点击
     */
    void onInstructItemCustomClick(MessageOperationMenu itemData);

    /**
     * 引用消息点击
     */
    void onReplyMessageClick(@NonNull View view, @Nullable String extraInfo, ChatTarget chatTarget);

    /**
     * 消息拦截
     */
    void onMessageBlocked(@NonNull UIMessage message);

    /**
     * Receives the GIF file about to be sent and returns the host's boolean decision for it.
     */
    boolean renderGifLimitSend(File file);

    void onVideoClick(View holderView, UIMessage message);

    /**
     * Cancel and confirm counterparts for a selection started from a script.
     */
    void onCancelJsSelectMsg();

    void onSureJsSelectMsg();

    /**
     * 长按事件定制
     */
    List<MessageOperationMenu> getContextMenu(View view,
                                              final UIMessage msg, int position);

    /**
     * Called with the chosen menu entry before the bottom action for the message runs.
     */
    void doBeforeMsgBottomClick(View view, UIMessage msg, MessageOperationMenu menu);

    /**
     * Forwards a single message to every target in the selected list.
     */
    void onMessageForward(UIMessage establishUIMessage, List<ChatTarget> selected);

     void addMsgWatch(ChatTarget chatTarget, List<UIMessage> messages, int currentNum);

    void saveToPhone(UIMessage uiMessage);

    void sendToTarget(UIMessage uiMessage);

    /**
     * Same signature as ChatRecordBehaviorListener.addToDo.
     */
    void addToDo(ChatTarget chatTarget, List<UIMessage> currentMessageList);

    /**
     * 阅后即焚
     */
    boolean isForceBurnSingle();

    /**
     * Group counterpart of isForceBurnSingle; the two time getters below pair with these flags and
     * return their values as strings.
     */
    boolean isForceBurnGroup();

    String getForceBurnSingleTime();

    String getForceBurnGroupTime();

    String getDesRuleTimes();

    /**
     * The answer may depend on both the message and the conversation type.
     */
    boolean isShowBurnTimerView(@NonNull UIMessage message, @NonNull ConversationType type);

    /**
     * This flag and isStartBurnByRead are separate booleans, so a host may report both, either or
     * neither.
     */
    boolean isStartBurnByOff();

    boolean isStartBurnByRead();

    /**
     * 跳转群协作文档
     */
    void toCooperateDoc(UIMessage message, boolean isSelf);

    /**
     * Checked before calling toCooperateDoc for the same message.
     */
    boolean isSupportToCooperateDoc(UIMessage message);

    /**
     * 跳转消息位置
     */
    void jumpToLocation(UIMessage message);

    /**
     * 选择表情回调（点击表情时回调）
     */
    void onExpressionClick(ExpressionShowFragment.ShowExpressionRightMenuClickListener rightElementClickListener, View view, UIMessage item);

    void onDingClick(View view, UIMessage item);

    /**
     * 消息被撤回
     */
    void onMessageRevoke(UIMessage message);

    void onQuickMediaClick(String uiTarget, View view);

    /**
     * Returns a boolean result, unlike the void preview callback in ChatRecordBehaviorListener.
     */
    boolean onFilePreviewClick(View holderView, UIMessage message);

    void onFileSaveClick(View holderView, UIMessage message);

    /**
     * Receives the image messages together with a URL list, a size count, an event type string and
     * the chat target.
     */
    void onImageClick(View view, List<UIMessage> imgMessages, List<String> imgUrls, int size, String eventType, ChatTarget chatTarget);

    /**
     * 输入框监听
     */
    void onTextInputChanged(Editable s);
    /**
     * 转发消息
     */
    void onForwardMessage(List<UIMessage> temMessages);

    /**
     * 合并 转发消息
     */
    void onCombineForwardMessage(List<UIMessage> temMessages);

    void onMessageSend(UIMessage item);

    /**
     * Lets the host return a UIMessage built from the given item.
     */
    UIMessage getNewUIMessage(UIMessage item);

    /**
     * Receives the updated GroupInfo for the member count refresh.
     */
    void refreshConversationContainerFragmentMemberCount(GroupInfo info);

    /**
     * Sends the given MsgObject to the target as the result of an instruction item.
     */
    void onInstructItemCustomClickBySendMsg(ChatTarget chatTarget, MsgObject msg);

    void voiceTTs(UIMessage message);
}
