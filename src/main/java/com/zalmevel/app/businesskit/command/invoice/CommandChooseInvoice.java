/*
 * Handles the "chooseInvoice" bridge command by type. Type "1" runs the WeChat card picker through
 * the IThirdLoginWeChatService loaded on each call, type "2" opens the Alipay invoice flow via the
 * Alipay SDK's OpenAuthTask, and any other type replies errCode -1; a missing type defaults to
 * "0". For WeChat, the picker's timestamp and nonce come from a WXInvoiceVo kept with CacheAPI.
 * When none is cached, it is fetched from the server in AppRxTask, cached, and delivered on the
 * main thread before the picker opens. Replies are JSON strings with errCode plus errMsg and
 * err_msg, and the WeChat success reply also carries the cached server data minus its signing
 * fields as weappContext.
 */
package com.zalmevel.app.businesskit.command.invoice;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.blankj.utilcode.util.GsonUtils;
import com.zalmevel.app.businesskit.model.WXInvoiceVo;
import com.zalmevel.app.network.EmOkHttp;
import com.zalmevel.app.util.AppCommonParams.NewAPIConst;
import com.zalmevel.app.util.activitymanager.AppActivityManager;
import com.zalmevel.app.util.autoservice.EmobileServiceLoader;
import com.zalmevel.app.util.autoservice.IThirdLoginWeChatService;
import com.zalmevel.app.util.cache.CacheAPI;
import com.zalmevel.app.util.callback.AppCommonCallback;
import com.zalmevel.app.util.js.AppJsonUtils;
import com.zalmevel.app.util.language.LanguageUtil;
import com.zalmevel.app.util.log.AppLog;
import com.zalmevel.app.util.rx.BaseObserver;
import com.zalmevel.app.util.rx.RxThreadUtils;
import com.zalmevel.app.util.task.AppRxTask;
import com.zalmevel.app.util.thirdlogin.callback.InvoiceSelectCallBack;
import com.zalmevel.app.util.utils.Utils;
import com.zalmevel.app.web.webviewprocess.command.MainProCommand;
import com.zalmevel.app.web.webviewprocess.jsbridge.CallBackFunction;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 发票选择<br/>
 */
public class CommandChooseInvoice implements MainProCommand {

    @Override
    public String name() {
        return "chooseInvoice";
    }

    /**
     * Reloaded on every execute. When null, getWeChatInvoices replies with an error.
     */
    private IThirdLoginWeChatService mService;

    /**
     * 1:微信发票  2:支付宝发票
     *
     * @param object
     * @param function
     */
    @Override
    public void execute(final JSONObject object, CallBackFunction function) {
        try {
            // Loaded before the type is read, so getWeChatInvoices, which may run later from
            // onSuccess, sees this call's service.
            mService = EmobileServiceLoader.load(IThirdLoginWeChatService.class);
            AppLog.i("JS_LOG_TAG", "CommandChooseInvoice:param--" + object.toString());
            String type = "0";
            if (object.has("type")) {
                type = object.optString("type");
            }
            if (object.has("token")) {
                object.optString("token");
            }
            if ("1".equals(type)) {
                // A cached value skips the network fetch and goes straight to the picker.
                final WXInvoiceVo wxInvoiceVo = CacheAPI.getSyn(WXInvoiceVo.class);
                final Activity activity = AppActivityManager.getInstance().getCurrentActivity();
                if (wxInvoiceVo == null) {
                    AppRxTask.doWork(new AppCommonCallback<WXInvoiceVo>() {
                        @Override
                        public WXInvoiceVo doWork() throws Exception {
                            // Sends device type, app version, client tag and package name as query
                            // parameters and waits for the body as a string.
                            String responseInfo = EmOkHttp.get().url(NewAPIConst.getWXInvoiceApi)
                                    .addParams("devType", Utils.getDevType())
                                    .addParams("clientVersion", Utils.getVersion())
                                    .addParams("clientTag", Utils.getClientTag(activity))
                                    .addParams("clientPackage", activity.getPackageName()).build().execute();

                            WXInvoiceVo wxInvoiceVo = null;
                            if (!TextUtils.isEmpty(responseInfo)) {
                                AppLog.i("getWXAppInfo", "WXInvoiceVo:" + responseInfo);
                                // Only the "data" object is used; an empty body or one without it
                                // leaves wxInvoiceVo null, which onSuccess turns into the
                                // parameter error.
                                JSONObject json = new JSONObject(responseInfo);
                                if (json.has("data")) {
                                    JSONObject jsonObj = json.optJSONObject("data");
                                    if (jsonObj != null) {
                                        wxInvoiceVo = GsonUtils.fromJson(jsonObj.toString(), WXInvoiceVo.class);
                                        if (wxInvoiceVo != null) {
                                            // The raw JSON is kept beside the parsed fields so
                                            // getWeChatInvoices can later forward the other server
                                            // fields as weappContext.
                                            wxInvoiceVo.setJsonObject(jsonObj);
                                        }
                                    }
                                }
                            }
                            if (wxInvoiceVo != null) {
                                // Only a parsed value is cached, so after a failed fetch the next
                                // call fetches again.
                                CacheAPI.save(wxInvoiceVo);
                            }
                            return wxInvoiceVo;
                        }
                    }).compose(RxThreadUtils.observableToMain())
                            .subscribe(new BaseObserver<WXInvoiceVo>() {
                                @Override
                                public void onSuccess(WXInvoiceVo wxInvoiceVo) {
                                    if (wxInvoiceVo != null) {
                                        getWeChatInvoices(wxInvoiceVo, function);
                                    } else {
                                        callBackParamsError(function);
                                    }
                                }
                                // Network or parse failures end here and reply with errCode -1.
                                @Override
                                public void onFail(Throwable t) {
                                    callBackParamsError(function);
                                }
                            });

                } else {
                    getWeChatInvoices(wxInvoiceVo, function);
                }
            } else if ("2".equals(type)) {
                final Activity activity = AppActivityManager.getInstance().getCurrentActivity();
                getAlipayInvoices(activity, function);
            } else {
                JSONObject object1 = new JSONObject();
                object1.put("errCode", -1);
                object1.put("errMsg", "unknow type");
                function.onCallBack(object1.toString());
            }
        } catch (Exception e) {
            // Exceptions here, such as from a null object, are only logged and no reply is sent.
            e.printStackTrace();
        }
    }

    /** errCode -1: the server gave no usable invoice parameters, or fetching them failed. */
    private void callBackParamsError(CallBackFunction function) {
        try {
            JSONObject object1 = new JSONObject();
            object1.put("errCode", -1);
            object1.put("errMsg", LanguageUtil.getTextFromId("208980", "微信发票相关参数异常"));
            function.onCallBack(object1.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getWeChatInvoices(WXInvoiceVo wxInvoiceVo, final CallBackFunction function) {
        if (mService != null) {
            // Timestamp and nonce from the server data are passed to the picker; the reply is sent
            // only from onChooseInvoice.
            mService.getCards(wxInvoiceVo.getTimestamp(), wxInvoiceVo.getNonceStr(), new InvoiceSelectCallBack() {
                @Override
                public void onChooseInvoice(String invoiceInfo) {
                    try {
                        JSONObject object1 = new JSONObject();
                        object1.put("errCode", 0);
                        object1.put("err_msg", "chooseInvoice:ok");
                        object1.put("errMsg", "chooseInvoice:ok");
                        if (!TextUtils.isEmpty(invoiceInfo)) {
                            // The picker result is parsed as a JSON array and put back as a
                            // string, so the page gets choose_invoice_info as text, "[]" when
                            // empty.
                            JSONArray array = new JSONArray(invoiceInfo);
                            object1.put("choose_invoice_info", array.toString());
                        } else {
                            JSONArray array = new JSONArray();
                            object1.put("choose_invoice_info", array.toString());
                        }
                        // Read again from the cache rather than taken from the argument, so
                        // weappContext reflects what is cached at reply time.
                        final WXInvoiceVo cacheWxInvoice = CacheAPI.getSyn(WXInvoiceVo.class);
                        if (cacheWxInvoice != null) {
                            try {
                                JSONObject jsonObj = cacheWxInvoice.getJsonObject();
                                // Removing signature, nonceStr and timestamp leaves the other
                                // server fields for weappContext.
                                if (jsonObj.has("signature")) {
                                    jsonObj.remove("signature");
                                }
                                if (jsonObj.has("nonceStr")) {
                                    jsonObj.remove("nonceStr");
                                }
                                if (jsonObj.has("timestamp")) {
                                    jsonObj.remove("timestamp");
                                }
                                object1.put("weappContext", jsonObj);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        function.onCallBack(object1.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            try {
                JSONObject object1 = new JSONObject();
                object1.put("errCode", -1);
                object1.put("errMsg", "wechat service unavailable");
                function.onCallBack(object1.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    //支付宝小程序发票
    public static final String ETEAMS_ALIPAY_INVOICE_RELEASE_CALLBACK_URL = "/www/invoiceSelect.htm?scene=" +
            "INVOICE_EXPENSE&einvMerchantId=YOUR_EINV_MERCHANT_ID&serverRedirectUrl=https://h5.mypiaojia.com/invoiceWeb/build/#/auth/alipay";

    private void getAlipayInvoices(Activity activity, final CallBackFunction callBackFunction) {
        final Map<String, String> bizParams = new HashMap<String, String>();
        final String appId = "alipaysdk";
        bizParams.put("bizKey", "bizParams");
        bizParams.put("startMultApp", "YES");
        bizParams.put("url", ETEAMS_ALIPAY_INVOICE_RELEASE_CALLBACK_URL);
        /**
         *   bizParams
         *    1. 发票填写界面的被初始化参数，传递给支付宝小程序。
         *    2. 设置startMultApp = YES
         */
        new com.alipay.sdk.app.OpenAuthTask(activity).execute(
                appId, com.alipay.sdk.app.OpenAuthTask.BizType.Invoice,
                bizParams, new com.alipay.sdk.app.OpenAuthTask.Callback() {
                    @Override
                    public void onResult(int statusCode, String result, Bundle bundle) {
                        // 这里处理授权回调
                        try {
                            AppLog.i("alipayInvoice", "onResult" + statusCode);
                            // Only status code 9000 takes the success branch; every other code
                            // becomes an error reply.
                            if (statusCode == 9000) {
                                JSONObject jsonObject = new JSONObject();
                                JSONObject jsonResultObject = new JSONObject();
                                for (String key : bundle.keySet()) {
                                    // Each bundle entry is copied into result through getString.
                                    jsonResultObject.put(key, bundle.getString(key));
                                }
                                jsonObject.put("result", jsonResultObject);
                                if (jsonResultObject.has("status")) {
                                    String status = jsonResultObject.optString("status");
                                    if (!TextUtils.isEmpty(status)) {
                                        if ("cancel".equals(status)) {
                                            //status:cancel表示用户取消选择发票
                                            jsonObject.put("result", new JSONObject());
                                        }
                                    }
                                }
                                // errCode 0 is sent both for a chosen invoice and for a cancelled
                                // choice.
                                jsonObject.put("errCode", 0);
                                jsonResultObject.put("errMsg", "chooseInvoice:ok");
                                jsonResultObject.put("err_msg", "chooseInvoice:ok");
                                AppLog.i("--Invoice--", "Alipay:" + jsonObject.toString());
                                callBackFunction.onCallBack(jsonObject.toString());
                            } else {
                                // For example, status 12 with result "x" gives errMsg and err_msg
                                // "endCode=12;memo=x".
                                String rawMessage = String.format("endCode=%d;memo=%s",
                                        statusCode, result);
                                // The error object starts from code -10 in AppJsonUtils, and the
                                // two message keys are then set on it.
                                JSONObject jsonObject = AppJsonUtils.getErrorObject(-10);
                                jsonObject.put("errMsg", rawMessage);
                                jsonObject.put("err_msg", rawMessage);
                                callBackFunction.onCallBack(jsonObject.toString());
                            }
                        } catch (Exception e) {
                            // A failure while building the reply is only logged, and no reply is
                            // sent.
                            e.printStackTrace();
                        }
                    }
                }, true);
    }
}
