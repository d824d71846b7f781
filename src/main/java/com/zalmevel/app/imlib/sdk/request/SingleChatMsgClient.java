/*
 * Routes single-chat message operations to the native IM SDK through the `nativeRequest` it
 * inherits. Each working method either serializes its param object with Gson or builds a small
 * JSON object. It then passes that JSON with its own SdkOpCode, a label and the caller's callback,
 * and returns the boolean result. The local history view, search and draft methods do nothing and
 * return true. GetSingleChatMsg chooses between two op codes by message kind.
 */
package com.zalmevel.app.imlib.sdk.request;

import com.google.gson.JsonObject;
import com.zalmevel.app.imlib.callback.Callback;
import com.zalmevel.app.imlib.callback.PageResultCallback;
import com.zalmevel.app.imlib.callback.ResultCallback;
import com.zalmevel.app.imlib.callback.result.GetMsgReadStatusResult;
import com.zalmevel.app.imlib.callback.result.SendMsgResult;
import com.zalmevel.app.imlib.model.Message;
import com.zalmevel.app.imlib.model.User;
import com.zalmevel.app.imlib.sdk.SdkOpCode;
import com.zalmevel.app.imlib.sdk.param.GetLocalMsgParam;
import com.zalmevel.app.imlib.sdk.param.GetMsgCondition;
import com.zalmevel.app.imlib.sdk.param.GetMsgParam;
import com.zalmevel.app.imlib.sdk.param.GetMsgReadStatusParam;
import com.zalmevel.app.imlib.sdk.param.OpSingleMsgParam;
import com.zalmevel.app.imlib.sdk.param.SaveFailedMsgParam;
import com.zalmevel.app.imlib.sdk.param.SendSingleMsgParam;
import com.zalmevel.app.imlib.sdk.param.SetMsgReadStatusParam;
import com.zalmevel.app.imlib.utils.LogUtils;
import com.zalmevel.app.util.cache.GsonUtil;

public class SingleChatMsgClient extends BaseClient {

    /**
     * The holder class is initialized on the first getInstance call, giving one shared instance
     * created under JVM class-initialization locking.
     */
    private static class SingletonHolder {

        private static final SingleChatMsgClient sInstance = new SingleChatMsgClient();
    }

    public static SingleChatMsgClient getInstance() {
        return SingleChatMsgClient.SingletonHolder.sInstance;
    }

    //
    //************************************** 单聊消息相关 Java API **********************************/
    //
    public boolean SendSingleMsg(
        SendSingleMsgParam sendMsgParam,
        ResultCallback<SendMsgResult> resultCallback
    ) {
        // The whole send param is serialized as is; this method adds no fields and does no checks.
        return nativeRequest(
            GsonUtil.toJson(sendMsgParam),
            SdkOpCode.kOPSendSingleMsg,
            "SendSingleMsg",
            resultCallback
        );
    }

    public boolean GetSingleMsgByMsgId(
        User user, String msg_id, String secret_token, ResultCallback<Message> callback
    ) {
        // Body is {"user":{"cid","uid"},"msgid","secret_token"}; user must be non-null because its
        // getters are called directly.
        JsonObject jsonObject = new JsonObject();

        JsonObject userObj = new JsonObject();
        userObj.addProperty("cid", user.getCid());
        userObj.addProperty("uid", user.getUid());
        jsonObject.add("user", userObj);

        jsonObject.addProperty("msgid", msg_id);
        jsonObject.addProperty("secret_token", secret_token);

        return nativeRequest(
            jsonObject.toString(), SdkOpCode.kOPGetSingleMsgByMsgid, "GetSingleMsgByMsgid", callback
        );
    }

    public boolean GetSingleChatMsg(GetMsgParam param, PageResultCallback<Message> callback) {
        // param and its condition must be non-null, since getCond() is dereferenced before any
        // request is made.
        GetMsgCondition condition = param.getCond();
        condition.setStart(condition.getStart());
        condition.setEnd(condition.getEnd());
        LogUtils.d("IM_SDK", "GetSingleChatMsg " + condition.getStart() + "~" + condition.getEnd());
        // Kind 0 uses kOPGetSingleMsg; any other kind value, including negative ones, uses
        // kOPGetSingleMsgByKind. Both send the same serialized param.
        if (param.getKind() == 0) {
            return nativeRequest(
                GsonUtil.toJson(param), SdkOpCode.kOPGetSingleMsg, "GetSingleChatMsg", callback
            );
        } else {
            return nativeRequest(
                GsonUtil.toJson(param), SdkOpCode.kOPGetSingleMsgByKind, "GetSingleChatMsgByKind", callback
            );
        }
    }

    // 空实现，直接返回true
    public boolean InitLocalHistoryViewSingleMsg(User user, int flag, int[] kind) {
        return true;
    }

    // ---- 获取本地消息存表的位置 ---- //
    public boolean GetLocalHistoryViewSingleMsgPageIndex(User user, String msgid) {
        return true;
    }

    // ---- 获取本地历史消息 ---- //
    public boolean GetLocalHistoryViewSingleMsg() {
        return true;
    }

    // ---- 更新单聊消息阅读状态 ---- //
    public boolean SetSingleMsgReadStatus(
        SetMsgReadStatusParam setMsgReadStatusParam,
        Callback callback
    ) {
        // The read-status param is serialized whole; the callback reports only success or failure,
        // with no result payload.
        return nativeRequest(
            GsonUtil.toJson(setMsgReadStatusParam), SdkOpCode.kOPSetSingleMsgReadStatus, "SetSingleMsgReadStatus", callback
        );
    }

    // ---- 搜索本地消息 ---- //
    public boolean SearchLocalHistoryViewSingleMsg() {
        return true;
    }

    // ---- 获取单聊消息阅读状态 ---- //
    public boolean GetSingleMsgReadStatus(
        GetMsgReadStatusParam getMsgReadStatusParam,
        ResultCallback<GetMsgReadStatusResult> callback
    ) {
        // Unlike the setter above, this takes a ResultCallback, so the read status comes back as a
        // GetMsgReadStatusResult.
        return nativeRequest(
            GsonUtil.toJson(getMsgReadStatusParam),
            SdkOpCode.kOPGetSingleMsgReadStatus,
            "GetSingleMsgReadStatus",
            callback
        );
    }

    public boolean GetLocalSingleMsg(GetLocalMsgParam param, PageResultCallback<Message> callback) {
        // Reads messages from the local store; results arrive through a paged callback, as in
        // GetSingleChatMsg.
        return nativeRequest(
            GsonUtil.toJson(param), SdkOpCode.kOPGetLocalSingleMsg, "GetLocalSingleMsg", callback
        );
    }

    // ---- 保存单聊草稿消息 ---- //
    public boolean SaveSingleChatDraftMsg() {
        return true;
    }

    // ---- 获取单聊草稿消息 ---- //
    public boolean GetSingleChatDraftMsg() {
        return true;
    }

    // ---- 删除单聊草稿消息 ---- //
    public boolean DeleteSingleChatDraftMsg() {
        return true;
    }

    // ---- 保存发送失败的消息 ---- //
    public boolean SaveFailedSingleMsg(SaveFailedMsgParam param, Callback callback) {
        // Failed messages are saved through their own op code; DeleteSavedFailedSingleMsg,
        // RestartSendSingleMsg and CancleSendSingleMsg all take OpSingleMsgParam instead.
        return nativeRequest(
            GsonUtil.toJson(param), SdkOpCode.kOPSaveFailedSingleMsg, "SaveFailedSingleMsg", callback
        );
    }

    // ---- 删除已保存的发送失败消息 ---- //
    public boolean DeleteSavedFailedSingleMsg(OpSingleMsgParam param, Callback callback) {
        return nativeRequest(
            GsonUtil.toJson(param), SdkOpCode.kOPDeleteSavedFailedSingleMsg, "DeleteSavedFailedSingleMsg", callback
        );
    }

    // ---- 清除本地单聊历史消息 ---- //
    public boolean ClearLocalHistorySingleMsg(User user, Callback callback) {
        // Sends only {"user":{"cid","uid"}}, so the whole local single-chat history with that user
        // is targeted; user must be non-null.
        JsonObject jsonObject = new JsonObject();

        JsonObject userObj = new JsonObject();
        userObj.addProperty("cid", user.getCid());
        userObj.addProperty("uid", user.getUid());
        jsonObject.add("user", userObj);

        return nativeRequest(
            jsonObject.toString(), SdkOpCode.kOPClearLocalHistorySingleMsg, "ClearLocalHistorySingleMsg", callback
        );
    }

    // ---- 单聊重新发送 ---- //
    public boolean RestartSendSingleMsg(OpSingleMsgParam param, Callback callback) {
        // Restart and cancel send the same OpSingleMsgParam shape and differ only in op code and
        // label.
        return nativeRequest(
            GsonUtil.toJson(param), SdkOpCode.kOPRestartSendSingleMsg, "RestartSendSingleMsg", callback
        );
    }

    // ---- 单聊取消发送 ---- //
    public boolean CancleSendSingleMsg(OpSingleMsgParam param, Callback callback) {
        return nativeRequest(
            GsonUtil.toJson(param), SdkOpCode.kOPCancleSendSingleMsg, "CancleSendSingleMsg", callback
        );
    }
}
