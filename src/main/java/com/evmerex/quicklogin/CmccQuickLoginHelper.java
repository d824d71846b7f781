/*
 * Drives a carrier one-tap login through the CMCC authentication SDK. The constructor stores the
 * activity and token listener and starts a cache read that fills quickLoginBean with the login
 * settings. initSdk then creates the SDK helper and builds the auth page theme, including a
 * loading dialog around login clicks. displayLogin picks a window style from the cached settings
 * and starts the login, and the result goes to the token listener. initSdk must run before
 * displayLogin or clearCach, since both use genAuthnHelper and displayLogin also reuses
 * themeConfigBuilder.
 */
package com.evmerex.quicklogin;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.cmic.gen.sdk.auth.GenAuthnHelper;
import com.cmic.gen.sdk.auth.GenTokenListener;
import com.cmic.gen.sdk.view.GenAuthThemeConfig;
import com.cmic.gen.sdk.view.GenBackPressedListener;
import com.cmic.gen.sdk.view.GenCheckBoxListener;
import com.cmic.gen.sdk.view.GenCheckedChangeListener;
import com.cmic.gen.sdk.view.GenLoginClickListener;
import com.cmic.gen.sdk.view.GenLoginPageInListener;
import com.zalmevel.app.util.bean.QuickLoginBean;
import com.zalmevel.app.util.cache.CacheAPI;
import com.zalmevel.app.util.cache.utils.CacheRespCallback;
import com.zalmevel.app.util.cache.utils.CacheType;
import com.zalmevel.app.util.log.AppLog;

import org.json.JSONObject;

/**
 * 一键登录
 */
public class CmccQuickLoginHelper {

    // requestCode 识别码
    public static final int CMCC_QUICK_LOGIN_REQUESTCODE = 98;
    public static final int CMCC_QUICK_LOGIN_GETPHONESTATE = 99;

    public static CmccQuickLoginHelper cmccQuickLoginHelper;

    public QuickLoginBean quickLoginBean;

    private Activity activity;

    private GenTokenListener genTokenListener;

    public GenAuthnHelper genAuthnHelper;

    /**
     * Kept as a field so that displayLogin can change the window settings on the builder initSdk
     * set up, then build it again.
     */
    public GenAuthThemeConfig.Builder themeConfigBuilder;

    /**
     * Holds the loading dialog created in onLoginClickStart so that the complete callback can
     * reach it later.
     */
    public Dialog alertDialog;

    public CmccQuickLoginHelper() {
    }

    public CmccQuickLoginHelper(final Activity activity, GenTokenListener genTokenListener) {
        this.activity = activity;
        this.genTokenListener = genTokenListener;
        // The result is stored in quickLoginBean whenever the callback fires; a cache error is
        // only logged, which leaves the field null for displayLogin's fallback read.
        CacheAPI.get(CacheType.SERVER_KEY, "quickLoginInfo", new CacheRespCallback<QuickLoginBean>(activity) {
            @Override
            public void onResponse(QuickLoginBean cacheResp) {
                quickLoginBean = cacheResp;
            }

            @Override
            public void onError(String err) {
                AppLog.e("quickLoginCache", err);
            }
        });
    }

    /**
     * 初始化cmcc sdk
     */
    public void initSdk() {
        // 开启日志
        GenAuthnHelper.setDebugMode(true);

        // 初始化并获得CM的实例
        genAuthnHelper = GenAuthnHelper.getInstance(activity.getApplicationContext());

        genAuthnHelper.setPageInListener(new GenLoginPageInListener() {
            @Override
            public void onLoginPageInComplete(String operatorType, JSONObject jsonObject) {
                // Logs only when the operator type string equals "200087"; any other value is
                // ignored.
                if (operatorType.equals("200087")){
                    AppLog.d("initSDK","page in---------------");
                }
            }
        });

        // 模拟添加自定义布局
        RelativeLayout relativeLayout = new RelativeLayout(activity);
        // Inflated with the RelativeLayout only for layout parameters (attachToRoot is false); the
        // view is handed to the SDK through setAuthContentView.
        View authPage = activity.getLayoutInflater().inflate(R.layout.empty_layout, relativeLayout, false);
        ImageView closeBtn = authPage.findViewById(R.id.cmcc_login_close);
        // The close button in that custom layout quits the SDK's auth activity.
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                genAuthnHelper.quitAuthActivity();
            }
        });
        relativeLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        // Builds the default theme; displayLogin later overrides the window mode and theme id on
        // this same builder.
        themeConfigBuilder = new GenAuthThemeConfig.Builder()
                .setStatusBar(0xff0086d0, false)
                .setAuthContentView(authPage)  //添加到原页面当中的布局
                .setClauseLayoutResID(R.layout.title_layout, "returnId")
                .setNavTextSize(20)
                .setNavTextColor(0xff0085d0)
                .setNavColor(0xff0000ff)   //标题栏背景颜色设置
                .setNumberSize(20, true)   //手机号码的尺寸，单位dp
                .setNumberColor(0xff333333) //手机号码的颜色
                .setNumFieldOffsetY(220) //手机号码相对状态栏的位置
                .setLogBtnTextColor(Color.WHITE).setLogBtnImgPath("umcsdk_login_btn_bg") //登录按钮上的文字和图片
                .setLogBtnText(activity.getResources().getString(R.string.qulick_login), Color.WHITE, 15, false)
                .setLogBtnOffsetY(300)
                .setLogBtnMargin(30, 30)//登录按钮相对于屏幕左侧和右侧的位置dp
                .setCheckTipText("")
                .setGenBackPressedListener(new GenBackPressedListener() {
                    @Override
                    public void onBackPressed() {

                    }
                })
                .setLogBtnClickListener(new GenLoginClickListener() {

                    @Override
                    public void onLoginClickStart(Context context, JSONObject jsonObject) {
                        // 在此处加一个loading
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        // The dialog's only content is a spinning ProgressBar, built with the
                        // context the SDK passes in.
                        ProgressBar progressBar = new ProgressBar(context);
                        builder.setView(progressBar);
                        // The dialog is shown here and dismissed in onLoginClickComplete, which
                        // also clears the field.
                        alertDialog = builder.create();
                        alertDialog.show();
                    }

                    @Override
                    public void onLoginClickComplete(Context context, JSONObject jsonObject) {
                        // 在此处关闭loading
                        if (alertDialog != null && alertDialog.isShowing()) {
                            alertDialog.dismiss();
                            alertDialog = null;
                        }
                    }
                })
                .setGenCheckBoxListener(new GenCheckBoxListener() {
                    @Override
                    public void onLoginClick(Context context, JSONObject jsonObject) {
                        // Shows a long toast with the please_check_the_service_agreement_first
                        // string each time the SDK calls this listener.
                        Toast.makeText(context, activity.getResources().getString(R.string.please_check_the_service_agreement_first), Toast.LENGTH_LONG).show();
                    }

                })
                .setGenCheckedChangeListener(new GenCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(boolean b) {
                        AppLog.d("是否勾选协议", b + "");
                    }
                })
                .setCheckedImgPath("umcsdk_check_image")
                .setUncheckedImgPath("umcsdk_uncheck_image")
                .setCheckBoxImgPath("umcsdk_check_image", "umcsdk_uncheck_image", 15, 15)
                .setPrivacyState(false)
                .setPrivacyAlignment(activity.getResources().getString(R.string.after_logging_in_you_agree_to)
                        + "$$运营商条款$$"
                        + activity.getResources().getString(R.string.and_use_the_SIM_number_to_verify), "", "", "", "", "", "", "", "")
                .setPrivacyText(10, 0xff666666, 0xff0085d0, false, true)
                .setClauseColor(0xff666666, 0xff0085d0)
                .setPrivacyMargin(20, 30)
                .setAppLanguageType(0)
                .setBackButton(true)
                .setWebDomStorage(true)
                .setStatusBar(Color.parseColor("#ffffff"), true)
                .setPrivacyBookSymbol(true);
        // Applies the default theme right away; displayLogin applies a rebuilt one before each
        // login.
        genAuthnHelper.setAuthThemeConfig(themeConfigBuilder.build());
    }

    /**
     * 显示自定义顶部标签的运营商auth页面
     */
    public void displayLogin() {
        if (quickLoginBean == null) {
            // the constructor's cache read may not have answered yet
            quickLoginBean = CacheAPI.getSyn(CacheType.SERVER_KEY, "quickLoginInfo", QuickLoginBean.class);
        }
        // With opentype "1", the page gets a 300 by 300 window, the number and button offsets
        // become 50 and 120 instead of 220 and 300, and the dialog theme is used; any other value
        // sets the window size to 0, 0 and the theme id to -1.
        if (quickLoginBean.getOpentype().equals("1")) {
            themeConfigBuilder.setAuthPageWindowMode(300, 300)//布局中的白色框大小
                    .setNumFieldOffsetY(50)
                    .setLogBtnOffsetY(120)
                    .setThemeId(R.style.quickloginDialog);
        } else {
            themeConfigBuilder.setAuthPageWindowMode(0, 0).setThemeId(-1);
        }

        genAuthnHelper.setAuthThemeConfig(themeConfigBuilder.build());

        // Starts the auth flow with the values from getYjdlai and getYjdlak and request code 98;
        // the outcome arrives through the token listener passed to the constructor.
        genAuthnHelper.loginAuth(quickLoginBean.getYjdlai(), quickLoginBean.getYjdlak(), genTokenListener, CMCC_QUICK_LOGIN_REQUESTCODE);
    }

    /**
     * Calls delScrip on genAuthnHelper, so initSdk must have run first.
     */
    public void clearCach() {
        // 清除SDK缓存的scrip
        genAuthnHelper.delScrip();
    }

    public interface OnCmssQuickLoginListener {
        void vpnExitfinish(String requestCode);
    }
}
