/*
 * Serves the page's "payOrder" bridge call by handing an order to Alipay or to a WeChat payment
 * service and replying with the outcome. execute first checks the running app's package name
 * against a fixed list and refuses any other app, then picks the payment route from the "platform"
 * field. aliPayRequest passes the "order" string to AlipayUtils and turns its result map into a
 * success reply. weChatRequest collects the WeChat fields from the request and calls a service
 * found through EmobileServiceLoader. Replies go through the page's callback, with localized error
 * texts for refusal, empty input and payment exceptions.
 */
package com.zalmevel.app.businesskit.command.base;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.zalmevel.app.businesskit.util.AlipayUtils;
import com.zalmevel.app.util.activitymanager.AppActivityManager;
import com.zalmevel.app.util.autoservice.EmobileServiceLoader;
import com.zalmevel.app.util.autoservice.IThirdLoginWeChatService;
import com.zalmevel.app.util.js.AppJsonUtils;
import com.zalmevel.app.util.language.LanguageUtil;
import com.zalmevel.app.util.thirdlogin.callback.WeChatPayCallBack;
import com.zalmevel.app.web.webviewprocess.command.MainProCommand;
import com.zalmevel.app.web.webviewprocess.jsbridge.CallBackFunction;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 *
 * 支付宝/微信支付
 *
 */
public class CommandPayOrder implements MainProCommand {

    @Override
    public String name() {
        return "payOrder";
    }

    @Override
    public void execute(JSONObject jsonObject, CallBackFunction dataCallBack) throws Exception {
        try {
            // The support check runs only when a current activity exists; with none, the request
            // goes on, and the Alipay route then replies that the order is empty.
            Activity activity = AppActivityManager.getInstance().getCurrentActivity();
            if (activity != null && !isSupport(activity)) {
                String message = LanguageUtil.getTextFromId("209631", "暂不支持");
                dataCallBack.onCallBack(AppJsonUtils.getErrorObject(message).toString());
                return;
            }

            String platform = jsonObject.optString("platform");
            String recoveryOrder = jsonObject.optString("order");
            // An empty or unknown platform replies with an unsupported error.
            if (!TextUtils.isEmpty(platform)) {
                if ("alipay".equals(platform)) {
                    aliPayRequest(recoveryOrder, activity, dataCallBack);
                } else if ("wechat".equals(platform) || "wexin".equals(platform)) {
                    weChatRequest(jsonObject, dataCallBack);
                } else {
                    dataCallBack.onCallBack(AppJsonUtils.getErrorObject(LanguageUtil.getTextFromId("209631", "暂不支持")).toString());
                }
            } else {
                dataCallBack.onCallBack(AppJsonUtils.getErrorObject(LanguageUtil.getTextFromId("209631", "暂不支持")).toString());
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Returns true only when the context's package name is one of five fixed names; a null context
     * or any other package gives false.
     */
    private boolean isSupport(Context context) {
        if (context != null) {
            String packageName = context.getPackageName();
            ArrayList<String> arrayList = new ArrayList<>();
            arrayList.add("com.zalmevel.teams");
            arrayList.add("com.zalmevel.teems");
            arrayList.add("com.zalmevel.emobile10");
            arrayList.add("com.zalmevel.emb10");
            arrayList.add("com.zalmevel.eoffice11");
            if (arrayList.contains(packageName)) {
                return true;
            }

        }
        return false;
    }

    /**
     * Each WeChat field is read under a camel-case key first and a lower-case key second, for
     * example "prepayId" then "prepayid", and "packageValue" then "package"; appId and sign have
     * one key each. Missing keys leave empty strings, which are passed on as they are.
     */
    private void weChatRequest(JSONObject jsonObject, CallBackFunction dataCallBack) {
        try {
            String appId = jsonObject.optString("appId");
            String partnerId = jsonObject.optString("partnerId");
            if (TextUtils.isEmpty(partnerId)) {
                partnerId = jsonObject.optString("partnerid");
            }

            String preId = jsonObject.optString("prepayId");
            if (TextUtils.isEmpty(preId)) {
                preId = jsonObject.optString("prepayid");
            }

            String packageStr = jsonObject.optString("packageValue");
            if (TextUtils.isEmpty(packageStr)) {
                packageStr = jsonObject.optString("package");
            }

            String nonceStr = jsonObject.optString("nonceStr");
            if (TextUtils.isEmpty(nonceStr)) {
                nonceStr = jsonObject.optString("noncestr");
            }

            String timeStamp = jsonObject.optString("timeStamp");
            if (TextUtils.isEmpty(timeStamp)) {
                timeStamp = jsonObject.optString("timestamp");
            }

            String sign = jsonObject.optString("sign");
            IThirdLoginWeChatService weChatService = EmobileServiceLoader.load(IThirdLoginWeChatService.class);
            // When no WeChat service is loaded, the page gets an error reply.
            if (weChatService != null) {
                weChatService.weChatPay(appId, partnerId, preId, nonceStr, timeStamp, sign, packageStr, new WeChatPayCallBack() {
                    @Override
                    public void onPaySuccess(int errorCode, String msg) {
                        // Error code 0 means success; any other code is passed back together with
                        // the service's message.
                        if (errorCode == 0) {
                            dataCallBack.onCallBack(AppJsonUtils.getSuccessObject().toString());
                        } else {
                            dataCallBack.onCallBack(AppJsonUtils.getErrorObject(errorCode, msg).toString());
                        }
                    }
                });
            } else {
                dataCallBack.onCallBack(AppJsonUtils.getErrorObject(LanguageUtil.getTextFromId("209631", "暂不支持")).toString());
            }
        } catch (Exception e) {
            dataCallBack.onCallBack(AppJsonUtils.getErrorObject(LanguageUtil.getTextFromId("208409", "支付异常")).toString());
            e.printStackTrace();
        }
    }

    /**
     * Needs a non-empty order string and an activity; otherwise it replies at once that the order
     * information is empty.
     */
    private void aliPayRequest(String alipayOrderInfo, Activity activity, CallBackFunction dataCallBack) {
        if (!TextUtils.isEmpty(alipayOrderInfo) && activity != null) {
            AlipayUtils alipayUtils = new AlipayUtils();
            alipayUtils.setAlipayCallBack(new AlipayUtils.AlipayCallBack() {
                @Override
                public void onCallBack(Map<String, String> data) {
                    try {

                        // Every key and value of the Alipay result map is copied into the success
                        // reply; a null map becomes an error reply.
                        if (data != null) {
                            JSONObject data_object = AppJsonUtils.getSuccessObject();
                            Set<String> set = data.keySet();
                            for (String key : set) {
                                data_object.put(key, data.get(key));
                            }
                            dataCallBack.onCallBack(data_object.toString());
                        } else {
                            dataCallBack.onCallBack(AppJsonUtils.getErrorObject(LanguageUtil.getTextFromId("208408", "支付信息为空")).toString());
                        }
                    } catch (Exception e) {
                        dataCallBack.onCallBack(AppJsonUtils.getErrorObject(LanguageUtil.getTextFromId("208409", "支付异常")).toString());
                        e.printStackTrace();
                    }

                }
            });
            alipayUtils.requestAlipay(activity, alipayOrderInfo);
        } else {
            dataCallBack.onCallBack(AppJsonUtils.getErrorObject(LanguageUtil.getTextFromId("208410", "订单信息为空")).toString());
        }
    }
}
