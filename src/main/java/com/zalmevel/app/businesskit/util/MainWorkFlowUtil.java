/*
 * Builds the startup workflow nodes for the main screen and the share and security helpers those
 * nodes call. Each node is a WorkNode keyed by one of the NODE_* ids, and its Worker lets the flow
 * move on by calling Node.onCompleted(). The common-request, task-list, share and update-check
 * nodes call it before starting their work, so they never hold the flow. The security,
 * birthday-dialog, battery-optimization and Ding nodes call it only from a callback. The static
 * isPreLoadUrl flag is shared by every common-request node, and reset() clears pending share state
 * when the security check fails.
 */
package com.zalmevel.app.businesskit.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.PowerManager;
import android.provider.Settings;

import androidx.fragment.app.FragmentActivity;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.qw.workflow.Node;
import com.qw.workflow.WorkNode;
import com.qw.workflow.Worker;
import com.zalmevel.app.basekit.base.BaseUIActivity;
import com.zalmevel.app.businesskit.activity.EmptyActivity;
import com.zalmevel.app.businesskit.application.AppApplication;
import com.zalmevel.app.businesskit.command.base.JsLoginHelper;
import com.zalmevel.app.businesskit.model.EmptyParam;
import com.zalmevel.app.businesskit.module.ding.DingManager;
import com.zalmevel.app.businesskit.module.message.model.ForwardMsgParam;
import com.zalmevel.app.businesskit.module.message.ui.ShareActivity;
import com.zalmevel.app.businesskit.task.TaskInfoManager;
import com.zalmevel.app.businesslib.module.login.client.LoginClient;
import com.zalmevel.app.businesslib.result.GetMsgInfo;
import com.zalmevel.app.network.EmOkHttp;
import com.zalmevel.app.network.callback.JSONCallback;
import com.zalmevel.app.network.utils.NetException;
import com.zalmevel.app.util.AppCommonParams.NewAPIConst;
import com.zalmevel.app.util.Constants;
import com.zalmevel.app.util.EmulatorDetector;
import com.zalmevel.app.util.activitymanager.AppActivityManager;
import com.zalmevel.app.util.avoidOnResult.AvoidOnResult;
import com.zalmevel.app.util.cache.AppCacheUtils;
import com.zalmevel.app.util.cache.CacheAPI;
import com.zalmevel.app.util.cache.utils.CacheType;
import com.zalmevel.app.util.callback.CommonCallback;
import com.zalmevel.app.util.dialog.DialogUtils;
import com.zalmevel.app.util.dialog.EMobileDialog;
import com.zalmevel.app.util.language.LanguageUtil;
import com.zalmevel.app.util.log.AppLog;
import com.zalmevel.app.util.toast.AppToast;
import com.zalmevel.app.util.utils.DataHelper;
import com.zalmevel.app.util.utils.NotificationPermissionUtils;

import org.json.JSONObject;

public class MainWorkFlowUtil {

    private static final String TAG = "MainWorkFlowUtil";

    /**
     * Ids handed to WorkNode.build. Each node built here uses its own distinct value.
     */
    private static final int NODE_SECURITY_NODE = 1;

    private static final int NODE_CHECK_UPDATE = 2;

    private static final int NODE_REQUEST_TASK = 3;

    private static final int NODE_SHARE = 4;

    private static final int NODE_COMMON_REQUEST = 10;

    private static final int NODE_LOCATION_PERMISSION = 20;
    private static final int NODE_BIRTHDAY_DIALOG = 30;
    private static final int NODE_BATTERY_OPTIMIZE_DIALOG = 40;
    private static final int NODE_GET_DING_INFO = 50;
    private static final int NODE_GET_NOTIFICATION_PERMISSION = 60;

    /**
     * Shared by every node from getCommonRequestNode. It is set true by whichever callback runs
     * first and is never set back, so PreLoadUrl is created at most once per process even if the
     * node runs again.
     */
    private static boolean isPreLoadUrl = false;

    private static void showTodayBirthdayDialog() {
        CommonRequestHelper.getHelper().showTodayBirthdayDialog(new CommonCallback<Boolean, Throwable>() {
            @Override
            public void onSuccess(Boolean aBoolean) {
                AppLog.e(TAG, "getBirthdayDialogNode() onSuccess");
            }

            @Override
            public void onFail(Throwable throwable) {
                AppLog.e(TAG, "getBirthdayDialogNode() onFail");
            }

        });
    }

    /**
     * Completes the node before sending the common request, so later nodes do not wait on the
     * network. Both outcomes start URL preloading once and then run the emulator check. Only the
     * failure path also calls LoginClient.shouldForceLogout(false).
     */
    public static WorkNode getCommonRequestNode(final FragmentActivity activity) {

        return WorkNode.build(NODE_COMMON_REQUEST, new Worker() {
            @Override
            public void doWork(final Node current) {
                current.onCompleted();
                CommonRequestHelper.getHelper().commonRequest(new CommonCallback<Boolean, Throwable>() {
                    @Override
                    public void onSuccess(Boolean aBoolean) {
                        AppLog.e("@@@@@@@@", "onSuccess");
                        // The flag is checked and set on the callback thread, so a second run of
                        // this node does not start another preload.
                        if (!isPreLoadUrl) {
                            isPreLoadUrl = true;
                            PreLoadUrl preLoadUrl = new PreLoadUrl();
                            preLoadUrl.load(activity, AppApplication.config.appPreLoadUrl);
                        }
                        simulatorCheck(activity);
                    }

                    @Override
                    public void onFail(Throwable throwable) {
                        AppLog.e("@@@@@@@@", "onFail");
                        if (!isPreLoadUrl) {
                            isPreLoadUrl = true;
                            PreLoadUrl preLoadUrl = new PreLoadUrl();
                            preLoadUrl.load(activity, AppApplication.config.appPreLoadUrl);
                        }
                        LoginClient.shouldForceLogout(false);
                        simulatorCheck(activity);

                        AppLog.e(TAG, "getCommonRequestNode() onFail");
                    }

                    // The quit dialog appears only when the config value openSimulatorCheck is
                    // exactly "1" and EmulatorDetector reports an emulator. A null or other config
                    // value skips the dialog. The dialog's listener calls
                    // AppActivityManager.finishActivity().
                    private void simulatorCheck(Activity activity) {
                        if ("1".equals(AppApplication.config.openSimulatorCheck) && EmulatorDetector.isEmulator(activity)) {
                            // 退出应用
                            EMobileDialog.OnDialogClickListener forceLogoutListener = new EMobileDialog.OnDialogClickListener() {
                                @Override
                                public void onClick(EMobileDialog dialog) {
                                    AppActivityManager.getInstance().finishActivity();
                                }
                            };
                            DialogUtils.showQuitDialog(activity, false, false, LanguageUtil.getTextFromId("40291", "提示"), LanguageUtil.getTextFromId("354814", "禁止在模拟器中运行"), false, forceLogoutListener, null);
                        }
                    }
                });
            }
        });
    }

    /**
     * In a JS login the strategy check is skipped and the node completes at once. Otherwise the
     * node waits for checkSecurityStrategy in CHECK mode. Every branch ends with
     * checkServerForceSecurity(true, false). Only the failure branch calls reset(), which drops
     * pending share and EmptyActivity state when a finger, pattern or face lock is on.
     */
    public static WorkNode getCheckSecurityNode() {
        return WorkNode.build(NODE_SECURITY_NODE, new Worker() {
            @Override
            public void doWork(final Node current) {
                if (JsLoginHelper.isJSLogin) {
                    current.onCompleted();
                    AppLog.e(TAG, "getCheckSecurityNode() JsLoginHelper.isJSLogin");
                    SecurityUtils.checkServerForceSecurity(true, false);
                } else {
                    SecurityUtils.checkSecurityStrategy(SecurityUtils.SecurityMode.CHECK, new CommonCallback<Object, Throwable>() {
                        @Override
                        public void onSuccess(Object o) {
                            current.onCompleted();
                            AppLog.e(TAG, "getCheckSecurityNode() onSuccess");
                            SecurityUtils.checkServerForceSecurity(true, false);
                        }

                        @Override
                        public void onFail(Throwable throwable) {
                            current.onCompleted();
                            reset();
                            AppLog.e(TAG, "getCheckSecurityNode() onFail");
                            SecurityUtils.checkServerForceSecurity(true, false);
                        }
                    });
                }
            }
        });
    }

    /**
     * Requests nothing and completes at once; only the log line runs.
     */
    public static WorkNode getLocationPermissionMode() {
        return WorkNode.build(NODE_LOCATION_PERMISSION, new Worker() {
            @Override
            public void doWork(final Node current) {
                AppLog.e(TAG, "getLocationPermissionMode() onSuccess");
                current.onCompleted();
            }
        });
    }

    /**
     * Holds the flow until the birthday dialog request reports back. Success and failure both
     * complete the node, so a failed request never stalls later nodes.
     */
    public static WorkNode getBirthdayDialogNode() {

        return WorkNode.build(NODE_BIRTHDAY_DIALOG, new Worker() {
            @Override
            public void doWork(final Node current) {

                CommonRequestHelper.getHelper().showTodayBirthdayDialog(new CommonCallback<Boolean, Throwable>() {
                    @Override
                    public void onSuccess(Boolean aBoolean) {
                        AppLog.e(TAG, "getBirthdayDialogNode() onSuccess");
                        current.onCompleted();
                    }

                    @Override
                    public void onFail(Throwable throwable) {
                        AppLog.e(TAG, "getBirthdayDialogNode() onFail");
                        current.onCompleted();
                    }

                });
            }
        });
    }

    /**
     * Opens the system battery-optimization screen at most once per seven days, and only while the
     * app is not already exempt. The node completes when that screen returns, whatever the result
     * code.
     */
    public static WorkNode getBatteryOptimizeDialogNode(final Activity activity) {

        return WorkNode.build(NODE_BATTERY_OPTIMIZE_DIALOG, new Worker() {
            @Override
            public void doWork(final Node current) {
                try {
                    PowerManager powerManager = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
                    long lastRequstTime = AppCacheUtils.get(CacheType.DEFAULT, "KEY_BATTERY_OPTIMIZE_TIME", 0L);
                    long time = System.currentTimeMillis();
                    //一个星期请求一次
                    if (powerManager != null && !powerManager.isIgnoringBatteryOptimizations(activity.getPackageName()) && (lastRequstTime == 0 || time - lastRequstTime > 7 * 24 * 60 * 60 * 1000)) {
                        // The time is saved before the screen is launched, so a launch that throws
                        // still counts toward the seven-day wait.
                        AppCacheUtils.putLong(CacheType.DEFAULT, "KEY_BATTERY_OPTIMIZE_TIME", time);
                        Intent intent = new Intent();
                        String packageName = activity.getPackageName();
                        PowerManager pm = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
                        if (pm.isIgnoringBatteryOptimizations(packageName)) {
                            intent.setAction(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
                        } else {
                            intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                            intent.setData(Uri.parse("package:" + packageName));
                        }
                        // The cast requires a FragmentActivity. Any other activity throws here,
                        // and the catch below then completes the node.
                        AvoidOnResult avoidOnResult = new AvoidOnResult((FragmentActivity) activity);
                        avoidOnResult.startForResult(intent, new AvoidOnResult.Callback() {
                            @Override
                            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                                current.onCompleted();
                            }
                        });
                    } else {
                        current.onCompleted();
                    }
                } catch (Exception e) {
                    // Any failure still completes the node, so the workflow cannot get stuck on
                    // this step.
                    e.printStackTrace();
                    current.onCompleted();
                }

            }
        });
    }

    /**
     * Completion depends on DingManager. The node finishes only when its OnClickNextListener fires
     * after getDingCount(true). If onNext is never called, the flow stays on this node.
     */
    public static WorkNode getDingNode() {

        return WorkNode.build(NODE_GET_DING_INFO, new Worker() {
            @Override
            public void doWork(final Node current) {
                DingManager.getInstance().setOnClickNextListener(new DingManager.OnClickNextListener() {
                    @Override
                    public void onNext() {
                        current.onCompleted();
                    }
                });
                DingManager.getInstance().getDingCount(true);
            }
        });
    }

    /**
     * Delegates the timing decision to requestPermissionWithTimeCheck and completes immediately
     * without waiting for the user's answer.
     */
    public static WorkNode getNotificationPermissionNode() {

        return WorkNode.build(NODE_GET_NOTIFICATION_PERMISSION, new Worker() {
            @Override
            public void doWork(final Node current) {
                NotificationPermissionUtils.requestPermissionWithTimeCheck(null);
                current.onCompleted();
            }
        });
    }


    /**
     * Completes first, then requests the task list with argument 2. The result is only logged, so
     * a failure has no effect on the flow.
     */
    public static WorkNode getRequestTaskNode() {
        return WorkNode.build(NODE_REQUEST_TASK, new Worker() {
            @Override
            public void doWork(final Node current) {
                current.onCompleted();
                TaskInfoManager.getInstance().requestTaskList(2, new CommonCallback<Boolean, Throwable>() {
                    @Override
                    public void onSuccess(Boolean aBoolean) {
                        AppLog.e(TAG, "getRequestTaskNode() onSuccess");
                    }

                    @Override
                    public void onFail(Throwable throwable) {
                        AppLog.e(TAG, "getRequestTaskNode() onFail");
                    }

                });

            }
        });
    }

    /**
     * Completes before the share handling runs, so pending-share processing can never block later
     * nodes.
     */
    public static WorkNode getNotyDeskShareNode() {
        return WorkNode.build(NODE_SHARE, new Worker() {
            @Override
            public void doWork(final Node current) {
                AppLog.e(TAG, "getNotyDeskShareNode() doWork");
                current.onCompleted();
                dealNotyDeskShare();
            }
        });
    }

    /**
     * Acts only when the current activity is a BaseUIActivity. If the cached
     * KEY_IS_FROM_EMPTY_ACTIVITY flag is set, it reads the cached EmptyParam, clears
     * Constants.voipContent and hands both to OpenIntentUtility. Pending share messages are
     * replayed only for a logged-in user. Exceptions are printed and swallowed.
     */
    public static void dealNotyDeskShare() {
        try {
            Activity activity = AppActivityManager.getInstance().getCurrentActivity();
            if (activity instanceof BaseUIActivity) {
                BaseUIActivity baseUIActivity = (BaseUIActivity) activity;
                // 刚从emptyActivity过来
                if (AppCacheUtils.get(CacheType.DEFAULT, "KEY_IS_FROM_EMPTY_ACTIVITY", false)) {
                    EmptyParam emptyParam = CacheAPI.getSyn(CacheType.DEFAULT, "", EmptyParam.class);
                    Constants.voipContent = "";
                    OpenIntentUtility.dealEmptyParam(emptyParam, baseUIActivity.isActivityLaunchMode(), activity);
                    // The flag is cleared only after dealEmptyParam returns, so the same param is
                    // processed once. If that call throws, the flag stays set and the catch below
                    // swallows the error.
                    AppCacheUtils.putBoolean(CacheType.DEFAULT, "KEY_IS_FROM_EMPTY_ACTIVITY", false);
                }
                if (LoginClient.hasLogin()) {
                    shareMsg(baseUIActivity);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs only when ShareActivity reports a pending share. Image and file shares first fetch
     * message info to learn whether sending that kind is allowed. Other shares go straight to
     * ShareEventHelper.
     */
    public static void shareMsg(final Activity activity) {

        if (ShareActivity.needProcessShareMsg()) {
            ForwardMsgParam forwardMsgParam = ShareActivity.getShareMsgParam();
            if (forwardMsgParam != null) {
                AppLog.i("getIntentData", "noMainActivity");
                // The response callback keeps its own reference to forwardMsgParam. That is why
                // the resetShareParam call at the end can run while this request is still in
                // flight.
                if (forwardMsgParam.isShareImage || forwardMsgParam.isShareFile) {
                    EmOkHttp.get()
                            .url(NewAPIConst.getMsgInfoAPI)
                            .build()
                            .enqueue(new JSONCallback() {
                                @Override
                                public void onResponse(JSONObject data, int id) {
                                    if (data != null && data.optJSONObject("data") != null) {
                                        // optJSONObject returns null when "data" is not an object;
                                        // such responses fall through to the normal share flow.
                                        String forwardMsgJson = data.optJSONObject("data").toString();
                                        GetMsgInfo getMsgInfo = GsonUtils.fromJson(forwardMsgJson, GetMsgInfo.class);
                                        if (getMsgInfo != null) {
                                            CommonRequestHelper.getHelper().setGetMsgInfo(getMsgInfo);
                                            // A disallowed image or file type shows a toast and
                                            // returns without sharing. A missing or unparsable
                                            // "data" object, or a null GetMsgInfo, skips these
                                            // checks and shares as normal.
                                            if (forwardMsgParam.isShareImage && !ChatInfoUtils.isFileInfoSendImage()) {
                                                AppToast.toastShort(LanguageUtil.getTextFromId("102490", "暂不支持发送图片"));
                                                return;
                                            }
                                            if (forwardMsgParam.isShareFile && !ChatInfoUtils.isFileInfoSendFile()) {
                                                AppToast.toastShort(LanguageUtil.getTextFromId("102491", "暂不支持发送文件"));
                                                return;
                                            }
                                        }
                                    }
                                    // 默认走分享流程
                                    ShareEventHelper.getInstance().handleShare(forwardMsgParam);
                                }

                                // A network error does not block the share; it goes ahead without
                                // the permission checks.
                                @Override
                                public void onError(NetException netException) {
                                    // 默认走分享流程
                                    ShareEventHelper.getInstance().handleShare(forwardMsgParam);
                                }
                            });
                } else {
                    // 默认走分享流程
                    ShareEventHelper.getInstance().handleShare(forwardMsgParam);
                }
            }
            // The pending share is cleared whether or not a param was found and whether or not the
            // request has finished.
            ShareActivity.resetShareParam();
        }

    }

    /**
     * Returns true and clears all share state only when the top activity is not one SecurityUtils
     * ignores and at least one of finger, pattern or face lock is on. The cleared state is
     * DataHelper's need-deal-share flag, the ShareActivity param and EmptyActivity. Otherwise it
     * changes nothing and returns false.
     */
    public static boolean reset() {
//        这样的page： 不处理划屏密码
        if (!SecurityUtils.isIgnoreActivity(ActivityUtils.getTopActivity())) {
            //存在指纹也要重置
            if ((SecurityUtils.isOpenFinger() || SecurityUtils.isOpenPattern() || SecurityUtils.isOpenFace())) {
                DataHelper.getHelper().setNeedDealShare(false);
                ShareActivity.resetShareParam();
                EmptyActivity.reset();

                return true;
            }
        }
        return false;
    }

    /**
     * Right after an account switch, the check is skipped once. Clearing Constants.isSwitchAccount
     * makes the next run check again. Otherwise checkUpdate is started and the node completes at
     * once. The dialog listener only logs, so the flow never waits for the user's choice.
     */
    public static WorkNode getCheckUpdateNode(final Activity activity, final boolean isMainAutoCheckUpdate) {
        return WorkNode.build(NODE_CHECK_UPDATE, new Worker() {
            @Override
            public void doWork(final Node current) {
                if (Constants.isSwitchAccount) {
                    Constants.isSwitchAccount = false;
                    current.onCompleted();
                    return;
                }
                UpdateHelper.getHelper().checkUpdate(activity, new GetNewVersionHelper.VersionDialogListener() {
                    @Override
                    public void onIgnore() {
                        AppLog.e(TAG, "getCheckUpdateNode() onIgnore");
                    }

                    @Override
                    public void onUpdate() {
                        AppLog.e(TAG, "getCheckUpdateNode() onUpdate");
                    }

                    @Override
                    public void onEnd() {
                        AppLog.e(TAG, "getCheckUpdateNode() onEnd");
                    }
                }, isMainAutoCheckUpdate);
                current.onCompleted();
            }
        });
    }


}
