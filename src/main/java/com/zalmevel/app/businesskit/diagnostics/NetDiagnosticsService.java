/*
 * Runs a network diagnosis and streams each finding to one listener as a DiagnosticsResult
 * carrying a success flag, a content value and a localized log line. start() launches two Rx
 * chains: one traces the route to the resolved address of url, the other reports device and OS
 * info, local network state, ping results and a per-service check of url. When fromType is 3 it
 * also asks the token API for the message server, probes that server over WebSocket or plain TCP,
 * and checks each extra server. stop() cancels both chains and the running traceroute, and start()
 * calls it first so only one run is live at a time.
 */
package com.zalmevel.app.businesskit.diagnostics;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import androidx.lifecycle.LifecycleOwner;

import com.blankj.utilcode.util.DeviceUtils;
import com.net.curl.CurlUtils;
import com.zalmevel.app.basekit.base.BaseApplication;
import com.zalmevel.app.businesskit.util.NetworkUtil;
import com.zalmevel.app.imlib.utils.IMUtils;
import com.zalmevel.app.imlib.utils.NetworkUtils;
import com.zalmevel.app.network.EmOkHttp;
import com.zalmevel.app.util.AppCommonParams.NewAPIConst;
import com.zalmevel.app.util.Constants;
import com.zalmevel.app.util.NumberUtil;
import com.zalmevel.app.util.cache.GsonUtil;
import com.zalmevel.app.util.language.LanguageUtil;
import com.zalmevel.app.util.rx.RxLifecycleUtils;
import com.zalmevel.app.util.rx.RxThreadUtils;
import com.zalmevel.app.util.utils.Utils;
import com.zalmevel.maplocation.selectlocation.entity.BaseResult;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.io.IOException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import org.json.JSONObject;

/**
 * @Description: 网络诊断服务
 */

public class NetDiagnosticsService {

    /**
     * Receiver for every emitted result; both subscribers check it for null, so results that
     * arrive while it is unset are dropped rather than queued.
     */
    private NetDiagnosticsListener listener;
    //公网地址
    public static final String PUBLIC_NET = "www.baidu.com";
    /**
     * Must also implement LifecycleOwner, because start() casts it to bind both chains to its
     * lifecycle; any other Context makes start() throw ClassCastException.
     */
    private Context context;
    //服务器列表
    private List<String> otherService;
    //数据传输的url
    private String url;
    //诊断来源
    private int fromType;
    /**
     * Handle of the main diagnosis chain, held so stop() can cancel it before a new run or when
     * the caller leaves.
     */
    protected Disposable disposable;
    /**
     * Traceroute worker for the current run; created inside the traceroute chain and stopped and
     * cleared by stop().
     */
    private LDNetTraceRoute mLDNetTraceRoute;
    /**
     * Instance fields, not locals, because the WebSocket callbacks in diagnosticsImService write
     * the result from another thread; that method resets both to false before each probe.
     */
    private boolean isTcpSuccess = false;
    private boolean isWsSuccess = false;
    /**
     * Handle of the separate traceroute chain, which runs beside the main chain and is cancelled
     * on its own in stop().
     */
    protected Disposable tracerouteDisposable;
    /**
     * First subtype for the extra servers, so their results stay apart from the main service
     * (subtype 0) and the message server (subtype 1); the third entry in otherService gets subtype
     * 102.
     */
    public static int OTHER_SUBTYPE_START = 100;


    /**
     * Stores the inputs only; nothing runs until start().
     */
    public NetDiagnosticsService(Context context, String url, int fromType, List<String> otherService) {
        this.context = context;
        this.url = url;
        this.fromType = fromType;
        this.otherService = otherService;
    }

    /**
     * The subscribe bodies read these fields when they run rather than copying them in start(), so
     * a later start() uses whatever was set here last.
     */
    public void setParams(String url, int fromType, List<String> otherService) {
        this.url = url;
        this.fromType = fromType;
        this.otherService = otherService;
    }



    private String getDomainFromUrl(String url){
        if(url == null){
            return "";
        }
        if(url.startsWith("http://")){
            url = url.substring(7);
        }else if(url.startsWith("https://")){
            url = url.substring(8);
        }
        int index = url.indexOf("/");
        if(index > 0){
            url = url.substring(0,index);
        }
        index = url.indexOf(":");
        if(index > 0){
            url = url.substring(0,index);
        }
        index = url.indexOf("?");
        if(index > 0){
            url = url.substring(0,index);
        }
        return url;
    }

    /**
     * Calling stop() first cancels any earlier run and its traceroute, so two runs never feed the
     * listener at the same time.
     */
    public void start() {
        stop();
        //对url traceroute操作
        tracerouteDisposable = Observable.create(new ObservableOnSubscribe<DiagnosticsResult>() {
                    @Override
                    public void subscribe(ObservableEmitter<DiagnosticsResult> emitter) throws Exception {
                        // Resolves the host of url to an address first; if that comes back empty,
                        // the traceroute method reports a single failure result and nothing is
                        // traced.
                        String s = LDNetUtil.getInetAddress(getDomainFromUrl(url));
                        diagnosticsAppServiceTraceRoute(emitter, s);
                        emitter.onComplete();
                    }
                })
                .compose(RxThreadUtils.observableToMain())
                .as(RxLifecycleUtils.autoBindLifecycle((LifecycleOwner) context))
                .subscribe(new Consumer<DiagnosticsResult>() {
                    @Override
                    public void accept(DiagnosticsResult diagnosticsResult) throws Exception {
                        if (diagnosticsResult != null && listener != null) {
                            listener.onItemDiagnosticsComplete(diagnosticsResult);
                        }
                    }
                });
        //执行
        disposable = Observable.create(new ObservableOnSubscribe<DiagnosticsResult>() {
                    @Override
                    public void subscribe(ObservableEmitter<DiagnosticsResult> emitter) throws Exception {
                        // The order is fixed: the listener gets device and OS info first, then
                        // local network checks and pings, then the main service results with
                        // subtype 0.
                        diagnosticsBaseInfo(emitter);
                        diagnosticsBase(emitter);
                        diagnosticsService(url, 0, emitter);

                        // Only fromType 3 adds the message-server and extra-server checks; every
                        // other value goes straight to the closing result.
                        if (fromType == 3) {
                            String host = "";
                            String port = "";
                            String domain = "";
                            String protocol = "";
                            String errMsg = "";
                            try {
                                JSONObject jsonObject = new JSONObject();
                                // JSONObject.put only throws for invalid values such as a
                                // non-finite number, so this inner catch is not expected to fire.
                                try {
                                    jsonObject.put("dev", 1);
                                    jsonObject.put("serverUrl", NewAPIConst.HOST);
                                    jsonObject.put("supportWS", "1");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                String content = jsonObject.toString();
                                // A blocking POST; any network or parse failure falls through to
                                // the outer catch, leaving host empty and keeping the exception
                                // message as errMsg.
                                String result = EmOkHttp.postJson().content(content).url(NewAPIConst.getTokenAPI).build().execute();
                                JSONObject resultObj = new JSONObject(result);
                                // getString throws when host or port is missing, which the outer
                                // catch also turns into errMsg; connType and wsDomain are read
                                // with optString and may come back empty.
                                if (resultObj.getInt("code") == 200) {
                                    JSONObject dataObj = resultObj.getJSONObject("data");
                                    if (dataObj != null) {
                                        host = dataObj.getString("host");
                                        port = dataObj.getString("port");
                                        protocol = dataObj.optString("connType");
                                        domain = dataObj.optString("wsDomain");
                                    }
                                } else {
                                    //返回码异常时把响应内容作为错误信息
                                    errMsg = result;
                                }
                            } catch (Exception e) {
                                // Keeps an earlier errMsg when the exception has no message, so a
                                // null message never replaces useful text.
                                if(!TextUtils.isEmpty(e.getMessage())){
                                    errMsg = e.getMessage();
                                }
                            }
                            String serviceUrl;
                            // Builds 'host:port' only when a host was returned; a null serviceUrl
                            // makes the next result report failure with errMsg attached.
                            if(!TextUtils.isEmpty(host)){
                                serviceUrl = host + ":" + port;
                            }else{
                                serviceUrl = null;
                            }
                            //服务器结果一起输出
                            emitter.onNext(getServiceUrlResult(serviceUrl, 1, errMsg));
                            // For a null serviceUrl getDomainFromUrl returns the empty string, so
                            // this IP result is formed from resolving an empty host.
                            emitter.onNext(getServiceIpResult(LDNetUtil.getInetAddress(getDomainFromUrl(serviceUrl)),1));
                            //检测到im操作
                            emitter.onNext(diagnosticsImService(host, NumberUtil.parseInt(port), protocol, domain));
                            //其他服务地址列表检测
                            if (otherService != null && otherService.size()>0) {
                                // Each extra server goes through the same steps as the main
                                // service, with its own subtype so the listener can group its
                                // results.
                                for (int i = 0; i < otherService.size(); i++) {
                                    String item = otherService.get(i);
                                    diagnosticsService(item, OTHER_SUBTYPE_START+i, emitter);
                                }
                            }
                        }

                        // Sent after all other main-chain results and just before completion, so
                        // the listener receives it last on this chain.
                        emitter.onNext(new DiagnosticsResult(16));
                        emitter.onComplete();
                    }
                })
                .compose(RxThreadUtils.observableToMain())
                .as(RxLifecycleUtils.autoBindLifecycle((LifecycleOwner) context))
                .subscribe(new Consumer<DiagnosticsResult>() {
                    @Override
                    public void accept(DiagnosticsResult diagnosticsResult) throws Exception {
                        if (diagnosticsResult != null && listener != null) {
                            listener.onItemDiagnosticsComplete(diagnosticsResult);
                        }
                    }
                });
    }

    /**
     * Shorthand for callers with no error text; the message-interface line is only added for
     * subtype 1 anyway.
     */
    private DiagnosticsResult getServiceUrlResult(String url, int subType){
        return getServiceUrlResult(url, subType, null);
    }

    /**
     * 获取服务url检测结果
     */
    private DiagnosticsResult getServiceUrlResult(String url, int subType, String errMsg){
        // Empty or null url is a failure whose content is the localized fetch-failed text, and the
        // log then prints that text as the address.
        DiagnosticsResult result = new DiagnosticsResult(7, subType);
        if (TextUtils.isEmpty(url)) {
            result.setSuccess(false);
            result.setContent(LanguageUtil.getTextFromId("96800", "获取失败"));
        } else {
            result.setSuccess(true);
            result.setContent(url);
        }
        String msgLog = "";
        // Only subtype 1, the message server from the token API, gets a message-interface status
        // line, with the request error appended after a colon when one was recorded.
        if(subType == 1){
            if(result.isSuccess()){
                msgLog += LanguageUtil.getTextFromId("232273", "消息接口正常") + "\n";
            }else{
                if(TextUtils.isEmpty(errMsg)){
                    msgLog += LanguageUtil.getTextFromId("232271", "消息接口异常") + "\n";
                }else{
                    msgLog += LanguageUtil.getTextFromId("232271", "消息接口异常") + "：" + errMsg + "\n";
                }
            }
        }
        msgLog += LanguageUtil.getTextFromId("154435", "服务地址") + "：" + result.getContent();
        result.setLog(msgLog);
        return result;
    }

    /**
     * 获取服务ip检测结果
     */
    private DiagnosticsResult getServiceIpResult(String originUrl, int subType){
        // Fails when resolution gave nothing; otherwise the resolved address is both the content
        // and the log value.
        DiagnosticsResult result = new DiagnosticsResult(8, subType);
        if (TextUtils.isEmpty(originUrl)) {
            result.setSuccess(false);
            result.setContent(LanguageUtil.getTextFromId("96800", "获取失败"));
        } else {
            result.setSuccess(true);
            result.setContent(originUrl);
        }
        result.setLog(LanguageUtil.getTextFromId("154436", "服务IP") + "：" + result.getContent());
        return result;
    }

    /**
     * Marker result with only a log line, used to tell the listener which step is about to run.
     */
    private DiagnosticsResult getServiceProgressNameResult(int subType, String name){
        DiagnosticsResult result = new DiagnosticsResult(15, subType);
        result.setLog(name);
        return result;
    }

    //归并服务
    private void diagnosticsService(String serverUrl, int subType, ObservableEmitter<DiagnosticsResult> emitter){
        //服务地址
        emitter.onNext(getServiceUrlResult(serverUrl,subType));
        //服务IP
        emitter.onNext(getServiceIpResult(LDNetUtil.getInetAddress(getDomainFromUrl(serverUrl)),subType));
        //执行DNS解析
        emitter.onNext(getServiceProgressNameResult(subType, LanguageUtil.getTextFromId("154426", "执行DNS解析")));
        //1.2 DNS报告
        emitter.onNext(diagnosticsAppServiceDns(serverUrl, subType));
        //执行curl诊断
        emitter.onNext(getServiceProgressNameResult(subType, LanguageUtil.getTextFromId("154461", "执行curl诊断")));
        //1.3 curl报告
        DiagnosticsResult curlResult = diagnosticsAppServiceCurl(serverUrl, subType);
        emitter.onNext(curlResult);

        boolean isCurlSuccess = curlResult.isSuccess();
        //仅主服务且来源为1时做检测
        if(subType == 0 && curlResult.isSuccess() && fromType == 1){
            //应用服务接口检测开始
            emitter.onNext(getServiceProgressNameResult(subType, LanguageUtil.getTextFromId("154463", "应用服务接口检测开始")));
            //1.4 应用服务接口
            DiagnosticsResult appServerResult = diagnosticService(serverUrl, subType);
            emitter.onNext(appServerResult);
            if(!appServerResult.isSuccess()){
                isCurlSuccess = false;
            }
        }
        //是否正常
        DiagnosticsResult finalResult = new DiagnosticsResult(14, subType);
        // Uses the same result constructor as the message-server status in diagnosticsImService,
        // so each subtype ends with one status entry.
        finalResult.setSuccess(isCurlSuccess);
        String valueString = isCurlSuccess?LanguageUtil.getTextFromId("66347", "正常"):LanguageUtil.getTextFromId("155032", "异常");
        finalResult.setLog(LanguageUtil.getTextFromId("154437", "服务状态") + "：" + valueString);
        emitter.onNext(finalResult);
    }

    /**
     * Can be called repeatedly: each part is checked for null and cleared after release, so a
     * second call finds nothing to do.
     */
    public void stop() {
        if (mLDNetTraceRoute != null) {
            // Stopped before disposing, so a running trace reports back with isStop true, which
            // the finish callback ignores.
            mLDNetTraceRoute.stopTraceRoute();
            mLDNetTraceRoute = null;
        }
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
            disposable = null;
        }
        if (tracerouteDisposable != null && !tracerouteDisposable.isDisposed()) {
            tracerouteDisposable.dispose();
            tracerouteDisposable = null;
        }
    }

    //设置基础信息
    private void diagnosticsBaseInfo(ObservableEmitter<DiagnosticsResult> emitter) {
        //设备型号
        DiagnosticsResult diagnosticsResultTypeVersion = new DiagnosticsResult(17);
        diagnosticsResultTypeVersion.setSuccess(true);
        diagnosticsResultTypeVersion.setContent("V" + Utils.getVersion());
        diagnosticsResultTypeVersion.setLog(LanguageUtil.getTextFromId("156703", "设备名称") + "：" + Build.DEVICE + "\n" +
                LanguageUtil.getTextFromId("92252", "设备型号") + "：" + DeviceUtils.getModel() + "\n" +
                LanguageUtil.getTextFromId("57375", "当前版本") + "：" + diagnosticsResultTypeVersion.getContent());
        emitter.onNext(diagnosticsResultTypeVersion);

        //系统版本
        DiagnosticsResult diagnosticsResultTypeOsVersion = new DiagnosticsResult(18);
        diagnosticsResultTypeOsVersion.setSuccess(true);
        // Picks the alternate OS name and version when Utils reports that OS, and otherwise
        // Android with the SDK version name.
        if (Utils.isHarmonyOs()) {
            diagnosticsResultTypeOsVersion.setContent("HarmonyOs " + Utils.getHarmonyVersion());
        } else {
            diagnosticsResultTypeOsVersion.setContent("Android " + DeviceUtils.getSDKVersionName());
        }
        diagnosticsResultTypeOsVersion.setLog(LanguageUtil.getTextFromId("156704", "系统版本") + "：" + diagnosticsResultTypeOsVersion.getContent());
        emitter.onNext(diagnosticsResultTypeOsVersion);
    }

    //设置基础检测信息
    private void diagnosticsBase(ObservableEmitter<DiagnosticsResult> emitter) {
        //当前网络
        DiagnosticsResult diagnosticsResultTypeNet = new DiagnosticsResult(0);
        diagnosticsResultTypeNet.setSuccess(true);
        NetworkUtils.NetworkType netStatus = NetworkUtils.getNetworkType(BaseApplication.getInstance());
        // No network or an unknown type fails this result, and that failure also switches the VPN
        // and proxy entries to the localized 'none' text.
        if (netStatus == NetworkUtils.NetworkType.NETWORK_NO || netStatus == NetworkUtils.NetworkType.NETWORK_UNKNOWN) {
            diagnosticsResultTypeNet.setSuccess(false);
            diagnosticsResultTypeNet.setContent(LanguageUtil.getTextFromId("154450", "网络连接失败"));
        } else if (netStatus == NetworkUtils.NetworkType.NETWORK_WIFI) {
            String wifiName = LDNetUtil.getWifiName(BaseApplication.getInstance());
            diagnosticsResultTypeNet.setContent("Wifi " + wifiName);
        } else {
            diagnosticsResultTypeNet.setContent(netStatus.toString());
        }
        diagnosticsResultTypeNet.setLog(LanguageUtil.getTextFromId("154439", "当前网络") + "：" +
                diagnosticsResultTypeNet.getContent());
        emitter.onNext(diagnosticsResultTypeNet);
        //DNS
        boolean isNetworkConnected = LDNetUtil.isNetworkConnected(BaseApplication.getInstance());
        DiagnosticsResult diagnosticsResultTypeDns = new DiagnosticsResult(1);
        String gatewayIp = null;
        String dns = null;
        // DNS servers are only read on Wi-Fi, so on any other network dns stays null and the DNS
        // entry always reports failure.
        if (NetworkUtils.NetworkType.NETWORK_WIFI.equals(netStatus)) {
            dns = LDNetUtil.getLocalDnsByWifi(BaseApplication.getInstance());
        }

        if (TextUtils.isEmpty(dns)) {
            diagnosticsResultTypeDns.setSuccess(false);
            diagnosticsResultTypeDns.setContent(LanguageUtil.getTextFromId("96800", "获取失败"));
        } else {
            diagnosticsResultTypeDns.setSuccess(true);
            diagnosticsResultTypeDns.setContent(dns);
        }
        diagnosticsResultTypeDns.setLog(LanguageUtil.getTextFromId("154440", "DNS服务") + "：" + diagnosticsResultTypeDns.getContent());
        emitter.onNext(diagnosticsResultTypeDns);
        //本机IP
        DiagnosticsResult diagnosticsResultTypeLocalNetIp = new DiagnosticsResult(2);
        diagnosticsResultTypeLocalNetIp.setSuccess(true);
        // Uses a separate connectivity check from the type lookup above, so the two results can
        // disagree.
        if (isNetworkConnected) {
            String netaddress;
            if (NetworkUtils.NetworkType.NETWORK_WIFI.equals(netStatus)) {
                netaddress = LDNetUtil.getLocalIpByWifi(BaseApplication.getInstance());
                // The gateway is only found on Wi-Fi; on mobile data gatewayIp stays null and
                // pingInner reports that the gateway could not be found.
                gatewayIp = LDNetUtil.pingGateWayInWifi(BaseApplication.getInstance());
            } else {
                // 移动网络，通过API获得本机ip
                netaddress = LDNetUtil.getLocalIpBy3G();
            }
            // Success was preset to true, so a non-empty address leaves it set and only an empty
            // one clears it.
            if (TextUtils.isEmpty(netaddress)) {
                diagnosticsResultTypeLocalNetIp.setSuccess(false);
                diagnosticsResultTypeLocalNetIp.setContent(LanguageUtil.getTextFromId("96800", "获取失败"));
            } else {
                diagnosticsResultTypeLocalNetIp.setContent(netaddress);
            }
        } else {
            diagnosticsResultTypeLocalNetIp.setSuccess(false);
            diagnosticsResultTypeLocalNetIp.setContent(LanguageUtil.getTextFromId("96800", "获取失败"));
        }
        diagnosticsResultTypeLocalNetIp.setLog(LanguageUtil.getTextFromId("154441", "本机IP") + "：" + diagnosticsResultTypeLocalNetIp.getContent());
        emitter.onNext(diagnosticsResultTypeLocalNetIp);
        //VPN
        DiagnosticsResult diagnosticsResultTypeVpn = new DiagnosticsResult(3);
        diagnosticsResultTypeVpn.setSuccess(true);
        // Two stored boolean flags in a private preferences file pick a fixed label, checked in
        // order with the first winning; with neither set, the global label is used.
        if (diagnosticsResultTypeNet.isSuccess() && NetworkUtil.isVpn()) {
            SharedPreferences sharedPreferences = BaseApplication.getInstance().getSharedPreferences("renhnet", Context.MODE_PRIVATE);
            boolean isSangfor = sharedPreferences.getBoolean("renhnet1", false);
            boolean isTopsec = sharedPreferences.getBoolean("renhnet2", false);
            if (isSangfor) {
                diagnosticsResultTypeVpn.setContent("Sangfor");
            } else if (isTopsec) {
                diagnosticsResultTypeVpn.setContent("Topsec");
            } else {
                diagnosticsResultTypeVpn.setContent(LanguageUtil.getTextFromId("155409", "全局"));
            }
        } else {
            diagnosticsResultTypeVpn.setContent(LanguageUtil.getTextFromId("57311", "无"));
        }
        diagnosticsResultTypeVpn.setLog("VPN：" + diagnosticsResultTypeVpn.getContent());
        emitter.onNext(diagnosticsResultTypeVpn);

        //代理
        DiagnosticsResult diagnosticsResultTypeProxy = new DiagnosticsResult(4);
        diagnosticsResultTypeProxy.setSuccess(true);
        if (diagnosticsResultTypeNet.isSuccess()) {
            System.getProperty("http.proxyHost");
            NumberUtil.parseInt(System.getProperty("http.proxyPort"), -1);
            // Reports the shared constant as the proxy value whenever the network result
            // succeeded.
            diagnosticsResultTypeProxy.setContent(Constants.localGateWayAddress);
        } else {
            diagnosticsResultTypeProxy.setContent(LanguageUtil.getTextFromId("57311", "无"));
        }
        diagnosticsResultTypeProxy.setLog(LanguageUtil.getTextFromId("155410", "代理") + "：" + diagnosticsResultTypeProxy.getContent());
        emitter.onNext(diagnosticsResultTypeProxy);
        //公网连通性
        emitter.onNext(pingPublic());
        //内网联通性
        emitter.onNext(pingInner(gatewayIp));
    }

    /**
     * One ping to the fixed public host; exit code 0 is the only success, so any other code,
     * including a ping that could not run, reports the connection as failed.
     */
    private DiagnosticsResult pingPublic() {
        DiagnosticsResult diagnosticsResult = new DiagnosticsResult(5);
        int code = LDNetUtil.execPing(PUBLIC_NET, 1, 15);
        diagnosticsResult.setSuccess(code == 0);
        diagnosticsResult.setContent(PUBLIC_NET);
        StringBuilder msg = new StringBuilder();
        msg.append(LanguageUtil.getTextFromId("154442", "公网连通性")).append("：\n").append(LanguageUtil.getTextFromId("154645", "公网地址")).append("：").append(PUBLIC_NET)
                .append(" ").append(code == 0 ? LanguageUtil.getTextFromId("154643", "连接成功") : LanguageUtil.getTextFromId("154644", "连接失败"));
        diagnosticsResult.setLog(msg.toString());
        return diagnosticsResult;
    }

    /**
     * Without a gateway address no ping is sent, and the result fails with the
     * gateway-lookup-failed text as both content and log.
     */
    private DiagnosticsResult pingInner(String gatewayIp) {
        DiagnosticsResult diagnosticsResult = new DiagnosticsResult(6);
        StringBuilder msg = new StringBuilder();
        if (!TextUtils.isEmpty(gatewayIp)) {
            int code = LDNetUtil.execPing(gatewayIp, 1, 15);
            diagnosticsResult.setSuccess(code == 0);
            diagnosticsResult.setContent(gatewayIp);
            msg.append(LanguageUtil.getTextFromId("154430", "默认网关")).append("：").append(gatewayIp)
                    .append(" ").append(code == 0 ? LanguageUtil.getTextFromId("154643", "连接成功") : LanguageUtil.getTextFromId("154644", "连接失败"));
        } else {
            diagnosticsResult.setSuccess(false);
            diagnosticsResult.setContent(LanguageUtil.getTextFromId("154431", "获取网关失败"));
            msg.append(LanguageUtil.getTextFromId("154431", "获取网关失败"));
        }
        diagnosticsResult.setLog(LanguageUtil.getTextFromId("154443", "内网连通性") + "：\n" + msg.toString());
        return diagnosticsResult;
    }

    //1.2 DNS报告
    private DiagnosticsResult diagnosticsAppServiceDns(String url, int subType) {
        DiagnosticsResult result = new DiagnosticsResult(9, subType);
        String message = "";
        try {
            String domain = getDomainFromUrl(url);
            List<String> localDns = new ArrayList<>();//解析出的地址列表
            String dnsLocal = "";//解析出的地址
            Map<String, Object> map = LDNetUtil.getDomainIp(domain);
            // useTime arrives as a String; a missing or non-numeric value makes parseInt throw,
            // and the catch turns that into a failure whose log carries the exception message.
            String useTime = (String) map.get("useTime");
            InetAddress[] remoteInet = (InetAddress[]) map.get("remoteInet");
            String time = "";
            if (Integer.parseInt(useTime) > 5000) {
                time = " (" + Integer.parseInt(useTime) / 1000 + "s)";
            } else {
                time = " (" + useTime + "ms)";
            }
            message = time;
            // DNS 解析成功时输出解析结果，否则视耗时决定是否重新解析
            if (remoteInet != null) {
                for (int i = 0; i < remoteInet.length; i++) {
                    localDns.add(remoteInet[i].getHostAddress());
                    dnsLocal += remoteInet[i].getHostAddress() + ",";
                }
                // Joins the addresses with commas and cuts the trailing comma. An empty array
                // would make this substring throw, and the catch would then report failure.
                message = dnsLocal.substring(0, dnsLocal.length() - 1) + time;
                result.setSuccess(true);
            } else {
                // 本地DNS 解析失败
                // 根据 dns 解析的持续时间，判断用户的网络状态，做不同的解析操作
                if (Integer.parseInt(useTime) > 10000) {
                    // 解析耗时过长时重新解析一次
                    Map<String, Object> mapServer = LDNetUtil.getDomainIp(domain);
                    String timeServerDns = (String) mapServer.get("useTime");
                    InetAddress[] remoteInetServer = (InetAddress[]) mapServer.get("remoteInet");
                    String localDnsServer = "";
                    if (Integer.parseInt(timeServerDns) > 5000) {
                        time = " (" + Integer.parseInt(timeServerDns) / 1000 + "s)";
                    } else {
                        time = " (" + timeServerDns + "ms)";
                    }
                    message = time;
                    if (remoteInetServer != null) {
                        for (int i = 0; i < remoteInetServer.length; i++) {
                            localDns.add(remoteInetServer[i].getHostAddress());
                            localDnsServer += remoteInetServer[i].getHostAddress() + ",";
                        }
                        message = localDnsServer.substring(0, localDnsServer.length() - 1) + time;
                        result.setSuccess(true);
                    } else {
                        result.setSuccess(false);
                    }
                } else {
                    result.setSuccess(false);
                }
            }
        } catch (Exception e) {
            result.setSuccess(false);
            message = e.getMessage();
        }

        if (result.isSuccess()) {
            result.setLog(LanguageUtil.getTextFromId("154427", "DNS结果") + "：" + message);
        } else {
            result.setLog(LanguageUtil.getTextFromId("154428", "DNS解析失败") + " " + message);
        }
        return result;
    }

    //1.3 curl诊断
    private DiagnosticsResult diagnosticsAppServiceCurl(String url, int subType) {
        // Succeeds when curl returns any non-empty text; the full response body goes into the log.
        DiagnosticsResult result = new DiagnosticsResult(10, subType);
        String msg;
        try {
            CurlUtils curlUtils = new CurlUtils();
            String response = curlUtils.curl(url);
            if(TextUtils.isEmpty(response)){
                result.setSuccess(false);
                msg = LanguageUtil.getTextFromId("154462", "curl失败");
            }else {
                result.setSuccess(true);
                msg = LanguageUtil.getTextFromId("154461", "收到响应数据") + "：\n" + response;
            }
        } catch (Exception e) {
            result.setSuccess(false);
            msg = LanguageUtil.getTextFromId("154462", "curl失败") + "：" + e.getMessage();
        }
        result.setLog( msg );
        return result;
    }

    //1.4 应用服务接口
    private DiagnosticsResult diagnosticService(String url, int subType){
        DiagnosticsResult result = new DiagnosticsResult(11, subType);
        String msg = "";
        try {
            String res = EmOkHttp.get().url(url + NewAPIConst.baseConfigAPI).build().execute();
            BaseResult baseResult = GsonUtil.getObject(res, BaseResult.class);
            if( baseResult != null && baseResult.getCode() == 200 ){
                result.setSuccess(true);
            }else {
                result.setSuccess(false);
            }
            msg = GsonUtil.toJson(baseResult);
        } catch (Exception e) {
            result.setSuccess(false);
            msg = e.getMessage();
        }
        result.setLog( LanguageUtil.getTextFromId("154464", "应用服务接口检测完成") + "：" + msg );
        return result;
    }

    // traceroute
    private void diagnosticsAppServiceTraceRoute(final ObservableEmitter<DiagnosticsResult> emitter, String serviceAddress) {
        if (TextUtils.isEmpty(serviceAddress)) {
            DiagnosticsResult result = new DiagnosticsResult(13);
            result.setSuccess(false);
            result.setLog(LanguageUtil.getTextFromId("154642", "traceroute解析失败"));
            emitter.onNext(result);
            return;
        }
        try {
            // Collects all progress text so the finish callback can tell an empty trace (failure)
            // from one that produced output.
            StringBuffer tracerouteMsg = new StringBuffer();
            mLDNetTraceRoute = new LDNetTraceRoute();
            mLDNetTraceRoute.isCTrace = false;
            mLDNetTraceRoute.initListenter(new LDNetTraceRoute.LDNetTraceRouteListener() {
                @Override
                public void OnNetTraceUpdated(String log) {
                    tracerouteMsg.append(log);
                    DiagnosticsResult result0 = new DiagnosticsResult(12);
                    result0.setSuccess(true);
                    result0.setLog(log);
                    emitter.onNext(result0);
                }
                @Override
                public void OnNetTraceFinished(boolean isStop) {
                    // A trace cut short by stop() reports nothing further, so a cancelled run adds
                    // no summary.
                    if(isStop){
                        return;
                    }
                    DiagnosticsResult result0 = new DiagnosticsResult(13);
                    if (TextUtils.isEmpty(tracerouteMsg.toString().trim())) {
                        result0.setSuccess(false);
                        result0.setLog(LanguageUtil.getTextFromId("154642", "traceroute解析失败"));
                    }else {
                        result0.setSuccess(true);
                        result0.setLog(LanguageUtil.getTextFromId("155033", "traceroute执行完毕"));
                    }
                    emitter.onNext(result0);
                }
            });
            mLDNetTraceRoute.startTraceRoute(serviceAddress);
        }catch (Exception e){
            DiagnosticsResult result = new DiagnosticsResult(13);
            result.setSuccess(false);
            result.setLog(LanguageUtil.getTextFromId("154642", "traceroute解析失败") + "：" + e.getMessage());
            emitter.onNext(result);
        }
    }

    //单独IM检测
    private DiagnosticsResult diagnosticsImService(String host, int port, final String protocol, String wsUrl) {
        DiagnosticsResult diagnosticsImResult = new DiagnosticsResult(14, 1);
        isTcpSuccess = false;
        isWsSuccess = false;
        String errMsg = "";
        if(!TextUtils.isEmpty(host)){
            if("2".equals(protocol)){
                //检测ws
                try {
                    long connectTimeOut = 5;
                    String finalUrl = IMUtils.getImWsUrl(host, port, wsUrl);
                    OkHttpClient client = new OkHttpClient.Builder().connectTimeout(connectTimeOut, TimeUnit.SECONDS)
                            .readTimeout(connectTimeOut, TimeUnit.SECONDS).writeTimeout(connectTimeOut, TimeUnit.SECONDS).build();
                    Request request = new Request.Builder().url(finalUrl).build();
                    // The latch lets this blocking method wait for the callbacks; the one-element
                    // array lets the callback hand its error text back out.
                    final CountDownLatch countDownLatch = new CountDownLatch(1);
                    final String[] finalErrMsg = {""};
                    WebSocketListener listener = new WebSocketListener() {
                        @Override
                        public void onOpen(WebSocket webSocket, Response response) {
                            isWsSuccess = true;
                            // Closes right after opening with normal close code 1000, since the
                            // probe only needs to know that the handshake succeeded.
                            webSocket.close(1000, "test");
                            countDownLatch.countDown();
                        }
                        @Override
                        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                            isWsSuccess = false;
                            // The three common failures are reported by their short class names;
                            // anything else uses the exception message.
                            if(t instanceof SocketTimeoutException){
                                finalErrMsg[0] = "SocketTimeoutException";
                            }else if(t instanceof ConnectException){
                                finalErrMsg[0] = "ConnectException";
                            }else if(t instanceof UnknownHostException){
                                finalErrMsg[0] = "UnknownHostException";
                            }else{
                                finalErrMsg[0] = t.getMessage();
                            }

                            countDownLatch.countDown();
                        }
                    };
                    client.newWebSocket(request, listener);
                    // 等待测试结果
                    try {
                        // Waits one second longer than the client timeouts. If no callback arrives
                        // in time, the flag stays false and the error text stays empty, so the
                        // report falls back to the port-unreachable text.
                        countDownLatch.await(connectTimeOut + 1, TimeUnit.SECONDS);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    errMsg = isWsSuccess ? "" : finalErrMsg[0];
                }catch (Exception e){
                    errMsg = e.getMessage();
                }
            }else{
                int timeout = 30000;
                Socket socket = null;
                try {
                    socket = new Socket();
                    // Waits up to 30000 ms; a refused or timed-out connect leaves isTcpSuccess
                    // false. The socket is closed in finally in both outcomes.
                    socket.connect(new InetSocketAddress(host, port), timeout);
                    isTcpSuccess = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }finally {
                    if(socket != null){
                        try {
                            socket.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        String valueString = "";
        // In the WebSocket branch a recorded error replaces the unreachable text, so the log shows
        // the exception name or message instead.
        if("2".equals(protocol)){
            diagnosticsImResult.setSuccess(isWsSuccess);
            if (isWsSuccess) {
                valueString = LanguageUtil.getTextFromId("154457", "消息端口正常");
            } else {
                if(TextUtils.isEmpty(errMsg)){
                    valueString = LanguageUtil.getTextFromId("154456", "消息端口不可达");
                }else {
                    valueString = errMsg;
                }
            }
        }else{
            diagnosticsImResult.setSuccess(isTcpSuccess);
            if (isTcpSuccess) {
                valueString = LanguageUtil.getTextFromId("154457", "消息端口正常");
            } else {
                if(TextUtils.isEmpty(errMsg)){
                    valueString = LanguageUtil.getTextFromId("154456", "消息端口不可达");
                }
            }
        }

        // Reuses the service-status label, so the message server's closing entry reads like the
        // closing entry of any other service.
        diagnosticsImResult.setLog(LanguageUtil.getTextFromId("154437", "服务状态") + "：" + valueString);
        return diagnosticsImResult;
    }

    /**
     * Can be set before or after start(); each result is delivered to whichever listener is set
     * when it arrives.
     */
    public void setListener(NetDiagnosticsListener listener) {
        this.listener = listener;
    }

    /**
     * Called once per result, in emit order within each chain; results from the traceroute chain
     * and the main chain can interleave.
     */
    public interface NetDiagnosticsListener{
        void onItemDiagnosticsComplete(DiagnosticsResult diagnosticsResult);
    }

}
