/*
 * Turns a paged-history response into one list of chat messages for a PageResultCallback. Normal
 * messages keep their received order. Failed and still-sending messages are decoded, given client
 * states and spliced in by sort id through iterateSortDatas. resolveMsgBody first drops any
 * message whose body is empty or won't decode. The callback gets the list on success, on codes
 * 10001 or 1303, or whenever any message survived; otherwise it gets the error.
 */
package com.zalmevel.app.imlib.callback.parser;

import android.os.RemoteException;
import android.text.TextUtils;

import com.zalmevel.app.imlib.callback.PageResultCallback;
import com.zalmevel.app.imlib.callback.result.GetPagedMessageResult;
import com.zalmevel.app.imlib.constant.RetryChatMsgState;
import com.zalmevel.app.imlib.model.ErrorMsg;
import com.zalmevel.app.imlib.model.Message;
import com.zalmevel.app.imlib.model.Msg;
import com.zalmevel.app.imlib.utils.LogUtils;
import com.zalmevel.app.util.cache.GsonUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Stack;

import org.json.JSONException;
import org.json.JSONObject;

public class GetPagedMessageParser extends CallbackParser {
    private static final Comparator<Message> messageComparator = (o1, o2) -> Long.compare(o2.getMsgtime(), o1.getMsgtime());

    @Override
    public void parse(JSONObject response) throws JSONException, RemoteException {
        super.parse(response);
        if (callback instanceof PageResultCallback) {
            PageResultCallback callback = (PageResultCallback) this.callback;
            ErrorMsg errorMsg = getResultMsg(response);
            GetPagedMessageResult result = GsonUtil.getObject(response.toString(), GetPagedMessageResult.class);
            List<Message> data = new ArrayList<>();

            List<Message> dataList = result.getDatas();
            if (dataList != null && !dataList.isEmpty()) {
                // Decoding before addAll keeps dropped entries out of data.
                resolveMsgBody(dataList);
                data.addAll(dataList);
            }

            List<Message> failedDatas = result.getFailed_datas();
            if (failedDatas != null && !failedDatas.isEmpty()) {
                try {
                    /**
                     * 确保按时间升序排列
                     */
                    if (failedDatas.get(0).getMsgtime() > failedDatas.get(failedDatas.size() - 1).getMsgtime()) {
                        Collections.reverse(failedDatas);
                    }
                } catch (Exception e) {
                    // A failure reading the times leaves the list in its received order.
                    e.printStackTrace();
                }
            }

            if (failedDatas != null && !failedDatas.isEmpty()) {
                resolveMsgBody(failedDatas);
                /**
                 * 设置发送失败状态
                 */
                for (Message message : failedDatas) {
                    message.setCli_msg_status(RetryChatMsgState.Failed.state);
                    // The server id moves into the client id field and is then cleared.
                    message.setCli_msgid(message.getSer_msgid());
                    message.setSer_msgid("");
                }

                // Leftovers have sort ids below every entry in data; popping appends them largest
                // first, keeping data descending.
                Stack<Message> sortedMessage = iterateSortDatas(failedDatas, data);
                while (!sortedMessage.isEmpty()) {
                    data.add(sortedMessage.pop());
                }
            }

            List<Message> sendingDatas = result.getSending_datas();
            if (sendingDatas != null && !sendingDatas.isEmpty()) {
                // The reverse below turns a descending list ascending, so the stack top in
                // iterateSortDatas holds the largest sort id.
                resolveMsgBody(sendingDatas);
                /**
                 * 反转顺序后再合并
                 */
                Collections.reverse(sendingDatas);
                /**
                 * 设置发送中的消息为可重试状态
                 */
                for (Message message : sendingDatas) {
                    message.setCli_msg_status(RetryChatMsgState.Retry.state);
                }

                Stack<Message> sortedMessage = iterateSortDatas(sendingDatas, data);
                while (!sortedMessage.isEmpty()) {
                    data.add(sortedMessage.pop());
                }
            }


            // Non-success pages that still qualify are reported with true as the second argument.
            if (errorMsg.isSuccess() || errorMsg.getErrorCode() == 10001 || errorMsg.getErrorCode() == 1303 || !data.isEmpty()) {
                if (errorMsg.isSuccess()) {
                    // An end_flag of 0 is passed as true, and any other value as false.
                    boolean isEnd = result.getEnd_flag() == 0;
                    callback.onSuccess(data, isEnd);
                } else {
                    /**
                     * 请求失败时仍返回本地数据
                     */
                    callback.onSuccess(data, true);
                }
            } else {
                callback.onError(errorMsg);
            }
        } else {
            LogUtils.e("IM_SDK", "callback 提取错误: " + (callback == null ? "callback is null" : callback.toString()));
        }
    }

    /**
     * Merges ascending ignoredMsgs into descending list in place. Example: list ids [9,6,3] and
     * stack [5,8] with 8 on top: 8 goes before 6 and 5 before 3, giving [9,8,6,5,3] and an empty
     * stack. Equal ids place the stacked message first.
     */
    private Stack<Message> iterateSortDatas(List<Message> ignoredMsgs, List<Message> list) {
        Stack<Message> sortedList = new Stack<>();
        sortedList.addAll(ignoredMsgs);
        ListIterator<Message> iterator = list.listIterator();
        while (iterator.hasNext()) {
            Message value = iterator.next();
            if (sortedList.isEmpty()) {
                break;
            }
            if (sortedList.peek().getSortMsgId() >= value.getSortMsgId()) {
                // Stepping back puts the cursor before value, so each add inserts ahead of it. The
                // next call to next returns value again, which tests it against the new top.
                iterator.previous();
                while (!sortedList.isEmpty()) {
                    if (sortedList.peek().getSortMsgId() < value.getSortMsgId()) {
                        break;
                    } else {
                        iterator.add(sortedList.pop());
                    }
                }
            }
        }

        return sortedList;
    }

    /**
     * Removes in place every message whose msg is empty or fails to parse into Msg, and stores the
     * parsed body on each one kept.
     */
    private void resolveMsgBody(List<Message> dataList) {
        Iterator<Message> iterator = dataList.iterator();
        while (iterator.hasNext()) {
            Message message = iterator.next();
            if (TextUtils.isEmpty(message.getMsg())) {
                iterator.remove();
                continue;
            }

            try {
                message.setMsgO(GsonUtil.getObjectForParser(message.getMsg(), Msg.class));
            } catch (Exception e) {
                e.printStackTrace();

                iterator.remove();
            }
        }
    }
}
