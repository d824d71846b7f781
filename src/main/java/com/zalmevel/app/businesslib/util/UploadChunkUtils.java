/*
 * Splits a file with FileCutUtils, then posts each piece as a multipart form to the valid-upload
 * address. Every request repeats the same metadata: name, size, MD5, one timestamp and the piece
 * count. The callback gets progress after each accepted piece. The loop stops at the first
 * refusal, the first exception, or the first reply that names a stored file. mBufferSize is static
 * and shared by all instances, so a change made for one upload affects every later split.
 */
package com.zalmevel.app.businesslib.util;

import android.text.TextUtils;

import com.blankj.utilcode.util.FileUtils;
import com.zalmevel.app.businesslib.module.login.client.LoginClient;
import com.zalmevel.app.imlib.callback.result.SecretConfigResult;
import com.zalmevel.app.network.EmOkHttp;
import com.zalmevel.app.network.builder.PostFormBuilder;
import com.zalmevel.app.util.AppCommonParams.NewAPIConst;
import com.zalmevel.app.util.cache.AppCacheUtils;
import com.zalmevel.app.util.file.download.FileDownLoadConfig;
import com.zalmevel.app.util.log.AppLog;
import com.zalmevel.app.util.utils.FileCutUtils;
import com.zalmevel.app.util.utils.Utils;

import java.io.File;
import java.util.List;

import org.json.JSONObject;

/**
 * Uploads a chat file in pieces of {@link #mBufferSize} bytes, one blocking request per piece,
 * on the calling thread. The server answers the last piece with the stored file.
 */
public class UploadChunkUtils {

    private static final String TAG = "UploadChunkUtils";

    /** Bytes per piece; the server's pre-upload check may change it. */
    public static int mBufferSize = 2 * 1024 * 1024;

    /**
     * Fallback source, used only when the upload call passes a null file.
     */
    private final File mFile;

    public UploadChunkUtils(File file) {
        this.mFile = file;
    }

    /**
     * Sends the pieces from {@code nowChunk} on (a resumed upload starts where the server
     * stopped). Ends with {@link OnUploadCallBack#onFinish} (the server's reply) or
     * {@link OnUploadCallBack#onError}.
     */
    public void uploadFileNewSyncForIM(FileDownLoadConfig.DownLoadPermissionType permissionType, String module, File file,
                                       List<String> shareUsers, List<Long> shareGroups, List<String> shareExternals,
                                       SecretConfigResult.SecretConfigData secretConfigData, OnUploadCallBack callBack,
                                       int nowChunk, String preUploadId, String uploadType, String isImMessage) {
        File source = file != null ? file : mFile;
        FileCutUtils.getInstance().getSplitFile(source, mBufferSize);
        // Pieces are looked up by the source's absolute path after the split at the current
        // mBufferSize.
        List<File> pieces = FileCutUtils.getInstance().getLittlefilelist(source.getAbsolutePath());
        // With no pieces nothing is sent, and onError is the only callback.
        if (pieces == null || pieces.isEmpty()) {
            callBack.onError();
            return;
        }
        // MD5 and the timestamp are computed once, so every piece of this call sends identical
        // values; a resumed call sends a new timestamp.
        String md5 = FileUtils.getFileMD5ToString(source);
        long time = System.currentTimeMillis();
        // A negative nowChunk counts as 0, and a nowChunk at or past the piece count skips the
        // loop and falls through to onError. Example: with 5 pieces, nowChunk 3 sends pieces 3 and
        // 4.
        for (int chunk = Math.max(nowChunk, 0); chunk < pieces.size(); chunk++) {
            // chunks is the total piece count even when resuming, and chunk is the zero-based
            // index of this piece.
            PostFormBuilder builder = EmOkHttp.post()
                    .addFile("data", source.getName(), pieces.get(chunk))
                    .addParams("name", source.getName())
                    .addParams("module", TextUtils.isEmpty(module) ? "im" : module)
                    .addParams("permission", permissionType.getPersmissionType())
                    .addParams("tenantKey", LoginClient.getTenantKey())
                    .addParams("size", String.valueOf(source.length()))
                    .addParams("MD5", md5)
                    .addParams("lastModified", String.valueOf(time))
                    .addParams("lastModifiedDate", String.valueOf(time))
                    .addParams("chunks", String.valueOf(pieces.size()))
                    .addParams("chunk", String.valueOf(chunk))
                    .addParams("uploadType", uploadType)
                    .addParams("preUploadId", preUploadId);
            // Each share list is comma-joined, e.g. ["a","b"] becomes "a,b", and is sent only when
            // non-empty.
            if (shareUsers != null && !shareUsers.isEmpty()) {
                builder.addParams("shareUsers", TextUtils.join(",", shareUsers));
            }
            if (shareGroups != null && !shareGroups.isEmpty()) {
                builder.addParams("shareGroups", TextUtils.join(",", shareGroups));
            }
            if (shareExternals != null && !shareExternals.isEmpty()) {
                builder.addParams("shareExternals", TextUtils.join(",", shareExternals));
            }
            // Secret-level fields go out only when data is given and the cached switch is on; the
            // switch reads as false when unset.
            if (secretConfigData != null && AppCacheUtils.get("KEY_IS_SECRET_LEVEL_VALIDITY_OPEN", false)) {
                builder.addParams("secretLevel", secretConfigData.getId());
                builder.addParams("secretLevelValidity", secretConfigData.getDefaultSecretLevelValidity());
            }
            // Only the exact string "1" adds createDoc=false; null or any other value leaves the
            // field out.
            if ("1".equals(isImMessage)) {
                builder.addParams("createDoc", String.valueOf(false));
            }
            if (permissionType.isStaticRes()) {
                builder.addParams("publicFile", "true");
            }
            try {
                // execute() blocks this thread until the reply arrives; a network error or a
                // non-JSON body lands in the catch below.
                String res = builder.url(Utils.formatUrl(NewAPIConst.getValidUploadAPI)).build().execute();
                JSONObject response = new JSONObject(res);
                // Any code other than 200, including a missing code (optInt gives 0), stops the
                // whole upload at this piece.
                if (response.optInt("code") != 200) {
                    AppLog.e(TAG, "piece " + chunk + " refused: " + response.optString("msg"));
                    callBack.onError();
                    return;
                }
                // Progress counts from the start of the file, not from nowChunk: with 4 pieces,
                // index 1 reports (1+1)/4 = 0.5.
                callBack.onProgress((chunk + 1) / (double) pieces.size());
                JSONObject data = response.optJSONObject("data");
                JSONObject fileObj = data != null ? data.optJSONObject("fileObj") : null;
                // Either data.fileObj.id or data.fileid marks the stored file, and the first piece
                // whose reply carries one ends the upload even if pieces remain.
                if ((fileObj != null && fileObj.has("id")) || (data != null && data.has("fileid"))) {
                    callBack.onFinish(response);
                    return;
                }
            } catch (Exception e) {
                // The logged index is the piece that failed.
                AppLog.e(TAG, "piece " + chunk + " failed", e);
                callBack.onError();
                return;
            }
        }
        // Every piece went out but the server named no stored file.
        callBack.onError();
    }

    /**
     * The upload method calls these directly, so they run on the uploading thread.
     */
    public interface OnUploadCallBack {
        /**
         * Fraction of the whole file, at most 1, reported after each accepted piece.
         */
        void onProgress(double progress);

        void onError();

        /**
         * Receives the whole reply object, not only its data.
         */
        void onFinish(JSONObject obj);
    }
}
