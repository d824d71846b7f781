/*
 * Handles select_add_group: the page's options are packed into a Bundle,
 * TopicShareGroupSelectActivity is launched, and the groups chosen there are sent back to the page
 * as JSON through the callback.
 */
package com.zalmevel.app.businesskit.command.base;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.zalmevel.app.businesskit.module.message.conversation.TopicShareGroupSelectActivity;
import com.zalmevel.app.imlib.callback.ResultCallback;
import com.zalmevel.app.imlib.domain.ChatTarget;
import com.zalmevel.app.imlib.model.ErrorMsg;
import com.zalmevel.app.util.js.AppJsonUtils;
import com.zalmevel.app.web.webviewprocess.command.WebProCommand;
import com.zalmevel.app.web.webviewprocess.jsbridge.CallBackFunction;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 增加成员的各个群列表选择器.
 */
public class JsapiAddSelectGroup implements WebProCommand {

    @Override
    public String name() {
        return "select_add_group";
    }

    @Override
    public void execute(FragmentActivity currentActivity, View contentView, JSONObject jsonObject, final CallBackFunction dataBackFunction)
            throws Exception {
        final Bundle bundle = new Bundle();
        if (jsonObject != null) {
            // noselectids is passed on only when non-empty; from_js is always set to true.
            String noselectids = jsonObject.optString("noselectids");
            if (!TextUtils.isEmpty(noselectids)) {
                bundle.putString("noselectids", noselectids);
            }
        }
        bundle.putBoolean("from_js", true);
        ResultCallback<List<ChatTarget>> resultCallback = new ResultCallback<List<ChatTarget>>() {
            @Override
            public void onSuccess(List<ChatTarget> chatTargets) {
                // Each group id is sent as a string, so ids 12 and 40 become ["12","40"]. A null
                // or empty selection still replies success, with an empty array.
                JSONArray selectGroupids = new JSONArray();
                if (chatTargets != null && !chatTargets.isEmpty()) {
                    for (ChatTarget chatTarget : chatTargets) {
                        selectGroupids.put("" + chatTarget.getGroupId());
                    }
                }
                JSONObject data = AppJsonUtils.getSuccessObject();
                // If the put fails, the success object is still sent, just without
                // select_groupids.
                try {
                    data.put("select_groupids", selectGroupids);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dataBackFunction.onCallBack(data.toString());
            }

            @Override
            public void onError(ErrorMsg errorMsg) {
                // Any selector error reaches the page as the generic error object, without the
                // ErrorMsg details.
                JSONObject data = AppJsonUtils.getErrorObject();
                dataBackFunction.onCallBack(data.toString());
            }
        };


        TopicShareGroupSelectActivity.launchActivity(currentActivity, bundle, resultCallback);
    }
}
