/*
 * Base for the app's logged-in screens, adding login-state handling, device policy checks and
 * print helpers on top of BaseUIActivity. onCreate snapshots the login identity and, depending on
 * Config flags, blocks rooted or Wi-Fi-proxied devices and forbids screenshots. Between onResume
 * and onPause each screen listens for IM connection changes and for the broadcast that a request
 * found the login ended, so only a resumed screen reacts to them. Sign-out paths go through
 * LoginOutUtil, and pressing back on the last remaining screen reopens MainActivity.
 */
package com.zalmevel.app.businesskit.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.print.PrintManager;
import android.text.TextUtils;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.print.PrintHelper;

import com.zalmevel.app.basekit.base.BaseUIActivity;
import com.zalmevel.app.businesskit.R;
import com.zalmevel.app.businesskit.common.InitDataManager;
import com.zalmevel.app.businesskit.floatView.view.PageFloatWindow;
import com.zalmevel.app.businesskit.module.main.MainActivity;
import com.zalmevel.app.businesskit.module.theme.model.PageThemeInfo;
import com.zalmevel.app.businesskit.util.LoginOutUtil;
import com.zalmevel.app.businesskit.util.NetworkUtil;
import com.zalmevel.app.businesskit.util.Root;
import com.zalmevel.app.businesslib.module.login.client.LoginClient;
import com.zalmevel.app.imkit.WeaverIM;
import com.zalmevel.app.imlib.WeaverIMClient;
import com.zalmevel.app.imlib.callback.CompositeCallbackWrapper;
import com.zalmevel.app.imlib.callback.ConnectionStatusListener;
import com.zalmevel.app.imlib.constant.ConnectionStatus;
import com.zalmevel.app.imlib.model.User;
import com.zalmevel.app.network.EmOkHttp;
import com.zalmevel.app.network.callback.Callback;
import com.zalmevel.app.network.utils.NetException;
import com.zalmevel.app.util.AppCommonParams.Config;
import com.zalmevel.app.util.AppCommonParams.NewAPIConst;
import com.zalmevel.app.util.Constants;
import com.zalmevel.app.util.activitymanager.AppActivityManager;
import com.zalmevel.app.util.callback.BaseDataCallback;
import com.zalmevel.app.util.dialog.EMobileDialog;
import com.zalmevel.app.util.language.LanguageUtil;
import com.zalmevel.app.util.toast.AppToast;
import com.zalmevel.app.web.adapter.MyPrintPdfAdapter;

import okhttp3.Response;

public abstract class PBaseActivity extends BaseUIActivity {

    /**
     * Collects request callbacks for subclasses; onDestroy cancels them all so they do not outlive
     * the screen.
     */
    protected CompositeCallbackWrapper compositeCallbackWrapper = new CompositeCallbackWrapper();

    /**
     * Forwards IM connection changes to onImConnectionStatusChanged; it is registered only while
     * the screen is resumed.
     */
    protected final ConnectionStatusListener mConnectionStatusListener = new ConnectionStatusListener() {
        @Override
        public void onChanged(ConnectionStatus oldStatus, ConnectionStatus newStatus) {
            onImConnectionStatusChanged(oldStatus, newStatus);
        }
    };

    /**
     * A request was answered that the login has ended (BasicParamsInterceptor, EmOkHttp): the
     * screen in front tells the user (the server's message, if it sent one) and signs out to the
     * login page.
     */
    private final BroadcastReceiver mLoginOutReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Once a sign-out has already run, further broadcasts are ignored, so the user is not
            // told twice.
            if (!LoginClient.hasLogin()) {
                return;
            }
            String message = intent.getStringExtra("LOGIN_OUT_FROM_REQUEST_MSG");
            showMessage(TextUtils.isEmpty(message) ? getString(R.string.businesskit_login_ended) : message);
            onLoginOut();
        }
    };

    /**
     * Base context captured in attachBaseContext before super is called, for the print helpers;
     * while it is null they do nothing.
     */
    private Context mTempContext;

    @Override
    protected void attachBaseContext(Context base) {
        mTempContext = base;
        super.attachBaseContext(base);
    }

    /**
     * Prints an image file scaled to fit the page; any exception is caught and only its stack
     * trace printed, so a failed print never reaches the caller.
     */
    public void printImage(String imagePath) {
        try {
            if (mTempContext != null) {
                PrintHelper help = new PrintHelper(mTempContext);
                help.setScaleMode(PrintHelper.SCALE_MODE_FIT);
                Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
                help.printBitmap("printImage", bitmap);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hands the PDF to the system print service through MyPrintPdfAdapter, passing no print
     * attributes; exceptions are caught the same way as in printImage.
     */
    public void printPdf(String pdfPath) {
        try {
            if (mTempContext != null) {
                PrintManager manager = (PrintManager) mTempContext.getSystemService(Context.PRINT_SERVICE);
                manager.print("printPdf", new MyPrintPdfAdapter(pdfPath), null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Snapshot of the login cid and uid taken in onCreate, also combined into mLoginUser.
     */
    protected String mLoginUserCid;
    protected String mLoginUserUid;
    protected User mLoginUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLoginUserCid = LoginClient.getLoginCid();
        mLoginUserUid = LoginClient.getLoginUid();
        mLoginUser = new User(mLoginUserCid, mLoginUserUid);
        // With the root policy set to "1", a rooted device gets a dialog that cannot be cancelled;
        // its button and a task posted 2000 ms later both close every activity, so the app shuts
        // even if the user never taps.
        if ("1".equals(Config.and_root) && new Root().isDeviceRooted()) {
            EMobileDialog eMobileDialog = new EMobileDialog(this);
            // The dialog has its own window, so FLAG_SECURE must be added to it apart from the
            // activity window flag set further down.
            if ("1".equals(Config.and_screenshot)) {
                eMobileDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
            }
            eMobileDialog.setTitleText(LanguageUtil.getTextFromId("56799", "温馨提示"))
                    .setContentText(LanguageUtil.getTextFromId("102361", "禁止在获取了root权限的设备上使用"))
                    .showConfirmButton(true)//
                    .showCancelButton(false)//
                    .setConfirmClickListener(new EMobileDialog.OnDialogClickListener() {

                        @Override
                        public void onClick(EMobileDialog sweetAlertDialog) {
                            sweetAlertDialog.dismissWithAnimation();
                            AppActivityManager.getInstance().popAllActivity();
                        }
                    })//
                    .setEMCanceledOnTouchOutside(false)//
                    .setEMCancelable(false)//
                    .show();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    AppActivityManager.getInstance().popAllActivity();
                }
            }, 2000);

        }
        // Same blocking flow when the proxy policy is "2" and the Wi-Fi connection uses a proxy;
        // both checks can fire, and each shows its own dialog.
        if ("2".equals(Config.and_proxy) && NetworkUtil.isWifiProxy(this)) {
            EMobileDialog eMobileDialog = new EMobileDialog(this);
            if ("1".equals(Config.and_screenshot)) {
                eMobileDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
            }
            eMobileDialog.setTitleText(LanguageUtil.getTextFromId("56799", "温馨提示"))
                    .setContentText(LanguageUtil.getTextFromId("101702", "禁止在开启了网络代理的设备上使用"))
                    .showConfirmButton(true)//
                    .showCancelButton(false)//
                    .setConfirmClickListener(new EMobileDialog.OnDialogClickListener() {

                        @Override
                        public void onClick(EMobileDialog sweetAlertDialog) {
                            sweetAlertDialog.dismissWithAnimation();
                            AppActivityManager.getInstance().popAllActivity();
                        }
                    })//
                    .setEMCanceledOnTouchOutside(false)//
                    .setEMCancelable(false)//
                    .show();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    AppActivityManager.getInstance().popAllActivity();
                }
            }, 2000);

        }
        // FLAG_SECURE keeps this screen out of screenshots and screen recordings.
        if ("1".equals(Config.and_screenshot)) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    /**
     * Starts as the default theme info until a caller sets another.
     */
    protected PageThemeInfo pageThemeInfo = PageThemeInfo.getDefaultInstance();

    public void setPageThemeInfo(PageThemeInfo pageThemeInfo) {
        this.pageThemeInfo = pageThemeInfo;
    }

    public PageThemeInfo getPageThemeInfo() {
        return this.pageThemeInfo;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Undoes exactly what onResume registered; unregisterReceiver throws if the receiver is
        // not registered, so these two methods must stay paired.
        WeaverIMClient.unregisterConnectionStatusListener(mConnectionStatusListener);
        unregisterReceiver(mLoginOutReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        WeaverIMClient.registerConnectionStatusListener(mConnectionStatusListener);
        WeaverIM.registerPermissionBroadcast(this, mLoginOutReceiver, new IntentFilter(LOGIN_OUT_FROM_REQUEST));
    }

    /**
     * Empty hook for subclasses, called on each IM connection status change while the screen is
     * resumed.
     */
    protected void onImConnectionStatusChanged(ConnectionStatus oldStatus, ConnectionStatus newStatus) {

    }

    /**
     * Intent action of the broadcast that mLoginOutReceiver listens for.
     */
    public static final String LOGIN_OUT_FROM_REQUEST = "loginOutFromRequest";

    public void onLoginOut() {
        LoginOutUtil.loginOut4OpenLogin(this);
    }

    /**
     * Sign-out after an exception: it sets Constants.isLogoutByException, asks the server to end
     * the session named by the login key, and whatever the answer, re-runs InitDataManager before
     * going to the login page.
     */
    public void onLoginOutNotLogoutOA() {
        Constants.isLogoutByException = true;
        EmOkHttp.get().url(NewAPIConst.logoutApi)
                .addParams("jsessionid", LoginClient.getLoginKey())
                .build()
                .enqueue(new Callback<Object>() {

                    @Nullable
                    @Override
                    public Object parseNetworkResponse(@NonNull Response response, int id, String errMsg, String bodyStr) throws Exception {
                        return null;
                    }

                    // A network error is handled like a reply, so the local sign-out still
                    // happens.
                    @Override
                    public void onError(@NonNull NetException error) {
                        onResponse(null, 0);
                    }

                    @Override
                    public void onResponse(@Nullable Object data, int code) {
                        // Sign-out waits for init to finish; onSuccess and onFail lead to the same
                        // sign-out, and onCached does nothing, so a cached result alone does not
                        // trigger it.
                        InitDataManager.getInstance().init(new BaseDataCallback() {
                            @Override
                            public void onCached() {

                            }

                            @Override
                            public void onSuccess() {
                                LoginOutUtil.loginOut4OpenLogin(PBaseActivity.this, null, false);
                            }

                            @Override
                            public void onFail(@NonNull String msg) {
                                LoginOutUtil.loginOut4OpenLogin(PBaseActivity.this, null, false);
                            }
                        });

                    }
                });
    }

    public void quitLogin() {
        LoginOutUtil.quitLogin(mActivty);
    }

    protected void showMessage(String msg) {
        AppToast.toastShort(this, msg);
    }

    protected void showMessage(int msgId) {
        AppToast.toastShort(this, getString(msgId));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * After the default back handling, a logged-in user left with a single activity that is not
     * MainActivity is sent to MainActivity, so going back from the last screen returns to the main
     * page.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (LoginClient.hasLogin()) {
            AppActivityManager activityManager = AppActivityManager.getInstance();
            if (activityManager.getActivityStack().size() == 1 && !(activityManager.getCurrentActivity() instanceof MainActivity)) {
                startActivity(new Intent(mContext, MainActivity.class));
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        compositeCallbackWrapper.cancelAll();
    }

    /**
     * 屏幕方向切换时回调的方法
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        PageFloatWindow.getInstance().invalidate();
    }
}
