/*
 * Turns incoming message content into either a system notification or an in-app banner, and keeps
 * notification ids in static collections shared across calls. Both content entry points pick an
 * id, send icon-bearing content to GlideNotification, send bitmap-bearing content to the banner
 * path (online entry in the foreground only) or to the system-notification overloads, and then
 * refresh the launcher badge. The shorter showNotification overloads all funnel into the
 * eight-argument one, which sets up the channel, applies the hide-details setting and posts the
 * notification.
 */
package com.zalmevel.app.imlib.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.zalmevel.app.imlib.R;
import com.zalmevel.app.imlib.WeaverIMClient;
import com.zalmevel.app.imlib.constant.ConversationType;
import com.zalmevel.app.imlib.domain.ChatTarget;
import com.zalmevel.app.imlib.utils.IMUtils;
import com.zalmevel.app.util.activitymanager.AppActivityManager;
import com.zalmevel.app.util.autoservice.EmobileServiceLoader;
import com.zalmevel.app.util.autoservice.IGetBusinessKitService;
import com.zalmevel.app.util.cache.AppCacheUtils;
import com.zalmevel.app.util.language.LanguageUtil;
import com.zalmevel.app.util.log.AppLog;
import com.zalmevel.app.util.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class MessageNotificationManager {

    /**
     * Default channel id for every system notification unless the device-specific branch in the
     * eight-argument showNotification picks another.
     */
    public static final String CHANNEL_MESSAGE = "CHANNEL_MESSAGE";

    /**
     * Maps a message id to the notification id it was first shown under, so a later type-10
     * content for the same message posts under that id and replaces the earlier notification.
     * Shared by both entry points.
     */
    public static final Map<String, Integer> msgIdNotificationIdMap = new HashMap<>();

    /**
     * 收到新的在线消息通知
     */
    public static void showNewOnlineNotification(Context context, MessageNotificationContent content) {
        // Null content posts nothing and also skips the badge refresh.
        if (content == null) {
            return;
        }
        // A fresh time-based id is the default. Type 10 swaps it for the stored id when one
        // exists. Other types store it for later type-10 updates. An empty msgId never touches the
        // map.
        int notificationId = getUniqueId();
        String msgId = content.getMsgId();
        if (!TextUtils.isEmpty(msgId)) {
            // 消息类型 10 复用该消息已有的通知 id
            if (content.getMessageType() == 10) {
                Integer integer = msgIdNotificationIdMap.get(msgId);
                if (integer != null) {
                    notificationId = integer;
                }
            } else {
                msgIdNotificationIdMap.put(msgId, notificationId);
            }
        }

        // Read once here. It chooses between the in-app banner, which gets a raw Intent, and the
        // system notification, which gets a PendingIntent. It is also passed to GlideNotification.
        boolean isForeground = AppActivityManager.getInstance().isForeground();
        //图片推送
        if (!TextUtils.isEmpty(content.getIcon())) {
            GlideNotification glideNotification = new GlideNotification(context, notificationId, content,isForeground);
            // System conversations use 0 and others use the message type. If getChatTarget() or
            // its conversation type throws, the exception is printed and type stays 1.
            int type = 1;
            try {
                if (content.getChatTarget().getConversationType() == ConversationType.SYSTEM) {
                    type = 0;
                } else {type = content.getMessageType();}
            } catch (Exception e) {
                e.printStackTrace();
            }
            glideNotification.renderIcon(type);
        } else if (content.getBitmap() != null) {
            String notificationCategory;
            if(content.getType() == 2){
                notificationCategory = "reminder";
            }else if(content.getType() == 3){
                notificationCategory = "call";
            }else{
                notificationCategory = "msg";
            }
            if (isForeground) {
                showNewCustomOnlineNotification(context, null, notificationId, content.getTitle(), content.getContent(),content.getIntent(), notificationCategory);
            } else {
                showNotification(context, null, notificationId, content.getTitle(), content.getContent(),content.getPendingIntent(), notificationCategory);
            }
        }
        //更新 角标数量
        WeaverIMClient.getInstance().updateHwBadgeNumber();
    }

    /**
     * Same id selection and routing as showNewOnlineNotification, but the foreground state is
     * never checked. Bitmap content always becomes a system notification, and GlideNotification is
     * built without the foreground flag.
     */
    public static void showNotification(Context context, MessageNotificationContent content) {
        if (content == null) {
            return;
        }
        int notificationId = getUniqueId();
        String msgId = content.getMsgId();
        if (!TextUtils.isEmpty(msgId)) {
            // 消息类型 10 复用该消息已有的通知 id
            if (content.getMessageType() == 10) {
                Integer integer = msgIdNotificationIdMap.get(msgId);
                if (integer != null) {
                    notificationId = integer;
                }
            } else {
                msgIdNotificationIdMap.put(msgId, notificationId);
            }
        }
        //图片推送
        if (!TextUtils.isEmpty(content.getIcon())) {
            GlideNotification glideNotification = new GlideNotification(context, notificationId, content);
            int type = 1;
            try {
                if (content.getChatTarget().getConversationType() == ConversationType.SYSTEM) {
                    type = 0;
                } else {type = content.getMessageType();}
            } catch (Exception e) {
                e.printStackTrace();
            }
            glideNotification.renderIcon(type);
        } else if (content.getBitmap() != null) {
            String notificationCategory;
            if(content.getType() == 2){
                notificationCategory = "reminder";
            }else if(content.getType() == 3){
                notificationCategory = "call";
            }else{
                notificationCategory = "msg";
            }
            showNotification(context, null, notificationId, content.getTitle(), content.getContent(),content.getPendingIntent(), notificationCategory);
        }
        //更新 角标数量
        WeaverIMClient.getInstance().updateHwBadgeNumber();
    }

    /**
     * Formats the local time of day as HHmmssSSS, so ids range from 0 to 235959999 and fit in an
     * int. For example, 14:03:07.042 gives 140307042, and 00:00:01.005 gives the string 000001005,
     * which parses as 1005. Calls within the same millisecond return equal ids.
     */
    public static int getUniqueId() {
        Date currentDate = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("HHmmssSSS", Locale.CHINA);
        return Integer.parseInt(sdf.format(currentDate));
    }

    private static final List<ChatTarget> notificationChatTargetList = new ArrayList<>();

    /**
     * Appends a conversation the first time it is seen and returns its index, so distinct targets
     * get 0, 1, 2 in order of arrival, with equality by ChatTarget.equals. Indexes restart from 0
     * after clearAllNotification.
     */
    private static int notificationId(ChatTarget conversation) {
        if (!notificationChatTargetList.contains(conversation)) {
            notificationChatTargetList.add(conversation);
        }
        return notificationChatTargetList.indexOf(conversation);
    }

    public static void clearAllNotification(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(
                Context.NOTIFICATION_SERVICE);
        // Cancels all of this app's notifications, then empties the conversation list so indexes
        // start over.
        notificationManager.cancelAll();
        notificationChatTargetList.clear();
    }

    public static void showNotification(Context context, Bitmap bitmap, int notificationId, String title, String text,
            PendingIntent pendingIntent) {
        showNotification(context, bitmap, notificationId, title, text, pendingIntent, "msg");
    }

    /**
     * Shows the in-app banner through OnlineNotificationHelper and may play the default
     * notification sound. Nothing is posted to the notification tray.
     */
    public static void showNewCustomOnlineNotification(Context context, Bitmap bitmap, int notificationId, String title, String text,
                                                      Intent intent, String notificationCategory) {
        IGetBusinessKitService getBusinessKitService = null;

        // The show-detail setting defaults to true. When it is off, the title becomes the
        // service's app name, or a fixed fallback when no service loads, and the text becomes a
        // generic localized string.
        if (!AppCacheUtils.get("KEY_NOTIFICATION_SHOW_DETAIL", Boolean.valueOf(true)).booleanValue()) {
            getBusinessKitService = EmobileServiceLoader.load(IGetBusinessKitService.class);
            title = getBusinessKitService != null ? getBusinessKitService.getAppName() : "eteams";
            text = LanguageUtil.getTextFromId("119510", "您收到一条消息");
        }
        if (TextUtils.isEmpty(notificationCategory)) {
            notificationCategory = "msg";
        }
        // Loaded at most once per call, since the service from the hide-details branch is reused.
        // Without a service, the banner and sound settings receive empty strings.
        if (getBusinessKitService == null) {
            getBusinessKitService = EmobileServiceLoader.load(IGetBusinessKitService.class);
        }
        String notificationProperty = getBusinessKitService != null ? getBusinessKitService.onLineNotification() : "";
        OnlineNotificationHelper.showOnlineMessageNofication(title,text,intent,notificationProperty);
        // The ringtone plays once, and only when the sound-switch setting allows it. A null URI or
        // ringtone silently skips the sound.
        if (IMUtils.notificationSettingConfigByKey("KEY_PUSH_HINT_SOUND_SWITCH", getBusinessKitService != null ? getBusinessKitService.onLineNoticationSound() : "")) {
            Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            if (notification != null) {
                Ringtone r = RingtoneManager.getRingtone(WeaverIMClient.getContext(), notification);
                if (r != null) {
                    r.play();
                }
            }
        }
    }
    public static void showNotification(Context context, Bitmap bitmap, int notificationId, String title, String text,
            PendingIntent pendingIntent, String notificationCategory) {
        showNotification(context,bitmap,notificationId,title,text,pendingIntent,notificationCategory,-1);
    }
    /**
     * type picks the channel only where Utils.isVivoDevice() is true. Elsewhere, and for the
     * default -1, the CHANNEL_MESSAGE channel with a localized name is used.
     */
    public static void showNotification(Context context, Bitmap bitmap, int notificationId, String title, String text,
            PendingIntent pendingIntent, String notificationCategory,int type) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(
                Context.NOTIFICATION_SERVICE);
        String channel = CHANNEL_MESSAGE;
        String channelName = context.getString(R.string.et_notification_chat_message);
        int importance = NotificationManager.IMPORTANCE_DEFAULT;
        try {
            // vivo 设备按应用包名和通知类型选择渠道 id 与名称
            if (Utils.isVivoDevice()) {
                // Only three package names get their own channels. Type 16 or 18 maps to a call
                // channel, any other positive type to 10000, 0 to 10001, and negative types keep
                // the default. For example, type 5 gives 10000, and type 18 gives 10003 or 10002
                // depending on the package.
                String targetApp = context.getPackageName();
                if ("com.zalmevel.teams".equals(targetApp)) {
                    if (type == 16 ||
                            type == 18) {
                        channelName = "办公音视频通话";
                        channel = "10003";
                    } else if (type > 0) {
                        channelName = "即时消息";
                        channel = "10000";
                    } else if (type == 0) {
                        channelName = "协同工作事项通知";
                        channel = "10001";
                    }
                } else if ("com.zalmevel.emobile10".equals(targetApp)) {
                    if (type == 16 ||
                            type == 18) {
                        channelName = "音视频提醒";
                        channel = "10002";
                    } else if (type > 0) {
                        channelName = "消息通知";
                        channel = "10000";
                    } else if (type == 0) {
                        channelName = "工作事项通知";
                        channel = "10001";
                    }
                }
                if ("com.zalmevel.emb10".equals(targetApp)) {
                    if (type == 16 ||
                            type == 18) {
                        channelName = "办公音视频通话";
                        channel = "10003";
                    } else if (type > 0) {
                        channelName = "消息通知";
                        channel = "10000";
                    } else if (type == 0) {
                        channelName = "工作事项通知";
                        channel = "10001";
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        // Registered on every call. An existing id is not duplicated, and its light and badge
        // settings are fixed when it is first created.
        NotificationChannel notificationChannel = new NotificationChannel(channel, channelName, importance);
        //小红点颜色
        notificationChannel.enableLights(true);
        notificationChannel.setLightColor(Color.GREEN);
        //是否显示角标
        notificationChannel.setShowBadge(true);
        notificationManager.createNotificationChannel(notificationChannel);

        NotificationCompat.Builder notificationCompat = new NotificationCompat.Builder(context, channel);
        if (bitmap != null) {
            notificationCompat.setLargeIcon(bitmap);
        }
        String finalTitle = title;
        String finalText = text;
        // Same hide-details substitution as the banner path, so neither path shows the real title
        // or text while the setting is off.
        if (!AppCacheUtils.get("KEY_NOTIFICATION_SHOW_DETAIL", Boolean.valueOf(true)).booleanValue()) {
            IGetBusinessKitService getBusinessKitService = EmobileServiceLoader.load(IGetBusinessKitService.class);
            finalTitle = getBusinessKitService != null ? getBusinessKitService.getAppName():"eteams";
            finalText = LanguageUtil.getTextFromId("119510", "您收到一条消息");
        }
        if (TextUtils.isEmpty(notificationCategory)) {
            notificationCategory = "msg";
        }
        AppLog.i("notificationCategory", notificationCategory);
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.bigText(finalText);
        // Tapping removes the notification. DEFAULT_ALL requests the default sound, vibration and
        // lights, and BigTextStyle lets long text expand.
        notificationCompat.setSmallIcon(R.mipmap.weapp_ic_launcher)
                .setAutoCancel(true)
                .setCategory(notificationCategory)
                .setDefaults(Notification.DEFAULT_ALL)
                .setContentIntent(pendingIntent)
                .setContentTitle(finalTitle)
                .setStyle(bigTextStyle)
                .setContentText(finalText);
        Notification notification = notificationCompat.build();
        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(context);
        // Posting under an id that is already shown replaces that notification, which is what
        // type-10 updates rely on.
        notificationManagerCompat.notify(notificationId, notification);

    }

}
