/*
 * Keeps one shared in-memory map from file id to a status string reported by the server, and
 * answers per-file lookups from it. getDeletedFiles scans chat messages and collects the file ids
 * carried by several message kinds. It sends them in one request through WeaverIMClient. When the
 * reply comes, it writes each id's status into the shared map, then hands the listener the
 * messages that contributed ids. Until that reply arrives, a lookup finds no entry, so it reports
 * not deleted and status 0.
 */
package com.zalmevel.app.imlib;

import android.text.TextUtils;

import com.uber.autodispose.AutoDisposeConverter;
import com.zalmevel.app.imlib.domain.RelatedItem;
import com.zalmevel.app.imlib.domain.UIMessage;
import com.zalmevel.app.imlib.model.MsgDataValue;
import com.zalmevel.app.imlib.utils.IMUtils;
import com.zalmevel.app.util.NumberUtil;
import com.zalmevel.app.util.log.AppLog;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FileStatusClient {

    public interface OnGetFilesStatusSuccess {
        void onFilesStatusMapRefresh(List<UIMessage> messages);
    }

    private OnGetFilesStatusSuccess mOnGetFilesStatusSuccess;
    /**
     * Keys are file ids and values are the raw status strings. Entries are only added or
     * overwritten, never removed.
     */
    private HashMap<String, String> fileStatusMap = new HashMap<>();

    /**
     * Holder idiom: the single instance is built when getInstance first touches this class, and
     * class initialization makes it run once.
     */
    private static class MeetingHolder {

        private static final FileStatusClient sInstance = new FileStatusClient();
    }

    public static FileStatusClient getInstance() {
        return MeetingHolder.sInstance;
    }

    /**
     * A null or empty id or status is dropped, so the map never holds empty keys or values. A
     * later status for the same id replaces the earlier one.
     */
    public void putFileStatus(String fileId, String status) {
        if (!TextUtils.isEmpty(fileId) && !TextUtils.isEmpty(status)) {
            fileStatusMap.put(fileId, status);
        }
    }

    /**
     * Only the status "1" counts as deleted. An unknown id yields null, which differs from "1", so
     * the result is false.
     */
    public boolean isFileDeleted(String fileId) {
        if (TextUtils.isEmpty(fileId)) {
            return false;
        }
        try {
            return TextUtils.equals(fileStatusMap.get(fileId), "1");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * The stored string is parsed with 0 passed as the fallback. For example, "1" gives 1, and an
     * id never stored gives 0.
     */
    public int getFileStatus(String fileId) {
        if (TextUtils.isEmpty(fileId)) {
            return 0;
        }
        int status = 0;
        try {
            status = NumberUtil.parseInt(fileStatusMap.get(fileId), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return status;
    }

    /**
     * Requires a non-empty list. With notNeedVerStatus false, only messages whose status reports
     * success are scanned. The converter binds the request subscription to the caller's lifecycle.
     * The listener argument, not the field, is the one notified.
     */
    public void getDeletedFiles(final List<UIMessage> uiMessageList, AutoDisposeConverter<JSONArray> converter, boolean notNeedVerStatus, OnGetFilesStatusSuccess mOnGetFilesStatusSuccess) {
        if (uiMessageList == null || uiMessageList.isEmpty()) {
            return;
        }
        JSONArray files = new JSONArray();
        boolean hasFile;
        final List<UIMessage> resultList = new ArrayList<>();
        for (UIMessage uiMessage : uiMessageList) {
            hasFile = false;
            // Because && binds tighter than ||, the status check applies only when
            // notNeedVerStatus is false. A null message is always skipped.
            if (uiMessage == null
                    || !notNeedVerStatus && (uiMessage.status == null || !uiMessage.status.isSuccess())) {
                continue;
            }
            // Types 4, 2 and 7 carry a single file id directly on the message.
            if (uiMessage.messageType == 4
                    || uiMessage.messageType == 2
                    || uiMessage.messageType == 7) {
                if (!TextUtils.isEmpty(uiMessage.fileId)) {
                    files.put(uiMessage.fileId);
                    resultList.add(uiMessage);
                }
            } else if (uiMessage.messageType == 26) {
                // Type 26 can hold several images. Every image src that is a file id is queried,
                // and the message is returned once if any was found. An exception, such as a
                // missing payload, skips this message only.
                try {
                    ArrayList<MsgDataValue> dataLis = uiMessage.message.getMsgO().getDt();
                    for (MsgDataValue data : dataLis) {
                        if (data != null && data.getImg() != null && IMUtils.isFileId(data.getImg().getSrc())) {
                            files.put(data.getImg().getSrc());
                            hasFile = true;
                        }
                    }
                    if (hasFile) {
                        resultList.add(uiMessage);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (uiMessage.messageType == 1
                    && uiMessage.replyMessage != null
                    && uiMessage.replyMessage.type == 2) {
                // Type 1 counts only through a quoted reply of type 2. The reply's file id is
                // queried, but the outer message is the one returned.
                if (!TextUtils.isEmpty(uiMessage.replyMessage.fileId)) {
                    files.put(uiMessage.replyMessage.fileId);
                    resultList.add(uiMessage);
                }
            } else if (uiMessage.messageType == 19) {
                // Type 19 queries each related item whose src is a file id.
                if (uiMessage.n_related != null && !uiMessage.n_related.isEmpty()) {
                    for (RelatedItem relatedItem : uiMessage.n_related) {
                        if (relatedItem != null && IMUtils.isFileId(relatedItem.getSrc())) {
                            files.put(relatedItem.getSrc());
                            hasFile = true;
                        }
                    }
                    if (hasFile) {
                        resultList.add(uiMessage);
                    }
                }
            }
        }
        AppLog.v("sfaafsfa", files.toString());
        // No request is made when no ids were found, so the listener is not called.
        if (files.length() > 0) {
            WeaverIMClient.getInstance().getDeletedFiles(files).as(converter).subscribe(new Consumer<JSONArray>() {
                @Override
                public void accept(JSONArray filesState) throws Exception {
                    // A null or empty reply changes nothing and does not notify the listener.
                    if (filesState != null && filesState.length() > 0) {
                        for (int i = 0; i < filesState.length(); i++) {
                            JSONObject fileState = filesState.getJSONObject(i);
                            if (fileState != null) {
                                String fileId = fileState.getString("id");
                                String status = fileState.getString("status");
                                // Writes go through putFileStatus on the shared instance, so an
                                // entry with an empty id or status is skipped.
                                FileStatusClient.getInstance().putFileStatus(fileId, status);
                            }
                        }
                        if (mOnGetFilesStatusSuccess != null) {
                            mOnGetFilesStatusSuccess.onFilesStatusMapRefresh(resultList);
                        }
                    }
                }
            });
        }
    }
}
