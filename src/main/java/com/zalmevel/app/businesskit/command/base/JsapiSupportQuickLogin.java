/*
 * Answers the quick-login support query. It reads the quickLoginInfo QuickLoginBean from the
 * server-key cache and replies asynchronously. The reply has support 1 only when enable is 1 and
 * both the Yjdlai and Yjdlak values are non-empty, plus the bean's popout value. A cache error is
 * logged and handled like an empty result, so the page still gets a reply.
 */
package com.zalmevel.app.businesskit.command.base;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.zalmevel.app.util.bean.QuickLoginBean;
import com.zalmevel.app.util.cache.CacheAPI;
import com.zalmevel.app.util.cache.utils.CacheRespCallback;
import com.zalmevel.app.util.cache.utils.CacheType;
import com.zalmevel.app.util.log.AppLog;
import com.zalmevel.app.util.utils.StringUtil;
import com.zalmevel.app.web.webviewprocess.command.WebProCommand;
import com.zalmevel.app.web.webviewprocess.jsbridge.CallBackFunction;

import org.json.JSONObject;

/**
 * 是否支持一键登录
 */

public class JsapiSupportQuickLogin implements WebProCommand {
    FragmentActivity activity;
    CallBackFunction function;
    /**
     * Set from the latest cache response, which may be the new bean created for null data.
     */
    public QuickLoginBean quickLoginBean;
    JSONObject jsondata;

    @Override
    public void execute(FragmentActivity activity, View contentView, JSONObject getFromWebJson, CallBackFunction dataCallBack) {
        this.activity = activity;
        this.function = dataCallBack;
        this.jsondata = getFromWebJson;


        CacheAPI.get(CacheType.SERVER_KEY, "quickLoginInfo",  new CacheRespCallback<QuickLoginBean>(activity) {
            @Override
            public void onResponse(QuickLoginBean data) {
                // Null data becomes a new QuickLoginBean, so the getters below run on an object
                // either way.
                quickLoginBean = data == null ? new QuickLoginBean() : data;
                try {
                    JSONObject quickLoginJSON = new JSONObject();
                    if (quickLoginBean.getEnable() == 1
                            && StringUtil.isNotEmpty(quickLoginBean.getYjdlai())
                            && StringUtil.isNotEmpty(quickLoginBean.getYjdlak())) {
                        quickLoginJSON.put("support", 1);
                    } else {
                        quickLoginJSON.put("support", 0);
                    }
                    quickLoginJSON.put("popout", quickLoginBean.getPopout());
                    quickLoginJSON.put("errCode", 0);
                    quickLoginJSON.put("errMsg", "supportCmccQuickLogin:ok");
                    quickLoginJSON.put("clientType", "Android");
                    dataCallBack.onCallBack(quickLoginJSON.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String errorMessage) {
                AppLog.e("renhquick", errorMessage);
                // Errors reuse onResponse(null), so they give the same reply shape as a missing
                // cache entry.
                onResponse(null);
            }
        });
    }

    @Override
    public String name() {
        return "supportCmccQuickLogin";
    }
}
