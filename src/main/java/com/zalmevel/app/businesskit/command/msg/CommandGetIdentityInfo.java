/*
 * Answers a page's getIdentityInfo request with identity records for a group. execute checks that
 * param and its groupId are present, then asks AppCache for the group's identities, with groupId
 * parsed to a long. The cache callback hands the list to renderJsCallbackDatas, which serializes
 * the records with GsonUtil into a datas array. When identitys, a JSON array string of ids, is
 * given, only matching records are returned, in the order of the requested ids; otherwise every
 * record is returned.
 */
package com.zalmevel.app.businesskit.command.msg;

import android.text.TextUtils;

import com.zalmevel.app.imlib.cache.AppCache;
import com.zalmevel.app.imlib.callback.result.IdentityInfo;
import com.zalmevel.app.util.NumberUtil;
import com.zalmevel.app.util.cache.GsonUtil;
import com.zalmevel.app.util.js.AppJsonUtils;
import com.zalmevel.app.util.language.LanguageUtil;
import com.zalmevel.app.util.task.Callback;
import com.zalmevel.app.web.webviewprocess.command.MainProCommand;
import com.zalmevel.app.web.webviewprocess.jsbridge.CallBackFunction;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取身份信息
 */
public class CommandGetIdentityInfo implements MainProCommand {

    @Override
    public String name() {
        return "getIdentityInfo";
    }

    @Override
    public void execute(JSONObject param, final CallBackFunction dataCallBack) throws Exception {
        if (param != null) {
            String groupId = param.optString("groupId");
            final String identitys = param.optString("identitys"); //需要的身份id列表json array的字符串形式

            if (TextUtils.isEmpty(groupId)) {
                dataCallBack.onCallBack(AppJsonUtils.getErrorObject(LanguageUtil.getTextFromId("207691", "参数错误")).toString());
            } else {
                // The page is answered from this callback, not directly from execute.
                AppCache.getGroupIndentitysInJsapi(NumberUtil.parseLong(groupId), new Callback<List<IdentityInfo>>() {
                    @Override
                    public void onCallback(List<IdentityInfo> pCallbackValue) {
                        renderJsCallbackDatas(dataCallBack, identitys, pCallbackValue);
                    }
                });

            }
        } else {
            dataCallBack.onCallBack(AppJsonUtils.getErrorObject(LanguageUtil.getTextFromId("207691", "参数错误")).toString());
        }
    }

    private void renderJsCallbackDatas(CallBackFunction dataCallBack, String identitys, List<IdentityInfo> pCallbackValue) {
        // A null or empty list gives a success object with no datas field, not an empty array.
        if (pCallbackValue == null || pCallbackValue.isEmpty()) {
            dataCallBack.onCallBack(AppJsonUtils.getSuccessObject().toString());
        } else {
            JSONArray dataList = new JSONArray();

            if (TextUtils.isEmpty(identitys)) { //全量返回
                for (IdentityInfo identityInfo : pCallbackValue) {
                    try {
                        // A record that fails to convert is skipped and the rest are kept.
                        dataList.put(GsonUtil.toJSONObject(identityInfo));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                JSONArray array;
                try {
                    // A malformed identitys string fails the whole request with the parameter
                    // error, even though records were found.
                    array = new JSONArray(identitys);
                } catch (Exception e) {
                    dataCallBack.onCallBack(AppJsonUtils.getErrorObject(LanguageUtil.getTextFromId("207691", "参数错误")).toString());
                    return;
                }
                try {
                    // Each requested id takes its first matching record, so the output follows
                    // request order: ids ["b","a"] against records a and b yield b then a. Unknown
                    // ids add nothing, and a repeated id adds its record twice.
                    for (int i = 0; i < array.length(); i++) {
                        String id = array.optString(i);
                        for (IdentityInfo identityInfo : pCallbackValue) {
                            if (id.equals(identityInfo.id)) {
                                dataList.put(GsonUtil.toJSONObject(identityInfo));
                                break;
                            }
                        }
                    }
                } catch (Exception e) {
                    // One conversion failure ends the outer loop, so only the records matched
                    // before it are sent.
                    e.printStackTrace();
                }
            }

            try {
                dataCallBack.onCallBack(AppJsonUtils.getSuccessObject().put("datas", dataList).toString());
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

}
