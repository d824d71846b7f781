/*
 * Splits a file into pieces of chunkSize megabytes when constructed, then uploads them one
 * multipart POST at a time through uploadFileNew. Each request carries the caller's JSON params,
 * the global upload headers, whole-file metadata (size, MD5, piece count) and the current piece
 * index, with that piece as the file part. The response callback makes the next call with chunk +
 * 1, so pieces go strictly in order and one request is in flight per chain; the caller starts the
 * chain with chunk 0. The upload is done when the server's data holds fileObj.id or fileid, and
 * progress is reported as a fraction of the whole file.
 */
package com.zalmevel.app.businesslib.util;

import android.text.TextUtils;

import com.blankj.utilcode.util.FileUtils;
import com.zalmevel.app.businesslib.module.login.client.LoginClient;
import com.zalmevel.app.network.EmOkHttp;
import com.zalmevel.app.network.builder.PostFormBuilder;
import com.zalmevel.app.network.callback.JSONCallback;
import com.zalmevel.app.network.utils.NetException;
import com.zalmevel.app.util.Constants;
import com.zalmevel.app.util.log.AppLog;
import com.zalmevel.app.util.utils.FileCutUtils;
import com.zalmevel.app.util.utils.Utils;

import java.io.File;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class UploadChunkUtilsNew {

    private List<File> mFileList = null;
    private String mUploadUrl;
    public String mUploadType;
    public String mPreUploadId;
    private JSONObject mUploadParamJson;
    public long mTotalChunk;
    public long mCurrentTime;
    public int chunkSize;


    /**
     * 按 chunkSize（单位 MB）切分文件
     */
    public UploadChunkUtilsNew(String uploadUrl, JSONObject uploadParamJson, File file, int chunkSize, String pUploadType, String pPreUploadId, long pCurrentTime) {
        mUploadUrl = uploadUrl;
        mUploadParamJson = uploadParamJson;
        this.chunkSize = chunkSize;
        // Converts megabytes to bytes in int arithmetic, e.g. chunkSize 2 gives 2097152.
        FileCutUtils.getInstance().getSplitFile(file, chunkSize*1024 * 1024);
        // The piece list is looked up by the source file's path after splitting; later code
        // indexes it with the chunk number, so element i is the piece sent as chunk i.
        mFileList = FileCutUtils.getInstance().getLittlefilelist(file.getAbsolutePath());
        // If no pieces come back, mTotalChunk stays 0 and every uploadFileNew call returns at
        // once.
        if (mFileList != null && mFileList.size()>0){
            mTotalChunk = mFileList.size();
        }
        mCurrentTime = pCurrentTime;
        mUploadType = pUploadType;
        mPreUploadId = pPreUploadId;
    }

    public void uploadFileNew(final File file, String module, final int chunk, final OnUploadCallBackNew callBack) {
        // Returns without invoking any callback method, so a caller waiting for onFinish or
        // onError gets neither.
        if (mTotalChunk == 0) {
            return;
        }
        PostFormBuilder postFormBuilder = EmOkHttp.post();
        // The name here and the size and MD5 below describe the whole file, not the piece being
        // sent.
        postFormBuilder.addParams("name", file.getName());
        if (mUploadParamJson != null) {
            Iterator iterator = mUploadParamJson.keys();
            while (iterator.hasNext()) {
                String key = (String) iterator.next();
                postFormBuilder.addParams(key, String.valueOf(mUploadParamJson.opt(key)));
            }
        }
        //增加Header
        if (Constants.mUploadHeader != null) {
            Iterator iterator = Constants.mUploadHeader.keys();
            while (iterator.hasNext()) {
                String key = (String) iterator.next();
                postFormBuilder.addHeader(key, String.valueOf(Constants.mUploadHeader.opt(key)));
            }
        }
        // module falls back to "im" when null or empty; lastModified and lastModifiedDate both
        // carry the time given to the constructor.
        postFormBuilder.addParams("module", TextUtils.isEmpty(module) ? "im" : module)
                .addParams("tenantKey", LoginClient.getTenantKey())
                .addParams("size", String.valueOf(file.length()))
                .addParams("MD5", FileUtils.getFileMD5ToString(file))
                .addParams("lastModified", String.valueOf(mCurrentTime))
                .addParams("lastModifiedDate", String.valueOf(mCurrentTime))
                .addParams("chunks", String.valueOf(mTotalChunk))
                .addParams("chunk", String.valueOf(chunk))
        .addParams("uploadType", mUploadType)
        .addParams("preUploadId", mPreUploadId)
        .addParams("uploadShardSize", String.valueOf(chunkSize));
        // chunk must lie in 0..mTotalChunk-1, or get throws before any request is sent.
        postFormBuilder.addFile("file", file.getName(),
                mFileList.get(chunk));

        String url = mUploadUrl;

        AppLog.i("uploadFileNew", "url:" + url);
        postFormBuilder
                .url(Utils.formatUrl(url))
                .build()
                .enqueue(new JSONCallback() {
                    @Override
                    public void onResponse(JSONObject response, int id) {
                        if (response != null) {
                            try {
                                AppLog.i("uploadFileNew", response.toString());
                                // Success is judged by the code field inside the JSON body.
                                if (response.optInt("code") == 200) {
                                    boolean uploadFinish = false;
                                    if (response.has("data")) {
                                        JSONObject dataJsonObj = response.optJSONObject("data");
                                        // If data is not a JSON object, dataJsonObj is null, and
                                        // the resulting exception is caught below and reported
                                        // through onError.
                                        if (dataJsonObj.has("fileObj") && dataJsonObj.optJSONObject("fileObj").has("id")) {
                                            uploadFinish = true;
                                        }
                                        if (dataJsonObj.has("fileid")) {
                                            uploadFinish = true;
                                        }
                                    }
                                    if (uploadFinish) {
                                        if (callBack != null) {
                                            callBack.onFinish(response);
                                        }
                                    } else {
                                        // The next piece is sent only while chunk + 1 is a valid
                                        // index; otherwise the upload is reported as failed.
                                        if (chunk + 1 < mTotalChunk) {
                                            // Each later piece is sent from this callback, so the
                                            // chain advances only after the server accepted the
                                            // previous piece.
                                            uploadFileNew(file, module, chunk + 1, callBack);
                                        } else if (callBack != null) {
                                            // Example: with 3 pieces, a success reply for chunk 2
                                            // without a finish marker ends here, since 3 < 3 is
                                            // false.
                                            callBack.onError(new NetException(null, new Exception("接口上传失败"), 0));
                                        }
                                    }
                                } else {
                                    if (callBack != null) {
                                        String message = response.optString("message");
                                        // Uses the server's message when present, else a generic
                                        // failure text.
                                        Exception exception = !TextUtils.isEmpty(message) ? new Exception(message) : new Exception("接口上传失败");
                                        callBack.onError(new NetException(null, exception, 0));
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                if (callBack != null) {
                                    callBack.onError(new NetException(null, e, 0));
                                }
                            }

                        }
                    }

                    @Override
                    public void onError(NetException e) {
                        // A null error is dropped without telling the caller.
                        if (e != null) {
                            AppLog.i("uploadFileNew", e.getMessage());
                            if (callBack != null) {
                                callBack.onError(e);
                            }
                        }
                    }

                    @Override
                    public void inProgress(long finishedBytes, long totalBytes, int id) {
                        super.inProgress(finishedBytes, totalBytes, id);
                        if (finishedBytes <= totalBytes) {
                            // Overall progress is the bytes of earlier full pieces plus the part
                            // of this piece sent (the request body also holds the form fields),
                            // divided by the file length.
                            double rate = (chunk * (chunkSize * 1024L * 1024L) + mFileList.get(chunk).length() * (finishedBytes * 1.0 / totalBytes)) / (file.length() * 1.0);
                            AppLog.i("upLoadChunkNew", rate + "");
                            if (callBack != null) {
                                callBack.onProgress(rate);
                            }
                        }
                    }
                });
    }

    /**
     * Results of an upload: onFinish once the server reports the finished file, onError for a
     * failure anywhere in the chain, onProgress with a fraction of the whole file such as 0.9.
     */
    public interface OnUploadCallBackNew {
        void onFinish(JSONObject response);

        void onError(NetException e);

        void onProgress(double progress);
    }
}
