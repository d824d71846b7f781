/*
 * Shows the VPN sign-in screen, styles it from the server-supplied login settings returned by
 * YunInfoUtil, and passes the typed credentials to YunInfoUtil.loginSangfor. onCreate first ends
 * any running call through CallService. initViews, driven by BaseActivity, then reads the intent
 * extras for a prefilled account, a password and an auto-login flag. It applies colours, images
 * and visibility from sysVpnLoginSetting and restores a cached username and, when the remember
 * flag is set, a cached password, both passed through AppEncrptyUtils.getDecrypty. When the intent
 * carries a password, hideSeePassword masks it and, if auto-login was requested, signs in after a
 * delay, while dispatchTouchEvent watches every touch for hidden gestures that open
 * ServerActivity.
 */
package com.zalmevel.app.businesskit.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.zalmevel.app.basekit.base.BaseActivity;
import com.zalmevel.app.businesskit.R;
import com.zalmevel.app.businesskit.util.YunInfoUtil;
import com.zalmevel.app.businesslib.api.VPNFactory;
import com.zalmevel.app.callkit.CallService;
import com.zalmevel.app.util.Constants;
import com.zalmevel.app.util.YunInfo;
import com.zalmevel.app.util.cache.AppCacheUtils;
import com.zalmevel.app.util.cache.utils.CacheType;
import com.zalmevel.app.util.encrpty.AppEncrptyUtils;
import com.zalmevel.app.util.sangforvpn.VPNApi;
import com.zalmevel.app.util.utils.StringUtil;
import com.zalmevel.app.util.utils.Utils;

import mlkitscanner.utils.StatusBarUtil;

public class LoginActivity extends BaseActivity {

    private EditText user_edit, pass_edit;
    private LinearLayout user_pass_layout;
    private ImageView see_password, login_root_img, login_logo;
    private TextView login, bottom_text, save_password_text;
    private RelativeLayout login_root;
    private SharedPreferences renhnetPre;
    /**
     * Time of the last single-finger release, or of the first press while it is still 0;
     * single-finger releases are compared against it with a 500 ms window.
     */
    private long singPointTiems = 0;//单点连点开始时间
    /**
     * Number of consecutive single-finger releases that each came within 500 ms of the one before;
     * reaching 5 opens the server page and resets it to 0.
     */
    private int singPointClick = 0;//单点连点次数
    /**
     * Set when the pointer with id 1 goes down and cleared by the next first-finger press, so a
     * release can tell whether a second finger took part.
     */
    private boolean mPoint2Down = false;//双点按下标记
    /**
     * MOVE events counted since the last first-finger press; at 10 or more, a two-finger release
     * is treated as a single-finger one.
     */
    private int mTouchRepeat = 0;//触控移动，按住重复相应
    /**
     * 1 after a first qualifying two-finger tap; reset to 0 once a double tap fires.
     */
    private int pointTimes = 0;//双击事件标记
    /**
     * Time of the first two-finger tap of a pair, compared with the second one against a 500 ms
     * window.
     */
    private long firstDoubleClick = 0;
    /**
     * Login settings from YunInfoUtil; initViews returns early when this is null, so every later
     * read inside initViews and its listeners runs only with a value set.
     */
    private YunInfo yunInfo;
    public static final String IS_FROM_ACCOUNT_MANAGE = "IS_FROM_ACCOUNT_MANAGE";
    private String accountStr;
    private String pwdStr;
    /**
     * Taken from the intent in initViews and read only by hideSeePassword to decide whether to
     * sign in on its own.
     */
    private boolean isAutoLogin;
    private boolean isFromAccountManage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Any active call session is ended before the login screen builds; a failure there is only
        // logged, so the page still opens.
        super.onCreate(savedInstanceState);
        try {
            CallService.getInstance().onFinishChat();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login_login;
    }

    @Override
    protected boolean needTopBar() {
        return false;
    }


    /***
     * 控件初始化
     * 设置控件信息
     */
    @Override
    protected void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        yunInfo = YunInfoUtil.getYunInfo();

        // Without settings, no view is looked up and no listener is attached, so the screen shows
        // only the bare layout.
        if (yunInfo == null) {
            return;
        }

        // An empty settings object keeps the many field reads below from throwing a
        // NullPointerException.
        if (yunInfo.sysVpnLoginSetting == null) {
            yunInfo.sysVpnLoginSetting = new YunInfo.sysVpnLoginSetting();
        }

        accountStr = getIntent().getStringExtra("KEY_LOGIN_ACCOUNT");
        pwdStr = getIntent().getStringExtra("KEY_LOGIN_PWD");
        isAutoLogin = getIntent().getBooleanExtra("KEY_LOGIN_IS_AUTO", false);

        // The factory can return no VPN API, so initialisation happens only when one is present.
        VPNApi vpnApi = VPNFactory.getSangforVPNApi();
        if (null != vpnApi) {
            vpnApi.initVPN(this);
        }
        StatusBarUtil.setDarkMode(this);
        login_root = findViewById(R.id.login_root);
        // Runs on each global layout pass and treats a hidden strip taller than 15% of the root
        // height as the soft keyboard: with a 2000 px root and a visible bottom at 1200, 800 > 300
        // hides the footer, while a bottom at 1950 leaves 50 and shows it again unless the
        // settings say "hide".
        login_root.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            Rect rect = new Rect();
            //获取root在窗体的可视区域
            login_root.getWindowVisibleDisplayFrame(rect);
            //获取root在窗体的不可视区域高度(被其他View遮挡的区域高度)
            int rootInvisibleHeight = login_root.getRootView().getHeight() - rect.bottom;
            //若不可视区域高度大于0.15倍屏幕高度，则键盘显示
            if (rootInvisibleHeight > login_root.getRootView().getHeight() * 0.15) {
                //隐藏底部文字
                bottom_text.setVisibility(View.GONE);
            } else if (!"hide".equals(yunInfo.sysVpnLoginSetting.bottomType)) {
                //显示
                bottom_text.setVisibility(View.VISIBLE);
            }
        });
        login_root_img = findViewById(R.id.login_root_img);
        // The colour background applies only when bgPriority is exactly "color" and a colour is
        // set; an unparsable colour is logged, yet the image is still hidden. If the priority is
        // "color" with no colour, the image keeps its layout visibility, and any other priority
        // shows the image, loaded from the asset host plus the relative path.
        if (StringUtil.isNotEmpty(yunInfo.sysVpnLoginSetting.bgPriority) && yunInfo.sysVpnLoginSetting.bgPriority.equals("color")) {
            if (StringUtil.isNotEmpty(yunInfo.sysVpnLoginSetting.backgroudColor)) {
                try {
                    login_root.setBackgroundColor(Color.parseColor(yunInfo.sysVpnLoginSetting.backgroudColor));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                login_root_img.setVisibility(View.GONE);
            }
        } else {
            login_root_img.setVisibility(View.VISIBLE);
            if (StringUtil.isNotEmpty(yunInfo.sysVpnLoginSetting.backgroud)) {
                Glide.with(this)
                        .load("https://assets.example" + yunInfo.sysVpnLoginSetting.backgroud).into(login_root_img);
            }
        }
        login_logo = findViewById(R.id.login_logo);
        // The logo shows when whetherShowLogo is empty or "1"; any other value makes it INVISIBLE,
        // so its space in the layout is kept.
        if (!StringUtil.isNotEmpty(yunInfo.sysVpnLoginSetting.whetherShowLogo) || yunInfo.sysVpnLoginSetting.whetherShowLogo.equals("1")) {
            login_logo.setVisibility(View.VISIBLE);
            if (StringUtil.isNotEmpty(yunInfo.sysVpnLoginSetting.loginIcon)) {
                Glide.with(this)
                        .load("https://assets.example" + yunInfo.sysVpnLoginSetting.loginIcon).into(login_logo);
            }
        } else {
            login_logo.setVisibility(View.INVISIBLE);
        }
        login = findViewById(R.id.login);
        if (StringUtil.isNotEmpty(yunInfo.sysVpnLoginSetting.loginBtnTextColor)) {
            try {
                login.setTextColor(Color.parseColor(yunInfo.sysVpnLoginSetting.loginBtnTextColor));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The button background is built in code so it can take the configured colour with 7 dp
        // rounded corners; an empty or unparsable colour falls back to #0068FF.
        GradientDrawable loginDrawable = new GradientDrawable();
        loginDrawable.setShape(GradientDrawable.RECTANGLE); // 设置形状为矩形
        if (StringUtil.isNotEmpty(yunInfo.sysVpnLoginSetting.loginBtnBgColor)) {
            try {
                loginDrawable.setColor(Color.parseColor(yunInfo.sysVpnLoginSetting.loginBtnBgColor)); // 设置背景颜色
            } catch (Exception e) {
                loginDrawable.setColor(Color.parseColor("#0068FF")); // 设置背景颜色
                e.printStackTrace();
            }
        } else {
            loginDrawable.setColor(Color.parseColor("#0068FF")); // 设置背景颜色
        }
        loginDrawable.setCornerRadius(Utils.dip2px(this, 7.0F)); // 设置圆弧
        login.setBackground(loginDrawable);
        bottom_text = findViewById(R.id.bottom_text);
        // Only "hide" removes the footer; otherwise the layout's own text stays unless bottomInfo
        // replaces it.
        if (StringUtil.isNotEmpty(yunInfo.sysVpnLoginSetting.bottomType) && yunInfo.sysVpnLoginSetting.bottomType.equals("hide")) {
            bottom_text.setVisibility(View.GONE);
        } else if (StringUtil.isNotEmpty(yunInfo.sysVpnLoginSetting.bottomInfo)) {
            bottom_text.setText(yunInfo.sysVpnLoginSetting.bottomInfo);
            if (StringUtil.isNotEmpty(yunInfo.sysVpnLoginSetting.bottomInfoColor)) {
                try {
                    bottom_text.setTextColor(Color.parseColor(yunInfo.sysVpnLoginSetting.bottomInfoColor));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        TextView forget_pass_text = findViewById(R.id.forget_pass_text);
        TextView modify_pass_text = findViewById(R.id.modify_pass_text);
        TextView switch_server = findViewById(R.id.switch_server);
        // The server switch link is shown only when switchServerAddr is "1".
        if (StringUtil.isNotEmpty(yunInfo.sysVpnLoginSetting.switchServerAddr) && yunInfo.sysVpnLoginSetting.switchServerAddr.equals("1")) {
            switch_server.setVisibility(View.VISIBLE);
        } else {
            switch_server.setVisibility(View.GONE);
        }
        forget_pass_text.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        // Opens ServerActivity without the IS_FROM_ACCOUNT_MANAGE extra, unlike
        // gotoServerActivity.
        switch_server.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, ServerActivity.class);
                startActivity(intent);
            }
        });
        user_edit = findViewById(R.id.user_edit);
        pass_edit = findViewById(R.id.pass_edit);
        // Intent values are filled first; the cached values read below can overwrite them.
        if (!TextUtils.isEmpty(accountStr)) {
            user_edit.setText(accountStr);
        }
        if (!TextUtils.isEmpty(pwdStr)) {
            pass_edit.setText(pwdStr);
        }
        user_edit.setHintTextColor(getResources().getColor(R.color.gray));
        pass_edit.setHintTextColor(getResources().getColor(R.color.gray));
        user_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String username = user_edit.getText().toString();
                String password = pass_edit.getText().toString();
                if (StringUtil.isNotEmpty(username) && StringUtil.isNotEmpty(password)) {

                } else {


                }
            }
        });
        pass_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String username = user_edit.getText().toString();
                String password = pass_edit.getText().toString();
                if (StringUtil.isNotEmpty(username) && StringUtil.isNotEmpty(password)) {

                } else {

                }
            }
        });
        renhnetPre = getSharedPreferences("renhnet", MODE_PRIVATE);
        // Read before the cached values are applied, so these hold only what the intent supplied.
        String username = user_edit.getText().toString();
        String password = pass_edit.getText().toString();
        // A stored username replaces any account passed in the intent; it is kept encrypted and
        // decrypted before display.
        String uResult = AppCacheUtils.get(CacheType.SERVER_KEY, "yuanshengmz", "");
        if (StringUtil.isNotEmpty(uResult)) {
            //解密
            String uResult2 = AppEncrptyUtils.getDecrypty(uResult);
            user_edit.setText(uResult2);
        }
        save_password_text = findViewById(R.id.save_password_text);

        View save_password_layout = findViewById(R.id.save_password_layout);
        ImageView save_password_image = findViewById(R.id.save_password_image);
        // Flips the cached remember flag and its checkbox image; the password itself is not stored
        // by this handler.
        save_password_layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppCacheUtils.get(CacheType.SERVER_KEY, "yuanshengjzmm", false)) {
                    AppCacheUtils.putBoolean(CacheType.SERVER_KEY, "yuanshengjzmm", false);
                    save_password_image.setImageResource(R.drawable.chat_item_select_off);
                } else {
                    save_password_image.setImageResource(R.drawable.chat_item_select_on);
                    AppCacheUtils.putBoolean(CacheType.SERVER_KEY, "yuanshengjzmm", true);
                }
            }
        });

        // With the remember flag on, the cached password is decrypted into the field and replaces
        // any intent password.
        if (AppCacheUtils.get(CacheType.SERVER_KEY, "yuanshengjzmm", false)) {
            save_password_image.setImageResource(R.drawable.chat_item_select_on);
            String pResult = AppCacheUtils.get(CacheType.SERVER_KEY, "yuanshengmm", "");
            if (StringUtil.isNotEmpty(pResult)) {
                //解密
                String pResult2 = AppEncrptyUtils.getDecrypty(pResult);
                pass_edit.setText(pResult2);
            }
        } else {
            save_password_image.setImageResource(R.drawable.chat_item_select_off);
        }
        if (StringUtil.isNotEmpty(username) && StringUtil.isNotEmpty(password)) {

        } else {

        }

        login.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // The button is disabled for 1500 ms on every press, even when validation below
                // returns early, so rapid taps cannot start overlapping sign-ins.
                login.setEnabled(false);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        login.setEnabled(true);
                    }
                }, 1500);
                String username = user_edit.getText().toString();
                String password = pass_edit.getText().toString();
                // The username is checked before the password, so only one toast appears when both
                // are empty.
                if (StringUtil.isEmpty(username)) {
                    Toast.makeText(LoginActivity.this, "请输入用户名", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (StringUtil.isEmpty(password)) {
                    Toast.makeText(LoginActivity.this, "请输入密码", Toast.LENGTH_SHORT).show();
                    return;
                }

                YunInfoUtil.loginSangfor(LoginActivity.this, yunInfo, username, password, null);
            }
        });
        user_pass_layout = findViewById(R.id.user_pass_layout);
        see_password = findViewById(R.id.see_password);
        see_password.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cursor position is saved because changing the input type resets the text
                // selection; it is put back afterwards.
                int pos = pass_edit.getSelectionStart();

                // If the current type equals the bare password variation, it switches to the text
                // class with the password variation and the closed-eye icon; any other type
                // switches back to the bare variation and the open-eye icon.
                if (pass_edit.getInputType() == InputType.TYPE_TEXT_VARIATION_PASSWORD) {
                    pass_edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    see_password.setImageResource(R.drawable.pass_close_eys);
                } else {
                    pass_edit.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    see_password.setImageResource(R.drawable.pass_open_eys);
                }
                try {
                    //选中原有的密码,getText()保存了用户已经输入的密码
                    Selection.setSelection(pass_edit.getText(), pos);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // The same string is parsed for each view, so an unparsable colour fails on the first call
        // and none of the four views change.
        if (StringUtil.isNotEmpty(yunInfo.sysVpnLoginSetting.otherBtnColor)) {
            try {
                forget_pass_text.setTextColor(Color.parseColor(yunInfo.sysVpnLoginSetting.otherBtnColor));
                modify_pass_text.setTextColor(Color.parseColor(yunInfo.sysVpnLoginSetting.otherBtnColor));
                switch_server.setTextColor(Color.parseColor(yunInfo.sysVpnLoginSetting.otherBtnColor));
                save_password_text.setTextColor(Color.parseColor(yunInfo.sysVpnLoginSetting.otherBtnColor));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // a password handed in (an account switch) is not shown, and signs in by itself
        if (StringUtil.isNotEmpty(pwdStr)) {
            hideSeePassword();
        }
    }

    /**
     * 隐藏password
     */
    public void hideSeePassword() {
        // Removes the eye toggle and forces masked text entry, so a password passed in through the
        // intent is not revealed; a null check guards each view.
        if (see_password != null) {
            see_password.setVisibility(View.GONE);
            see_password.setImageResource(R.drawable.pass_close_eys);
        }
        if (pass_edit != null) {
            pass_edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        if (isAutoLogin) {
            // Posting on the login view defers the attempt by 500 ms until after initViews has
            // finished. The same empty checks as the button run again, and the shared
            // Constants.isAutoLogin flag is set first, which the button path does not do.
            login.postDelayed(new Runnable() {
                @Override
                public void run() {
                    String username = user_edit.getText().toString();
                    String password = pass_edit.getText().toString();
                    if (StringUtil.isEmpty(username)) {
                        Toast.makeText(LoginActivity.this, "请输入用户名", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (StringUtil.isEmpty(password)) {
                        Toast.makeText(LoginActivity.this, "请输入密码", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Constants.isAutoLogin = true;
                    YunInfoUtil.loginSangfor(LoginActivity.this, yunInfo, username, password, null);
                }
            }, 500);

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void gotoServerActivity() {
        //此处跳入地址设置页面
        Intent intent = new Intent(this, ServerActivity.class);
        // Forwards isFromAccountManage to ServerActivity under the public extra key.
        intent.putExtra(IS_FROM_ACCOUNT_MANAGE,isFromAccountManage);
        startActivity(intent);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Every touch is inspected before normal dispatch and then always passed on, so these
        // gestures never block taps on the form; an exception while counting is only logged.
        try {
            int n = event.getActionIndex();
            int action = event.getActionMasked();

            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    // The single-tap window starts only at the very first press; after that, each
                    // single-finger release updates it.
                    if (singPointTiems == 0) {
                        singPointTiems = System.currentTimeMillis();
                    }
                    // A new first-finger press starts a fresh gesture: no second finger yet, no
                    // moves counted.
                    mPoint2Down = false;
                    mTouchRepeat = 0;
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    // Only the pointer with id 1 marks a two-finger touch, which is normally the
                    // second finger down.
                    if (event.getPointerId(n) == 1) {
                        mPoint2Down = true;
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    mTouchRepeat++;
                    break;
                case MotionEvent.ACTION_UP:
                    // A release counts as a two-finger tap when a second finger came down and
                    // fewer than 10 moves occurred.
                    if (mPoint2Down && mTouchRepeat < 10) {
                        //第二个手指按下后抬起
                        pointTimes++;
                        //判断两次点击事件时间间隔
                        if ((System.currentTimeMillis() - firstDoubleClick) < 500 && pointTimes == 2) {
                            //双击事件要执行的代码
                            gotoServerActivity();
                            pointTimes = 0;
                            firstDoubleClick = 0;
                        } else {
                            firstDoubleClick = System.currentTimeMillis();
                            pointTimes = 1;
                        }
                    } else {
                        //单点连击计数
                        if ((System.currentTimeMillis() - singPointTiems) < 500) {
                            singPointClick++;
                        } else {
                            singPointClick = 0;
                        }
                        if (singPointClick >= 5) {
                            //仅在指定包名下跳转
                            if ("com.zalmevel.teems".equals(getPackageName())) {
                                gotoServerActivity();
                            }
                            singPointClick = 0;
                        }
                        // The time is taken at each single-finger release, so the 500 ms window
                        // runs from one release to the next.
                        singPointTiems = System.currentTimeMillis();
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return super.dispatchTouchEvent(event);
    }
}
