/*
 * Each public call builds a parameter map and turns it, through form, into a POST with an optional
 * token header. It then passes the request and a Gson reply type to send, which parses the reply
 * and routes it to the callback. Two calls parse into a typed body (SealAuthResponse,
 * QysSealRecordUrl); the others parse into QYSSealBody<Object>. Null parameter values are dropped
 * before sending, so an optional field such as a completion reason is simply absent. An upload
 * progress listener receives whole percentages.
 */
package com.lorsalia.sdk.net;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.lorsalia.sdk.config.QYSManager;
import com.lorsalia.sdk.net.model.QYSSealBody;
import com.lorsalia.sdk.net.model.QysSealRecordUrl;
import com.lorsalia.sdk.net.model.SealAuthResponse;
import com.lorsalia.sdk.net.retrofit.QYSUploadCallback;
import com.zalmevel.app.network.EmOkHttp;
import com.zalmevel.app.network.builder.PostFormBuilder;
import com.zalmevel.app.network.callback.StringCallback;
import com.zalmevel.app.network.utils.NetException;
import com.zalmevel.app.util.AppCommonParams.NewAPIConst;
import com.zalmevel.app.util.cache.GsonUtil;
import com.zalmevel.app.util.log.AppLog;

import java.io.File;
import java.lang.reflect.Type;
import java.util.Map;

/**
 * The seal server's API, through the app's HTTP client. Every call is a form POST to
 * {@code <server>/<path>} (server: {@link QYSManager#getServerUrl()}, else the app's server +
 * "/api/qys"); the reply is a {@link QYSSealBody}, handed to the callback on the main thread
 * (success with the body, or the server's code and message). A null callback ignores the reply.
 */
public final class QYSNetDetail {

    private static final String TAG = "QYSNetDetail";

    /**
     * Paths relative to the base chosen by url(); each names one server endpoint.
     */
    static final String SEAL_USE_AUTH = "seal/apply/auth";
    static final String MONITOR_DETAIL = "seal/monitor/detail";
    static final String MONITOR_AUDIT = "seal/monitor/audit";
    static final String MONITOR_REFRESH = "seal/monitor/refresh";
    static final String SEAL_EXCEPTION = "seal/exception";
    static final String PHOTO_UPLOAD = "seal/photo/upload";
    static final String PHOTO_RESHOOT = "seal/photo/reshoot";
    static final String OFFLINE_PHOTO_UPLOAD = "seal/offline/photo/upload";
    static final String SEAL_COMPLETE = "seal/apply/complete";
    static final String ZHANGIN_CONNECTED = "seal/zhangin/connected";
    static final String LOCATION_USED = "seal/location/used";
    static final String RECORD_URL = "seal/record/url";

    private QYSNetDetail() {
    }

    /**
     * Joins the base and the path with exactly one slash. Base "x/api/qys" with path
     * "seal/exception" gives "x/api/qys/seal/exception", and a base already ending in "/" is used
     * as is. A null HOST becomes empty, giving "/api/qys/<path>".
     */
    static String url(String path) {
        String server = QYSManager.getServerUrl();
        if (TextUtils.isEmpty(server)) {
            server = (NewAPIConst.HOST == null ? "" : NewAPIConst.HOST) + "/api/qys";
        }
        return server.endsWith("/") ? server + path : server + "/" + path;
    }

    private static PostFormBuilder form(String path, Map<String, ?> params) {
        PostFormBuilder builder = EmOkHttp.post().url(url(path));
        // Without a token, the request goes out with no token header.
        if (!TextUtils.isEmpty(QYSManager.getToken())) {
            builder.addHeader("token", QYSManager.getToken());
        }
        if (params != null) {
            for (Map.Entry<String, ?> entry : params.entrySet()) {
                // Null values are skipped, and the others are sent as String.valueOf, so a Boolean
                // true goes as "true".
                if (entry.getValue() != null) {
                    builder.addParams(entry.getKey(), String.valueOf(entry.getValue()));
                }
            }
        }
        return builder;
    }

    /**
     * Reads alternating key/value arguments. A trailing key with no value is ignored, a repeated
     * key keeps its last value, and a key that is not a String fails the cast.
     */
    private static java.util.HashMap<String, Object> params(Object... keyValues) {
        java.util.HashMap<String, Object> map = new java.util.HashMap<>();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            map.put((String) keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    /**
     * Copies the caller's map, so that map is left unchanged. The explicit pairs go in last and
     * override same-named entries of base, so businessId and sealId always win over usingParams.
     */
    private static java.util.HashMap<String, Object> params(Map<String, Object> base, Object... keyValues) {
        java.util.HashMap<String, Object> map = new java.util.HashMap<>();
        if (base != null) {
            map.putAll(base);
        }
        map.putAll(params(keyValues));
        return map;
    }

    /**
     * Shorthand for requests without an upload progress listener.
     */
    private static void send(PostFormBuilder builder, Type bodyType, QYSSealHttpCallback callback) {
        send(builder, bodyType, null, callback);
    }

    private static void send(PostFormBuilder builder, Type bodyType, QYSUploadCallback progress,
                             QYSSealHttpCallback callback) {
        builder.build().enqueue(new StringCallback() {
            @Override
            public void onError(NetException e) {
                AppLog.e(TAG, "seal request failed: " + e.getMessage());
                if (callback != null) {
                    // A network failure reaches the callback as code -1 with the exception's
                    // message.
                    callback.onError(-1, e.getMessage());
                }
            }

            @Override
            public void onResponse(String response, int id) {
                QYSSealBody body = null;
                // A reply that is not JSON of the expected shape is logged and left null, so it
                // becomes code -1 instead of throwing.
                try {
                    body = GsonUtil.getGson().fromJson(response, bodyType);
                } catch (Exception e) {
                    AppLog.e(TAG, "bad seal reply: " + response);
                }
                // The reply is parsed and logged even without a callback; only its delivery is
                // skipped.
                if (callback == null) {
                    return;
                }
                if (body == null) {
                    callback.onError(-1, "Invalid reply from the seal server");
                } else if (!body.isSuccess()) {
                    callback.onError(body.getCode(), body.getMessage());
                } else {
                    callback.onSuccess(body);
                }
            }

            @Override
            public void inProgress(long done, long total, int id) {
                if (progress != null && total > 0) {
                    // The multiplication is done in long before dividing, so 2,500 of 10,000 bytes
                    // gives 25. An unknown or zero total reports nothing, which also avoids
                    // dividing by zero.
                    progress.onProgress((int) (done * 100 / total));
                }
            }
        });
    }

    /**
     * The anonymous subclass keeps the generic argument at runtime, so Gson parses result as a
     * plain Object, that is, maps and lists.
     */
    private static Type plain() {
        return new TypeToken<QYSSealBody<Object>>() {
        }.getType();
    }

    /** The authorisation of a seal application; result {@link SealAuthResponse}. */
    public static void getSealUseAuth(String businessId, String applyId, String applyCode, String sealId,
                                      QYSSealHttpCallback callback) {
        // Typed reply: onSuccess receives a body whose getResult is a SealAuthResponse.
        send(form(SEAL_USE_AUTH, params("businessId", businessId, "applyId", applyId,
                "applyCode", applyCode, "sealId", sealId)),
                new TypeToken<QYSSealBody<SealAuthResponse>>() {
                }.getType(), callback);
    }

    public static void getMonitorDetail(String businessId, String sealId, Map<String, Object> usingParams,
                                        QYSSealHttpCallback callback) {
        send(form(MONITOR_DETAIL, params(usingParams, "businessId", businessId, "sealId", sealId)),
                plain(), callback);
    }

    /** Submits the photo of a monitored use for review, with the user's note. */
    public static void submitMonitorAudit(String businessId, String sealId, String audit,
                                          Map<String, Object> usingParams, QYSSealHttpCallback callback) {
        send(form(MONITOR_AUDIT, params(usingParams, "businessId", businessId, "sealId", sealId,
                "audit", audit)), plain(), callback);
    }

    /** Keeps a monitored use's approval valid while the screen is open. */
    public static void refreshValid(String businessId, String sealId, Map<String, Object> usingParams,
                                    QYSSealHttpCallback callback) {
        send(form(MONITOR_REFRESH, params(usingParams, "businessId", businessId, "sealId", sealId)),
                plain(), callback);
    }

    /** Reports an exception of a use ({@code expType}: a QysExpType name). */
    public static void sendSealMoveExp(String businessId, String sealId, String expType,
                                       Map<String, Object> usingParams, QYSSealHttpCallback callback) {
        send(form(SEAL_EXCEPTION, params(usingParams, "businessId", businessId, "sealId", sealId,
                "type", expType)), plain(), callback);
    }

    /**
     * Uploads a photo of a use as multipart field "file" with the given fields: online photos,
     * reshoots (which replace a failed one) and offline photos each have their own path.
     */
    public static void sendSealPhotoBack(Map<String, Object> fields, boolean reshoot, boolean offline, File photo,
                                         QYSUploadCallback progress, QYSSealHttpCallback callback) {
        // Offline takes precedence: offline and reshoot both true still use the offline path.
        String path = offline ? OFFLINE_PHOTO_UPLOAD : reshoot ? PHOTO_RESHOOT : PHOTO_UPLOAD;
        // A missing file fails at once with code -1, before any request, and the callback runs on
        // the caller's thread.
        if (photo == null || !photo.exists()) {
            if (callback != null) {
                callback.onError(-1, "Photo file not found");
            }
            return;
        }
        // Unlike the other calls, every field here comes from the caller's map; form still drops
        // its null values.
        PostFormBuilder builder = form(path, fields);
        builder.addFile("file", photo.getName(), photo);
        send(builder, plain(), progress, callback);
    }

    public static void sendSealComplete(String businessId, String sealAuthId, QYSSealHttpCallback callback) {
        // With a null reason, form drops the field, so no reason is sent.
        sendSealComplete(businessId, sealAuthId, null, callback);
    }

    /** Finishes a use, with the reason the user gave when the server asks for one. */
    public static void sendSealComplete(String businessId, String sealAuthId, String reason,
                                        QYSSealHttpCallback callback) {
        send(form(SEAL_COMPLETE, params("businessId", businessId, "sealAuthId", sealAuthId,
                "reason", reason)), plain(), callback);
    }

    public static void notifyZhanginConnectSuccess(String sealAuthId, QYSSealHttpCallback callback) {
        send(form(ZHANGIN_CONNECTED, params("sealAuthId", sealAuthId)), plain(), callback);
    }

    /** Records where a seal was used ({@code location}: a QysSealLocation as JSON). */
    public static void postLocationSealUsed(String authId, String location, QYSSealHttpCallback callback) {
        // The location goes as one string field next to the authorisation id, which is sent as
        // sealAuthId.
        send(form(LOCATION_USED, params("sealAuthId", authId, "location", location)), plain(), callback);
    }

    /** The page listing a seal's use records; result {@link QysSealRecordUrl}. */
    public static void getSealRecordUrl(String businessId, String sealId, QYSSealHttpCallback callback) {
        // Typed like getSealUseAuth: the body's result is a QysSealRecordUrl.
        send(form(RECORD_URL, params("businessId", businessId, "sealId", sealId)),
                new TypeToken<QYSSealBody<QysSealRecordUrl>>() {
                }.getType(), callback);
    }
}
