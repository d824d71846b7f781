/*
 * Handles the page's openChat call by building a ChatTarget and starting a conversation. Types 1,
 * 3, 4 and 9 open single chats and type 2 opens a group. For a group, cached GroupInfo, or a fetch
 * on a miss, decides whether it goes through the secret-chat authorization or opens directly. The
 * page draft is attached to the target before any direct open. The reply is sent synchronously, so
 * for a group not yet cached it comes before the fetch finishes.
 */
package com.zalmevel.app.businesskit.command.base;

import android.app.Activity;

import com.zalmevel.app.businesskit.auth.SecretChatAuthManager;
import com.zalmevel.app.businesskit.module.employee.EmployeeManager;
import com.zalmevel.app.businesskit.takephoto.util.StringUtil;
import com.zalmevel.app.businesskit.util.AppLandModeManager;
import com.zalmevel.app.businesslib.module.login.client.LoginClient;
import com.zalmevel.app.imlib.WeaverIMClient;
import com.zalmevel.app.imlib.cache.AppCache;
import com.zalmevel.app.imlib.domain.ChatTarget;
import com.zalmevel.app.imlib.domain.GroupInfo;
import com.zalmevel.app.util.activitymanager.AppActivityManager;
import com.zalmevel.app.util.js.AppJsonUtils;
import com.zalmevel.app.util.language.LanguageUtil;
import com.zalmevel.app.web.webviewprocess.command.MainProCommand;
import com.zalmevel.app.web.webviewprocess.jsbridge.CallBackFunction;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

/**
 * 打开聊天界面接口
 */
public class JsapiOpenChat implements MainProCommand {
    @Override
    public String name() {
        return "openChat";
    }

    @Override
    public void execute(JSONObject jsonObject, CallBackFunction dataBackFunction) {
        try {
            if (jsonObject != null) {
                // optInt gives 0 when type is missing. No branch matches then, so nothing opens
                // and the reply is still success; any other unlisted type behaves the same way.
                final int type = jsonObject.optInt("type");
                final String extra = jsonObject.optString("draft");

                final int singleType = 1;
                //1、3、4为单聊，9为秘密单聊
                if (type == singleType || type == 3 || type == 4 || type == 9) {

                    String uid = jsonObject.optString("uid");
                    String cid = null;
                    // Type 1 always uses the logged-in user's cid and ignores any cid from the
                    // page. Types 3, 4 and 9 need the page to supply one.
                    if (type == singleType) {
                        cid = LoginClient.getLoginCid();
                    } else {
                        cid = jsonObject.optString("cid");
                    }

                    // A missing uid ends the call with error -2 and a localized message before any
                    // cid check.
                    if (StringUtil.isEmpty(uid)) {
                        JSONObject error = AppJsonUtils.getErrorObject(-2, LanguageUtil.getTextFromId("207673", "uid不能为空"));
                        dataBackFunction.onCallBack(error.toString());
                        return;
                    }
                    // "null" and "0" count as an empty cid. In that case the uid goes to
                    // EmployeeManager.fiterNullData instead of opening a chat, and the page gets
                    // an error.
                    if (StringUtil.isEmpty(cid) || "null".equals(cid) || "0".equals(cid)) {

                        Activity activity = AppActivityManager.getInstance().getCurrentActivity();
                        ArrayList<String> uidList = new ArrayList<>();
                        uidList.add(uid);
                        EmployeeManager.getInstance().fiterNullData(activity, uidList);
                        dataBackFunction.onCallBack(AppJsonUtils.getErrorObject(-2).toString());
                        return;

                    }

                    //此处需要区分是普通还是秘密聊天
                    ChatTarget chatTarget = null;
                    // Type 9 builds a secret single-chat target; the other single types build a
                    // normal one. Both then get the draft and open the same way.
                    if (type == 9) {
                        //秘密单聊
                        chatTarget = ChatTarget.getSingleSecretMsgTarget(cid, uid);
                        dealWithTarget(chatTarget, extra);
                        AppLandModeManager.getInstance().startConversation(AppActivityManager.getInstance().getCurrentActivity(), chatTarget);
                    } else {
                        //普通单聊
                        chatTarget = ChatTarget.getSingleMsgTarget(cid, uid);
                        dealWithTarget(chatTarget, extra);
                        AppLandModeManager.getInstance().startConversation(AppActivityManager.getInstance().getCurrentActivity(), chatTarget);
                    }
                } else if (type == 2) {
                    //群聊(包含秘密群聊)

                    String gid = jsonObject.optString("gid");

                    // An empty gid replies error -2 without a message.
                    if (StringUtil.isEmpty(gid)) {
                        JSONObject error = AppJsonUtils.getErrorObject(-2);
                        dataBackFunction.onCallBack(error.toString());
                        return;
                    }

                    // A non-numeric gid, such as "abc", makes parseLong throw. The outer catch
                    // then replies error -2.
                    long groupId = Long.parseLong(jsonObject.optString("gid"));
                    final ChatTarget chatTarget = ChatTarget.getGroupMsgTarget(groupId);

                    GroupInfo groupInfo = AppCache.getCachedGroup(groupId);
                    // A cached group decides at once. If groupOpenAuthentication is set, the
                    // target is marked secret and handed to SecretChatAuthManager instead of being
                    // opened, and no draft is set on that path.
                    if (groupInfo != null) {
                        if (groupInfo.groupOpenAuthentication) {
                            chatTarget.setSecretMode(true);
                            SecretChatAuthManager.getInstance().authOpenSecretChat(AppActivityManager.getInstance().getCurrentActivity(), chatTarget);
                        } else {
                            dealWithTarget(chatTarget, extra);
                            AppLandModeManager.getInstance().startConversation(AppActivityManager.getInstance().getCurrentActivity(), chatTarget);
                        }
                    } else {
                        // On a cache miss the group is fetched on the io scheduler and handled on
                        // the main thread.
                        WeaverIMClient.getInstance().getGroupInfo(Collections.singletonList(groupId))
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Consumer<List<GroupInfo>>() {
                                    @Override
                                    public void accept(List<GroupInfo> groupInfoList) throws Exception {
                                        // The secret path is taken only when the list is non-empty
                                        // and its first entry requires authentication. An empty or
                                        // null list opens a plain chat.
                                        if (groupInfoList != null && !groupInfoList.isEmpty() && groupInfoList.get(0).groupOpenAuthentication) {
                                            chatTarget.setSecretMode(true);
                                            SecretChatAuthManager.getInstance().authOpenSecretChat(AppActivityManager.getInstance()
                                                    .getCurrentActivity(), chatTarget);
                                            return;
                                        }
                                        dealWithTarget(chatTarget, extra);
                                        AppLandModeManager.getInstance().startConversation(AppActivityManager.getInstance().getCurrentActivity(), chatTarget);
                                    }
                                }, new Consumer<Throwable>() {
                                    @Override
                                    public void accept(Throwable throwable) throws Exception {
                                        // If the lookup fails, the chat still opens as a normal
                                        // group conversation, with the draft.
                                        dealWithTarget(chatTarget, extra);
                                        AppLandModeManager.getInstance().startConversation(AppActivityManager.getInstance().getCurrentActivity(), chatTarget);
                                    }
                                });
                    }


                }

                // Reached by every path that did not return early, including unknown types and
                // group lookups still running, so success here means the request was accepted.
                JSONObject obj = AppJsonUtils.getSuccessObject();
                dataBackFunction.onCallBack(obj.toString());
            }
        } catch (Exception e) {
            // Any exception thrown before the reply, such as a bad gid, is reported as error -2.
            e.printStackTrace();
            JSONObject error = AppJsonUtils.getErrorObject(-2);
            dataBackFunction.onCallBack(error.toString());
        }
    }

    /**
     * A null target is ignored. The draft comes from optString, so a request without one sets an
     * empty string.
     */
    private void dealWithTarget(ChatTarget target, String extra) {
        if (target == null) {return;}
        target.setDraft(extra);
    }
}
