package com.zalmevel.app.businesskit.module.message;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.zalmevel.app.businesskit.module.employee.EmployeeMapper;
import com.zalmevel.app.businesslib.database.BusinessDatabase;
import com.zalmevel.app.businesslib.module.employee.database.EmployeeEntity;
import com.zalmevel.app.businesslib.module.message.client.MessageClient;
import com.zalmevel.app.businesslib.module.message.client.result.UploadResult;
import com.zalmevel.app.imlib.IHttpService;
import com.zalmevel.app.imlib.WeaverIMClient;
import com.zalmevel.app.imkit.WeaverIM;
import com.zalmevel.app.imkit.constants.IntentActions;
import com.zalmevel.app.imlib.callback.NoticeHandler;
import com.zalmevel.app.imlib.callback.UploadCallback;
import com.zalmevel.app.imlib.callback.result.NotifyASyncHomeSessionResult;
import com.zalmevel.app.imlib.domain.ChatTarget;
import com.zalmevel.app.imlib.model.IMSession;
import com.zalmevel.app.imlib.model.User;
import com.zalmevel.app.imlib.domain.UserInfo;
import com.zalmevel.app.imlib.provider.DefaultUserInfoProvider;
import com.zalmevel.app.imlib.provider.IUploadClient;
import com.zalmevel.app.imlib.provider.IUserInfoProvider;
import com.zalmevel.app.imlib.sdk.SdkPluginImpl;
import com.zalmevel.app.imlib.sdk.request.NativeClient;
import com.zalmevel.app.businesskit.module.message.model.UploadFileInfo;
import com.zalmevel.app.network.EmOkHttp;
import com.zalmevel.app.network.callback.ProgressResult;
import com.zalmevel.app.util.file.download.FileDownLoadConfig;
import com.zalmevel.app.util.log.AppLog;

import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Wires the IM library into the app at start: who looks up users, who uploads message files,
 * who shows message notifications and who carries the engine's HTTP requests.
 */
public class IMContext {

    private static final String TAG = "IMContext";
    private static final long DEFAULT_TIMEOUT_SECONDS = 30;

    private final Context context;

    public IMContext(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void init() {
        IUserInfoProvider userInfoProvider = WeaverIMClient.getUserInfoProvider();
        if (userInfoProvider instanceof DefaultUserInfoProvider) {
            ((DefaultUserInfoProvider) userInfoProvider).setProvider(new ImServerUserInfoProvider(),
                    new EmployeeTableUserInfoProvider());
        }
        WeaverIMClient.setUploadClient(new ImUploadClient());
        WeaverIMClient.getInstance().setMessageNotificationListener(MessageNotificationListenerImpl.getInstance());
        SdkPluginImpl.getInstance().registerHttpService(new ImHttpService());
        WeaverIMClient.registerNoticeHandler(OTHER_TEAM_SESSIONS);
        AppLog.i(TAG, "IM context initialised for " + context.getPackageName());
    }

    /**
     * Reads the reply of a file upload ({code, msg, data:{fileObj:{id}}} or data.fileid) into a
     * finished result: the file id on success, else the server's message.
     */
    public static ProgressResult<UploadFileInfo> transformData(JSONObject jsonObject, File file) {
        UploadFileInfo info = new UploadFileInfo();
        if (jsonObject == null) {
            info.setMsg("Upload failed: " + (file != null ? file.getName() : ""));
            return new ProgressResult<>(info);
        }
        int code = jsonObject.optInt("code", -1);
        JSONObject data = jsonObject.optJSONObject("data");
        String fileId = null;
        if (data != null) {
            JSONObject fileObj = data.optJSONObject("fileObj");
            if (fileObj != null) {
                fileId = fileObj.optString("id", null);
            }
            if (TextUtils.isEmpty(fileId)) {
                fileId = data.optString("fileid", null);
            }
        }
        if (code == 200 && !TextUtils.isEmpty(fileId)) {
            info.setFileId(fileId);
            info.setMsg("");
        } else {
            String msg = jsonObject.optString("msg");
            info.setMsg(TextUtils.isEmpty(msg) ? "Upload failed: " + (file != null ? file.getName() : "") : msg);
        }
        return new ProgressResult<>(info);
    }

    /**
     * A message that reaches another team of the account changes that team's session (type 5 or 8):
     * the team panel refetches the teams with their unread counts, which the team button shows.
     */
    private static final NoticeHandler OTHER_TEAM_SESSIONS = new NoticeHandler() {
        @Override
        public void NotifySessionChange(NotifyASyncHomeSessionResult result) {
            if (result == null || result.getDatas() == null) {
                return;
            }
            for (IMSession session : result.getDatas()) {
                if (session.info != null && (session.info.session_type == 5 || session.info.session_type == 8)) {
                    WeaverIM.sendPermissionBroadcast(WeaverIMClient.getContext(), new Intent(IntentActions.ACTION_RECEIVER_OTHER_SESSION));
                    return;
                }
            }
        }
    };

    /** User details come from the IM server. */
    private static class ImServerUserInfoProvider implements IUserInfoProvider {
        @Override
        public <T extends User> Single<UserInfo> getUserInfo(T user) {
            return WeaverIMClient.getInstance().getUserInfo(java.util.Collections.singletonList(user))
                    .map(list -> {
                        for (UserInfo info : list) {
                            if (user.equals(info)) {
                                return info;
                            }
                        }
                        throw new RuntimeException("No user info for " + user.getUid());
                    });
        }

        @Override
        public <T extends User> Single<List<UserInfo>> getUserInfo(List<T> users) {
            return WeaverIMClient.getInstance().getUserInfo(users);
        }
    }

    /** The local stage of the look-ups: the address book's employee table (EmployeeEntity rows by cid and id). */
    private static class EmployeeTableUserInfoProvider implements IUserInfoProvider {
        @Override
        public <T extends User> Single<UserInfo> getUserInfo(T user) {
            return getUserInfo(java.util.Collections.singletonList(user)).map(list -> {
                if (list.isEmpty()) {
                    throw new RuntimeException("No employee " + user.getUid());
                }
                return list.get(0);
            });
        }

        @Override
        public <T extends User> Single<List<UserInfo>> getUserInfo(List<T> users) {
            return Single.fromCallable(() -> {
                List<EmployeeEntity> rows = new ArrayList<>();
                SQLiteDatabase db = BusinessDatabase.getInstance().getReadableDatabase();
                for (T user : users) {
                    try (Cursor cursor = db.query(BusinessDatabase.TABLE_EMPLOYEE, null, "cid = ? AND id = ?",
                            new String[]{user.getCid(), user.getUid()}, null, null, null)) {
                        if (cursor.moveToFirst()) {
                            rows.add(toEntity(cursor));
                        }
                    }
                }
                return EmployeeMapper.getInstance().transformUserEntity(rows);
            });
        }

        private static EmployeeEntity toEntity(Cursor cursor) throws IllegalAccessException {
            EmployeeEntity entity = new EmployeeEntity();
            for (java.lang.reflect.Field field : EmployeeEntity.class.getDeclaredFields()) {
                int column = cursor.getColumnIndex(field.getName());
                if (column < 0 || cursor.isNull(column) || java.lang.reflect.Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                field.setAccessible(true);
                if (field.getType() == int.class) {
                    field.setInt(entity, cursor.getInt(column));
                } else if (field.getType() == long.class) {
                    field.setLong(entity, cursor.getLong(column));
                } else if (field.getType() == String.class) {
                    field.set(entity, cursor.getString(column));
                }
            }
            return entity;
        }
    }

    /** Uploads message files to the file server ("im" module) and reports progress and the file id. */
    private static class ImUploadClient implements IUploadClient {
        @Override
        public void upload(ChatTarget target, File file, FileDownLoadConfig.DownLoadPermissionType permissionType,
                           com.zalmevel.app.imlib.callback.result.SecretConfigResult.SecretConfigData secretConfigData,
                           String desc, UploadCallback callback, String cliMsgId) {
            if (file == null || !file.exists()) {
                callback.onFailed();
                return;
            }
            MessageClient.getInstance()
                    .upload(permissionType, "im", file, null, null, null, true, secretConfigData, "1")
                    .subscribeOn(Schedulers.io())
                    .subscribe(result -> {
                        if (!result.isComplete()) {
                            if (result.getTotal() > 0) {
                                callback.onProgress((int) (result.getProgress() * 100 / result.getTotal()));
                            }
                            return;
                        }
                        UploadResult data = result.getData();
                        if (data != null && data.isSuccess() && data.getData() != null
                                && data.getData().getFileObj() != null
                                && !TextUtils.isEmpty(data.getData().getFileObj().getId())) {
                            callback.onProgress(100);
                            callback.onSuccess(data.getData().getFileObj().getId(), desc);
                        } else {
                            AppLog.e(TAG, "upload refused for " + cliMsgId);
                            callback.onFailed();
                        }
                    }, throwable -> {
                        AppLog.e(TAG, "upload failed for " + cliMsgId + ": " + throwable.getMessage());
                        callback.onFailed();
                    });
        }
    }

    /**
     * Carries the engine's HTTP requests over OkHttp; the answer goes back to the engine with
     * the status code and, as its text, the response body (or the error).
     */
    private static class ImHttpService implements IHttpService {

        @Override
        public void httpGet(long reqId, String url, String header, long timeout) {
            Request.Builder builder = new Request.Builder().url(url).get();
            execute(reqId, builder, header, timeout);
        }

        @Override
        public void httpPost(long reqId, String url, byte[] body, String header, long timeout) {
            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                    body == null ? new byte[0] : body);
            execute(reqId, new Request.Builder().url(url).post(requestBody), header, timeout);
        }

        @Override
        public void httpUploadFile(long reqId, String url, String filePath, String header, long timeout) {
            File file = new File(filePath == null ? "" : filePath);
            if (!file.exists()) {
                NativeClient.getInstance().onHttpResponse(reqId, 0, -1, "file not found: " + filePath);
                return;
            }
            RequestBody fileBody = RequestBody.create(MediaType.parse("application/octet-stream"), file);
            MultipartBody multipart = new MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart("data", file.getName(), fileBody)
                    .build();
            execute(reqId, new Request.Builder().url(url).post(multipart), header, timeout);
        }

        private void execute(long reqId, Request.Builder builder, String header, long timeout) {
            addHeaders(builder, header);
            long seconds = timeout > 0 ? timeout : DEFAULT_TIMEOUT_SECONDS;
            OkHttpClient client = EmOkHttp.getInstance().getOkHttpClient().newBuilder()
                    .connectTimeout(seconds, TimeUnit.SECONDS)
                    .readTimeout(seconds, TimeUnit.SECONDS)
                    .writeTimeout(seconds, TimeUnit.SECONDS)
                    .build();
            client.newCall(builder.build()).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, java.io.IOException e) {
                    NativeClient.getInstance().onHttpResponse(reqId, 0, -1, String.valueOf(e.getMessage()));
                }

                @Override
                public void onResponse(Call call, Response response) throws java.io.IOException {
                    String body = response.body() != null ? response.body().string() : "";
                    NativeClient.getInstance().onHttpResponse(reqId, response.code(), 0, body);
                    response.close();
                }
            });
        }

        /** Headers come as a JSON object or as "name: value" lines. */
        private void addHeaders(Request.Builder builder, String header) {
            if (TextUtils.isEmpty(header)) {
                return;
            }
            String trimmed = header.trim();
            try {
                if (trimmed.startsWith("{")) {
                    JSONObject json = new JSONObject(trimmed);
                    Iterator<String> keys = json.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        builder.header(key, json.optString(key));
                    }
                    return;
                }
                for (String line : trimmed.split("\r?\n")) {
                    int colon = line.indexOf(':');
                    if (colon > 0) {
                        builder.header(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
                    }
                }
            } catch (Exception e) {
                AppLog.e(TAG, "bad header: " + e.getMessage());
            }
        }
    }
}
