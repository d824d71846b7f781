package com.zalmevel.app.util.AppCommonParams;

import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebView;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Map;

/**
 * Server address and API paths. The paths are relative to {@link #HOST}; the server may replace
 * any of them at start-up (InitDataManager sets the public static fields by name through
 * reflection), so every path field is a public static non-final String.
 */
public class NewAPIConst {

    /** Base address of the app server, e.g. "https://host". Set at start-up and on team switch. */
    public static String HOST = "";

    /** Whether the server-address dialog shows its "enter address" button. */
    public static boolean isShowToInput = true;

    // ---- start-up and configuration ----
    public static String baseConfigAPI = "/api/app/base/config";
    public static String basePackageAPI = "/api/app/base/package";
    public static String welcomeInfoAPI = "/api/app/welcome/info";
    public static String themeConfigApi = "/api/app/theme/config";
    public static String GLOBAL_MAP_URL = "/api/app/global/map";
    public static String requestIsNeedPermissionApi = "/api/app/permission/needRequest";
    public static String getModuleLabelsApi = "/api/app/module/labels";
    public static String getAuthParams = "/api/app/auth/getAuthParams";
    public static String reportAppLog = "/api/app/log/report";
    public static String getWXAppIdApi = "/api/app/wechat/appId";
    public static String getWXInvoiceApi = "/api/app/wechat/invoice";

    // ---- login and account ----
    public static String getTokenAPI = "/papi/passport/token/get";
    public static String logoutApi = "/papi/passport/logout";
    public static String checkEteamsid = "/papi/passport/checkEteamsid";
    public static String switchTeamApi = "/papi/passport/login/switchTeam";
    public static String passportSwitchTeamApi = "/papi/passport/login/appChangeTenant";
    public static String passportNormalCheckApi = "/papi/passport/login/normalCheck";
    public static String getSiblingTenantListApi = "/papi/passport/tenant/siblingList";
    public static String bindDeviceApi = "/papi/passport/device/bind";
    public static String getAgreementsByAccountAPI = "/papi/passport/agreement/byAccount";
    public static String signAgreementUrl = "/papi/passport/agreement/sign";
    public static String securitySettingUrl = "/sp/passport/securitySetting";
    public static String userRegionManageApi = "/sp/passport/userRegionManage";
    public static String getEmployeeByIdApi = "/api/hrm/employee/getById";
    public static String getCardInfoApi = "/api/hrm/employee/cardInfo";

    // ---- face ----
    public static String getFaceStatusApi = "/api/app/face/status";
    public static String collectFaceApi = "/api/app/face/collect";
    public static String verifyFaceApi = "/api/app/face/verify";

    // ---- third-party auth ("advice") ----
    public static String adviceCheckPermission = "/api/app/advice/checkPermission";
    public static String adviceBindAuthApi = "/api/app/advice/bindAuth";
    public static String adviceManageOneUrl = "/sp/advice/manage/one";
    public static String adviceManageTwoUrl = "/sp/advice/manage/two";
    public static String adviceManageThreeUrl = "/sp/advice/manage/three";

    // ---- files ----
    public static String fileUploadApi = "/api/file/upload";
    public static String getValidUploadAPI = "/api/file/validUpload";
    public static String preUploadCheckLoginedApi = "/api/file/preUploadCheck";
    public static String preUploadCheckWithoutLoginApi = "/papi/file/preUploadCheck";
    public static String downloadAPI = "/api/file/download?fileId=";
    public static String photoAPI = "/api/file/preview?fileId=";
    public static String shareDocAPI = "/api/doc/share";
    public static String shareCommonAPI = "/api/common/share";

    // ---- messaging ----
    public static String getUnReadCountAndTime = "/api/im/message/getUnReadCountAndTime";
    public static String getMsgInfoAPI = "/api/im/message/info";
    public static String msgWatchUrl = "/sp/im/message/watch";
    public static String msgTranformToMultiMsg = "/api/im/message/toMultiMsg?msgId=";
    public static String createMultiMsgUrl = "/api/im/multiMsg/create";
    public static String multiMsgDraftListUrl = "/api/im/multiMsg/draftList";
    public static String addMsgToDo = "/api/im/message/addToDo?msgIds=%s&isMulti=%s";
    public static String createDingAPI = "/api/im/ding/create";
    public static String loadDingDetailAPI = "/api/im/ding/detail";
    public static String getMsgExpressionUrl = "/api/im/expression/list";
    public static String addMsgExpressionUrl = "/api/im/expression/add";
    public static String deleteMsgExpressionUrl = "/api/im/expression/delete";
    public static String setOrderMsgExpressionUrl = "/api/im/expression/setOrder";
    public static String getSessionGroup = "/api/im/session/getGroup";
    public static String setSessionGroup = "/api/im/session/setGroup";
    public static String getTopMenuListAPI = "/api/im/session/topMenuList";
    public static String setTopMenuAPI = "/api/im/session/setTopMenu";
    public static String getPreferenceSetting = "/api/im/preference/get";
    public static String savePreferenceSetting = "/api/im/preference/save";
    public static String source2targetLang = "/api/im/translate/source2target";
    public static String solitaireCreateUrl = "/sp/im/solitaire/create";
    public static String COMMON_WORDS_URL = "/sp/im/commonWords";
    public static String robotInfoUrl = "/sp/im/robot/info";

    // ---- web pages ----
    /** The privacy policy: the one shipped with the app until the server names its own page. */
    public static String protocolUrl = "file:///android_asset/privacy.html";
    public static String protocolUrlForEmobile10 = "file:///android_asset/privacy.html";
    public static String protocolUrlForEmb10 = "file:///android_asset/privacy.html";
    public static String protocolUrlPerCollo = "/sp/protocol/personalCollection?pkg=";
    public static String voip_hw_operate_tip = "/sp/help/voip/huawei?lang=";
    public static String voip_vivo_operate_tip = "/sp/help/voip/vivo?lang=";
    public static String voip_honor_operate_tip = "/sp/help/voip/honor?lang=";
    public static String attendUrl = "/sp/attend/clock";
    public static String attendRuleUrl = "/sp/attend/rule";
    public static String WATERMARK_URL = "/sp/watermark";

    // ---- scanning ----
    public static String API_URL_SEARCH_IS_EXPRESS_NUMBER = "/api/app/scan/isExpressNumber";
    public static String API_URL_SEARCH_EXPRESS_INFO = "/sp/app/scan/expressInfo?number=";
    public static String API_URL_SEARCH_GOODS_BY_BARCODE = "/api/app/scan/goodsByBarcode";

    private NewAPIConst() {
    }

    private static boolean isAbsolute(String url) {
        return url != null && (url.startsWith("http://") || url.startsWith("https://"));
    }

    /** Joins a relative path to HOST; absolute URLs are returned unchanged. */
    private static String withHost(String path) {
        if (TextUtils.isEmpty(path) || isAbsolute(path)) {
            return path;
        }
        String host = HOST == null ? "" : HOST;
        if (host.endsWith("/") && path.startsWith("/")) {
            return host + path.substring(1);
        }
        if (!host.endsWith("/") && !path.startsWith("/")) {
            return host + "/" + path;
        }
        return host + path;
    }

    /** Appends the given parameters to the URL's query (values are URL-encoded). */
    public static String addParams(String url, Map<String, String> params) {
        if (url == null || params == null || params.isEmpty()) {
            return url;
        }
        StringBuilder sb = new StringBuilder(url);
        boolean hasQuery = url.contains("?");
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (TextUtils.isEmpty(entry.getKey()) || entry.getValue() == null) {
                continue;
            }
            if (url.contains("?" + entry.getKey() + "=") || url.contains("&" + entry.getKey() + "=")) {
                continue;
            }
            sb.append(hasQuery ? '&' : '?').append(entry.getKey()).append('=').append(Uri.encode(entry.getValue()));
            hasQuery = true;
        }
        return sb.toString();
    }

    /**
     * Image address: an absolute URL stays as it is, a path is joined to HOST, anything else is
     * taken as a file id and goes to the preview API. The parameters are appended.
     */
    public static String getPhotoUrl(String fileIdOrUrl, Map<String, String> params) {
        if (TextUtils.isEmpty(fileIdOrUrl)) {
            return fileIdOrUrl;
        }
        String url;
        if (isAbsolute(fileIdOrUrl) || fileIdOrUrl.startsWith("/")) {
            url = withHost(fileIdOrUrl);
        } else {
            url = withHost(photoAPI) + Uri.encode(fileIdOrUrl);
        }
        return addParams(url, params);
    }

    /** Full address of a page or API path. */
    public static String getLinkUrl(String path) {
        return withHost(path);
    }

    /** Download address of a voice message file. */
    public static String getVoiceUrl(String fileId, Map<String, String> params) {
        if (TextUtils.isEmpty(fileId)) {
            return fileId;
        }
        String url = isAbsolute(fileId) ? fileId : withHost(downloadAPI) + Uri.encode(fileId);
        return addParams(url, params);
    }

    /**
     * Address of a file to download: an absolute URL stays as it is, a path is joined to HOST,
     * a file id is appended to the given download base.
     */
    public static String getDownloadUrl(String downloadBase, String fileIdOrUrl) {
        if (TextUtils.isEmpty(fileIdOrUrl) || isAbsolute(fileIdOrUrl)) {
            return fileIdOrUrl;
        }
        if (fileIdOrUrl.startsWith("/")) {
            return withHost(fileIdOrUrl);
        }
        return (downloadBase == null ? "" : downloadBase) + fileIdOrUrl;
    }

    /** Adds the target organisation id (weaOaId) to a resource address of another system. */
    public static String parseRequestTargetUrl(String url, String sysId) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(sysId) || url.contains("weaOaId=")) {
            return url;
        }
        return url + (url.contains("?") ? "&" : "?") + "weaOaId=" + Uri.encode(sysId);
    }

    /** Joins a relative path to the scheme and host of the page shown in the web view. */
    public static String getWebBaseUrl(WebView webView, String path) {
        if (TextUtils.isEmpty(path) || isAbsolute(path)) {
            return path;
        }
        String pageUrl = webView == null ? null : webView.getUrl();
        if (!TextUtils.isEmpty(pageUrl) && isAbsolute(pageUrl)) {
            Uri uri = Uri.parse(pageUrl);
            String base = uri.getScheme() + "://" + uri.getEncodedAuthority();
            return base + (path.startsWith("/") ? path : "/" + path);
        }
        return withHost(path);
    }

    /** The value of the path field with the given name, or null when there is none. */
    public static String getUrlByFieldName(String fieldName) {
        if (TextUtils.isEmpty(fieldName)) {
            return null;
        }
        try {
            Field field = NewAPIConst.class.getField(fieldName);
            if (Modifier.isStatic(field.getModifiers()) && field.getType() == String.class) {
                return (String) field.get(null);
            }
        } catch (Exception e) {
            return null;
        }
        return null;
    }

    /** Path of a robot's information page. */
    public static String getRobotInfoUrl(Object cid, Object uid) {
        return robotInfoUrl + "?cid=" + Uri.encode(String.valueOf(cid)) + "&uid=" + Uri.encode(String.valueOf(uid));
    }

    /** Address of a static IM resource (sticker, icon): a path is joined to HOST. */
    public static String getImStaticResourceUrl(String url) {
        if (TextUtils.isEmpty(url) || isAbsolute(url)) {
            return url;
        }
        return withHost(url);
    }

    /** Joins a relative passport path to the passport host when one is known, else to HOST. */
    public static String formatPassportHost(String path) {
        if (TextUtils.isEmpty(path) || isAbsolute(path)) {
            return path;
        }
        String passportHost = com.zalmevel.app.util.Constants.PASSPORT_HOST;
        if (!TextUtils.isEmpty(passportHost)) {
            return (passportHost.endsWith("/") ? passportHost.substring(0, passportHost.length() - 1) : passportHost)
                    + (path.startsWith("/") ? path : "/" + path);
        }
        return withHost(path);
    }
}
