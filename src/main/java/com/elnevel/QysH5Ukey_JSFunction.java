/*
 * Bridges H5 pages in a WebView to a Bluetooth signing key. One shared instance is exposed to
 * JavaScript as "android". Each elneVelSign_ method parses its JSON argument, calls ElneVelManager
 * or ElneVelBluetoothManager, and answers asynchronously through androidReturnDataToJS, which
 * invokes window.jsBridge.callBacks[funcId] on the main thread. registJSFunction must run before
 * any call from the page, because it stores the WebView and Context that every method uses and
 * initialises the manager. unRegistJSFunction disconnects, drops pending main-thread posts and
 * clears both references. The static main-looper handler carries every reply and the Bluetooth
 * dialog.
 */
package com.elnevel;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.qys.qyslivenessbridge.QYSFileProviderUtils;
import com.qys.qyslivenessbridge.QYSLivenessBridge;
import com.qys.qyslivenessbridge.QYSLivenessCallback;
import com.elnevel.bean.ArgsBean;
import com.elnevel.bean.JsParamsBean;
import com.elnevel.impl.QysConnectListener;
import com.elnevel.impl.QysReadSealListener;
import com.elnevel.impl.QysScanResultListener;
import com.elnevel.impl.QysSignResultListener;
import com.elnevel.impl.QysVerifyPinListener;
import com.elnevel.manager.ElneVelBluetoothManager;
import com.elnevel.manager.ElneVelManager;
import com.zalmevel.app.util.activitymanager.AppActivityManager;
import com.zalmevel.app.util.callback.AppQYSLivenessCallback;
import com.zalmevel.app.util.language.LanguageUtil;
import com.zalmevel.app.util.permission.AppPermissionCallBack;
import com.zalmevel.app.util.permission.EMobilePermission;
import com.zalmevel.qyslib.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * QYS Ukey 签名功能 js交互
 */
public class QysH5Ukey_JSFunction {
    /**
     * Created lazily by getInstance. Both registJSFunction overloads expose this same object, so a
     * later registration replaces the WebView and Context stored by an earlier one.
     */
    private static QysH5Ukey_JSFunction instance;

    Context mContext;
    private WebView mWebview;
    static Handler handler = new Handler(Looper.getMainLooper());

    private QysH5Ukey_JSFunction() {}

    public static QysH5Ukey_JSFunction getInstance() {
        if (instance == null)
            instance = new QysH5Ukey_JSFunction();
        return instance;
    }

    /**
     * Registers only the key bridge. The stored Context is later used for dialogs, permission text
     * and scanning, so a call from the page before this point would work with a null Context.
     */
    public void registJSFunction(Context context, WebView webView) {
        this.mWebview = webView;
        this.mContext = context;
        ElneVelManager.getInstance().init(context);
        mWebview.addJavascriptInterface(instance, "android");
    }

    /**
     * Besides the key bridge, this registers the liveness bridge on the same WebView. Its callback
     * forwards the end-of-authentication and app-scheme hooks to customCallback and reports camera
     * permission as granted by always returning true.
     */
    public void registJSFunction(Activity context, WebView webView, AppQYSLivenessCallback customCallback) {
        this.mWebview = webView;
        this.mContext = context;
        ElneVelManager.getInstance().init(context);
        // 初始化provider Id, 需确保和AndroidManifest中定义的authorities属性一致
        QYSFileProviderUtils.initAuthorityId("com.qys.qyslivenessbridge.qys.fileprovider");
        QYSLivenessCallback customCallback1 = new QYSLivenessCallback() {
            @Override
            public void didEndAuthentication() {
                customCallback.didEndAuthentication();
            }

            @Override
            public String setAppScheme() {
                return customCallback.setAppScheme();
            }

            @Override
            public boolean checkCameraPermission() {
                return true;
            }
        };
        QYSLivenessBridge.getInstance().registJSFunction(mWebview, context, customCallback1);
        mWebview.addJavascriptInterface(instance, "android");
    }

    /**
     * Removing every callback and message on the static handler also drops replies and dialog
     * posts still queued. Clearing mWebview afterwards turns any reply posted later into a no-op
     * in androidReturnDataToJS.
     */
    public void unRegistJSFunction() {
        ElneVelManager.getInstance().disconnect();
        handler.removeCallbacksAndMessages(null);
        if (mWebview != null)
            mWebview.removeJavascriptInterface("android");
        mWebview = null;
        mContext = null;
    }


    /**
     * @param jsParams
     * 申请定位权限后查询蓝牙开关状态，并返回给H5。
     */
    @JavascriptInterface
    public void elneVelSign_getBluetoothStatus(String jsParams) {
        // JavascriptInterface methods are called off the main thread, so the permission request is
        // moved to the current activity's UI thread. A failure here, such as there being no
        // current activity, is only printed and the page gets no reply.
        try {
            final Activity currentActivity = AppActivityManager.getInstance().getCurrentActivity();
            currentActivity.runOnUiThread(() -> {
                new EMobilePermission()
                        .setRemindMsg(LanguageUtil.getTextFromId(mContext, "82016", "需要您授权定位权限"))
                        .setContext((FragmentActivity) AppActivityManager.getInstance().getCurrentActivity())
                        .setPermission("android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION", "android.permission.WRITE_EXTERNAL_STORAGE")
                        .setCallBack(new AppPermissionCallBack() {
                            @Override
                            public void callBack() {
                                BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                                // A device with no default adapter counts as disabled.
                                boolean bluetoothEnable = bluetoothAdapter != null && bluetoothAdapter.isEnabled();
                                JsParamsBean jsParamsBean = traslateJsParams(jsParams);
                                // The code is inverted relative to the boolean: enabled Bluetooth
                                // sends "0", while disabled or missing Bluetooth sends "1".
                                String returnParams = H5ParamsUtils.getInstance().addParams("bluetoothStatus", bluetoothEnable ? "0" : "1").build();
                                androidReturnDataToJS(jsParamsBean.getFuncId(), returnParams);
                            }
                        }).request();
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @param jsParams 获取附近UKey列表
     * 参数说明：
     * 　　funcName:funcId,args:{null}
     * 　　H5 获取UKey列表回调方法一次，返回值：{result:{list:["GM_630AHOQ8","GM_630AHOQA"]}}
     */
    @JavascriptInterface
    public void elneVelSign_ukeylist(String jsParams) {
        JsParamsBean jsParamsBean = traslateJsParams(jsParams);
        //扫描蓝牙
        ElneVelBluetoothManager.getInstance(mContext).startScan(new QysScanResultListener() {
            @Override
            public void onScanResult(List<String> result) {
                String returnParams = H5ParamsUtils.getInstance().addParams("list", result).build();
                androidReturnDataToJS(jsParamsBean.getFuncId(), returnParams);
            }
        });

        //蓝牙未开启时以弹框的形式提示用户进行打开蓝牙的操作
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        boolean bluetoothEnable = bluetoothAdapter != null && bluetoothAdapter.isEnabled();
        // The scan has already been started regardless of this check. The dialog is posted to the
        // main looper because this method runs off the UI thread.
        if (!bluetoothEnable) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    showBlueToothDisableDialog();
                }
            });
        }
    }

    /**
     * @param jsParams 已经连接过的ukey
     * 参数说明：
     * funcName:funcId,args:{null}
     * returnValue:{result:{sn:**********}} //sn 是当前连接的UKey 的sn 号，未连接时 code 为 103
     */
    @JavascriptInterface
    public void elneVelSign_getConnectedDevice(String jsParams) {
        JsParamsBean jsParamsBean = traslateJsParams(jsParams);
        String connectDeviceSn = ElneVelManager.getInstance().getConnectDeviceSn();
        // A null or empty serial gives code "103", otherwise "0". The serial is passed to
        // addParams in both cases, so an empty serial yields code 103 together with that empty sn.
        String returnParams = H5ParamsUtils.getInstance()
                .addParentParams("code", TextUtils.isEmpty(connectDeviceSn) ? "103" : "0")
                .addParams("sn", connectDeviceSn).build();
        androidReturnDataToJS(jsParamsBean.getFuncId(), returnParams);
    }

    /**
     * @param jsParams 连接UKey
     * 参数说明：
     * funcName:funcId,args:{sn:***********}
     * returnValue:{result:{connected:1}}//1 代表链接成功，0 代表链接失败
     */
    @JavascriptInterface
    public void elneVelSign_connect(String jsParams) {
        JsParamsBean jsParamsBean = traslateJsParams(jsParams);
        // The page must send args containing sn. traslateJsParams only sets args when the JSON has
        // an args key.
        ElneVelManager.getInstance().startConnect(jsParamsBean.getArgs().getSn(), new QysConnectListener() {
            @Override
            public void onConnected() {
                String returnParams = H5ParamsUtils.getInstance().addParams("connected", "1").build();
                androidReturnDataToJS(jsParamsBean.getFuncId(), returnParams);
            }

            @Override
            public void onConnectFaild(String msg) {
                // The manager's failure message is not forwarded; the page only sees code 103 with
                // connected "0".
                String returnParams = H5ParamsUtils.getInstance()
                        .addParentParams("code", "103")
                        .addParams("connected", "0").build();
                androidReturnDataToJS(jsParamsBean.getFuncId(), returnParams);
            }
        });
    }

    /**
     * @param jsParams 断开UKey
     * 参数说明：
     * funcName:funcId,args:{null}
     * returnValue:{result:{disconnected:1}} //固定返回 1
     */
    @JavascriptInterface
    public void elneVelSign_disconnect(String jsParams) {
        // Disconnects before replying. The reply is always disconnected "1", whatever the manager
        // did.
        ElneVelManager.getInstance().disconnect();
        JsParamsBean jsParamsBean = traslateJsParams(jsParams);
        String returnParams = H5ParamsUtils.getInstance().addParams("disconnected", "1").build();
        androidReturnDataToJS(jsParamsBean.getFuncId(), returnParams);
    }

    /**
     * @param jsParams 获取印章的base64 字符串，
     * 参数说明：
     * funcName:funcId,args:{null}
     * returnValue:{}keys:image{} //印章的base64 字符串，另含 width、height
     */
    @JavascriptInterface
    public void elneVelSign_getStamper(String jsParams) {

        JsParamsBean jsParamsBean = traslateJsParams(jsParams);
        ElneVelManager.getInstance().readUkeySeal(new QysReadSealListener() {
            @Override
            public void onReadSuccess(String sealImage, String width, String height) {
                String returnParams = H5ParamsUtils.getInstance().addParams("image", sealImage)
                        .addParams("width", width)
                        .addParams("height", height)
                        .build();
                androidReturnDataToJS(jsParamsBean.getFuncId(), returnParams);
            }

            @Override
            public void onReadFaild(String code, String msg) {
                // Read errors go to the top level as code and message, with no result fields.
                String returnParams = H5ParamsUtils.getInstance()
                        .addParentParams("code", code)
                        .addParentParams("message", msg).build();
                androidReturnDataToJS(jsParamsBean.getFuncId(), returnParams);
            }
        });
    }

    /**
     * @param jsParams 校验Ukey 密码，并返回校验结果
     * 参数说明：
     * funcName:funcId,args:{pin:****}
     * returnValue:{result:{verifyResult:1,retryCount:"5"}} //verifyResult:1 标识验证结果为成功，0 则是验证 失败
     */
    @JavascriptInterface
    public void elneVelSign_verifyPin(String jsParams) {
        JsParamsBean jsParamsBean = traslateJsParams(jsParams);
        ElneVelManager.getInstance().verifyPin(jsParamsBean.getArgs().getPin(), new QysVerifyPinListener() {
            @Override
            public void onVerifySuccess() {
                String returnParams = H5ParamsUtils.getInstance().addParams("verifyResult", "1").build();
                androidReturnDataToJS(jsParamsBean.getFuncId(), returnParams);
            }

            @Override
            public void onVerifyFaild(String code, String msg, String... retryCount) {
                H5ParamsUtils addParentParams = H5ParamsUtils.getInstance()
                        .addParentParams("code", code)
                        .addParentParams("message", msg)
                        .addParams("verifyResult", "0");
                // Only the first retry count is used. Without one, the reply carries verifyResult
                // "0" and no retryCount.
                if (retryCount != null && retryCount.length > 0)
                    addParentParams.addParams("retryCount", retryCount[0]);
                String returnParams = addParentParams.build();
                androidReturnDataToJS(jsParamsBean.getFuncId(), returnParams);
            }
        });
    }

    /**
     * @param jsParams 对摘要信息进行签名
     * 参数说明：
     * funcName:funcId,args:{digest:**********}
     * returnValue:{result:{ukeySignData:***********}} //签名的密文，
     */
    @JavascriptInterface
    public void elneVelSign_signDigest(String jsParams) {
        JsParamsBean jsParamsBean = traslateJsParams(jsParams);
        ElneVelManager.getInstance().signature(jsParamsBean.getArgs().getDigest(), new QysSignResultListener() {
            @Override
            public void onSignError(String code, String msg, String... retryCount) {
                H5ParamsUtils addParentParams = H5ParamsUtils.getInstance()
                        .addParentParams("code", code)
                        .addParentParams("message", msg);
                // When a retry count is supplied, the reply adds verifyResult "0" and retryCount,
                // in the same shape as verifyPin's failure reply. Otherwise only code and message
                // are sent.
                if (retryCount != null && retryCount.length > 0) {
                    addParentParams.addParams("verifyResult", "0");
                    addParentParams.addParams("retryCount", retryCount[0]);
                }
                String returnParams = addParentParams.build();
                androidReturnDataToJS(jsParamsBean.getFuncId(), returnParams);
            }

            @Override
            public void onSignResult(String signResult) {
                String returnParams = H5ParamsUtils.getInstance().addParams("ukeySignData", signResult).build();
                androidReturnDataToJS(jsParamsBean.getFuncId(), returnParams);
            }
        });
    }


    /**
     * Copies funcId plus only those args keys (sn, digest, pin) that are present. Invalid JSON is
     * printed and a bean with whatever was set so far is returned. With no funcId, the reply later
     * goes to callBacks["null"], because String.valueOf turns the null id into that text.
     */
    final JsParamsBean traslateJsParams(String jsParams) {
        JsParamsBean jsParamsBean = new JsParamsBean();
        try {
            JSONObject jsonObject = new JSONObject(jsParams);
            if (jsonObject.has("funcId"))
                jsParamsBean.setFuncId(jsonObject.getString("funcId"));
            if (jsonObject.has("args")) {
                JSONObject argsObject = jsonObject.getJSONObject("args");
                ArgsBean argsBean = new ArgsBean();
                if (argsObject.has("sn"))
                    argsBean.setSn(argsObject.getString("sn"));
                if (argsObject.has("digest"))
                    argsBean.setDigest(argsObject.getString("digest"));
                if (argsObject.has("pin"))
                    argsBean.setPin(argsObject.getString("pin"));
                jsParamsBean.setArgs(argsBean);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsParamsBean;
    }

    /**
     * Posted to the main looper because WebView calls must run on the UI thread. mWebview is read
     * when the post runs, so a reply arriving after unRegistJSFunction is dropped. For funcId "7"
     * and a built body B, the URL is javascript:window.jsBridge.callBacks["7"](B), with B inserted
     * unquoted.
     */
    final void androidReturnDataToJS(String method, String returnJsValue) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (mWebview != null)
                    mWebview.loadUrl(String.format("javascript:window.jsBridge.callBacks[%s](%s)", toJsStringLiteral(method), returnJsValue));
            }
        });
    }

    private static String toJsStringLiteral(String value) {
        return JSONObject.quote(String.valueOf(value)).replace("%", "\\u0025");
    }


    /**
     * Must run on the main thread; elneVelSign_ukeylist reaches it through handler.post.
     */
    final void showBlueToothDisableDialog() {
        View bluetoothView = View.inflate(mContext, R.layout.dialog_blue_tips, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setView(bluetoothView);
        AlertDialog alertDialog = builder.create();
        // The width is set after show(), once the dialog window exists. For example, 320 dp
        // becomes 640 px at density 2.0.
        alertDialog.show();
        //获取到Window 窗口
        //然后可以根据窗口去设置宽高
        alertDialog.getWindow().setLayout(dp2px(320), ViewGroup.LayoutParams.WRAP_CONTENT);

        //控件点击事件处理
        bluetoothView.findViewById(R.id.tv_dialog_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        TextView textView = bluetoothView.findViewById(R.id.tv_dialog_title);
        PackageInfo packageInfo = getPackageInfo(mContext);
        // If package info cannot be read, the title keeps its layout text. Otherwise the app label
        // fills the %s in the localized string.
        if (packageInfo != null) {
            int labelRes = packageInfo.applicationInfo.labelRes;
            String appName = mContext.getResources().getString(labelRes);
            textView.setText(String.format(LanguageUtil.getTextFromId("208392", "%s想使用蓝牙"), appName));
        }
    }

    private PackageInfo getPackageInfo(Context context) {
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return packageInfo;

    }

    /**
     * Adding 0.5 before the int cast rounds half up for positive values. For example, 11 dp at
     * density 1.5 gives 16.5 + 0.5 = 17.0, then 17 px.
     */
    public int dp2px(float dpValue) {
        float scale = mContext.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
