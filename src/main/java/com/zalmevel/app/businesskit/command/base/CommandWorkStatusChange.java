/*
 * Handles the page's workStatusChange call. The work condition of one uid is fetched through
 * WeaverIMClient and the result is delivered on the main thread. On success,
 * ACTION_CHANGE_WORK_CONDITION is broadcast with the cid and uid and the page gets a success
 * object; on failure it gets an error object.
 */
package com.zalmevel.app.businesskit.command.base;

import android.content.Intent;

import com.zalmevel.app.imkit.constants.IntentActions;
import com.zalmevel.app.imlib.WeaverIMClient;
import com.zalmevel.app.imlib.model.WorkCondition;
import com.zalmevel.app.util.activitymanager.AppActivityManager;
import com.zalmevel.app.util.js.AppJsonUtils;
import com.zalmevel.app.util.rx.RxThreadUtils;
import com.zalmevel.app.web.webviewprocess.command.MainProCommand;
import com.zalmevel.app.web.webviewprocess.jsbridge.CallBackFunction;

import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * js通知工作状态改变，重新获取该用户的工作状态并广播通知.
 */
public class CommandWorkStatusChange implements MainProCommand {

    @Override
    public String name() {
        return "workStatusChange";
    }

    @Override public void execute(JSONObject jsonObject, CallBackFunction dataBackFunction)
            throws Exception {

        // A null argument returns without ever calling the callback.
        if (jsonObject != null) {
            try {
                final String cid = jsonObject.optString("cid");
                // optString yields "" for a missing key, so a request without a uid still fetches,
                // with a list holding one empty string.
                final String uid = jsonObject.optString("uid");
                List<String> uids = new ArrayList<>();
                uids.add(uid);
                WeaverIMClient.getInstance()
                        .obtainWorkCondition(uids, false)
                        .compose(RxThreadUtils.singleToMain()).subscribe(
                        new SingleObserver<Map<String, WorkCondition>>() {
                            @Override public void onError(Throwable e) {
                                JSONObject obj = AppJsonUtils.getErrorObject();

                                dataBackFunction.onCallBack(obj.toString());
                            }

                            @Override public void onSubscribe(Disposable d) {

                            }

                            @Override public void onSuccess(Map<String, WorkCondition> map) {
                                // The fetched map is not put into the intent; receivers get only
                                // the cid and uid extras.
                                Intent intent = new Intent(IntentActions.ACTION_CHANGE_WORK_CONDITION);
                                intent.putExtra("cid", cid);
                                intent.putExtra("uid", uid);
                                // With no current activity the broadcast is skipped, yet success
                                // is still reported.
                                if (AppActivityManager.getInstance().getCurrentActivity() != null) {
                                    AppActivityManager.getInstance().getCurrentActivity().sendBroadcast(intent);
                                }
                                JSONObject obj = AppJsonUtils.getSuccessObject();

                                dataBackFunction.onCallBack(obj.toString());
                            }
                        });
            } catch (Exception e) {
                // Only exceptions raised while setting up the subscription land here, and then the
                // page gets no reply.
                e.printStackTrace();
            }
        }
    }
}
