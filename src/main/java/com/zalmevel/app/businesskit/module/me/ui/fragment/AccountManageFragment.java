package com.zalmevel.app.businesskit.module.me.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.zalmevel.app.basekit.view.TopBar;
import com.zalmevel.app.businesskit.R;
import com.zalmevel.app.businesskit.account.cache.AccountHistorySqlHelper;
import com.zalmevel.app.businesskit.activity.EmptyActivity;
import com.zalmevel.app.businesskit.activity.H5LoginActivity;
import com.zalmevel.app.businesskit.activity.LoginActivity;
import com.zalmevel.app.businesskit.activity.PBaseFragment;
import com.zalmevel.app.businesskit.activity.ServerActivity;
import com.zalmevel.app.businesskit.application.AppApplication;
import com.zalmevel.app.businesskit.command.base.JsLoginHelper;
import com.zalmevel.app.businesskit.common.InitDataManager;
import com.zalmevel.app.businesskit.module.login.StartActivity;
import com.zalmevel.app.businesskit.module.me.adapter.AccountManageAdapter;
import com.zalmevel.app.businesskit.module.me.model.AccountVo;
import com.zalmevel.app.businesskit.task.helper.ForceRemindUtil;
import com.zalmevel.app.businesskit.task.request.TaskOperationRequest;
import com.zalmevel.app.businesskit.util.HistoryAccountUtils;
import com.zalmevel.app.businesskit.util.LoginOutUtil;
import com.zalmevel.app.businesskit.util.WebSocketClient;
import com.zalmevel.app.businesskit.util.YunInfoUtil;
import com.zalmevel.app.businesslib.module.login.client.LoginClient;
import com.zalmevel.app.businesslib.result.LoginResult;
import com.zalmevel.app.callkit.CallService;
import com.zalmevel.app.emcommonlib.sdk.CommonSdkCallback;
import com.zalmevel.app.emcommonlib.sdk.NativeCommonClient;
import com.zalmevel.app.imkit.widget.LinearLayoutManager;
import com.zalmevel.app.imlib.WeaverIMClient;
import com.zalmevel.app.imlib.model.User;
import com.zalmevel.app.network.EmOkHttp;
import com.zalmevel.app.network.builder.GetBuilder;
import com.zalmevel.app.network.callback.JSONCallback;
import com.zalmevel.app.network.utils.NetException;
import com.zalmevel.app.util.AppCommonParams.Config;
import com.zalmevel.app.util.AppCommonParams.NewAPIConst;
import com.zalmevel.app.util.Constants;
import com.zalmevel.app.util.YunInfo;
import com.zalmevel.app.util.activitymanager.AppActivityManager;
import com.zalmevel.app.util.cache.AppCacheUtils;
import com.zalmevel.app.util.cache.GsonUtil;
import com.zalmevel.app.util.cache.utils.CacheType;
import com.zalmevel.app.util.callback.BaseDataCallback;
import com.zalmevel.app.util.dialog.AppDialogFragment;
import com.zalmevel.app.util.dialog.DialogParam;
import com.zalmevel.app.util.dialog.EMobileDialog;
import com.zalmevel.app.util.encrpty.AppEncrptyUtils;
import com.zalmevel.app.util.language.LanguageUtil;
import com.zalmevel.app.util.log.AppLog;
import com.zalmevel.app.util.rx.RxThreadUtils;
import com.zalmevel.app.util.toast.AppToast;
import com.zalmevel.app.util.utils.AppExecutors;
import com.zalmevel.app.util.utils.StringUtil;
import com.zalmevel.app.util.utils.Utils;
import com.zalmevel.app.web.offlineApp.OfflineAppManager;
import com.zalmevel.app.web.utils.WebviewUtil;

import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 账号管理历史页面
 */
public class AccountManageFragment extends PBaseFragment {

    public static final String KEY_LOGIN_ACCOUNT = "KEY_LOGIN_ACCOUNT";

    public static final String KEY_LOGIN_PWD = "KEY_LOGIN_PWD";

    public static final String KEY_LOGIN_IS_AUTO = "KEY_LOGIN_IS_AUTO";

    private RecyclerView mRecyclerView;

    private AccountManageAdapter mAdapter;

    private boolean isDeleteMode = false;

    private String mManageStr;

    private String mFinishStr;
    private int mRequestCount = 0;

    public static AccountManageFragment newInstance(){
        return new AccountManageFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState
    ) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_account_manage_setting;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        init(view);
        // The current host is remembered so that onResume can restore it if a switch started here
        // left NewAPIConst.HOST pointing at another account's host.
        Constants.mLastHost = NewAPIConst.HOST;
    }



    private void init(View view) {
        mManageStr = LanguageUtil.getTextFromId(mContext, "144883", "管理");
        mFinishStr = LanguageUtil.getTextFromId(mContext, "52849", "完成");
        if (view != null){
            getTopBar().setTitle(LanguageUtil.getTextFromId(mContext, "144178", "账号管理"));
            getTopBar().setDefaultBack(false);
            getTopBar().setToolBarClickListener(new TopBar.ToolBarClickListener() {
                @Override
                public void onClick(View v, TopBar.Type type) {
                    if (type == TopBar.Type.LEFT_TYPE) {// 返回
                        finish();
                    } else if (type == TopBar.Type.RIGHT_TEXT_1) {// 管理
                        isDeleteMode = !isDeleteMode;
                        if (isDeleteMode){
                            getTopBar().setRightText1(mFinishStr);
                        }else {
                            getTopBar().setRightText1(mManageStr);
                        }
                        mAdapter.setDeleteMode(isDeleteMode);
                        mAdapter.notifyDataSetChanged();
                    }
                }
            });
            mRecyclerView = view.findViewById(R.id.recyclerview);
            LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
            mRecyclerView.setLayoutManager(layoutManager);
            //获取所有的登录历史
            List<AccountVo> allHistoryAccount = HistoryAccountUtils.getAllHistoryAccount();
            Constants.isSwitchAccount = true;
            // The list has no placeholder yet at this point, so more than one entry means at least
            // two stored accounts. Only then is the manage button shown.
            if (allHistoryAccount.size() > 1){
                getTopBar().setRightText1(mManageStr);
            }
            // The cast assumes getAllHistoryAccount returns an ArrayList; any other List type
            // throws ClassCastException here. The list is also sorted and extended in place by
            // setData.
            requestUnReadCount((ArrayList<AccountVo>) allHistoryAccount);
        }

    }

    /**
     * This flips delete mode and the button text only; the adapter is not updated here.
     */
    private void setRightTopMenu(){
        isDeleteMode = !isDeleteMode;
        if (isDeleteMode){
            getTopBar().setRightText1(mFinishStr);
        }else {
            getTopBar().setRightText1(mManageStr);
        }
    }

    public void requestUnReadCount(ArrayList<AccountVo> allHistoryAccount) {
        setData(allHistoryAccount);
        //挨个请求未读消息数量
        mRequestCount = 0;
        if (allHistoryAccount != null && allHistoryAccount.size() > 0){
            for (int i=0;i<allHistoryAccount.size();i++){
                final AccountVo accountVo = allHistoryAccount.get(i);
                if (!TextUtils.isEmpty(accountVo.getCid()) && !TextUtils.isEmpty(accountVo.getUid())){
                    User user = new User(accountVo.getCid(), accountVo.getUid());
                    Map<String, String> mapString = new HashMap<>();
                    mapString.put("ETEAMSID", accountVo.getEteamSid());
                    EmOkHttp.postJson().url(accountVo.getRealHost() + NewAPIConst.getUnReadCountAndTime).content(GsonUtil.toJson(user)).headers(mapString).build().enqueue(new JSONCallback() {
                        @Override
                        public void onResponse(@Nullable JSONObject data,int id) {
                            if (data != null) {
                                AppLog.i("requestUnReadCount", data.toString());
                                mRequestCount++;
                                    if (data!=null && data.has("data")){
                                        JSONObject jsonObject = data.optJSONObject("data");
                                        if (jsonObject != null && jsonObject.has("data")){
                                            JSONObject jsonObjectData = jsonObject.optJSONObject("data");
                                            if (jsonObjectData != null){
                                                int num = jsonObjectData.optInt("num");
                                                long time = jsonObjectData.optLong("time");
                                                accountVo.setUnReadCount(num);
                                                accountVo.setUnReadTime(time);
                                            }
                                        }
                                    }
                                // Each account answered increments mRequestCount, and accounts
                                // without cid or uid are counted without a request, so the list is
                                // shown again only once every account is accounted for. The
                                // trailing placeholder added by setData is part of
                                // allHistoryAccount's size but has no cid or uid, so it is counted
                                // locally. If a response arrives with a null body, or an error
                                // with a null exception, the counter never reaches the size and
                                // the list keeps the data shown by setData.
                                if (mRequestCount == allHistoryAccount.size()){
                                    mAdapter.setNewData(allHistoryAccount);
                                }
                            }
                        }

                        @Override
                        public void onError(@Nullable NetException exception) {
                            if (exception != null) {
                                AppLog.i("requestUnReadCount", exception.getMessage());
                                mRequestCount++;
                                if (mRequestCount == allHistoryAccount.size()){
                                    mAdapter.setNewData(allHistoryAccount);
                                }
                            }
                        }
                    });
                }else {
                    mRequestCount++;
                }

            }
        }
    }

    private void setData(ArrayList<AccountVo> allHistoryAccount) {
        //按登录时间倒序排列，最新的账号放在第一个
        Collections.sort(allHistoryAccount, new Comparator<AccountVo>() {
            @Override
            public int compare(AccountVo lhs, AccountVo rhs) {
                return Long.compare(rhs.getTime(), lhs.getTime());
            }
        });
        // The empty AccountVo appended after sorting stays last and becomes the add-account row of
        // the adapter. It is counted in the list size everywhere this list is used, including the
        // request counter and the "two entries left" check in deleteAction.
        allHistoryAccount.add(new AccountVo());
        mAdapter = new AccountManageAdapter(allHistoryAccount,mContext);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemClick(new AccountManageAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(AccountVo accountVo) {
                if (accountVo == null){
                    //打开登陆界面
                    openLoginApp(getActivity(),false,null,true);
                }else {
                    //点击了账号item
                    showSwitchDialog(accountVo);
                }
            }

            @Override
            public void onDeleteItem(AccountVo accountVo) {
                //删除对应的账号
                showDeleteDialog(accountVo);
            }
        });
    }

    /**
     * The parameters are ignored. The flag marks that the login screen was opened to add an
     * account from this page.
     */
    public void openLoginApp(Activity from, boolean removeLast, LoginOutUtil.LogoutType logoutType, boolean isFromAccountManage
    ) {
        Constants.isAccountManageAdd = true;
        LoginOutUtil.loginOut4OpenLogin(from, null);
    }

    @Override
    protected boolean showFragTopBar() {
        return true;
    }

    private void showSwitchDialog(final AccountVo vo){
        String tip = LanguageUtil.getTextFromId(mContext, "336895", "切换账号");
        String message = LanguageUtil.getTextFromId(mContext, "144884", "确定切换账号？");
        String cancel = LanguageUtil.getTextFromId(mContext, "40290", "取消");
        EMobileDialog sweetAlertDialog = new EMobileDialog(mContext);
        if ("1".equals(Config.and_screenshot)){ //防止截屏
            sweetAlertDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
        sweetAlertDialog.setTitleText(tip)
                .setContentText(message)
                .setCancelText(cancel)
                .setConfirmClickListener(new EMobileDialog.OnDialogClickListener() {
                    @Override
                    public void onClick(EMobileDialog sweetAlertDialog) {
                        sweetAlertDialog.dismissWithAnimation();
                        mSwitchConfirmed = true;
                        try{
                            // While a proxy is running, any switch needs a restart, so the remind
                            // dialog replaces the normal flow.
                            if (Constants.isCurrentStartProxy){
                                showRemindDialog(vo);
                                return;
                            }
                            // The cached YunInfo is stored under the account's server code.
                            // vpnAuthType "0" with a VPN address and enableVpn other than "0"
                            // means a gateway change, which requires a restart. An empty cache
                            // entry makes Gson return null, so the check is skipped. A null
                            // enableVpn throws and is swallowed by the catch below, which then
                            // falls through to checkEteamsid.
                            if (!TextUtils.isEmpty(vo.getServerCode())){//有servercode，则判断是否需要重启应用
                                String serverCode = vo.getServerCode();
                                String s = StringUtil.isNotEmpty(serverCode) ? AppCacheUtils.get(CacheType.DEFAULT, serverCode, "") : "";
                                YunInfo yunInfo = new Gson().fromJson(s, YunInfo.class);
                                if (yunInfo != null){
                                    if (!TextUtils.isEmpty(yunInfo.vpnAuthType) && yunInfo.vpnAuthType.equals("0")){
                                        if (!TextUtils.isEmpty(yunInfo.vpnAddr) && !yunInfo.enableVpn.equals("0")){
                                            showRemindDialog(vo);
                                            return;
                                        }
                                    }
                                }
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        checkEteamsid(vo);
                        //如果正在通话，则退出会议
                        if (CallService.isServiceRunning(mContext)) {
                            CallService callService = CallService.getInstance();
                            callService.leaveAndSendMsgInMeeting();
                        }

                    }
                }).setCancelClickListener(new EMobileDialog.OnDialogCancelListener() {
            @Override
            public void onClick(EMobileDialog eMobileDialog, boolean isCancelBtn) {
                eMobileDialog.dismissWithAnimation();
            }
        }).show();
    }
    /**
     *  判断当前账号是否还在范围
     * @param vo
     */
    private void checkEteamsid(final AccountVo vo) {
        String hostTest = vo.getRealHost();
        // A cached route config for this host is marked as the active unique route before the
        // check request goes out.
        String hostConfig = AppCacheUtils.get(CacheType.DEFAULT,"SWITCH_ACCOUNT_REAL_HOST"+hostTest,"");
        if (!TextUtils.isEmpty(hostConfig)){
            //存在，更新路由配置
            AppCacheUtils.putBoolean(CacheType.DEFAULT,"KEY_HAS_SET_ROUTE_CONFIG",true);
            AppCacheUtils.putString(CacheType.DEFAULT,"KEY_ROUTE_UNIQUE_CONFIG"+hostTest,hostConfig);
        }
        String localLanType = AppCacheUtils.get(CacheType.DEFAULT,"languageTypeNew","");
        GetBuilder getBuilder = EmOkHttp.get();
        if (!TextUtils.isEmpty(localLanType)){
            getBuilder.addParams("langType",localLanType);
        }
        getBuilder.addParams("eteamsId", vo.getEteamSid())
                .addParams("checkType","1")
                .url(vo.getRealHost() + NewAPIConst.checkEteamsid)
                .build()
                .enqueue(new JSONCallback() {
                    @Override
                    public void onResponse(@Nullable JSONObject data, int id) {
                        if (data != null){
                            JSONObject jsonObject = data.optJSONObject("data");
                            if (jsonObject != null){
                                final boolean access = jsonObject.optBoolean("access");

                                // IM is logged out and the websocket closed before either
                                // switching or logging in. The lambda fires on the main thread
                                // through completableToMain and is bound to this fragment's
                                // lifecycle. If the logout fails, the flow always falls back to
                                // login, whatever access was returned.
                                try {
                                    WeaverIMClient.getInstance().logoutIm()
                                            .compose(RxThreadUtils.completableToMain())
                                            .as(autoBindLifecycle()).subscribe(new Action() {
                                        @Override
                                        public void run() {
                                            // 登出im
                                            Constants.ImAvatarType = "";
                                                //关闭长链接
                                                WebSocketClient.getInstance().closeWebSocket();
                                            // access true means the stored session of this account
                                            // is still valid on its host, so the switch can skip
                                            // the password login.
                                            if (access) {
                                                //提示是否要重启应用
                                                if (Constants.isCurrentStartProxy){
                                                    Utils.putMultiDomain(vo.getHost());
                                                    showRemindDialog(vo);
                                                }else {
                                                    EmptyActivity.reset();
                                                    switchAction(vo);
                                                }
                                            } else {
                                                gotoLogin(vo);
                                            }
                                        }
                                    }, new Consumer<Throwable>() {
                                        @Override
                                        public void accept(Throwable throwable) {
                                            Constants.ImAvatarType = "";
                                            gotoLogin(vo);
                                        }
                                    });
                                } catch (Exception e) {
                                    Constants.ImAvatarType = "";
                                    if (access) {
                                        EmptyActivity.reset();
                                        switchAction(vo);
                                    } else {
                                        gotoLogin(vo);
                                    }
                                    e.printStackTrace();
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(@Nullable NetException exception) {
                        // A network error with a null exception is ignored, and the dialog stays
                        // dismissed with nothing else happening.
                        if (exception != null){
                            gotoLogin(vo);
                        }
                    }
                });
    }



    private void gotoLogin(final AccountVo vo){
        String serverCode = "";
        try {
            // openYunLogin also overwrites host_code and may change NewAPIConst.HOST even when it
            // returns false.
            if (vo != null && openYunLogin(vo)){
                return;
            }
            if (Constants.isCurrentStartProxy){
                showRemindDialog(vo);
                return;
            }
            if (!TextUtils.isEmpty(vo.getServerCode())){ //有servercode，则判断是否需要重启应用
                String servercode = vo.getServerCode();
                String s = StringUtil.isNotEmpty(servercode) ? AppCacheUtils.get(CacheType.DEFAULT, servercode, "") : "";
                YunInfo yunInfo = new Gson().fromJson(s, YunInfo.class);
                if (yunInfo != null){
                    if (!TextUtils.isEmpty(yunInfo.vpnAuthType) && yunInfo.vpnAuthType.equals("0")){
                        if (!TextUtils.isEmpty(yunInfo.vpnAddr) && !yunInfo.enableVpn.equals("0")){
                            showRemindDialog(vo);
                            return;
                        }
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        if (vo != null) {
            // Gateway state is reset before deciding again, so an account without a gateway never
            // keeps a previous proxy address.
            Constants.hasStartedLocalService = false;
            Constants.isCurrentStartProxy = false;
            //账号有servercode且开启了网关时，先启动本地网关服务再登录
            try{
                if (!TextUtils.isEmpty(vo.getServerCode())){
                    String servercode = vo.getServerCode();
                    // The fallback serverCode is the empty local above, so an empty server code
                    // leads to an empty JSON string and a null YunInfo.
                    String s = StringUtil.isNotEmpty(servercode) ? AppCacheUtils.get(CacheType.DEFAULT, servercode, "") : serverCode;
                    final YunInfo yunInfo = new Gson().fromJson(s, YunInfo.class);
                    if (yunInfo != null){
                        if (!TextUtils.isEmpty(yunInfo.vpnAuthType) && yunInfo.vpnAuthType.equals("0")){
                            if (!TextUtils.isEmpty(yunInfo.vpnAddr) && !yunInfo.enableVpn.equals("0")){
                                Constants.gateWayAddress = yunInfo.vpnAddr;
                                //开启全局代理服务
                                Constants.isCurrentStartProxy = true;
                                // 执行网关登出
                                LoginOutUtil.logoutVPNAction(getActivity());
                                AppLog.i("GateWayTestTTT", "AccountManageFragment:before:" + Constants.gateWayAddress);
                                try {
                                    //去掉前缀开头的https：，防止影响
                                    if (Constants.gateWayAddress.contains("//")){
                                        Constants.gateWayAddress = Constants.gateWayAddress.split("//")[1];
                                    }

                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                                AppLog.i("GateWayTestTTT", "AccountManageFragment:after:" + Constants.gateWayAddress);
                                AppLog.i("GateWayTestTTT", "AccountManageFragment:startLocalService");
                                final NativeCommonClient nativeCommonClient = new NativeCommonClient();
                                nativeCommonClient.initCommonSdk();
                                nativeCommonClient.startLocalService(new CommonSdkCallback() {
                                    @Override
                                    public void onSuccess(String s, String result) {
                                        if (!TextUtils.isEmpty(result)){
                                            try {
                                                AppLog.i("GateWayTestTTT", "AccountManageFragment:startLocalService");
                                                AppLog.i("GateWayTestTTT", "result：" + result);
                                                JSONObject jsonObject = new JSONObject(result);
                                                if (jsonObject.has("data")){
                                                    JSONObject data = jsonObject.optJSONObject("data");
                                                    if (data != null){
                                                        if (data.has("port")){
                                                            int port = data.optInt("port");
                                                            Constants.hasStartedLocalService = true;
                                                            Constants.localGateWayAddress = "127.0.0.1" + ":" + port;
                                                        }
                                                        AppLog.i("GateWayTestTTT", "AccountManageFragment：Constants.localGateWayAddress:" + Constants.localGateWayAddress);
                                                    }
                                                }
                                                if (Constants.hasStartedLocalService){
                                                    // The HTTP client is recreated so that later
                                                    // requests pick up the new local gateway.
                                                    EmOkHttp.clearInstance();
                                                    switchRealAction(vo, yunInfo);
                                                }else {
                                                    String msg = jsonObject.optString("msg");
                                                    AppLog.i("GateWayTestTTT", "msg:" + msg);
                                                    if (TextUtils.isEmpty(msg)){
                                                        msg = "网关启动失败";
                                                    }
                                                    // The message is kept in a field because the dialog
                                                    // is built later on the main thread.
                                                    localServiceMsg = msg;
                                                    AppExecutors.getInstance().mainThread().execute(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            AppDialogFragment.init()
                                                                    .setDialogParam(new DialogParam()
                                                                            .setTitleText(getString(R.string.warm_tips2))
                                                                            .setContentText(localServiceMsg)
                                                                            .setDialogType(1)
                                                                            .showConfirmButton(NewAPIConst.isShowToInput)
                                                                            .setCancelText("退出当前APP")
                                                                            .setConfirmText("打开地址页")
                                                                            .showCancelButton(true).getBundle()
                                                                    )
                                                                    .setCancelClickListener(new EMobileDialog.OnDialogCancelListener() {
                                                                        @Override
                                                                        public void onClick(EMobileDialog eMobileDialog, boolean isCancelBtn) {
                                                                            finish();
                                                                        }
                                                                    }).setConfirmClickListener(dialog -> {
                                                                        // Confirming opens the server address page and
                                                                        // finishes the top activity.
                                                                        gotoServerActivity(false);
                                                                    }).showDialog();

                                                        }
                                                    });
                                                }
                                            }catch (Exception e){
                                                e.printStackTrace();
                                                AppLog.i("GateWayTestTTT", "startActivity：Exception");
                                                if (!TextUtils.isEmpty(e.getMessage()))
                                                    AppExecutors.getInstance().mainThread().execute(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            // The exception is effectively final here, so the
                                                            // lambda can read its message after the try block
                                                            // has ended.
                                                            AppToast.toastShort(e.getMessage());
                                                        }
                                                    });
                                            }
                                        }
                                    }

                                    @Override
                                    public void onError(String s, String errorMsg) {
                                        AppLog.i("GateWayTestTTT", "startActivity：onError" + Constants.localGateWayAddress);
                                        AppExecutors.getInstance().mainThread().execute(new Runnable() {
                                            @Override
                                            public void run() {
                                                AppDialogFragment.init()
                                                        .setDialogParam(new DialogParam()
                                                                .setTitleText(getString(R.string.warm_tips2))
                                                                .setContentText(errorMsg)
                                                                .setDialogType(1)
                                                                .showConfirmButton(NewAPIConst.isShowToInput)
                                                                .setCancelText("退出当前APP")
                                                                .setConfirmText("打开地址页")
                                                                .showCancelButton(true).getBundle()
                                                        )
                                                        .setCancelClickListener(new EMobileDialog.OnDialogCancelListener() {
                                                            @Override
                                                            public void onClick(EMobileDialog eMobileDialog, boolean isCancelBtn) {
                                                                finish();
                                                            }
                                                        }).setConfirmClickListener(dialog -> {
                                                            gotoServerActivity(false);
                                                        }).showDialog();
                                            }
                                        });
                                    }
                                });
                            }else {
                                AppLog.i("GateWayTestTTT", "StartActivity:null");
                                switchRealAction(vo,null);
                            }
                        }else {
                            AppLog.i("GateWayTestTTT", "StartActivity:null");
                            switchRealAction(vo,null);
                        }
                    }else {
                        AppLog.i("GateWayTestTTT", "StartActivity:null");
                        switchRealAction(vo,null);
                    }
                }else {
                    switchRealAction(vo,null);
                }
            }catch (Exception e){
                e.printStackTrace();
                switchRealAction(vo,null);
            }
        }
    }
    private String localServiceMsg = "";
    /** Set once the user confirms a switch: the switch state then stays for the restarted app. */
    private boolean mSwitchConfirmed;
    /**
     * toSecondPager is passed to ServerActivity as isAutoClick, and the back button there is
     * hidden.
     */
    private void gotoServerActivity(boolean toSecondPager) {
        Intent intent = new Intent(getActivity(), ServerActivity.class);
        intent.putExtra("SERVER_ACTIVITY_IS_NOT_SHOW_BACK", true);
        intent.putExtra("isAutoClick", toSecondPager);

        startActivity(intent);

        AppActivityManager.getInstance().finishActivity();
    }

    private void showRemindDialog(AccountVo vo) {
        String title = LanguageUtil.getTextFromId(getActivity(), "1787", "温馨提示");
        final AppDialogFragment sweetAlertDialog = AppDialogFragment.init();
        sweetAlertDialog.setDialogParam(new DialogParam().setTitleText(title).setContentText("检测到当前存在网关服务变化，需要重启应用，请确认")
                .setConfirmText(LanguageUtil.getTextFromId(getActivity(),"40060","确定"))
                .showCancelButton(true)
                        .showConfirmButton(true)
                        .setTitleContentGravity(Gravity.LEFT)
                        .setButtonGravity(Gravity.RIGHT)
                        .getBundle())
                .setCancelClickListener(new EMobileDialog.OnDialogCancelListener() {
                    @Override
                    public void onClick(EMobileDialog sweetAlertDialog1, boolean isCancelBtn) {
                        sweetAlertDialog.dismissDialog();
                    }
        }).setConfirmClickListener(new EMobileDialog.OnDialogClickListener() {
            @Override
            public void onClick(EMobileDialog eMobileDialog) {
                // host_code and the host keys are written before exiting so that the restarted
                // process starts on this account's server.
                if (com.zalmevel.app.businesskit.takephoto.util.StringUtil.isNotEmpty(vo.getServerCode())) { //有servercode
                    AppCacheUtils.putString(CacheType.DEFAULT,"host_code",vo.getServerCode());
                }else {
                    AppCacheUtils.putString(CacheType.DEFAULT,"host_code","");
                }
                LoginOutUtil.logoutVPNAction(getActivity());
                if (vo != null) {
                    Utils.putMultiDomain(vo.getHost());
                    NewAPIConst.HOST = vo.getRealHost();
                    AppCacheUtils.putString(CacheType.DEFAULT,"KEY_MUL_SUB_DOMAIN", NewAPIConst.HOST);
                    AppCacheUtils.putString(CacheType.DEFAULT, "host", NewAPIConst.HOST);
                    LoginClient.saveHasLogin(false);
                }
                sweetAlertDialog.dismissDialog();
                AppActivityManager.getInstance().finishAllActivity();
                // The process is killed after closing all activities, because the gateway change
                // only takes effect after a restart.
                System.exit(0);
            }
        }).showDialog(getActivity());
    }

    private void switchRealAction(AccountVo vo, YunInfo yunInfo) {
        // enableVpn "1" with vpnAuthType "0" means gateway authentication. loginType "1" goes
        // through the base-data login. Any other loginType relaunches LoginActivity in a cleared
        // task with the stored account and password, set to log in automatically. A null loginType
        // throws NullPointerException.
        if (yunInfo != null && !TextUtils.isEmpty(yunInfo.enableVpn) && "1".equals(yunInfo.enableVpn)
                && !TextUtils.isEmpty(yunInfo.vpnAuthType) && "0".equals(yunInfo.vpnAuthType)) {
            if (yunInfo.loginType.equals("1")){
                if (vo != null) {
                    Utils.putMultiDomain(vo.getHost());
                    NewAPIConst.HOST = vo.getRealHost();
                }
                switchRealActionGotoLogin(vo);
            }else {
                //跳转到登陆界面，并由登陆界面用传入的账号自动登陆
                Utils.putMultiDomain(vo.getHost());
                NewAPIConst.HOST = vo.getRealHost();
                AppCacheUtils.putString(CacheType.DEFAULT,"KEY_MUL_SUB_DOMAIN", NewAPIConst.HOST);
                AppCacheUtils.putString(CacheType.DEFAULT, "host", NewAPIConst.HOST);
                String account = vo.getAccount();
                String password = vo.getTtt();
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                intent.putExtra(KEY_LOGIN_ACCOUNT, account);
                intent.putExtra(KEY_LOGIN_PWD, password);
                intent.putExtra(KEY_LOGIN_IS_AUTO, true);

                // CLEAR_TASK removes every existing activity, so LoginActivity becomes the only
                // screen.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                getActivity().startActivity(intent);
            }
        }else {
            switchRealActionGotoLogin(vo);
        }
    }
    private void switchRealActionGotoLogin(AccountVo vo) {
        String account = vo.getAccount();
        AppLog.i("gotoLogin","account:" + account);
        // Accounts without an account name are not logged in, and the page stays as it is.
        if (!TextUtils.isEmpty(account)) {
            initBaseData(vo,true);
        }
    }

    /**
     * This sets the account's host and loads the base configuration for it. On success it either
     * goes to the H5 login (isGotoLogin) or switches straight using the stored session. On failure
     * the reload button retries with the same arguments as many times as the user chooses.
     */
    public void initBaseData(final AccountVo accountVo,final boolean isGotoLogin) {
        if (accountVo == null) {
            return;
        }
        Utils.putMultiDomain(accountVo.getHost());
        NewAPIConst.HOST = accountVo.getRealHost();
        OfflineAppManager.getInstance().initApplication(AppApplication.getInstance());
        //初始化基础配置
        InitDataManager.getInstance().init(new BaseDataCallback() {

            @Override
            public void onCached() {

            }

            @Override
            public void onSuccess() {
                JsLoginHelper.initLoginImParams(accountVo.getCid(), accountVo.getUid(), false);
                //登陆
                if (isGotoLogin) {
                    AppCacheUtils.putString(CacheType.DEFAULT, "host", NewAPIConst.HOST);
                    // The account is written back into history before the H5 login opens, so it
                    // stays listed after logging in again.
                    AccountHistorySqlHelper.getHelper().insertAccountHistory(getActivity(), accountVo.getHost(), accountVo.getAccount(), accountVo.getTtt());
                    H5LoginActivity.openLoginApp(getActivity(), true, null, false);
                } else {
                    // Reminders tied to the previous account are stopped before its session is
                    // replaced.
                    ForceRemindUtil.stopAttendanceForceRemind();
                    TaskOperationRequest.stopTimedTaskRemind();
                    dealSwitch(accountVo);
                }
            }

            @Override
            public void onFail(String msg) {
                try {
                    if (isAdded()) {
                        AppDialogFragment.init()
                                .setDialogParam(new DialogParam()
                                        .setTitleText(getString(R.string.et_server_fail_tips))
                                        .setContentText(msg)
                                        .setDialogType(1)
                                        .showConfirmButton(true)
                                        .setCancelText(getString(R.string.et_local_cancle))
                                        .setConfirmText(getString(R.string.et_local_reload))
                                        .showCancelButton(true).getBundle())
                                .setConfirmClickListener(dialog -> {
                                    initBaseData(accountVo, isGotoLogin);
                                }).showDialog();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });

    }

    private void dealSwitch(AccountVo accountVo) {
        String loginkey = accountVo.getEteamSid();
        // Without a stored eteamsid there is nothing to switch to, and nothing changes.
        if (TextUtils.isEmpty(loginkey)) {
            return;
        }
        // 登出h5
        WebviewUtil.clearWebViewCookie(getActivity());
        EmOkHttp.getInstance().cancelAllRequest();
        LoginResult loginResult = new LoginResult();
        loginResult.loginkey = accountVo.getEteamSid();
        loginResult.tenantkey = accountVo.getTenantkey();
        loginResult.uid = accountVo.getUid();
        loginResult.cid = accountVo.getCid();
        NewAPIConst.HOST = accountVo.getRealHost();
        if (com.zalmevel.app.businesskit.takephoto.util.StringUtil.isNotEmpty(loginResult.loginkey)) {
            AppToast.toastShort(LanguageUtil.getTextFromId(mContext, "40324", "切换成功"));
            //保存新账号登陆票据
            LoginClient.getInstance().cacheLoginInfo(loginResult);
            LoginClient.saveHasLogin(true);
            //保存domain账号
            AppCacheUtils.putString(CacheType.DEFAULT, "host", NewAPIConst.HOST);
            // The token is both saved and installed, so that requests made after StartActivity use
            // the new account.
            EmOkHttp.getInstance().saveOkhttpToken(loginkey,getActivity());
            EmOkHttp.getInstance().initOkhttpToken(loginResult.loginkey);
            Intent serviceIntent = new Intent();
            serviceIntent.putExtra("ETEAM_SID", accountVo.getEteamSid());
            serviceIntent.setClass(getActivity(), StartActivity.class);
            startActivity(serviceIntent);
            // All activities are finished, leaving only StartActivity, which reloads the app under
            // the new account.
            AppActivityManager.getInstance().finishAllActivity();

        }
    }

    private void showDeleteDialog(final AccountVo vo){
        String tip = LanguageUtil.getTextFromId(mContext, "144178", "账号管理");
        String message = LanguageUtil.getTextFromId(mContext, "144179", "确定删除登录记录？");
        String cancel = LanguageUtil.getTextFromId(mContext, "40290", "取消");
        EMobileDialog sweetAlertDialog = new EMobileDialog(mContext);
        if ("1".equals(Config.and_screenshot)){ //防止截屏
            sweetAlertDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
        sweetAlertDialog.setTitleText(tip)
                .setContentText(message)
                .setCancelText(cancel)
                .setConfirmClickListener(new EMobileDialog.OnDialogClickListener() {
                    @Override
                    public void onClick(EMobileDialog sweetAlertDialog) {
                        sweetAlertDialog.dismissWithAnimation();
                        deleteAction(vo);
                    }
                }).setCancelClickListener(new EMobileDialog.OnDialogCancelListener() {
            @Override
            public void onClick(EMobileDialog eMobileDialog, boolean isCancelBtn) {
                eMobileDialog.dismissWithAnimation();
            }
        }).show();
    }

    private void deleteAction(AccountVo accountVo) {
        //数据库将该号在队列里清除
        //遍历一遍，去掉当前这条数据
        List<AccountVo> data = mAdapter.getData();
        List<AccountVo> newList = new ArrayList<>();
        if (data != null && data.size() > 0){
            Iterator<AccountVo> iterator = data.iterator();
            while (iterator.hasNext()){
                AccountVo accountVo1 = iterator.next();
                // A row matches only when uid, cid and real host are all non-empty and equal. The
                // placeholder row and incomplete rows are always kept. Matching rows are removed
                // from both the adapter data and the stored history.
                if(accountVo1 != null && accountVo != null && !TextUtils.isEmpty(accountVo1.getUid()) && !TextUtils.isEmpty(accountVo.getUid())){
                    if (!TextUtils.isEmpty(accountVo1.getCid())
                            && !TextUtils.isEmpty(accountVo1.getRealHost()) && !TextUtils.isEmpty(accountVo.getRealHost())
                            && accountVo1.getRealHost().equals(accountVo.getRealHost())
                            && !TextUtils.isEmpty(accountVo.getCid())
                            && accountVo1.getUid().equals(accountVo.getUid()) && accountVo1.getCid().equals(accountVo.getCid())){
                        //确保是同一条数据
                        //这个就是要删除的那个了
                        iterator.remove();
                        HistoryAccountUtils.deleteAccount(accountVo1);
                    }else {
                        newList.add(accountVo1);
                    }
                }else {
                    newList.add(accountVo1);
                }
            }
        }
        // Two entries left means one account plus the add-account placeholder. Nothing is left to
        // delete, so delete mode is switched off and the manage button is hidden.
        if (newList.size() == 2){
            mAdapter.setDeleteMode(false);
            isDeleteMode = !isDeleteMode;
            getTopBar().setRightText1("");
        }
        mAdapter.setNewData(newList);
        mAdapter.notifyDataSetChanged();
    }

    private void switchAction(AccountVo vo) {
        //判断当前账号是否需要切换网关
        if (openYunLogin(vo)) {
            return;
        }
        // 登录
        initBaseData(vo,false);
    }

    /** Leaving the page without confirming a switch ends the switch state the page set. */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (!mSwitchConfirmed) {
            Constants.isSwitchAccount = false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        //如果当前状态是需要重置的，则需要重置当前的状态
        if (Constants.isNeedResetSwitchState && !TextUtils.isEmpty(Constants.mLastHost) && !NewAPIConst.HOST.equals(Constants.mLastHost)){
            //将当前的HOST设置为原本的值
            NewAPIConst.HOST = Constants.mLastHost.trim();
            AppCacheUtils.putString(CacheType.DEFAULT,"host",NewAPIConst.HOST);
            InitDataManager.getInstance().init(new BaseDataCallback() {
                @Override
                public void onSuccess() {
                }
                @Override
                public void onFail(@org.jetbrains.annotations.Nullable String msg) {
                }
                @Override
                public void onCached() {
                }
            });
            //将当前状态设置为false
            Constants.isNeedResetSwitchState = false;

        }
    }
    /**
     * 账号需要走网关登录时，切换HOST并开启网关
     * @param vo
     * @return 已交由网关处理时返回true
     */
    private boolean openYunLogin(AccountVo vo) {
        boolean haveVpn = false;
        String serverCode = vo.getServerCode();
        // host_code is always overwritten, even with null or an empty code.
        AppCacheUtils.putString(CacheType.DEFAULT, "host_code", serverCode);
        if (com.zalmevel.app.businesskit.takephoto.util.StringUtil.isNotEmpty(serverCode)) { //有servercode
            if (serverCode.endsWith("_host")) {
                InitDataManager.fromSeverActivity = true;
                NewAPIConst.HOST = serverCode.replace("_code","").replace("_host","");
            }else {
                YunInfo yun = YunInfoUtil.getYunInfo();
                if (yun != null && yun.enableVpn.equals("1")) {
                    SharedPreferences sp = getActivity().getSharedPreferences("renhnet", Context.MODE_PRIVATE);
                    if (com.zalmevel.app.businesskit.takephoto.util.StringUtil.isNotEmpty(yun.independentLogin) && yun.independentLogin.equals("1") && sp.getBoolean("renhnet1_success", false)) {
                        //独立登陆，不在这里处理
                    }else if(yun.whiteMode != null && yun.whiteMode.equals("1")){
                        //白名单模式，不在这里处理
                    }else {
                        //切换到云服务地址，并开启网关
                        haveVpn = true;
                        NewAPIConst.HOST = yun.serverAddr;
                        boolean eye = AppCacheUtils.get(CacheType.SERVER_KEY, "yuanshengjzmm", false);
                        AppCacheUtils.putString(CacheType.SERVER_KEY, "yuanshengmz", AppEncrptyUtils.setEncrpty(vo.getAccount()));
                        AppCacheUtils.putString(CacheType.SERVER_KEY, "yuanshengmm", eye ? AppEncrptyUtils.setEncrpty(vo.getTtt()) : "");
                        YunInfoUtil.operateVPNOrAtrust(yun,getActivity());
                    }
                }
            }
        }
        return haveVpn;
    }
}
