package com.zalmevel.app.businesskit.util;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.zalmevel.app.businesskit.model.EmptyParam;
import com.zalmevel.app.businesskit.module.main.MainActivity;
import com.zalmevel.app.imkit.WeaverContext;
import com.zalmevel.app.imkit.autoservice.ImKitService;
import com.zalmevel.app.imlib.model.User;
import com.zalmevel.app.util.autoservice.EmobileServiceLoader;
import com.zalmevel.app.util.toast.AppToast;
import com.zalmevel.app.util.activitymanager.AppActivityManager;
import com.zalmevel.app.util.log.AppLog;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;

/**
 * Opening the app's screens from outside (notifications, widget) and replaying what a
 * notification handed over once the main screen runs.
 */
public class OpenIntentUtility {

    private static final String TAG = "OpenIntentUtility";
    private static final String WIDGET_CLASS = "com.zalmevel.app.businesskit.widget.WeAppWebWidget";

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
     * parameter is posted (sticky) to the screen that shows its target (type 2: the Ding with
     * dingId). In the pad layout (not activity launch mode) the main screen shows it beside its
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
        EventBus.getDefault().postSticky(emptyParam);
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
     * Makes a new group of {@code users} with the members of the {@code copyGroupIds} groups. The
     * IM engine's clients have no group-creation request, so this goes to the IM kit service
     * (createGroupWithGroupMatch), which has none either and tells the user that nothing was
     * created. {@code callback} (may be null) gets null: the new group is not handed back.
     */
    public static void createQuickGroup(Activity activity, ArrayList<User> users, String ext, String groupName,
                                        ArrayList<String> copyGroupIds, boolean openChat, CommonCallBack callback) {
        ImKitService service = EmobileServiceLoader.load(ImKitService.class);
        if (service != null && users != null && !users.isEmpty()) {
            service.createGroupWithGroupMatch(users, copyGroupIds, WeaverContext.getCurrentChatTarget(), () -> {
                if (callback != null) {
                    callback.onCallBack(null);
                }
            });
            return;
        }
        AppToast.toastShort(com.zalmevel.app.businesskit.R.string.select_user_create_group_failed);
        if (callback != null) {
            callback.onCallBack(null);
        }
    }

    /**
     * A topic group made from chat messages: a quick group with the topic's extension and name.
     */
    public static void createQuickTopicGroup(Activity activity, ArrayList<User> users, String ext, String groupName,
                                             CommonCallBack callback) {
        createQuickGroup(activity, users, ext, groupName, null, false, callback);
    }
}
