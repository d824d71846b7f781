/*
 * Handles the gatewayLogin bridge call. A loginActionEnable flag with a 1500 ms timer drops
 * repeated calls. It then loads YunInfo, replies success at once, and when an account is given
 * passes the credentials to YunInfoUtil's login method. Without YunInfo it returns without
 * replying.
 */
package com.zalmevel.app.businesskit.command.base;

import android.os.Handler;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.zalmevel.app.businesskit.util.YunInfoUtil;
import com.zalmevel.app.util.YunInfo;
import com.zalmevel.app.util.js.AppJsonUtils;
import com.zalmevel.app.util.utils.StringUtil;
import com.zalmevel.app.util.utils.Utils;
import com.zalmevel.app.web.webviewprocess.command.WebProCommand;
import com.zalmevel.app.web.webviewprocess.jsbridge.CallBackFunction;

import org.json.JSONObject;

/**
 * 提供给前端调用的,VPN登录
 */

public class JsapiVPNOrTrustLogin implements WebProCommand {
    private YunInfo yunInfo;
    private FragmentActivity activity;

    @Override
    public void execute(FragmentActivity activity, View contentView, JSONObject getFromWebJson, CallBackFunction dataCallBack) {
        // A call within 1500 ms of the last accepted one is dropped without a reply and arms
        // another reset. For example, a call accepted at t=0 makes one at t=800 dropped, and calls
        // after t=1500 are accepted again.
        if (!loginActionEnable) { // 防止登陆过快
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    loginActionEnable = true;
                }
            }, 1500);
            return;
        }
        loginActionEnable = false;
        // The no-argument Handler binds to the calling thread's Looper, so execute must run on a
        // thread that has one, such as the main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loginActionEnable = true;
            }
        }, 1500);
        this.activity = activity;
        yunInfo = YunInfoUtil.getYunInfo();

        if (yunInfo == null) {
            return;
        }

        try {
            String account = Utils.getDataFromJson(getFromWebJson, "accout");
            String password = Utils.getDataFromJson(getFromWebJson, "password");
            String encrypt = Utils.getDataFromJson(getFromWebJson, "encrypt");
            // Success is sent before the account is checked, so the page sees success even when
            // the empty-account toast is shown and no login starts.
            dataCallBack.onCallBack(AppJsonUtils.getSuccessObject().toString());

            if (StringUtil.isEmpty(account)) {
                Toast.makeText(activity, "用户名或密码为空", Toast.LENGTH_SHORT).show();
                return;
            }

            YunInfoUtil.loginSangfor(activity, yunInfo, account, password, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public String name() {
        return "gatewayLogin";
    }

    /**
     * Per-instance debounce flag, cleared by execute and set again by the delayed runnables.
     */
    boolean loginActionEnable = true;
}
