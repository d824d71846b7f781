package com.zalmevel.app.util;

import android.webkit.WebMessage;
import android.webkit.WebMessagePort;

import com.zalmevel.app.util.bean.IdentifyEmployee;

import org.json.JSONObject;

import java.util.Map;

/**
 * Process-wide state shared between the start-up, login, network and messaging code.
 */
public class Constants {

    // ---- local gateway (VPN-like proxy) ----
    /** Gateway address from YunInfo.vpnAddr, without the scheme. */
    public static String gateWayAddress = "";
    /** "127.0.0.1:port" of the local proxy once the gateway service has started. */
    public static String localGateWayAddress = "";
    public static boolean isCurrentStartProxy = false;
    public static boolean hasInitLocalService = false;
    public static boolean hasStartedLocalService = false;
    public static boolean msgNOProxyWhenOpenProxy = false;

    // ---- session ----
    public static boolean isSwitchAccount = false;
    public static boolean isFromSingleLogin = false;
    public static boolean isAutoLogin = false;
    public static boolean isAccountManageAdd = false;
    public static boolean isNeedResetSwitchState = false;
    public static boolean isLogoutHasRemind = false;
    public static boolean isLogoutByException = false;
    public static boolean hasLogoutSdk = false;
    public static boolean isClickServerInput = false;
    public static boolean isShowErrorMsg = false;
    public static boolean isNotNeedRequestPermission = false;
    public static boolean isInitThirdSDK = false;
    public static boolean inForeground = false;
    public static boolean isNewServer = false;
    public static boolean isAppGrayOpen = false;
    public static boolean isOpenSplit = false;
    /** Time (ms) of the last mobile/autoSign request that was let through. */
    public static long mLastTime = 0L;
    /** Time (ms) of the last logout notice. */
    public static long mTempTime = 0L;
    public static String mLastHost = "";
    public static String PASSPORT_HOST = "";
    public static String frontDomain;
    public static String tenantkey = "";
    public static String initDataCid = "";
    public static String mTempSchemeData;
    public static String mTempAc;
    public static String mTempPd;
    public static YunInfo mTempYunInfo;
    public static IdentifyEmployee mTempEmployee;

    // ---- user agent and cookies ----
    public static String okHttpOriginUA = "";
    public static String customUserAgent = "";
    public static String mOkHttpUserAgent = "";
    public static String mThirdCookies;
    public static JSONObject mTempCookieObject;
    public static JSONObject mUploadHeader;
    public static boolean IS_OPEN_UNESCAPE_ENABLE = false;
    public static boolean scanUnescape = false;

    // ---- messaging ----
    /** "1" when avatars are shown as the IM avatar type, read from the cache on first use. */
    public static String ImAvatarType = "";
    public static boolean isSysCross = false;
    public static boolean isQuickConversation = false;
    public static boolean isUploading = false;
    public static String isThirdEncDec = "";
    public static String isInnerGroupAdd = "";
    public static String groupEnableOuterJoin = "";
    public static String sysCrossGroup = "";
    public static boolean disableDecentralization = false;
    public static String onlineNotNotify = "";
    public static String defaultSecretLevel = "";
    public static Map<String, String> mImagePreviewScanMap;

    // ---- calls and push ----
    public static String voipContent = "";
    public static String offlineCancleChannelId = "";
    public static String offlineCancleChannelIdContent = "";

    // ---- maps and face ----
    public static String MAP_TX_MAP_KEY = "";
    public static String MAP_A_MAP_KEY = "";
    public static boolean isStopLocation = false;
    public static String android_face_actions = "";
    public static boolean andorid_face_live_random = false;

    // ---- web view ----
    public static WebMessagePort mWebViewTransPort;
    public static WebMessage mWebViewMsg;

    private Constants() {
    }
}
