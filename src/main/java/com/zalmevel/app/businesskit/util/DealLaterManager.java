package com.zalmevel.app.businesskit.util;

import android.text.TextUtils;

import com.zalmevel.app.businesslib.result.DealLaterConfig;
import com.zalmevel.app.imlib.domain.ChatTarget;
import com.zalmevel.app.imlib.domain.GroupInfo;
import com.zalmevel.app.imlib.domain.UIMessage;
import com.zalmevel.app.imlib.utils.IMUtils;
import com.zalmevel.app.network.EmOkHttp;
import com.zalmevel.app.util.AppCommonParams.NewAPIConst;
import com.zalmevel.app.util.cache.AppCacheUtils;
import com.zalmevel.app.util.cache.GsonUtil;
import com.zalmevel.app.util.log.AppLog;

import org.json.JSONObject;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * "Deal with later": puts a message on the user's later list on the app server, and keeps the
 * automatic reply settings (sent to the message's sender when it is put there). The count of
 * items is kept under DEAL_LATER_COUNT for the top-bar badge.
 */
public class DealLaterManager {

    private static final String TAG = "DealLaterManager";
    /** Server answer when the message is already on the list. */
    public static final String ADD_DEALLATER_MUTIL = "ADD_DEALLATER_MUTIL";
    /** Cache key of the badge count (read by HomePopWindowAdapter). */
    public static final String KEY_DEAL_LATER_COUNT = "DEAL_LATER_COUNT";

    static final String ADD_URL = "/api/im/dealLater/add";
    static final String CONFIG_URL = "/api/im/dealLater/config";
    static final String SAVE_AUTO_REPLY_URL = "/api/im/dealLater/saveAutoReply";
    /** Server code of "already on the list". */
    private static final int CODE_EXISTS = 1001;

    private DealLaterManager() {
    }

    /**
     * Adds the message to the later list. Emits the server's answer: "" on failure,
     * {@link #ADD_DEALLATER_MUTIL} when it is already there, else the new item's id.
     */
    public static Single<String> addDealLaterData(final String chatName, final GroupInfo groupInfo,
                                                  final ChatTarget chatTarget, final UIMessage message) {
        return Single.fromCallable(() -> {
            JSONObject param = new JSONObject();
            param.put("chatName", chatName == null ? "" : chatName);
            if (message != null) {
                param.put("msgId", message.id);
                param.put("msgTime", message.time);
                param.put("content", IMUtils.getMessageSummary(message));
                if (message.sender != null) {
                    param.put("senderCid", message.sender.getCid());
                    param.put("senderUid", message.sender.getUid());
                }
            }
            if (chatTarget != null) {
                param.put("chatId", chatTarget.getId());
                param.put("sessionType", chatTarget.getConversationType() == null ? 0
                        : chatTarget.getConversationType().getValue());
            }
            if (groupInfo != null && groupInfo.groupId != 0) {
                param.put("groupId", String.valueOf(groupInfo.groupId));
            }
            String body = EmOkHttp.postJson().url(NewAPIConst.getLinkUrl(ADD_URL)).content(param.toString())
                    .build().execute();
            JSONObject json = new JSONObject(body);
            if (json.optInt("code") == CODE_EXISTS) {
                return ADD_DEALLATER_MUTIL;
            }
            if (json.optInt("code") != 200) {
                return "";
            }
            JSONObject data = json.optJSONObject("data");
            String id = data == null ? "" : data.optString("id");
            return TextUtils.isEmpty(id) ? String.valueOf(message == null ? "" : message.id) : id;
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /** The user's later-list settings (automatic reply on/off, its text and kind). */
    public static Single<DealLaterConfig> reqDealLaterConfigDatas() {
        return Single.fromCallable(() -> {
            String body = EmOkHttp.get().url(NewAPIConst.getLinkUrl(CONFIG_URL)).build().execute();
            JSONObject json = new JSONObject(body);
            DealLaterConfig config = json.optJSONObject("data") == null ? null
                    : GsonUtil.getObject(json.optJSONObject("data").toString(), DealLaterConfig.class);
            return config != null ? config : new DealLaterConfig();
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /** Stores the automatic reply settings on the server (fire and forget; failures are logged). */
    public static void saveAutoReplyDatas2Server(final String quickReplyContent, final int autoReplyEnable,
                                                 final int autoReplyType) {
        Single.fromCallable(() -> {
            JSONObject param = new JSONObject();
            param.put("quickReplyContent", quickReplyContent == null ? "" : quickReplyContent);
            param.put("autoReplyEnable", autoReplyEnable);
            param.put("autoReplyType", autoReplyType);
            String body = EmOkHttp.postJson().url(NewAPIConst.getLinkUrl(SAVE_AUTO_REPLY_URL))
                    .content(param.toString()).build().execute();
            return !TextUtils.isEmpty(body) && new JSONObject(body).optInt("code") == 200;
        }).subscribeOn(Schedulers.io()).subscribe(ok -> {
            if (!ok) {
                AppLog.e(TAG, "auto reply settings not saved");
            }
        }, e -> AppLog.e(TAG, "auto reply settings not saved: " + e));
    }

    /** Adds delta items to the badge count (never below 0). */
    public static void currentShowDealLaterCounts(int delta) {
        int count = AppCacheUtils.get(KEY_DEAL_LATER_COUNT, 0) + delta;
        AppCacheUtils.putInt(KEY_DEAL_LATER_COUNT, Math.max(0, count));
    }
}
