/*
 * Turns IM push callbacks for chat, system, ding and strong-reminder messages into Android
 * notifications, and forwards transport messages to CallHandler. Each notification callback goes
 * through requestNotificationPermission, which formats the content text. onGrandPermission then
 * drops chat messages that do not update the session and dispatches on an actionType code. The
 * chat and system paths apply the user's notification switches from CommonRequestHelper, build a
 * launch intent, and pass the result to ConvenientReplyManager, either at once or after two
 * seconds, depending on the shared showedChatTarget field. The ding and strong-reminder paths post
 * directly through MessageNotificationManager; the strong-reminder path may first load user
 * details asynchronously.
 */
package com.zalmevel.app.businesskit.module.message;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.zalmevel.app.basekit.util.ImgDisplayUtils;
import com.zalmevel.app.businesskit.R;
import com.zalmevel.app.businesskit.convenientReply.manager.ConvenientReplyManager;
import com.zalmevel.app.businesskit.model.EmptyParam;
import com.zalmevel.app.businesskit.module.main.MainActivity;
import com.zalmevel.app.businesskit.util.CommonRequestHelper;
import com.zalmevel.app.businesskit.util.OpenIntentUtility;
import com.zalmevel.app.businesslib.module.login.client.LoginClient;
import com.zalmevel.app.callkit.model.CallData;
import com.zalmevel.app.imkit.WeaverIM;
import com.zalmevel.app.imkit.widget.avatar.UserInfoRenderTask;
import com.zalmevel.app.imlib.WeaverIMClient;
import com.zalmevel.app.imlib.cache.AppCache;
import com.zalmevel.app.imlib.callback.result.NotifySendStrongRemindMsgResult;
import com.zalmevel.app.imlib.callback.result.SimpleUser;
import com.zalmevel.app.imlib.callback.result.UserIdentity;
import com.zalmevel.app.imlib.callback.result.UserIdentityInfoResult;
import com.zalmevel.app.imlib.constant.ConversationType;
import com.zalmevel.app.imlib.domain.AtLink;
import com.zalmevel.app.imlib.domain.AvatarInfo;
import com.zalmevel.app.imlib.domain.ChatTarget;
import com.zalmevel.app.imlib.domain.UIMessage;
import com.zalmevel.app.imlib.domain.UISysGroup;
import com.zalmevel.app.imlib.domain.UISysMessage;
import com.zalmevel.app.imlib.domain.UserInfo;
import com.zalmevel.app.imlib.model.JvsUser;
import com.zalmevel.app.imlib.model.User;
import com.zalmevel.app.imlib.notification.MessageNotificationContent;
import com.zalmevel.app.imlib.notification.MessageNotificationListener;
import com.zalmevel.app.imlib.notification.MessageNotificationManager;
import com.zalmevel.app.imlib.sdk.param.PushItem;
import com.zalmevel.app.imlib.sdk.param.RemindDataValue;
import com.zalmevel.app.imlib.sdk.param.RemindMsg;
import com.zalmevel.app.imlib.sdk.param.RemindPush;
import com.zalmevel.app.imlib.sdk.param.UserIdentityInfoParam;
import com.zalmevel.app.imlib.utils.IMUtils;
import com.zalmevel.app.imlib.utils.SharedPreferencesUtil;
import com.zalmevel.app.util.Constants;
import com.zalmevel.app.util.NotificationContentUtils;
import com.zalmevel.app.util.activitymanager.AppActivityManager;
import com.zalmevel.app.util.autoservice.EmobileServiceLoader;
import com.zalmevel.app.util.autoservice.IGetBusinessKitService;
import com.zalmevel.app.util.autoservice.IGetVivoPushInfoService;
import com.zalmevel.app.util.cache.GsonUtil;
import com.zalmevel.app.util.log.AppLog;
import com.zalmevel.app.util.utils.PhoneManufacturerUtils;
import com.zalmevel.app.util.utils.Utils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class MessageNotificationListenerImpl implements MessageNotificationListener {

    /**
     * Chat target of the most recent chat or system notification. The next chat or system
     * notification is compared with it through equals to decide between an immediate add and a
     * delayed add. It is overwritten as soon as a notification is scheduled, not when the delayed
     * add actually runs.
     */
    private ChatTarget showedChatTarget;
    /**
     * Loaded once when the singleton is built. If it is null, every path skips building the intent
     * and passes a null intent to Utils.getPendingIntent.
     */
    private IGetBusinessKitService service = EmobileServiceLoader.load(IGetBusinessKitService.class);


    /**
     * Lazy-holder singleton: SingletonHolder is initialised on the first call, and JVM class
     * initialisation guarantees a single instance without explicit locking.
     */
    public static MessageNotificationListenerImpl getInstance() {
        return SingletonHolder.sInstance;
    }

    private static class SingletonHolder {
        private static final MessageNotificationListenerImpl sInstance = new MessageNotificationListenerImpl();
    }

    private MessageNotificationListenerImpl() {
    }

    /**
     * **接收显示聊天信息**
     *
     * @param targetMessageNotificationContent 基础实体
     * @param chatTarget                       唯一标识判断是单聊还是组聊
     * @param uiMessage                        业务需判断消息类型 组合处理
     */
    @Override
    public void onReceiveChatMessage(MessageNotificationContent targetMessageNotificationContent, ChatTarget chatTarget, UIMessage uiMessage) {
        // actionType 1 selects the chat path; the content's type field is left as the caller set
        // it.
        requestNotificationPermission(targetMessageNotificationContent, chatTarget, uiMessage, null, 1);
    }

    /**
     * **接收系统信息**
     *
     * @param targetMessageNotificationContent 基础实体
     * @param iSysMessage                      业务需判断消息类型 组合处理
     */
    @Override
    public void onReceiveSystemMessage(MessageNotificationContent targetMessageNotificationContent, UISysMessage iSysMessage) {
        // Only system messages have their type forced to 2 before dispatch; the null check lets a
        // null content through to the dispatcher unchanged.
        if (targetMessageNotificationContent != null)
            targetMessageNotificationContent.setType(2);
        requestNotificationPermission(targetMessageNotificationContent, null, null, iSysMessage, 2);
    }

    /**
     * **接收Ding信息**
     */
    @Override
    public void onReceiveDing(MessageNotificationContent message, UISysMessage appSysMessage) {
        // actionType 3 selects the ding path; no notification switch is consulted for dings.
        requestNotificationPermission(message, null, null, appSysMessage, 3);
    }

    /**
     * **处理接收业务**
     *
     * @param actionType 1为聊天消息，2为系统消息，3为Ding消息，10为强提醒消息
     */
    private void requestNotificationPermission(MessageNotificationContent targetMessageNotificationContent, ChatTarget chatTarget, UIMessage uiMessage, UISysMessage iSysMessage, int actionType) {
        // Only non-empty content is passed through NotificationContentUtils.getFormatWords; null
        // or empty text is left as is.
        if (targetMessageNotificationContent != null && !TextUtils.isEmpty(targetMessageNotificationContent.getContent())) {
            targetMessageNotificationContent.setContent(NotificationContentUtils.getFormatWords(targetMessageNotificationContent.getContent()));
        }
        requestNotificationPermission(targetMessageNotificationContent, chatTarget, uiMessage, iSysMessage, null, actionType);
    }

    /**
     * Overload that adds the strong-reminder payload. The chat, system and ding routes pass null
     * for msg, and the strong-reminder route calls this overload directly, so its content is never
     * formatted here.
     */
    private void requestNotificationPermission(MessageNotificationContent targetMessageNotificationContent,
                                               ChatTarget chatTarget,
                                               UIMessage uiMessage,
                                               UISysMessage iSysMessage,
                                               NotifySendStrongRemindMsgResult msg,
                                               int actionType) {
        onGrandPermission(targetMessageNotificationContent, chatTarget, uiMessage, iSysMessage, msg, actionType);
    }

    /**
     * 按类型分发通知处理
     */
    private void onGrandPermission(MessageNotificationContent targetMessageNotificationContent, ChatTarget chatTarget, UIMessage uiMessage, UISysMessage iSysMessage, NotifySendStrongRemindMsgResult msg, int actionType) {
        // A chat message whose inner message reports isUpdateSession() as false produces no
        // notification. System, ding and strong-reminder calls pass a null uiMessage and always
        // get past this check.
        if (null != uiMessage && null != uiMessage.message && !uiMessage.message.isUpdateSession()) return;

        // Codes 1, 3 and 10 have their own handlers; every other code, including 2, falls to the
        // system-message handler. The ding handler always receives a null chatTarget, because its
        // callers pass null.
        if (actionType == 1) {
            onReceiveChatMessageAction(targetMessageNotificationContent, chatTarget, uiMessage);
        } else if (actionType == 3) {
            onReceiveDingAction(targetMessageNotificationContent, chatTarget, iSysMessage);
        } else if (actionType == S10) {
            onReceiveStrongRemindAction(msg);
        } else {
            onReceiveSystemMessageAction(targetMessageNotificationContent, iSysMessage);
        }
    }

    /**
     * Tail of the chat path, run on the main thread once analyzeRemindMessage has finished
     * filtering. It builds the same intent, avatar and add-timing as onReceiveChatMessageAction,
     * but does not also store the plain intent through setIntent.
     */
    private void afterAnalyzeRemindMessage(ChatTarget chatTarget, UIMessage uiMessage, MessageNotificationContent targetMessageNotificationContent)
    {
        Context context = WeaverIMClient.getContext();
        Intent intent = null;
        if (service != null) {
            intent = service.getEmptyActivityIntent(context);
            Bundle bundle = new Bundle();
            if (targetMessageNotificationContent != null) {
                // Copies the notification title into the target, so the extras and the "ylltest"
                // string carry the displayed name.
                chatTarget.setName(targetMessageNotificationContent.getTitle());
            }
            bundle.putParcelable("EMPTY_CHAT_TARGET", chatTarget);
            // The chat paths use EMPTY_TYPE 5, the system path uses 2, and the strong-reminder
            // path uses 999.
            bundle.putInt("EMPTY_TYPE", 5);
            intent.putExtras(bundle);
            intent.putExtra("ylltest", chatTarget.getName());
        }

        // nextInt(Integer.MAX_VALUE) gives 0..MAX_VALUE-1, and +1 shifts this to 1..MAX_VALUE
        // without overflow. A fresh request code per notification keeps FLAG_UPDATE_CURRENT from
        // rewriting the extras of an earlier PendingIntent built from an equal intent.
        targetMessageNotificationContent.setPendingIntent(Utils.getPendingIntent(context, new Random().nextInt(Integer.MAX_VALUE) + 1, intent, PendingIntent.FLAG_UPDATE_CURRENT));

        AvatarInfo avatarInfo = uiMessage.sender.getAvatarInfo();
        // A bitmap is generated from the sender's name and colour only when no icon URL is set and
        // avatar info exists; otherwise the notification keeps what it has.
        if (TextUtils.isEmpty(targetMessageNotificationContent.getIcon()) && avatarInfo != null)
            //用户头像
            targetMessageNotificationContent.setBitmap(WeaverIM.getPersonalAvatarGenerator().generate(avatarInfo.name, avatarInfo.color, ImgDisplayUtils.getInstance().getTxtColor(uiMessage.sender.getGender())));
        //与上一条通知同一会话时立即添加，否则延迟添加
        if (null != chatTarget && chatTarget.equals(showedChatTarget)) {
            ConvenientReplyManager.getInstance().addNotification(targetMessageNotificationContent);
        } else {
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                ConvenientReplyManager.getInstance().addNotification(targetMessageNotificationContent);
            }, 2000);
        }
        showedChatTarget = chatTarget;


    }

    /**
     * Handles an @ link of type "6": it asks the server which identities the logged-in user (login
     * cid/uid from SharedPreferencesUtil, for this group) holds. If one of them matches the link
     * target and the @-me switch is off, the notification is dropped. The request runs on the io
     * scheduler and is observed on the main thread. The reply and entity filters are applied
     * afterwards, and only then is afterAnalyzeRemindMessage called.
     */
    private void analyzeRemindMessage(AtLink atLink, ChatTarget chatTarget, UIMessage uiMessage, MessageNotificationContent targetMessageNotificationContent)
    {
        UserIdentityInfoParam param = new UserIdentityInfoParam();
        List<SimpleUser> list = new ArrayList<>();
        SimpleUser user = new SimpleUser();
        user.setCid(SharedPreferencesUtil.getLoginCid());
        user.setUid(SharedPreferencesUtil.getLoginUid());
        list.add(user);
        param.users = list;
        // The group id is turned into a string by concatenation, so a group id of 123 is sent as
        // "123".
        param.group_id = chatTarget.getGroupId() + "";
        WeaverIMClient.getInstance().getUserIdentityList(param)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<UserIdentityInfoResult>() {
                               @Override
                               public void accept(UserIdentityInfoResult userIdentityInfoResult) throws Exception {
                                   // A null or empty result skips the identity check entirely; the
                                   // message still goes through the reply and entity filters
                                   // below.
                                   if(null != userIdentityInfoResult &&
                                           (null != userIdentityInfoResult.datas && userIdentityInfoResult.datas.isEmpty() == false)) {
                                       List<UserIdentity> userIdentityList = userIdentityInfoResult.datas;
                                       if(userIdentityList!= null && userIdentityList.isEmpty() == false)
                                       {

                                           for(UserIdentity userIdentity : userIdentityList)
                                           {
                                               SimpleUser loginUser = userIdentity.user;
                                               // Only entries for the logged-in user matter; the
                                               // identities of other users in the response are
                                               // ignored.
                                               if(loginUser.getCid().equals(SharedPreferencesUtil.getLoginCid()) && loginUser.getUid().equals(SharedPreferencesUtil.getLoginUid()))
                                               {
                                                   // ids lists the identity ids the user holds in this
                                                   // group; a match means the type "6" link addresses
                                                   // this user.
                                                   if(userIdentity.ids.contains(atLink.atTarget.id))
                                                   {
                                                       if(CommonRequestHelper.getHelper().isNotificationCallMeOpen() == false)
                                                       {
                                                           // Returning from accept only abandons this one
                                                           // notification; the subscription ends normally.
                                                           return;
                                                       }
                                                   }
                                               }
                                           }
                                       }
                                   }

                                   // The checks are else-if: a reply message with the reply switch
                                   // on skips the entity check. So a reply that also carries an
                                   // entity is shown even when the entity switch is off.
                                   if(uiMessage.replyMessage != null && CommonRequestHelper.getHelper().isNotificationReplayOpen() == false)
                                   {
                                       return;
                                   }
                                   else if(TextUtils.isEmpty(uiMessage.entityModuleName) == false && TextUtils.isEmpty(uiMessage.entityId) == false)
                                   {
                                       if(CommonRequestHelper.getHelper().isNotificationEntityOpen() == false)
                                       {
                                           return;
                                       }
                                   }

                                   afterAnalyzeRemindMessage(chatTarget, uiMessage, targetMessageNotificationContent);
                               }
                           },
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                // If the identity request fails, the @ check is skipped and only
                                // the reply and entity filters decide whether the notification is
                                // shown.
                                if(uiMessage.replyMessage != null && CommonRequestHelper.getHelper().isNotificationReplayOpen() == false)
                                {
                                    return;
                                }
                                else if(TextUtils.isEmpty(uiMessage.entityModuleName) == false && TextUtils.isEmpty(uiMessage.entityId) == false)
                                {
                                    if(CommonRequestHelper.getHelper().isNotificationEntityOpen() == false)
                                    {
                                        return;
                                    }
                                }

                                afterAnalyzeRemindMessage(chatTarget, uiMessage, targetMessageNotificationContent);
                            }
                        });
    }

    /**
     * Filters a chat message through the user's switches in this order: private conversations, @
     * links, then reply or entity. It then builds the intent and avatar and schedules the add. One
     * kind of @ link hands everything after this point to the asynchronous analyzeRemindMessage.
     */
    private void onReceiveChatMessageAction(MessageNotificationContent targetMessageNotificationContent, ChatTarget chatTarget, UIMessage uiMessage) {
        Context context = WeaverIMClient.getContext();

        //添加通知弹窗过滤逻辑
        AppLog.i("onReceiveChatMessage", "单聊消息"+ CommonRequestHelper.getHelper().isNotificationPrivateOpen());
        AppLog.i("onReceiveChatMessage", "@我的消息"+ CommonRequestHelper.getHelper().isNotificationCallMeOpen());
        AppLog.i("onReceiveChatMessage", "@所有人的消息"+ CommonRequestHelper.getHelper().isNotificationCallAllOpen());
        AppLog.i("onReceiveChatMessage", "回复我的消息"+ CommonRequestHelper.getHelper().isNotificationReplayOpen());
        AppLog.i("onReceiveChatMessage", "系统推送消息"+ CommonRequestHelper.getHelper().isNotificationSystemOpen());
        AppLog.i("onReceiveChatMessage", "事项消息"+ CommonRequestHelper.getHelper().isNotificationEntityOpen());

        // With the private switch off, PRIVATE, SECRET_PRIVATE and HELPER conversations are
        // dropped; all other conversation types continue to the next checks.
        if(CommonRequestHelper.getHelper().isNotificationPrivateOpen() == false
                && (chatTarget.getConversationType() == ConversationType.PRIVATE || chatTarget.getConversationType() == ConversationType.SECRET_PRIVATE || chatTarget.getConversationType() == ConversationType.HELPER))
        {
            return;
        }

        if (uiMessage != null) {
            if(uiMessage.atLinkList != null && uiMessage.atLinkList.size()>0) {
                // Links are examined in order, and the first rule that returns ends processing.
                // Links after a type "6" link are never examined.
                for (int index = 0; index < uiMessage.atLinkList.size(); index++) {
                    AtLink atLink = uiMessage.atLinkList.get(index);
                    if(atLink != null && atLink.atTarget != null){
                        // Compares against LoginClient's login ids; the asynchronous path reads
                        // them from SharedPreferencesUtil instead.
                        if(atLink.atTarget.cid.equals(LoginClient.getLoginCid()) && atLink.atTarget.id.equals(LoginClient.getLoginUid()))
                        {
                            if(CommonRequestHelper.getHelper().isNotificationCallMeOpen() == false)
                            {
                                return;
                            }
                        }
                        // A link to this fixed cid and id is governed by the @-all switch rather
                        // than the @-me switch.
                        if(atLink.atTarget.cid.equals("10000") && atLink.atTarget.id.equals("88"))
                        {
                            if(CommonRequestHelper.getHelper().isNotificationCallAllOpen() == false)
                            {
                                return;
                            }
                        }
                        // Writing "6".equals tolerates a null type. Links of this type from the
                        // logged-in user themselves are not sent to the server check.
                        if("6".equals(atLink.atTarget.type) && uiMessage.sender.isLoginUser() == false)
                        {
                            analyzeRemindMessage(atLink, chatTarget, uiMessage, targetMessageNotificationContent);
                            // The return leaves posting to the asynchronous callback, so this
                            // method does not touch showedChatTarget for such messages.
                            return;
                        }
                    }
                }
            }

            // Same else-if rule as the asynchronous path: a reply with the reply switch on skips
            // the entity check.
            if(uiMessage.replyMessage != null && CommonRequestHelper.getHelper().isNotificationReplayOpen() == false)
            {
                return;
            }
            else if(TextUtils.isEmpty(uiMessage.entityModuleName) == false && TextUtils.isEmpty(uiMessage.entityId) == false)
            {
                if(CommonRequestHelper.getHelper().isNotificationEntityOpen() == false)
                {
                    return;
                }
            }
        }

        // Builds the intent that the notification opens; the target is passed as the
        // EMPTY_CHAT_TARGET parcelable.
        Intent intent = null;
        if (service != null) {
            intent = service.getEmptyActivityIntent(context);
            Bundle bundle = new Bundle();
            if (targetMessageNotificationContent != null) {
                chatTarget.setName(targetMessageNotificationContent.getTitle());
            }
            bundle.putParcelable("EMPTY_CHAT_TARGET", chatTarget);
            bundle.putInt("EMPTY_TYPE", 5);
            intent.putExtras(bundle);
            intent.putExtra("ylltest", chatTarget.getName());
        }

        targetMessageNotificationContent.setPendingIntent(Utils.getPendingIntent(context, new Random().nextInt(Integer.MAX_VALUE) + 1, intent, PendingIntent.FLAG_UPDATE_CURRENT));
        // Besides the PendingIntent, the raw intent is stored on the content as well.
        targetMessageNotificationContent.setIntent(intent);

        AvatarInfo avatarInfo = uiMessage.sender.getAvatarInfo();
        if (TextUtils.isEmpty(targetMessageNotificationContent.getIcon()) && avatarInfo != null)
            //用户头像
            targetMessageNotificationContent.setBitmap(WeaverIM.getPersonalAvatarGenerator().generate(avatarInfo.name, avatarInfo.color, ImgDisplayUtils.getInstance().getTxtColor(uiMessage.sender.getGender())));
        //与上一条通知同一会话时立即添加，否则延迟添加
        if (null != chatTarget && chatTarget.equals(showedChatTarget)) {
            ConvenientReplyManager.getInstance().addNotification(targetMessageNotificationContent);
        } else {
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                ConvenientReplyManager.getInstance().addNotification(targetMessageNotificationContent);
            }, 2000);
        }
        showedChatTarget = chatTarget;
    }

    /**
     * @param targetMessageNotificationContent 系统消息的通知内容
     * @param iSysMessage                      系统消息对象
     */
    private void onReceiveSystemMessageAction(MessageNotificationContent targetMessageNotificationContent, UISysMessage iSysMessage) {

        Context context = WeaverIMClient.getContext();

        // An unknown system group is logged and dropped before any switch is checked.
        long sysGroup = iSysMessage.group;
        ChatTarget systemTarget = ChatTarget.getSystemTarget(sysGroup);
        UISysGroup iSysGroup = WeaverIMClient.getInstance().loadSysGroupById(sysGroup);
        if (iSysGroup == null) {
            AppLog.e("WeaverIMClient return null! group: " + sysGroup);
            return;
        }
        systemTarget.setName(iSysGroup.name);

        //添加通知弹窗过滤逻辑
        if(iSysMessage != null && iSysMessage.entityInfo != null && CommonRequestHelper.getHelper().isNotificationSystemOpen() == false)
        {
            return;
        }

        // A second target is built for the same group. systemTarget, which carries the group name,
        // goes into the extras, while this one is used for the task id and for comparison with
        // showedChatTarget.
        ChatTarget chatTarget = ChatTarget.getSystemTarget(iSysMessage.group);

        Intent intent = null;
        if (service != null) {
            intent = service.getEmptyActivityIntent(context);
            Bundle bundle = new Bundle();
            bundle.putParcelable("EMPTY_CHAT_TARGET", systemTarget);
            bundle.putInt("EMPTY_TYPE", 2);
            bundle.putBoolean("IS_SYSTEM_MSG", true);
            // Only for groups that Utils.isSystemH5Message accepts is the whole message added to
            // the extras and the task id copied onto both this target and the content's own chat
            // target.
            if (Utils.isSystemH5Message(iSysMessage.group)) {
                bundle.putParcelable("EMPTY_SYSTEM_MESSAGE", iSysMessage);
                chatTarget.setTask_id(iSysMessage.taskId);
                targetMessageNotificationContent.getChatTarget().setTask_id(iSysMessage.taskId);
            }
            intent.putExtras(bundle);
            intent.putExtra("ylltest", systemTarget.getName());
        }

        targetMessageNotificationContent.setPendingIntent(Utils.getPendingIntent(context, new Random().nextInt(Integer.MAX_VALUE) + 1, intent, PendingIntent.FLAG_UPDATE_CURRENT));
        targetMessageNotificationContent.setIntent(intent);
        // Shares showedChatTarget with the chat path, so a chat notification followed by a system
        // notification for a different target gets the two-second delay.
        if (chatTarget != null && chatTarget.equals(showedChatTarget)) {
            ConvenientReplyManager.getInstance().addNotification(targetMessageNotificationContent);
        } else {
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                ConvenientReplyManager.getInstance().addNotification(targetMessageNotificationContent);
            }, 2000);
        }

        showedChatTarget = chatTarget;
    }

    //接收到客户端透传消息
    @Override
    public void onUserTransportReceived(User from, String content) {
        // Transport messages bypass the notification pipeline entirely and are passed to
        // CallHandler with 0 as the last argument.
        CallHandler.handleCall(WeaverIMClient.getContext(), from, content, 0);
    }

    @Override
    public void onReceiveStrongRemind(NotifySendStrongRemindMsgResult msg) {
        //强提醒消息
        requestNotificationPermission(null, null, null, null, msg, S10);
    }

    private static final int S10 = 10;

    /**
     * op_type 0 shows a reminder, and op_type 1 handles a call cancel carried in the message; any
     * other op_type is ignored. For op_type 0 with a known sender, cached user details are used
     * when present. Otherwise the sender is rendered asynchronously; a failed render still shows
     * the reminder, with a null user.
     */
    private void onReceiveStrongRemindAction(NotifySendStrongRemindMsgResult msg) {

        if (msg == null) {
            return;
        }

        User user = null;
        if (msg.op_type == 0) {

            user = msg.user;
            // A reminder with empty text is dropped before any user lookup.
            if (TextUtils.isEmpty(msg.msg)) return;
            if (user == null) {
                handReceiveStrongRemind(null, msg);
                return;
            }
            UserInfo userInfo = AppCache.getCachedUserDetail(user.getCid(), user.getUid());
            if (userInfo != null) {
                handReceiveStrongRemind(userInfo, msg);
            } else {
                // observeOn(Schedulers.io()) delivers both callbacks on an io thread, so
                // handReceiveStrongRemind and toPush start off the main thread on this branch.
                UserInfoRenderTask.getInstance().renderUserInfo(user).observeOn(Schedulers.io()).subscribeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<UserInfo>() {
                    @Override
                    public void accept(UserInfo userInfo) throws Exception {
                        handReceiveStrongRemind(userInfo, msg);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        handReceiveStrongRemind(null, msg);
                    }
                });
            }


        } else {

            if (msg.op_type == 1) {    //VOIP 来电取消
                if (!TextUtils.isEmpty(msg.msg)) {
                    try {
                        // The text is parsed into a RemindDataValue, and its content into
                        // CallData. Only a msgType of "31" with a non-empty channelId triggers the
                        // cancel handling. Any exception while parsing or updating is printed and
                        // swallowed.
                        RemindDataValue value = RemindMsg.getRemindDataValueFromMsg(msg.msg);
                        if (value != null && !TextUtils.isEmpty(value.content)) {
                            CallData callData = GsonUtil.getObject(value.content, CallData.class);

                            if (callData != null && String.valueOf(31).equals(callData.msgType) && !TextUtils.isEmpty(callData.channelId)) {
                                //强提醒如果收到取消通知,需要把后台旁路标志置空
                                Constants.voipContent = "";
                                if (PhoneManufacturerUtils.isVivoPhone()) {
                                    //vivo来电取消.
                                    IGetVivoPushInfoService businessKitService = EmobileServiceLoader.load(IGetVivoPushInfoService.class);
                                    // The last argument is true only when a created MainActivity
                                    // is on the stack and Constants.inForeground is set.
                                    if (null != businessKitService)
                                        businessKitService.updateVoipState(callData.channelId, 7,
                                                isAPPRun() && Constants.inForeground);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        }
    }


    /**
     * Posts a ding straight to MessageNotificationManager, with no switch filter and no
     * same-conversation timing. The intent carries an EmptyParam holding the ding id and type 2.
     * Returns early when the ding message itself is null.
     */
    private void onReceiveDingAction(MessageNotificationContent message, ChatTarget chatTarget, UISysMessage appSysMessage) {
        if (appSysMessage == null)
            return;

        Context context = WeaverIMClient.getContext();

        Intent intent = null;
        if (service != null) {
            intent = service.getEmptyActivityIntent(context);
            Bundle bundle = new Bundle();
            EmptyParam param = new EmptyParam();
            param.setDingId(appSysMessage.id);
            param.setType(2);
            bundle.putSerializable("EMPTY_PARAM", param);

            intent.putExtras(bundle);
        }

        message.setPendingIntent(Utils.getPendingIntent(context, new Random().nextInt(Integer.MAX_VALUE) + 1, intent, PendingIntent.FLAG_UPDATE_CURRENT));

        MessageNotificationManager.showNotification(context, message);
    }


    /**
     * Parses msg.msg into a RemindDataValue again, independently of any earlier parse; toPush
     * returns early on a null result.
     */
    private void handReceiveStrongRemind(UserInfo fromCforeignUserInfo, NotifySendStrongRemindMsgResult msg) {

        toPush(RemindMsg.getRemindDataValueFromMsg(msg.msg), fromCforeignUserInfo);


    }

    /**
     * Collects the users referenced in the title item (t) and the detail item (d), fetches their
     * details, and caches them before showing the reminder. A failed fetch still shows it, and if
     * no users are referenced it is shown directly on the current thread.
     */
    private void toPush(RemindDataValue msgResult, UserInfo fromCforeignUserInfo) {

        if (msgResult == null || msgResult.push == null) {
            return;
        }

        RemindPush push = msgResult.push;

        List<User> users = new ArrayList<>();
        addJvsUser(users, push.t);
        addJvsUser(users, push.d);

        // The list can hold duplicates, because addJvsUser does not check whether a user is
        // already present.
        if (users.size() > 0) {
            WeaverIMClient.getUserInfoProvider().getUserInfo(users).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<UserInfo>>() {
                @Override
                public void accept(List<UserInfo> userInfos) throws Exception {
                    AppCache.cacheUserDetails(userInfos);
                    showNotification(msgResult, fromCforeignUserInfo);

                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    showNotification(msgResult, fromCforeignUserInfo);
                }
            });
        } else {

            showNotification(msgResult, fromCforeignUserInfo);


        }
    }

    /**
     * Adds the name user first, then each uname user, as User(c, u) pairs. A null item, null jvs
     * or empty uname list adds nothing.
     */
    private void addJvsUser(List<User> users, PushItem pushItem) {
        if (pushItem != null) {
            if (pushItem.jvs != null) {
                JvsUser nameData = pushItem.jvs.getNameData();
                List<JvsUser> unameData = pushItem.jvs.getUnameData();
                if (nameData != null) {
                    users.add(new User(nameData.getC(), nameData.getU()));
                }
                if (unameData != null && unameData.size() > 0) {
                    for (JvsUser uname : unameData) {
                        users.add(new User(uname.getC(), uname.getU()));
                    }
                }
            }
        }
    }

    /**
     * Builds a type-3 notification, with the title from push.t and the formatted content from
     * push.d. Avatar choice: with user details and a URL, the URL becomes the icon; with details
     * but no URL, a bitmap is generated. Details without avatar info leave neither set, and null
     * details use the default drawable.
     */
    private void showNotification(RemindDataValue msgResult, UserInfo fromCforeignUserInfo) {

        RemindPush push = msgResult.push;

        Context context = WeaverIMClient.getContext();
        String str1 = getFormatJvsStr(push.t);
        String str2 = getFormatJvsStr(push.d);
        Intent intent = null;
        MessageNotificationContent contentMessage = new MessageNotificationContent(null);
        //str1 提醒的窗口标题   str2 提醒的窗口内容
        contentMessage.setTitle(str1);
        contentMessage.setType(3);

        contentMessage.setContent(NotificationContentUtils.getFormatWords(str2));

        if (null != fromCforeignUserInfo) {
            AvatarInfo avatarInfo = fromCforeignUserInfo.getAvatarInfo();
            if (avatarInfo != null) {
                if (avatarInfo.avatar != null) {
                    contentMessage.setIcon(avatarInfo.avatar.toString());
                } else {
                    contentMessage.setBitmap(WeaverIM.getPersonalAvatarGenerator().generate(avatarInfo.name, avatarInfo.color, ImgDisplayUtils.getInstance().getTxtColor(fromCforeignUserInfo.getGender())));
                }
            }
        } else {
            contentMessage.setBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.et_ic_default_avatar));
        }

        try {
            if (service != null) {
                intent = service.getEmptyActivityIntent(context);
                Bundle bundle = new Bundle();
                // With a MainActivity present, only EMPTY_TYPE 999 is passed; otherwise the whole
                // RemindDataValue travels as JSON under "imNotify2".
                if (OpenIntentUtility.isHasMainActivity()) {

                    bundle.putInt("EMPTY_TYPE", 999);
                } else {
                    bundle.putString("imNotify2", GsonUtil.toJson(msgResult));
                }
                intent.putExtras(bundle);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        contentMessage.setPendingIntent(Utils.getPendingIntent(context, new Random().nextInt(Integer.MAX_VALUE) + 1, intent, PendingIntent.FLAG_UPDATE_CURRENT));
        MessageNotificationManager.showNotification(context, contentMessage);

    }


    private String getFormatJvsStr(PushItem pushItem) {
        // A missing item yields an empty string, so a reminder lacking t or d shows an empty title
        // or content.
        return pushItem != null ? IMUtils.formatJvsKvsStr(pushItem.id18n, pushItem.jvs, pushItem.kvs, pushItem.v) : "";
    }


    /**
     * 判断 MainActivity 是否已创建
     */
    private boolean isAPPRun() {
        // True when any MainActivity on the stack has isOncreate set. An exception during the scan
        // returns what was found before it, false if nothing yet.
        boolean isrun = false;
        try {
            for (Object activity : AppActivityManager.getInstance().getActivityStack()) {
                if (activity instanceof MainActivity && ((MainActivity) activity).isOncreate) {
                    isrun = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return isrun;
    }


}
