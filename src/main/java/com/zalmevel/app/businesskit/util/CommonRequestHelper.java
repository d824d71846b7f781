package com.zalmevel.app.businesskit.util;

import android.app.Activity;
import android.text.TextUtils;

import com.zalmevel.app.businesskit.application.AppApplication;
import com.zalmevel.app.businesskit.module.message.model.EntityConfigItem;
import com.zalmevel.app.businesslib.module.login.client.LoginClient;
import com.zalmevel.app.businesslib.module.message.client.result.ChatOperationMenuResult;
import com.zalmevel.app.businesslib.result.GetMsgInfo;
import com.zalmevel.app.businesslib.result.InitBaseInfo;
import com.zalmevel.app.businesslib.result.msginfo.FileInfo;
import com.zalmevel.app.imkit.model.MessageOperationMenuResult;
import com.zalmevel.app.imlib.callback.result.GetInstructionsResult;
import com.zalmevel.app.imlib.callback.result.SecretConfigResult;
import com.zalmevel.app.imlib.module.client.PreferenceClient;
import com.zalmevel.app.imlib.module.client.result.PreferenceSettingBean;
import com.zalmevel.app.network.EmOkHttp;
import com.zalmevel.app.network.callback.JSONCallback;
import com.zalmevel.app.network.utils.NetException;
import com.zalmevel.app.util.AppCommonParams.Config;
import com.zalmevel.app.util.AppCommonParams.NewAPIConst;
import com.zalmevel.app.util.Constants;
import com.zalmevel.app.util.activitymanager.AppActivityManager;
import com.zalmevel.app.util.cache.AppCacheUtils;
import com.zalmevel.app.util.cache.CacheAPI;
import com.zalmevel.app.util.cache.GsonUtil;
import com.zalmevel.app.util.cache.utils.CacheType;
import com.zalmevel.app.util.callback.CommonCallback;
import com.zalmevel.app.util.callback.SimpleCallback;
import com.zalmevel.app.util.dialog.EMobileDialog;
import com.zalmevel.app.util.language.LanguageUtil;
import com.zalmevel.app.util.log.AppLog;
import com.zalmevel.app.util.task.Callback;
import com.zalmevel.app.util.utils.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import io.reactivex.Completable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * The server requests the app makes after login and on return to the foreground: the
 * message-management config ({@link GetMsgInfo}), notification switches, team and system
 * config, interface cache rules, map key, WeChat app id, today's birthdays, and the requests made
 * once when the first chat opens. Results are kept in memory and in the cache.
 */
public class CommonRequestHelper {

    private static final String TAG = "CommonRequestHelper";

    // Paths of the requests that NewAPIConst does not name (relative to NewAPIConst.HOST).
    static final String NOTIFICATION_CONFIG_API = "/api/im/notification/config";
    static final String TEAM_SYS_CONFIG_API = "/api/app/team/sysConfig";
    static final String INTERFACE_INFO_API = "/api/app/interface/cacheList";
    static final String GW_MAP_CONFIG_API = "/api/app/map/gwMapConfig";
    static final String TODAY_BIRTHDAY_API = "/api/hrm/employee/todayBirthday";
    static final String THIRD_ENC_CONFIG_API = "/api/im/thirdEnc/config";
    static final String CHAT_OPERATION_MENU_API = "/api/im/chat/operationMenu";
    static final String INSTRUCTION_LIST_API = "/api/im/instruction/list";
    static final String QUICK_ENTRY_API = "/api/im/entity/quickEntry";
    static final String MSG_RECOGNIZE_API = "/api/im/message/recognizeConfig";

    private static final String KEY_MSG_INFO = "KEY_MSG_INFO";
    private static final String KEY_NOTIFICATION_CONFIG = "KEY_NOTIFICATION_CONFIG";
    private static final String KEY_BIRTHDAY_SHOWN_DAY = "KEY_BIRTHDAY_SHOWN_DAY";

    /**
     * Told which of the first-chat requests finished: "shareMenu", "instruct", "quickEntry",
     * "quickEntryMenu" or "msgRecg".
     */
    public interface TryGetFirstRequestCallback {
        void onCallback(String type);
    }

    private static class Holder {
        private static final CommonRequestHelper INSTANCE = new CommonRequestHelper();
    }

    public static CommonRequestHelper getHelper() {
        return Holder.INSTANCE;
    }

    private GetMsgInfo mGetMsgInfo;
    private JSONObject mNotificationConfig;
    private String mNote;
    private SimpleCallback mInstructionListCallback;
    /** Account (cid_uid) for which the first-chat requests ran. */
    private String mFirstRequestAccount;

    private CommonRequestHelper() {
    }

    // ---------------------------------------------------------------- message config

    /**
     * @return the message-management config: the fetched one, else the cached one, else the
     * defaults; never null
     */
    public synchronized GetMsgInfo getMsgInfoData() {
        if (mGetMsgInfo == null) {
            String json = AppCacheUtils.get(CacheType.DEFAULT, accountKey(KEY_MSG_INFO), "");
            if (!TextUtils.isEmpty(json)) {
                try {
                    mGetMsgInfo = GsonUtil.getObject(json, GetMsgInfo.class);
                } catch (Exception e) {
                    AppLog.e(TAG, "getMsgInfoData: " + e.getMessage());
                }
            }
            if (mGetMsgInfo == null) {
                mGetMsgInfo = new GetMsgInfo();
            }
        }
        return mGetMsgInfo;
    }

    public synchronized void setGetMsgInfo(GetMsgInfo getMsgInfo) {
        if (getMsgInfo == null) {
            return;
        }
        mGetMsgInfo = getMsgInfo;
        AppCacheUtils.putString(CacheType.DEFAULT, accountKey(KEY_MSG_INFO), GsonUtil.toJson(getMsgInfo));
    }

    /**
     * Fetches the message-management config.
     */
    public void getMsgInfo() {
        requestMsgInfo(null);
    }

    private void requestMsgInfo(final CommonCallback<Boolean, Throwable> callback) {
        EmOkHttp.get().url(NewAPIConst.getMsgInfoAPI).build().enqueue(new JSONCallback() {
            @Override
            public void onResponse(JSONObject response, int id) {
                JSONObject data = response == null ? null : response.optJSONObject("data");
                GetMsgInfo info = data == null ? null : GsonUtil.getObject(data.toString(), GetMsgInfo.class);
                if (info != null) {
                    setGetMsgInfo(info);
                    keepChatConfig(data);
                }
                if (callback != null) {
                    callback.onSuccess(info != null);
                }
            }

            @Override
            public void onError(NetException e) {
                AppLog.e(TAG, "getMsgInfo: " + e);
                if (callback != null) {
                    callback.onFail(e);
                }
            }
        });
    }

    /**
     * Keeps the team's chat configuration that comes with the message config where the chat reads
     * it: the message menus, the emoji reply switch and the file secrecy levels.
     */
    private static void keepChatConfig(JSONObject data) {
        // a team without its own message menus has the built-in ones
        JSONObject menus = data.optJSONObject("msgOperationMenu");
        if (menus != null) {
            CacheAPI.save(GsonUtil.getObject(menus.toString(), MessageOperationMenuResult.class));
        } else {
            CacheAPI.remove(MessageOperationMenuResult.class);
        }
        AppCacheUtils.putBoolean("KEY_HAS_EMOJI_REPLY_FUNC", data.optInt("emojiReply") == 1);
        AppCacheUtils.putBoolean("KEY_IS_SECRET_LEVEL_VALIDITY_OPEN", data.optInt("secretLevelValidity") == 1);
        JSONObject secretConfig = data.optJSONObject("secretConfig");
        if (secretConfig != null) {
            CacheAPI.save(GsonUtil.getObject(secretConfig.toString(), SecretConfigResult.class));
        } else {
            CacheAPI.remove(SecretConfigResult.class);
        }
    }

    /**
     * The requests of the startup workflow's common node: the message config, the team and system
     * config, the notification switches and the IM preference settings. Success when the message
     * config arrived.
     */
    public void commonRequest(final CommonCallback<Boolean, Throwable> callback) {
        getNotificationConfig();
        getPreferenceSetting();
        // the caller reads system config values (Config.appPreLoadUrl) when called back
        requestTeamAndSysConfigInfo(() -> requestMsgInfo(callback));
    }

    /**
     * Fetches all the user's IM preference settings into the request cache under
     * "preferenceSetting", where the IM pages' getPreferenceSetting reads them.
     */
    public void getPreferenceSetting() {
        PreferenceClient.getInstance().getPreferenceSetting(null).subscribe(new Consumer<PreferenceSettingBean>() {
            @Override
            public void accept(PreferenceSettingBean bean) {
                if (bean.getCode() == 200) {
                    Utils.cacheRequestData(GsonUtil.toJson(bean), "preferenceSetting");
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                AppLog.e(TAG, "getPreferenceSetting: " + throwable);
            }
        });
    }

    /**
     * Whether a file of the given type may be previewed under the message config: previewing is on
     * and the type is not in the comma-separated preview limit list.
     */
    public static boolean isFileCanPreview(String previewType) {
        FileInfo fileInfo = getHelper().getMsgInfoData().getFileInfo();
        if (fileInfo == null) {
            return true;
        }
        if (fileInfo.getPreviewFile() == 0) {
            return false;
        }
        String limit = fileInfo.getPreviewTypeLimit();
        if (TextUtils.isEmpty(limit) || TextUtils.isEmpty(previewType)) {
            return true;
        }
        String type = previewType.startsWith(".") ? previewType.substring(1) : previewType;
        for (String item : limit.split(",")) {
            String limitType = item.trim();
            if (limitType.startsWith(".")) {
                limitType = limitType.substring(1);
            }
            if (limitType.equalsIgnoreCase(type)) {
                return false;
            }
        }
        return true;
    }

    public boolean hasCreateDingPermission() {
        GetMsgInfo info = getMsgInfoData();
        return info.getDingInfo() != null && info.getDingInfo().getIsDing() == 1;
    }

    // ---------------------------------------------------------------- notification switches

    /**
     * Fetches the user's notification switches (private, @me, @all, reply, system, entity).
     */
    public void getNotificationConfig() {
        EmOkHttp.get().url(NOTIFICATION_CONFIG_API).build().enqueue(new JSONCallback() {
            @Override
            public void onResponse(JSONObject response, int id) {
                JSONObject data = response == null ? null : response.optJSONObject("data");
                if (data != null) {
                    synchronized (CommonRequestHelper.this) {
                        mNotificationConfig = data;
                    }
                    AppCacheUtils.putString(CacheType.DEFAULT, accountKey(KEY_NOTIFICATION_CONFIG), data.toString());
                }
            }

            @Override
            public void onError(NetException e) {
                AppLog.e(TAG, "getNotificationConfig: " + e);
            }
        });
    }

    private synchronized boolean isNotificationOpen(String key) {
        if (mNotificationConfig == null) {
            String json = AppCacheUtils.get(CacheType.DEFAULT, accountKey(KEY_NOTIFICATION_CONFIG), "");
            if (!TextUtils.isEmpty(json)) {
                try {
                    mNotificationConfig = new JSONObject(json);
                } catch (Exception e) {
                    mNotificationConfig = null;
                }
            }
        }
        // A switch the server did not send is on.
        return mNotificationConfig == null || !mNotificationConfig.has(key)
                || mNotificationConfig.optInt(key, 1) != 0;
    }

    public boolean isNotificationPrivateOpen() {
        return isNotificationOpen("private");
    }

    public boolean isNotificationCallMeOpen() {
        return isNotificationOpen("callMe");
    }

    public boolean isNotificationCallAllOpen() {
        return isNotificationOpen("callAll");
    }

    public boolean isNotificationReplayOpen() {
        return isNotificationOpen("reply");
    }

    public boolean isNotificationSystemOpen() {
        return isNotificationOpen("system");
    }

    public boolean isNotificationEntityOpen() {
        return isNotificationOpen("entity");
    }

    // ---------------------------------------------------------------- team / system config

    /**
     * Fetches the team and system config: the team part (with the share targets) is cached as
     * {@link InitBaseInfo}; each system switch is copied into the {@link Config} field of the same
     * name, and the forced screen-lock type is kept for {@link SecurityUtils}.
     */
    public void setTeamAndSysConfigInfo() {
        requestTeamAndSysConfigInfo(null);
    }

    /** Then (when not null) runs once the answer is applied or the request failed. */
    private void requestTeamAndSysConfigInfo(final Runnable then) {
        EmOkHttp.get().url(TEAM_SYS_CONFIG_API).build().enqueue(new JSONCallback() {
            @Override
            public void onResponse(JSONObject response, int id) {
                applyTeamAndSysConfigInfo(response);
                if (then != null) {
                    then.run();
                }
            }

            @Override
            public void onError(NetException e) {
                AppLog.e(TAG, "setTeamAndSysConfigInfo: " + e);
                if (then != null) {
                    then.run();
                }
            }
        });
    }

    private static void applyTeamAndSysConfigInfo(JSONObject response) {
        JSONObject data = response == null ? null : response.optJSONObject("data");
        if (data == null) {
            return;
        }
        try {
            InitBaseInfo initBaseInfo = GsonUtil.getObject(data.toString(), InitBaseInfo.class);
            if (initBaseInfo != null) {
                CacheAPI.save(initBaseInfo);
            }
        } catch (Exception e) {
            AppLog.e(TAG, "teamConfig: " + e.getMessage());
        }
        JSONObject sysConfig = data.optJSONObject("sysConfigInfo");
        if (sysConfig != null) {
            applySysConfig(sysConfig);
            AppCacheUtils.putString(CacheType.DEFAULT, "and_app_security_check",
                    sysConfig.optString("and_app_security_check", ""));
        }
    }

    private static void applySysConfig(JSONObject sysConfig) {
        Iterator<String> keys = sysConfig.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            try {
                Field field = Config.class.getField(key);
                if (!Modifier.isStatic(field.getModifiers()) || Modifier.isFinal(field.getModifiers())) {
                    continue;
                }
                Class<?> type = field.getType();
                if (type == String.class) {
                    field.set(null, sysConfig.optString(key));
                } else if (type == int.class) {
                    field.setInt(null, sysConfig.optInt(key));
                } else if (type == boolean.class) {
                    Object value = sysConfig.opt(key);
                    field.setBoolean(null, value instanceof Boolean ? (Boolean) value
                            : "1".equals(String.valueOf(value)) || "true".equalsIgnoreCase(String.valueOf(value)));
                }
            } catch (NoSuchFieldException e) {
                // a switch this client does not know
            } catch (Exception e) {
                AppLog.e(TAG, "applySysConfig " + key + ": " + e.getMessage());
            }
        }
    }

    /**
     * Fetches the interface cache rules that the network layer applies
     * (InterfaceCacheManager, cache key KEY_INTERFACE_CACHE_LIST).
     */
    public void getInterfaceInfo() {
        EmOkHttp.get().url(INTERFACE_INFO_API).build().enqueue(new JSONCallback() {
            @Override
            public void onResponse(JSONObject response, int id) {
                JSONArray data = response == null ? null : response.optJSONArray("data");
                if (data != null) {
                    AppCacheUtils.putString(CacheType.SERVER_KEY, "KEY_INTERFACE_CACHE_LIST", data.toString());
                }
            }

            @Override
            public void onError(NetException e) {
                AppLog.e(TAG, "getInterfaceInfo: " + e);
            }
        });
    }

    /**
     * Fetches the WeChat app id of this server ("KEY_WX_APP_ID").
     */
    public void getWXAppInfo() {
        EmOkHttp.get().url(NewAPIConst.getWXAppIdApi).build().enqueue(new JSONCallback() {
            @Override
            public void onResponse(JSONObject response, int id) {
                JSONObject data = response == null ? null : response.optJSONObject("data");
                String appId = data == null ? "" : data.optString("appId", "");
                if (!TextUtils.isEmpty(appId)) {
                    AppCacheUtils.putString(CacheType.DEFAULT, "KEY_WX_APP_ID", appId);
                }
            }

            @Override
            public void onError(NetException e) {
                AppLog.e(TAG, "getWXAppInfo: " + e);
            }
        });
    }

    /**
     * Fetches the map key of the gateway ("FW_MAP_KEY", time in "FW_MAP_KEY_REFRESH_TIME").
     *
     * @param isRefresh whether this refreshes a key already in use (logged only)
     */
    public void gwMapConfig(final Callback<Boolean> callback, final boolean isRefresh) {
        EmOkHttp.get().url(GW_MAP_CONFIG_API).build().enqueue(new JSONCallback() {
            @Override
            public void onResponse(JSONObject response, int id) {
                JSONObject data = response == null ? null : response.optJSONObject("data");
                String key = data == null ? "" : data.optString("key", "");
                boolean ok = !TextUtils.isEmpty(key);
                if (ok) {
                    Constants.MAP_A_MAP_KEY = key;
                    AppCacheUtils.putString(CacheType.DEFAULT, "FW_MAP_KEY", key);
                }
                AppCacheUtils.putLong(CacheType.DEFAULT, "FW_MAP_KEY_REFRESH_TIME", System.currentTimeMillis());
                AppLog.i(TAG, "gwMapConfig refresh " + isRefresh + " ok " + ok);
                if (callback != null) {
                    callback.onCallback(ok);
                }
            }

            @Override
            public void onError(NetException e) {
                AppCacheUtils.putLong(CacheType.DEFAULT, "FW_MAP_KEY_REFRESH_TIME", System.currentTimeMillis());
                if (callback != null) {
                    callback.onCallback(false);
                }
            }
        });
    }

    /**
     * Fetches the third-party message encryption switch into Constants.isThirdEncDec.
     */
    public Completable getThirdEncConfig() {
        return Completable.fromAction(() -> {
            try {
                JSONObject response = EmOkHttp.get().url(THIRD_ENC_CONFIG_API).build().executeReturnJson();
                JSONObject data = response == null ? null : response.optJSONObject("data");
                if (data != null) {
                    Constants.isThirdEncDec = data.optString("isThirdEncDec", "0");
                }
            } catch (Exception e) {
                AppLog.e(TAG, "getThirdEncConfig: " + e.getMessage());
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * The note the login page left for the main screen; null clears it.
     */
    public void setNote(String note) {
        mNote = note;
    }

    public String getNote() {
        return mNote;
    }

    // ---------------------------------------------------------------- birthdays

    /**
     * Shows, once a day, who of the team has a birthday today. Success (true when a dialog was
     * shown) once the dialog is closed or there is nothing to show.
     */
    public void showTodayBirthdayDialog(final CommonCallback<Boolean, Throwable> callback) {
        final String today = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        if (today.equals(AppCacheUtils.get(CacheType.DEFAULT, accountKey(KEY_BIRTHDAY_SHOWN_DAY), ""))) {
            callback.onSuccess(false);
            return;
        }
        EmOkHttp.get().url(TODAY_BIRTHDAY_API).build().enqueue(new JSONCallback() {
            @Override
            public void onResponse(JSONObject response, int id) {
                JSONArray list = response == null ? null : response.optJSONArray("data");
                List<String> names = new ArrayList<>();
                if (list != null) {
                    for (int i = 0; i < list.length(); i++) {
                        JSONObject item = list.optJSONObject(i);
                        String name = item == null ? list.optString(i) : item.optString("name");
                        if (!TextUtils.isEmpty(name)) {
                            names.add(name);
                        }
                    }
                }
                Activity activity = AppActivityManager.getInstance().getCurrentActivity();
                if (names.isEmpty() || activity == null || activity.isFinishing()) {
                    callback.onSuccess(false);
                    return;
                }
                AppCacheUtils.putString(CacheType.DEFAULT, accountKey(KEY_BIRTHDAY_SHOWN_DAY), today);
                EMobileDialog dialog = new EMobileDialog(activity);
                dialog.setTitleText(LanguageUtil.getTextFromId("129831", "今日生日"))
                        .setContentText(TextUtils.join(", ", names))
                        .showCancelButton(false)
                        .showConfirmButton(true)
                        .setConfirmClickListener(d -> d.dismiss());
                dialog.setOnDismissListener(d -> callback.onSuccess(true));
                dialog.show();
            }

            @Override
            public void onError(NetException e) {
                callback.onFail(e);
            }
        });
    }

    // ---------------------------------------------------------------- first chat

    public void setInstructionListCallback(SimpleCallback callback) {
        mInstructionListCallback = callback;
    }

    public void removeInstructionListCallback() {
        mInstructionListCallback = null;
    }

    /**
     * Runs, once per account, the requests the chat screen needs when the first chat opens; each
     * result is cached ("KEY_FIRST_REQUEST_" + type) and reported to the callback by its type.
     */
    public void tryGetWhenFirstToConversation(final TryGetFirstRequestCallback callback) {
        String account = LoginClient.getLoginCid() + "_" + LoginClient.getLoginUid();
        if (account.equals(mFirstRequestAccount)) {
            return;
        }
        mFirstRequestAccount = account;
        Map<String, String> requests = new LinkedHashMap<>();
        requests.put("shareMenu", CHAT_OPERATION_MENU_API);
        requests.put("instruct", INSTRUCTION_LIST_API);
        requests.put("quickEntry", QUICK_ENTRY_API);
        requests.put("msgRecg", MSG_RECOGNIZE_API);
        for (final Map.Entry<String, String> entry : requests.entrySet()) {
            EmOkHttp.get().url(entry.getValue()).build().enqueue(new JSONCallback() {
                @Override
                public void onResponse(JSONObject response, int id) {
                    String type = entry.getKey();
                    Object data = response == null || response.isNull("data") ? null : response.opt("data");
                    AppCacheUtils.putString(CacheType.DEFAULT, "KEY_FIRST_REQUEST_" + type,
                            data == null ? "" : data.toString());
                    if ("shareMenu".equals(type)) {
                        AppCacheUtils.putBoolean("KEY_IS_CHAT_OPERATON_DEFAULT_DATA", data == null);
                        if (data instanceof JSONArray) {
                            // The team's "+" panel items, which the chat rebuilds its panel from.
                            CacheAPI.save(GsonUtil.getObject(response.toString(), ChatOperationMenuResult.class));
                        }
                    }
                    if ("quickEntry".equals(type)) {
                        // The entity quick-entry items the chat's side menu picks from.
                        AppApplication.entityConfigItems = data instanceof JSONArray
                                ? GsonUtil.getObjects(data.toString(), EntityConfigItem.class) : null;
                    }
                    if ("instruct".equals(type)) {
                        // The chat's instructions, read by the chat's "+" panel and on opening a chat.
                        CacheAPI.save(GsonUtil.getObject(String.valueOf(response), GetInstructionsResult.class));
                        if (mInstructionListCallback != null) {
                            mInstructionListCallback.onCallback();
                        }
                    }
                    if (callback != null) {
                        callback.onCallback(type);
                        if ("quickEntry".equals(type)) {
                            callback.onCallback("quickEntryMenu");
                        }
                    }
                }

                @Override
                public void onError(NetException e) {
                    AppLog.e(TAG, "first request " + entry.getKey() + ": " + e);
                    mFirstRequestAccount = null;
                }
            });
        }
    }

    private static String accountKey(String key) {
        return key + "_" + LoginClient.getLoginCid() + "_" + LoginClient.getLoginUid();
    }
}
