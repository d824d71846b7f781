package com.zalmevel.app.businesskit.util;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.zalmevel.app.businesskit.model.EmptyParam;
import com.zalmevel.app.businesskit.module.main.MainActivity;
import com.zalmevel.app.businesskit.module.message.ui.MessageClickHandler;
import com.zalmevel.app.imkit.WeaverIM;
import com.zalmevel.app.imlib.WeaverIMClient;
import com.zalmevel.app.imlib.domain.ChatTarget;
import com.zalmevel.app.imlib.domain.ConversationItem;
import com.zalmevel.app.imlib.model.User;
import com.zalmevel.app.imlib.sdk.param.CreateGroupParam;
import com.zalmevel.app.util.AppCommonParams.NewAPIConst;
import com.zalmevel.app.util.toast.AppToast;
import com.zalmevel.app.util.activitymanager.AppActivityManager;
import com.zalmevel.app.util.log.AppLog;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;

/**
 * Opening the app's screens from outside (notifications, widget) and replaying what a
 * notification handed over once the main screen runs.
 */
public class OpenIntentUtility {

    private static final String TAG = "OpenIntentUtility";
    private static final String WIDGET_CLASS = "com.zalmevel.app.businesskit.widget.WeAppWebWidget";
    private static final int TOPIC_GROUP_MASK = 16;

    /**
     * @return whether a main screen that finished onCreate is in the activity stack
     */
    public static boolean isHasMainActivity() {
        try {
            for (Activity activity : AppActivityManager.getInstance().getActivityStack()) {
                if (activity instanceof MainActivity && ((MainActivity) activity).isOncreate
                        && !activity.isFinishing()) {
                    return true;
                }
            }
        } catch (Exception e) {
            AppLog.e(TAG, "isHasMainActivity: " + e.getMessage());
        }
        return false;
    }

    /**
     * Acts on what a notification handed to EmptyActivity, now that the main screen runs: the
     * screen of its target opens (type 2 with a dingId: the Ding's page, else the system group; type
     * 5: the chat). In the pad layout (not activity launch mode) the main screen shows it beside its
     * list, so the main screen is brought to the front first.
     */
    public static void dealEmptyParam(EmptyParam emptyParam, boolean isActivityLaunchMode, Activity activity) {
        if (emptyParam == null) {
            return;
        }
        AppLog.i(TAG, "dealEmptyParam type " + emptyParam.getType() + " launchMode " + isActivityLaunchMode);
        if (!isActivityLaunchMode && activity != null && !(activity instanceof MainActivity)) {
            Intent intent = new Intent(activity, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            activity.startActivity(intent);
        }
        if (emptyParam.getType() == 2 && !TextUtils.isEmpty(emptyParam.getDingId())) {
            OfflineAppHelper.openWebView(activity, NewAPIConst.getLinkUrl(MessageClickHandler.DING_DETAIL_PAGE
                    + Uri.encode(emptyParam.getDingId())));
        } else if (emptyParam.getType() == 5 && emptyParam.getChatTarget() != null) {
            AppLandModeManager.getInstance().startConversation(activity, emptyParam.getChatTarget());
        } else if (emptyParam.getType() == 2 && emptyParam.getChatTarget() != null) {
            // a system message: its system group opens under the group's name, as a "sys" link opens it
            ConversationItem item = new ConversationItem();
            item.chatTarget = emptyParam.getChatTarget();
            item.title = item.chatTarget.getName();
            AppLandModeManager.getInstance().startConversation(activity, item, null);
        }
    }

    /**
     * Asks every "my card" home-screen widget to refresh.
     */
    public static void refreshWidget(Context context) {
        if (context == null) {
            return;
        }
        try {
            ComponentName componentName = new ComponentName(context.getPackageName(), WIDGET_CLASS);
            AppWidgetManager manager = AppWidgetManager.getInstance(context);
            int[] ids = manager == null ? null : manager.getAppWidgetIds(componentName);
            if (ids == null || ids.length == 0) {
                return;
            }
            Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            intent.setComponent(componentName);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
            context.sendBroadcast(intent);
        } catch (Exception e) {
            AppLog.e(TAG, "refreshWidget: " + e.getMessage());
        }
    }

    /**
     * Makes a new group (the login user its owner) of {@code users} with the members of the
     * {@code copyGroupIds} groups through the IM engine; with {@code openChat} its chat opens.
     * {@code callback} (may be null) gets the new group, or null when it was not made.
     */
    public static void createQuickGroup(Activity activity, ArrayList<User> users, String ext, String groupName,
                                        ArrayList<String> copyGroupIds, boolean openChat, CommonCallBack callback) {
        createGroup(activity, users, ext, groupName, copyGroupIds, 0, openChat, callback);
    }

    /**
     * A topic group made from chat messages: a quick group (topic mask 16) with the topic's
     * extension and name.
     */
    public static void createQuickTopicGroup(Activity activity, ArrayList<User> users, String ext, String groupName,
                                             CommonCallBack callback) {
        createGroup(activity, users, ext, groupName, null, TOPIC_GROUP_MASK, false, callback);
    }

    private static void createGroup(Activity activity, ArrayList<User> users, String ext, String groupName,
                                    ArrayList<String> copyGroupIds, int mask, boolean openChat, CommonCallBack callback) {
        CreateGroupParam param = new CreateGroupParam();
        if (users != null) {
            param.users.addAll(users);
        }
        param.name = groupName;
        param.ext = ext;
        param.mask = mask;
        if (copyGroupIds != null) {
            for (String id : copyGroupIds) {
                if (!TextUtils.isEmpty(id) && TextUtils.isDigitsOnly(id)) {
                    param.copy_group_ids.add(Long.parseLong(id));
                }
            }
        }
        WeaverIMClient.getInstance().createGroup(param)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(groupInfo -> {
                    if (openChat) {
                        Context context = activity != null ? activity : WeaverIMClient.getContext();
                        WeaverIM.startConversation(context, ChatTarget.getGroupMsgTarget(groupInfo.groupId, groupInfo.mask));
                    }
                    if (callback != null) {
                        callback.onCallBack(groupInfo);
                    }
                }, e -> {
                    AppLog.e(TAG, "createGroup: " + e.getMessage());
                    AppToast.toastShort(com.zalmevel.app.businesskit.R.string.select_user_create_group_failed);
                    if (callback != null) {
                        callback.onCallBack(null);
                    }
                });
    }
}
