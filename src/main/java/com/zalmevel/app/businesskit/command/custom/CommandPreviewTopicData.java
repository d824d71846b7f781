/*
 * Handles the "previewTopic" bridge command. It takes a topic id from "data" and reads the topic
 * JSON that the download command cached under that id, parsing it into a TopicDataVo. It then
 * looks up the file's cached local path and starts CommonFilePreviewActivity for a result with the
 * topic, the path and fixed extras. Success is replied only when the activity is started; every
 * other route, including any exception, falls through to the single error reply at the end.
 */
package com.zalmevel.app.businesskit.command.custom;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.zalmevel.app.businesskit.filepreview.CommonFilePreviewActivity;
import com.zalmevel.app.businesskit.filepreview.TopicDataVo;
import com.zalmevel.app.util.activitymanager.AppActivityManager;
import com.zalmevel.app.util.cache.AppCacheUtils;
import com.zalmevel.app.util.cache.GsonUtil;
import com.zalmevel.app.util.js.AppJsonUtils;
import com.zalmevel.app.util.utils.Utils;
import com.zalmevel.app.web.webviewprocess.command.MainProCommand;
import com.zalmevel.app.web.webviewprocess.jsbridge.CallBackFunction;

import org.json.JSONObject;

public class CommandPreviewTopicData implements MainProCommand {


    /**
     * Opens the downloaded file of the cached topic whose id is passed in "data".
     */
    @Override
    public void execute(JSONObject param, CallBackFunction dataCallBack) throws Exception {
        if (null != param) {
            try {
                Utils.writeDownloadTopicDataError("CommandPreviewTopicData", param.toString());
                // optString gives "" when "data" is missing, which the next check rejects.
                String id = param.optString("data");
                Activity activity = AppActivityManager.getInstance().getCurrentActivity();
                // Both an id and a current activity are needed, since the intent is built from and
                // started by that activity.
                if (TextUtils.isEmpty(id) || activity == null) {
                    dataCallBack.onCallBack(AppJsonUtils.getErrorObject("数据异常").toString());
                    return;
                }
                String topicDataStr = AppCacheUtils.get("KEY_DOWNLOAD_TOPIC_DATA" + id, "");
                if (!TextUtils.isEmpty(topicDataStr)) {
                    // An unparsable or null result from GsonUtil skips to the error reply.
                    TopicDataVo topicDataVo = GsonUtil.getObject(topicDataStr, TopicDataVo.class);
                    if (topicDataVo != null) {
                        String filePath = "";
                        String fileId = topicDataVo.getFileId();
                        if (!TextUtils.isEmpty(fileId)) {
                            // The entry is found but the path is missing: no activity starts,
                            // and the error reply at the end is sent.
                            filePath = AppCacheUtils.get("KEY_DOWNLOAD_FILE_PATH"+fileId,"");
                            if (!TextUtils.isEmpty(filePath)) {
                                Intent intent = new Intent(activity, CommonFilePreviewActivity.class);
                                intent.putExtra("sn", com.zalmevel.app.businesskit.filepreview.Utils.sn);
                                // The whole TopicDataVo is passed to the viewer along with the
                                // path.
                                intent.putExtra("DOWNLOAD_TOPIC_DATA", topicDataVo);
                                intent.putExtra("filePath",filePath);
                                intent.putExtra("id", "张三id");
                                // Started for a result, but the bridge reply below is sent right
                                // away, not when the viewer closes.
                                activity.startActivityForResult(intent, 123);
                                dataCallBack.onCallBack(AppJsonUtils.getSuccessObject().toString());
                                return;
                            }
                        }
                    }
                }

            } catch (Exception e) {
                // Exceptions are only logged; control then reaches the error reply below.
                e.printStackTrace();
            }
        }
        // Reached on a null param, a missing cache entry, an entry without fileId or path, or an
        // exception.
        dataCallBack.onCallBack(AppJsonUtils.getErrorObject("数据异常").toString());
    }

    @Override
    public String name() {
        return "previewTopic";
    }
}
