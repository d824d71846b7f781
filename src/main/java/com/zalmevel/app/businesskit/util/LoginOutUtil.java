/*
 * Handles logging out. quitLogin runs the core loginOut4OpenLogin first, then clears
 * notifications, theme, push tokens, secrets, the VPN password and shortcuts, and may log out the
 * VPN. loginOut4OpenLogin logs out the VPN when configured, closes the websocket, runs loginOut,
 * opens the matching login screen and stops reminder timers. loginOut ends any meeting or call,
 * clears web view data and logs out IM. It then sends the OA logout request 500 ms later on the
 * calling thread's Handler, without waiting for the IM logout to finish.
 */
package com.zalmevel.app.businesskit.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.os.Handler;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.zalmevel.app.basekit.base.BaseApplication;
import com.zalmevel.app.businesskit.activity.H5LoginActivity;
import com.zalmevel.app.businesskit.auth.SecretChatAuthManager;
import com.zalmevel.app.businesskit.module.me.ui.fragment.QuickSetFragment;
import com.zalmevel.app.businesskit.module.theme.ThemeManager;
import com.zalmevel.app.businesskit.task.helper.ForceRemindUtil;
import com.zalmevel.app.businesskit.task.request.TaskOperationRequest;
import com.zalmevel.app.businesslib.api.VPNFactory;
import com.zalmevel.app.businesslib.module.login.client.LoginClient;
import com.zalmevel.app.businesslib.result.InitBaseInfo;
import com.zalmevel.app.businesslib.result.initInfo.TeamConfigInfo;
import com.zalmevel.app.callkit.CallService;
import com.zalmevel.app.imlib.WeaverIMClient;
import com.zalmevel.app.imlib.notification.MessageNotificationManager;
import com.zalmevel.app.network.EmOkHttp;
import com.zalmevel.app.network.callback.Callback;
import com.zalmevel.app.network.request.RequestCall;
import com.zalmevel.app.network.utils.CookieUtils;
import com.zalmevel.app.network.utils.NetException;
import com.zalmevel.app.util.AppCommonParams.NewAPIConst;
import com.zalmevel.app.util.Constants;
import com.zalmevel.app.util.YunInfo;
import com.zalmevel.app.util.autoservice.EmobileServiceLoader;
import com.zalmevel.app.util.autoservice.IGetBusinessKitService;
import com.zalmevel.app.util.autoservice.IGetHonorPushInfoService;
import com.zalmevel.app.util.autoservice.IGetHuaweiPushInfoService;
import com.zalmevel.app.util.autoservice.IGetOppoPushInfoService;
import com.zalmevel.app.util.autoservice.IGetVivoPushInfoService;
import com.zalmevel.app.util.autoservice.IVideoMeetingService;
import com.zalmevel.app.util.cache.AppCacheUtils;
import com.zalmevel.app.util.cache.CacheAPI;
import com.zalmevel.app.util.cache.utils.CacheType;
import com.zalmevel.app.util.log.AppLog;
import com.zalmevel.app.util.sangforvpn.VPNApi;
import com.zalmevel.app.web.utils.WebviewUtil;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

/**
 * 退出登录统一处理工具类
 */
public final class LoginOutUtil {
    /**
     * 退出登录
     */
    public static void quitLogin(Activity activity) {
        //登出网关并打开登录页
        LoginOutUtil.loginOut4OpenLogin(activity);

        //退出登录清空所有通知栏消息
        MessageNotificationManager.clearAllNotification(activity);

        //退出清除变化主题缓存
        ThemeManager.clearThemeCache();

        //清空推送token和标签
        IGetHuaweiPushInfoService service = EmobileServiceLoader.load(IGetHuaweiPushInfoService.class);
        IGetHuaweiPushInfoService service1 = EmobileServiceLoader.load(IGetHuaweiPushInfoService.class);
        IGetOppoPushInfoService oppoService = EmobileServiceLoader.load(IGetOppoPushInfoService.class);
        IGetVivoPushInfoService vivoService = EmobileServiceLoader.load(IGetVivoPushInfoService.class);
        IGetHonorPushInfoService honorService = EmobileServiceLoader.load(IGetHonorPushInfoService.class);

        // Each vendor push service is optional; a null loader result means that channel is absent
        // and is skipped.
        if (service != null) {
            service.clearTag(activity, LoginClient.getLoginUid());
        }
        if (service1 != null) {
            service1.clearTag(activity, LoginClient.getLoginUid());
        }
        if (oppoService != null) {
            //oppo 缓存token清除
            oppoService.clearToken();
        }
        if (vivoService != null) {
            //vivo push缓存token清除
            vivoService.clearToken();
        }

        if (honorService != null) {
            //honor push缓存token清除
            honorService.clearToken();
        }

        //清空加密密码
        SecretChatAuthManager.getInstance().clearCacheSecret();
        clearVPNPassword();
        //快捷键处理
        clearQuickSet();

        /*
         * 退出时下线逻辑处理
         */
        try {
            // Runs only when the local service has not started. A null logoutVPNWithOA flag throws
            // here, the catch below absorbs it, and the VPN step is skipped.
            if (!Constants.hasStartedLocalService) {
                TeamConfigInfo teamConfigInfo = CacheAPI.getSyn(InitBaseInfo.class).getTeamConfigInfo();
                if (teamConfigInfo != null) {
                    //配置了OA退出时同时退出VPN
                    if (teamConfigInfo.logoutVPNWithOA.equals("1")) {
                        // The VPN is logged out here only if this stored preference records that a
                        // password was set; the default false skips it.
                        SharedPreferences mSp = activity.getSharedPreferences("renhnet", Activity.MODE_PRIVATE);
                        boolean isSetingPassword = mSp.getBoolean("renhnet1", false);
                        if (isSetingPassword) {
                            VPNApi vpnApi = VPNFactory.getSangforVPNApi();
                            if (vpnApi != null) {
                                vpnApi.logoutVPN((FragmentActivity) activity);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * VPN登陆密码清除
     */
    public static void clearVPNPassword() {
        // The stored VPN password is blanked only when the cached flag is true. An unset flag
        // defaults to false and keeps it.
        if (AppCacheUtils.get("vpnlogoutClearSxfPsw", false)) {
            AppCacheUtils.putString("renhnet13", "");
        }
    }

    /**
     *  登出网关 OA(√) 默认
     *
     * @param activity 当前Activity
     */
    public static void loginOut4OpenLogin(Activity activity) {
        loginOut4OpenLogin(activity,null);
    }

    /**
     * 登出网关 OA(√) 默认
     *
     * @param activity 当前Activity
     */
    public static void loginOut4OpenLogin(Activity activity, LogoutType logoutType) {
        // Callers that don't choose get the OA account logout as well (true).
        loginOut4OpenLogin(activity, logoutType, true);
    }

    /**
     * 登出网关 流程：VPN -> 关闭网关长连接 -> IM/OA -> 打开登录页
     *
     * @param activity     当前Activity
     * @param isNeedLogout 是否需要登出账户信息(OA)
     */
    public static void loginOut4OpenLogin(final Activity activity, LogoutType logoutType, final boolean isNeedLogout) {
        final YunInfo yunInfo = YunInfoUtil.getYunInfo();
        // When yunInfo asks for a VPN logout together with OA and the VPN is enabled, the VPN is
        // logged out directly. Otherwise dealVpnData decides by comparing hosts.
        if (yunInfo != null && yunInfo.logoutVpnOa.equals("1") && yunInfo.enableVpn.equals("1")) {      //启用了深信服VPN的账号
            VPNApi vpnApi = VPNFactory.getSangforVPNApi();
            if (vpnApi != null) {
                vpnApi.logoutVPN((FragmentActivity) activity);
            }
        } else {
            dealVpnData(activity);
        }

        // The websocket is closed before loginOut, so nothing arriving on it is processed while
        // the IM session ends.
        WebSocketClient.getInstance().closeWebSocket();
        //结束IM
        loginOut(activity, isNeedLogout);

        AppLog.i("GateWayTestTTT", "11111");
        // VPN-enabled accounts get the white-mode login or the yun info H5 page. All other
        // accounts get the standard login page. The LogoutType is passed on only to
        // H5LoginActivity.
        if (yunInfo != null && yunInfo.enableVpn.equals("1")) {  //启用了深信服VPN的账号
            //白屏登录模式直接打开登录页
            if (yunInfo.whiteMode != null && yunInfo.whiteMode.equals("1")) {
                H5LoginActivity.openLoginApp(activity, logoutType);
            } else {
                AppLog.i("GateWayTestTTT", "LoginOutUtil-openYuninfo ");
                //开启H5登录界面
                YunInfoUtil.openYuninfo((FragmentActivity) activity);
            }
        } else {
            AppLog.i("GateWayTestTTT", "22222");
            H5LoginActivity.openLoginApp(activity, logoutType);
        }
        // The flag is reset after the login screen has been requested, so the next login starts
        // without the single-login marker.
        Constants.isFromSingleLogin = false;

        //清空任务Cookie
        CookieUtils.clearTaskCookie();

        //清空考勤强提醒定时器
        ForceRemindUtil.stopAttendanceForceRemind();
        //关闭强提定时任务请求
        TaskOperationRequest.stopTimedTaskRemind();
    }

    private static void dealVpnData(Activity activity) {
        try {
            VPNApi vpnApi = VPNFactory.getSangforVPNApi();
            IGetBusinessKitService getBusinessKitService = EmobileServiceLoader.load(IGetBusinessKitService.class);
            //只有当前的host和退出的host一致时候才有清空vpn退出的操作
            String currentHost = AppCacheUtils.get(CacheType.DEFAULT, "KEY_VPN_LOGIN_CURRENT_HOST", "");
            // Example: currentHost "a.example", HOST "a.example" and vpnLogout "1" log the VPN
            // out. An empty cached host or a different HOST leaves the VPN alone.
            if (vpnApi != null && getBusinessKitService != null && getBusinessKitService.getVpnInfo() != null && "1".equals(getBusinessKitService.getVpnInfo().getVpnLogout()) && !TextUtils.isEmpty(currentHost) && !TextUtils.isEmpty(NewAPIConst.HOST) && NewAPIConst.HOST.equals(currentHost)) {
                vpnApi.logoutVPN((FragmentActivity) activity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * VPN退出
     *
     * @param activity
     */
    public static void logoutVPNAction(Activity activity) {
        // Unlike the other VPN paths, this one has no config checks and logs out whenever a VPN
        // API is available.
        try {
            VPNApi vpnApi = VPNFactory.getSangforVPNApi();
            if (vpnApi != null) {
                vpnApi.logoutVPN((FragmentActivity) activity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 打开登录页
     */
    public static void openLoginApp(Activity activity) {
        H5LoginActivity.openLoginApp(activity);
    }

    public static void loginOut(Context context) {
        loginOut(context, true);
    }

    /**
     * 流程：会议注销 -> 处理通话 -> 清除缓存 -> 注销im -> 注销OA
     *
     * @param context
     * @param isLoginOAout 是否需要退出OA
     */
    public static void loginOut(Context context, boolean isLoginOAout) {
        Constants.MAP_A_MAP_KEY = "xxxxxxxxx";

        try {
            IVideoMeetingService iVideoMeetingService = EmobileServiceLoader.load(IVideoMeetingService.class);
            if (iVideoMeetingService != null) {
                iVideoMeetingService.logOutMeeting();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        //多人会议通话中退出登陆 模拟挂断并发送离开消息给相关人
        if (CallService.isServiceRunning(context)) {
            CallService.getInstance().leaveAndSendMsgInMeeting();
        }

        // Web view caches and cookies are cleared before the IM logout is started.
        clearCache(context);

        //退出im以后再退出oa
        WeaverIMClient.getInstance().logoutIm().subscribe();

        //延时退出OA
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // isLoginOAout is read when the runnable fires. The no-argument Handler binds to
                // the calling thread's Looper, so loginOut must be called from a thread that has
                // one (e.g. the main thread).
                if (isLoginOAout) {
                    loginoutOA();
                }
            }
        }, 500);
    }

    /**
     * 清除webview缓存
     *
     * @param context
     */
    public static void clearCache(Context context) {
        //清除webview中所有缓存
        WebviewUtil.clearWebViewCache(context);
        //清除webview中所有的cookie
        WebviewUtil.clearWebViewCookie(context);

    }

    private static void loginoutOA() {
        // Fire-and-forget GET to the logout API. Errors and the response are both ignored, so the
        // caller never learns whether the OA session ended.
        EmOkHttp.get()
                .url(NewAPIConst.logoutApi)
                .build()
                .enqueue(new Callback() {
                    @Override
                    public void onError(NetException e) {

                    }

                    @Override
                    public Object parseNetworkResponse(Response response, int id, String encryptParam, String traceId, RequestCall call) throws Exception {
                        return null;
                    }

                    @Override
                    public void onResponse(Object response, int id) {
                    }
                });

    }

    /**
     * 清除动态添加的快捷方式
     */
    public static void clearQuickSet() {
        // All dynamic shortcuts are removed and then exactly one default shortcut is added back,
        // so after logout the launcher shows only that one.
        ShortcutManager shortcutManager = BaseApplication.getInstance().getSystemService(ShortcutManager.class);
        shortcutManager.removeAllDynamicShortcuts();

        List<ShortcutInfo> shortcuts = new ArrayList<>();
        shortcuts.add(QuickSetFragment.getDefaultShortcut(BaseApplication.getInstance()));
        shortcutManager.addDynamicShortcuts(shortcuts);
    }

    /**
     * Passed as null by the one- and three-argument defaults; only SAFE_CHECK_FAIL is defined.
     */
    public enum LogoutType {
        SAFE_CHECK_FAIL,
    }

}
