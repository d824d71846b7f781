/*
 * Answers a web page's request for one person's details by posting a lookup for a single user id
 * and returning that record through the bridge callback. execute resolves cid and uid from the
 * request, using the logged-in account for whichever is empty, stores them in fields, then
 * enqueues the request. The anonymous JSONCallback reads those fields later, when the response or
 * error arrives. Both the response path and the error path reply with a success object, so the
 * page gets at least the uid and cid it asked about even when the network call fails.
 */
package com.zalmevel.app.web.command.hr;

import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.zalmevel.app.businesslib.module.employee.client.param.GetUserByIdsParam;
import com.zalmevel.app.businesslib.module.login.client.LoginClient;
import com.zalmevel.app.network.EmOkHttp;
import com.zalmevel.app.network.callback.JSONCallback;
import com.zalmevel.app.network.utils.NetException;
import com.zalmevel.app.util.AppCommonParams.NewAPIConst;
import com.zalmevel.app.util.cache.GsonUtil;
import com.zalmevel.app.util.js.AppJsonUtils;
import com.zalmevel.app.util.language.LanguageUtil;
import com.zalmevel.app.web.webviewprocess.command.WebProCommand;
import com.zalmevel.app.web.webviewprocess.jsbridge.CallBackFunction;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取人员信息
 */
public class CommandGetUserInfo implements WebProCommand {

    /**
     * These are fields rather than locals because the asynchronous callbacks below read them after
     * execute returns; each execute overwrites both.
     */
    private String mCid = "";
    private String mUid = "";

    @Override
    public void execute(FragmentActivity mActivity, View view, JSONObject param, CallBackFunction callBackFunction) {
        try {
            mCid = param.optString("cid");
            mUid = param.optString("uid");

            // optString yields "" for a missing key, so an absent cid or uid and an empty one both
            // fall back to the logged-in account's value.
            if (TextUtils.isEmpty(mCid)) {
                mCid = LoginClient.getLoginCid();
            }
            if (TextUtils.isEmpty(mUid)) {
                mUid = LoginClient.getLoginUid();
            }
            try {
                // The request is sent only when both ids are present after the fallback.
                if (!TextUtils.isEmpty(mCid) && !TextUtils.isEmpty(mUid)) {

                    // The lookup API takes a list of ids; here the list holds exactly one, and the
                    // second constructor argument is passed as null.
                    List<String> uids = new ArrayList<>();
                    uids.add(mUid);
                    EmOkHttp.postJson().url(NewAPIConst.getEmployeeByIdApi)
                            .content(GsonUtil.toJson(new GetUserByIdsParam(uids, null)))
                            .build()
                            .enqueue(new JSONCallback() {
                                @Override
                                public void onResponse(JSONObject jsonObject, int i) {
                                    if (jsonObject != null) {
                                        try {
                                            // The expected shape is {"data":{"userList":[{...}]}}.
                                            // Only the first list entry is used, and it is stamped
                                            // with the requested uid and cid so the page always
                                            // sees them. When any level is missing, the page
                                            // receives the success object without a "user" key.
                                            JSONObject object = AppJsonUtils.getSuccessObject();
                                            JSONObject user = null;
                                            if (jsonObject.has("data")) {
                                                JSONObject data = jsonObject.optJSONObject("data");
                                                if (data != null) {
                                                    if (data.has("userList")) {
                                                        JSONArray users = data.optJSONArray("userList");
                                                        if (users != null && users.length() > 0) {
                                                            user = users.optJSONObject(0);
                                                            user.put("uid", mUid);
                                                            user.put("cid", mCid);
                                                            object.put("user", user);
                                                        }
                                                    }
                                                }
                                            }
                                            callBackFunction.onCallBack(object.toString());
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }

                                @Override
                                public void onError(NetException e) {
                                    try {
                                        // A network failure is still reported as success, carrying
                                        // a user object that holds only the requested uid and cid.
                                        JSONObject object = AppJsonUtils.getSuccessObject();
                                        JSONObject user = new JSONObject();
                                        user.put("uid", mUid);
                                        user.put("cid", mCid);
                                        object.put("user", user);
                                        callBackFunction.onCallBack(object.toString());
                                    } catch (Exception error) {
                                        error.printStackTrace();
                                    }
                                }
                            });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            // Reached when reading the request fails, for example with a null param; the page then
            // gets an error object with code -2 and a localized message.
            e.printStackTrace();
            callBackFunction.onCallBack(AppJsonUtils.getErrorObject(-2,LanguageUtil.getTextFromId("207657", "获取人员信息异常")).toString());
        }

    }

    @Override
    public String name() {
        // Command name this handler returns for the bridge.
        return "getUserInfo";
    }
}
