/*
 * String names for the calls exchanged over the IM JsBridge, grouped into queries the IM SDK makes
 * for setup data and methods it invokes on the native side. Each value is the camel-case spelling
 * of its constant name. Anything matching against these values must use exactly that spelling, so
 * renaming a value changes the name used on the bridge.
 */
package com.zalmevel.app.util;

/**
 * ImCommonJsType
 * <p>
 * 类用途：IM JsBridge通用类型
 * </p>
 */
public class ImCommonJsType {
    //// common type
    //获取im-sdk 的初始化参数
    public static final String REQUEST_SDK = "requestSdk";

    //获取sdk 路由参数
    public static final String GET_ROUTE_PARAMS = "getRouteParams";

    /**
     * These query names carry no comments of their own and follow the same naming rule as the two
     * above.
     */
    public static final String GET_USER_INFO_LIST = "getUserInfoList";
    public static final String GET_GROUP_MEMBER = "getGroupMember";
    public static final String GET_CHAT_NAME = "getChatName";
    public static final String GET_LANGUAGE_INFO = "getLanguageInfo";
    public static final String GET_THEME_CONFIG = "getThemeConfig";
    public static final String GET_AVATAR_CONFIG = "getAvatarConfig";
    public static final String GET_BASE_INFO = "getBaseInfo";
    public static final String GET_USER_IDENTITY_INFO = "getUserIdentityInfo";
    public static final String GET_CURRENT_TENANT_NAME = "getCurrentTenantName";

    //im-sdk 调用原生的方法
    public static final String SEND_REQUEST = "sendRequest";
    public static final String GET_HOST = "getHost";
    public static final String GET_PREFERENCE_SETTING = "getPreferenceSetting";
    public static final String GET_LOGIN_INFO = "getLoginInfo";
    public static final String GET_LOGIN_RESULT = "getLoginResult";

    /**
     * SET_CACHE and GET_CACHE form a write/read pair of names, as do LISTEN_CHOSEN_USER and
     * RETURN_CHOSEN_USER below.
     */
    public static final String SET_CACHE = "setCache";

    public static final String GET_CACHE = "getCache";

    public static final String LISTEN_CHOSEN_USER = "listenChosenUser";

    public static final String RETURN_CHOSEN_USER = "returnChosenUser";

    public static final String GET_MSG_INFO = "getMsgInfo";

    public static final String OPEN_SESSION_AND_LOCATE = "openSessionAndLocate";
}
