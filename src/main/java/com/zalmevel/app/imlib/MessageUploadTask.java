/*
 * Uploads the local file of a chat message through the registered IUploadClient, then completes
 * the message with the returned file id. Built with a local Message and a send callback, it
 * patches the id into that message and sends it, or a burn copy of it, via WeaverIMClient. Built
 * for resending a failed message, it patches the UIMessage's own message and reports to the resend
 * callback instead of sending. Progress and failure go to each callback wrapper that is set and
 * not cancelled. Success and failure both drop the cached upload task keyed by the local file
 * path.
 */
package com.zalmevel.app.imlib;

import android.text.TextUtils;

import com.zalmevel.app.imlib.cache.AppCache;
import com.zalmevel.app.imlib.callback.CallbackWrapper;
import com.zalmevel.app.imlib.callback.ResendFailMsgCallback;
import com.zalmevel.app.imlib.callback.SendMessageCallback;
import com.zalmevel.app.imlib.callback.UploadCallback;
import com.zalmevel.app.imlib.callback.result.SecretConfigResult;
import com.zalmevel.app.imlib.domain.ChatTarget;
import com.zalmevel.app.imlib.domain.UIMessage;
import com.zalmevel.app.imlib.domain.mapper.MessageMapper;
import com.zalmevel.app.imlib.model.Message;
import com.zalmevel.app.imlib.model.MsgDataValue;
import com.zalmevel.app.imlib.model.MsgFile;
import com.zalmevel.app.imlib.model.MsgVideo;
import com.zalmevel.app.imlib.provider.Executable;
import com.zalmevel.app.imlib.provider.IUploadClient;
import com.zalmevel.app.imlib.utils.IMUtils;
import com.zalmevel.app.imlib.utils.LogUtils;
import com.zalmevel.app.imlib.utils.WLog;
import com.zalmevel.app.util.file.download.FileDownLoadConfig;
import com.zalmevel.app.util.log.AppLog;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageUploadTask implements Executable {

    public static final String TAG = "MessageUploadTask";

    /**
     * Null in resend mode. Whether it is null decides the branch taken in run and in onSuccess.
     */
    private final Message localMessage;
    private final UIMessage finalUiMsg;
    private final ChatTarget target;
    /**
     * The upload callbacks read this field when they fire, so a wrapper swapped in by
     * resetCallback during an upload receives the later progress and the final result.
     */
    private CallbackWrapper<SendMessageCallback> callbackWrapper;
    private CallbackWrapper<ResendFailMsgCallback> resendFailCallbackWrapper;
    /**
     * Passed to sendMessage. It is null in resend mode, where nothing is sent from here.
     */
    private final String subTitle;

    /**
     * Read from the message in run. When it is non-null, it goes to the upload, and it is stripped
     * from the message before a plain send or before the resend callback is told of success.
     */
    private SecretConfigResult.SecretConfigData secretConfigData;

    public MessageUploadTask(ChatTarget target, Message localMessage, UIMessage finalUiMsg,
            final String subTitle, CallbackWrapper<SendMessageCallback> callbackWrapper) {
        this.target = target;
        this.localMessage = localMessage;
        this.finalUiMsg = finalUiMsg;
        this.subTitle = subTitle;
        this.callbackWrapper = callbackWrapper;
    }

    /**
     * Resend mode leaves callbackWrapper null, so only the resend wrapper hears about this upload
     * unless resetCallback sets one.
     */
    public MessageUploadTask(ChatTarget target, UIMessage finalUiMsg, CallbackWrapper<ResendFailMsgCallback> callbackWrapper) {
        this.target = target;
        this.finalUiMsg = finalUiMsg;
        this.localMessage = null;
        this.subTitle = null;
        this.resendFailCallbackWrapper = callbackWrapper;
    }

    public void resetCallback(CallbackWrapper<SendMessageCallback> callbackWrapper) {
        this.callbackWrapper = callbackWrapper;
    }

    @Override
    public void run() throws Exception {
        // With no upload implementation registered, the task only logs. No callback fires, and the
        // message keeps its current status.
        final IUploadClient uploadClient = WeaverIMClient.getUploadClient();
        if (uploadClient == null) {
            WLog.e(TAG, "须设置上传实现");
            return;
        }

        // finalUiMsg and its local file path are used in both modes, so they must be set.
        final File file = new File(finalUiMsg.file);

        // These default to empty, so a message without a payload uploads with an empty description
        // and type.
        String cli_msgid = "";
        String desc = "";
        String type = "";
        if (localMessage != null) {
            if (localMessage.getMsgO() != null) {
                desc = localMessage.getMsgO().getDes();
                type = localMessage.getMsgO().getType();
            }
            cli_msgid = localMessage.getCli_msgid();
            secretConfigData = IMUtils.getFileSecretConfigDataFromMessage(localMessage);

            AppLog.i(TAG, "localMessageId:" + cli_msgid);
        } else {
            // In resend mode the details come from the UIMessage's wrapped message. With no
            // wrapped message, the empty defaults stay.
            if (finalUiMsg != null && finalUiMsg.message != null) {
                if (finalUiMsg.message.getMsgO() != null) {
                    desc = finalUiMsg.message.getMsgO().getDes();
                    type = finalUiMsg.message.getMsgO().getType();
                }
                cli_msgid = finalUiMsg.message.getCli_msgid();
                secretConfigData = IMUtils.getFileSecretConfigDataFromMessage(finalUiMsg.message);
            }
        }

        // Type "21" marks the upload as a static resource; every other type keeps the plain
        // download permission (the constant is shared, so the mark is set for each upload).
        FileDownLoadConfig.DownLoadPermissionType type_enum = FileDownLoadConfig.DownLoadPermissionType.PERMISSION_DOWNLOAD;
        type_enum.setStaticRes("21".equals(type));

        // The client message id goes with the upload so the upload can be tied to its message.
        uploadClient.upload(target, file, type_enum, secretConfigData, desc, new UploadCallback() {
            @Override
            public void onProgress(int progress) {
                LogUtils.d(TAG, "onProgress: " + progress);
                // For a normal send, each progress step updates the status and notifies the UI.
                // For a resend, only the status is updated.
                if (callbackWrapper != null && !callbackWrapper.isCanceled()) {
                    finalUiMsg.status.setProgress(progress);
                    callbackWrapper.getCallback().onMessageActionMainThread(finalUiMsg);
                }
                if (resendFailCallbackWrapper != null && !resendFailCallbackWrapper.isCanceled()) {
                    finalUiMsg.status.setProgress(progress);
                }
            }

            @Override
            public void onSuccess(String fileId, String extInfo) {
                LogUtils.d(TAG, "onSuccess, fileId: " + fileId);
                // An empty file id counts as a failed upload. That path removes the cached task
                // and reports failure.
                if (TextUtils.isEmpty(fileId)) {
                    onFailed();
                    return;
                }

                // The upload itself has finished, so its cache entry is dropped before any send is
                // tried.
                removeCachedUploadTask();

                if (localMessage != null) {
                    setMsgFileId(localMessage, fileId, extInfo);
                    // A description of "1" with a type other than "27" sends a burn message built
                    // from the patched local message, in place of the original.
                    if ("1".equals(localMessage.getMsgO().getDes())
                            && !localMessage.getMsgO().getType().equals("27")) {
                        Message burnMsg = new MessageMapper().transformBurnMessage(localMessage);
                        try {
                            WeaverIMClient.getInstance().sendMessage(target, burnMsg, subTitle, callbackWrapper);
                        } catch (Exception e) {
                            e.printStackTrace();
                            onFailed();
                        }
                    } else {
                        try {
                            if (secretConfigData != null) {
                                IMUtils.removeFileSecretConfigData(localMessage);
                            }
                            WeaverIMClient.getInstance().sendMessage(target, localMessage, subTitle, callbackWrapper);
                        } catch (Exception e) {
                            e.printStackTrace();
                            onFailed();
                        }
                    }
                } else {
                    // The new file id and the client message id are copied onto the UIMessage so
                    // the resend callback can send it.
                    setMsgFileId(finalUiMsg.message, fileId, extInfo);
                    finalUiMsg.fileId = fileId;
                    finalUiMsg.id = finalUiMsg.message.getCli_msgid();
                    // If the resend wrapper is cancelled, nothing is reported and the secret
                    // config stays in the message.
                    if (resendFailCallbackWrapper != null && !resendFailCallbackWrapper.isCanceled()) {
                        if (secretConfigData != null) {
                            IMUtils.removeFileSecretConfigData(finalUiMsg.message);
                        }
                        resendFailCallbackWrapper.getCallback().onSuccessMainThread(finalUiMsg);
                    }
                }
            }

            @Override
            public void onFailed() {
                LogUtils.e(TAG, "onFailed...");

                removeCachedUploadTask();

                // Each wrapper that is set and not cancelled marks the message failed, and each is
                // notified through its own error path.
                if (callbackWrapper != null && !callbackWrapper.isCanceled()) {
                    finalUiMsg.status.failed();
                    callbackWrapper.getCallback().onMessageActionMainThread(finalUiMsg);
                }
                if (resendFailCallbackWrapper != null && !resendFailCallbackWrapper.isCanceled()) {
                    finalUiMsg.status.failed();
                    resendFailCallbackWrapper.getCallback().onErrorMainThread(finalUiMsg);
                }
            }
        }, cli_msgid);
    }

    private void removeCachedUploadTask() {
        AppCache.removeCachedUploadTask(finalUiMsg.file);
    }

    /**
     * Only the first data entry is patched. Kinds 2001 and 2002 set the image src. Kind 3001 sets
     * the video src and id. Kind 6001 sets the media src. Any other kind sets the file id and src,
     * plus the doc type from extInfo. For example, {"docType":"pdf"} gives "pdf".
     */
    private void setMsgFileId(Message message, String fileId, String extInfo) {
        ArrayList<MsgDataValue> dataLis = message.getMsgO().getDt();
        // A message with no data entries returns early, so the file-id-to-path mapping below is
        // also skipped.
        if (dataLis == null || dataLis.isEmpty()) {
            return;
        }

        MsgDataValue data = dataLis.get(0);
        if (message.getKind() != 2001 && message.getKind() != 2002) {
            if (message.getKind() == 3001) {
                MsgVideo video = data.getVideo();
                video.setSrc(fileId);
                video.setId(fileId);
            } else if (message.getKind() == 6001) {
                data.getMedia().setSrc(fileId);
            } else {
                MsgFile file = data.getFile();
                file.setId(fileId);
                file.setSrc(fileId);
                if (!TextUtils.isEmpty(extInfo)) {
                    try {
                        JSONObject extInfoJson = new JSONObject(extInfo);
                        if (extInfoJson.has("docType")) {
                            file.setDt(extInfoJson.getString("docType"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            data.getImg().setSrc(fileId);
        }

        // Records which local path the new file id came from, so that later lookups by id can find
        // the local copy.
        if (!TextUtils.isEmpty(finalUiMsg.file)) {
            AppCache.cacheFileId2LocalPath(fileId, finalUiMsg.file);
        }
    }
}
