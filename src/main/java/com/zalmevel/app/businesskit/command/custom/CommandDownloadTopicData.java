/*
 * Handles the "downloadTopicData" bridge command. For each topic in the "data" array it caches the
 * topic JSON under several keys and gathers the distinct file ids of the topic and its
 * attachments. It then downloads each file as "<fileId>.pdf" into that id's topic folder. A shared
 * list grows by one per finished request, success or failure, and the single success reply is
 * sent, after the dialog is hidden, once its size reaches the number of ids. The
 * fileId-to-topic-id map built in the loop is read by the download callbacks to tag each saved
 * path with its topic id in the cache.
 */
package com.zalmevel.app.businesskit.command.custom;

import android.app.Activity;
import android.text.TextUtils;

import com.zalmevel.app.network.EmOkHttp;
import com.zalmevel.app.network.builder.GetBuilder;
import com.zalmevel.app.network.callback.FileCallBack;
import com.zalmevel.app.network.utils.NetException;
import com.zalmevel.app.util.AppCommonParams.NewAPIConst;
import com.zalmevel.app.util.activitymanager.AppActivityManager;
import com.zalmevel.app.util.cache.AppCacheUtils;
import com.zalmevel.app.util.dialog.EMobileDialog;
import com.zalmevel.app.util.file.AppFileUtils;
import com.zalmevel.app.util.js.AppJsonUtils;
import com.zalmevel.app.util.utils.Utils;
import com.zalmevel.app.web.webviewprocess.command.MainProCommand;
import com.zalmevel.app.web.webviewprocess.jsbridge.CallBackFunction;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommandDownloadTopicData implements MainProCommand {
    private EMobileDialog mProgressDialog;

    private void showProgressDialog() {
        Activity activity = AppActivityManager.getInstance().getCurrentActivity();
        if (activity != null) {
            mProgressDialog = new EMobileDialog(activity, 5)
                    .showConfirmButton(false)
                    .setEMCanceledOnTouchOutside(false);
            mProgressDialog.show();
        }
    }

    private void hideProgressDialog() {
        if (null != mProgressDialog) {
            mProgressDialog.dismiss();
        }

    }

    /**
     * Resolves the base topic folder and the target pdf to canonical paths and accepts the id only
     * if the target lies strictly under the base. The appended separator keeps a sibling folder
     * whose name merely starts with the base name from matching. Any IOException rejects the id.
     */
    private static boolean isInTopicFolder(String fileId) {
        try {
            File baseDir = new File(AppFileUtils.getTopicFilePath("")).getCanonicalFile();
            File target = new File(AppFileUtils.getTopicFilePath(fileId), fileId + ".pdf").getCanonicalFile();
            return target.getPath().startsWith(baseDir.getPath() + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Caches the topic entries and downloads every referenced file; the callback fires once all downloads finished or failed.
     */
    @Override
    public void execute(JSONObject param, CallBackFunction dataCallBack) throws Exception {
        if (param != null) {
            try {
                // Logs the raw request first, so the input is recorded even if parsing later
                // fails.
                Utils.writeDownloadTopicDataError("CommandDownloadTopicData", param.toString());
                JSONArray array = param.optJSONArray("data");

                if (array != null && array.length() > 0) {
                    List<String> fileIds = new ArrayList<>();
                    final Map<String, String> topicIds = new HashMap<>();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject obj = array.optJSONObject(i);
                        // A non-object entry makes obj null and this call throws, which ends in
                        // the catch block's error reply.
                        String id = obj.optString("id");
                        String meetingId = obj.optString("meetingId");
                        // The entry's position is written into the JSON before caching, so every
                        // cached copy carries its index.
                        obj.put("index", i);
                        if (!TextUtils.isEmpty(id)) {
                                // Keyed by topic id; this is the entry CommandPreviewTopicData
                                // reads back.
                                AppCacheUtils.put("KEY_DOWNLOAD_TOPIC_DATA" + id, obj.toString());
                        }

                        if(!TextUtils.isEmpty(meetingId)) {
                            // The key is the meeting id followed directly by the index, e.g.
                            // meeting "m1" at index 2 gives KEY_DOWNLOAD_TOPIC_DATA_INDEXm12.
                            AppCacheUtils.put("KEY_DOWNLOAD_TOPIC_DATA_INDEX" + meetingId+i, obj.toString());
                        }

                        String fileId = obj.optString("fileId");
                        if(!TextUtils.isEmpty(fileId) && !TextUtils.isEmpty(meetingId)) {
                            // Maps each file to its meeting; a later entry with the same fileId
                            // overwrites the earlier one.
                            AppCacheUtils.put("KEY_DOWNLOAD_MEET_ID" + fileId, meetingId);
                        }
                        if (!TextUtils.isEmpty(fileId) && !TextUtils.isEmpty(id)) {
                            // For main files the last topic seen wins, while attachments below
                            // only fill ids not yet mapped.
                            topicIds.put(fileId, id);
                        }

                        // fileIds keeps first-seen order with no duplicates; the completion count
                        // in the callbacks relies on each id being requested once.
                        if (!TextUtils.isEmpty(fileId) && !fileIds.contains(fileId) && isInTopicFolder(fileId)) {
                            fileIds.add(fileId);
                        }

                        if (obj.has("attachment")) {
                            JSONArray array2 = obj.optJSONArray("attachment");
                            for (int j = 0; j < array2.length(); j++) {
                                JSONObject obj2 = array2.optJSONObject(j);
                                String subFileId = obj2.optString("fileId");
                                // A signed copy of an attachment is filed under its topic's id too.
                                if (!TextUtils.isEmpty(subFileId) && !TextUtils.isEmpty(id) && !topicIds.containsKey(subFileId)) {
                                    // For example, if topics A and then B list attachment f, f
                                    // stays mapped to A, unless a later topic has f as its main
                                    // file.
                                    topicIds.put(subFileId, id);
                                }
                                if (!TextUtils.isEmpty(subFileId) && !fileIds.contains(subFileId) && isInTopicFolder(subFileId)) {
                                    fileIds.add(subFileId);
                                }
                            }
                        }
                    }

                    // The dialog is shown only after the loop, once every entry has been parsed
                    // and cached.
                    showProgressDialog();
                    Utils.writeDownloadTopicDataError("CommandDownloadTopicData", "开始下载，文件总数：" + fileIds.size() );
                    if (fileIds.isEmpty()) {
                        hideProgressDialog();
                        dataCallBack.onCallBack(AppJsonUtils.getSuccessObject().toString());
                        return;
                    }
                    // Holds one entry per finished request, either a saved path or an error
                    // message, and only its size is used. For example, with 3 ids, 2 saves and 1
                    // failure, the third arrival sends the reply.
                    final List<String> hasDownloadList = new ArrayList<>();
                    // One GetBuilder is reused; each iteration sets a new url and builds a
                    // separate request from it.
                    GetBuilder builder = EmOkHttp.get();
                    // If every id was filtered out, the reply was already sent above and nothing
                    // is enqueued.
                    for (int i = 0; i < fileIds.size(); i++) {
                        String fileId = fileIds.get(i);
                        // The download URL is the formatted download API base with the file id
                        // appended.
                        builder.url(Utils.formatUrl(NewAPIConst.downloadAPI) + fileId).build()
                                .enqueue(new FileCallBack(AppFileUtils.getTopicFilePath(fileId), fileId + ".pdf", fileId) {
                                    @Override
                                    public void inProgress(long progress, long total, int id) {
                                        super.inProgress(progress, total, id);

                                    }

                                    @Override
                                    public void onResponse(File response, int id) {
                                        // The request is counted before the completion check
                                        // below.
                                        hasDownloadList.add(response.getPath());
                                        // The viewer files a signed copy of this file under its topic's id.
                                        if (topicIds.containsKey(fileId)) {
                                            // Keyed by the saved file path, so code that opens
                                            // that path can look up its topic id.
                                            AppCacheUtils.put("KEY_CG_DOWNLOAD_FILE_DATA_ID" + response.getPath(), topicIds.get(fileId));
                                        }
                                        Utils.writeDownloadTopicDataError("CommandDownloadTopicData", response.getPath());
                                        // An exact equality check: the list grows by one per
                                        // arrival, so the reply fires only on the last one.
                                        if (hasDownloadList.size() == fileIds.size()) {
                                            hideProgressDialog();
                                            dataCallBack.onCallBack(AppJsonUtils.getSuccessObject().toString());
                                        }
                                    }

                                    @Override
                                    public void onError(NetException e) {
                                        // A failure counts toward completion like a save, so the
                                        // reply below is still a success object.
                                        hasDownloadList.add(e.getMessage());
                                        Utils.writeDownloadTopicDataError("CommandDownloadTopicData", e.getMessage());
                                        if (hasDownloadList.size() == fileIds.size()) {
                                            hideProgressDialog();
                                            dataCallBack.onCallBack(AppJsonUtils.getSuccessObject().toString());
                                        }
                                    }
                                });
                    }
                } else {
                    // A null or empty "data" replies with a plain error object and downloads
                    // nothing.
                    dataCallBack.onCallBack(AppJsonUtils.getErrorObject().toString());
                }
            } catch (Exception e) {
                // Hides the dialog in case the exception came after it was shown.
                hideProgressDialog();
                dataCallBack.onCallBack(AppJsonUtils.getErrorObject(e.getMessage()).toString());
                e.printStackTrace();
            }
        }
    }

    @Override
    public String name() {
        // Command name this handler answers to.
        return "downloadTopicData";
    }
}
