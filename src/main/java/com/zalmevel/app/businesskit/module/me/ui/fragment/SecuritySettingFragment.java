/*
 * Builds the account security settings screen. Here the user picks one screen-lock method
 * (pattern, fingerprint or face), sets the re-verification interval, and opens web pages for
 * device management and identity checks. Setup runs from onViewCreated: views are bound and
 * labelled, a permission request decides which organisation rows appear, and a face-status request
 * decides whether face verification is offered. Every lock change goes through SecurityUtils,
 * which stores the chosen strategy type; updateView then reads that stored state back into all
 * three switches. A forced security type, from arguments or from SecurityUtils, lets onBackClick
 * keep the user here until SecurityUtils reports the forced setup done.
 */
package com.zalmevel.app.businesskit.module.me.ui.fragment;

import android.app.Activity;
import android.content.ComponentCallbacks;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultCallback;
import androidx.fragment.app.FragmentActivity;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.listener.OnDismissListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectChangeListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.blankj.utilcode.util.ToastUtils;
import com.zalmevel.app.basekit.view.TopBar;
import com.zalmevel.app.businesskit.R;
import com.zalmevel.app.businesskit.activity.PBaseFragment;
import com.zalmevel.app.businesskit.application.AppApplication;
import com.zalmevel.app.businesskit.module.me.ui.activity.SetPatternActivity;
import com.zalmevel.app.businesskit.theme.ThemeUtils;
import com.zalmevel.app.businesskit.util.SecurityUtils;
import com.zalmevel.app.businesslib.api.FaceFactory;
import com.zalmevel.app.businesslib.module.login.client.LoginClient;
import com.zalmevel.app.imlib.utils.MainHandler;
import com.zalmevel.app.network.EmOkHttp;
import com.zalmevel.app.network.callback.JSONCallback;
import com.zalmevel.app.network.utils.NetException;
import com.zalmevel.app.util.AppCommonParams.NewAPIConst;
import com.zalmevel.app.util.activitymanager.AppActivityManager;
import com.zalmevel.app.util.avoidOnResult.AvoidOnResult;
import com.zalmevel.app.util.cache.AppCacheUtils;
import com.zalmevel.app.util.cache.utils.CacheType;
import com.zalmevel.app.util.callback.CommonCallback;
import com.zalmevel.app.util.dialog.AppDialogFragment;
import com.zalmevel.app.util.dialog.DialogUtils;
import com.zalmevel.app.util.dialog.EMobileDialog;
import com.zalmevel.app.util.face.FaceApi;
import com.zalmevel.app.util.language.LanguageUtil;
import com.zalmevel.app.util.log.AppLog;
import com.zalmevel.app.util.rx.RxBindingUtils;
import com.zalmevel.app.util.toast.AppToast;
import com.zalmevel.app.util.utils.NavBarUtil;
import com.zalmevel.app.util.utils.StringUtil;
import com.zalmevel.app.util.utils.Utils;
import com.zalmevel.app.web.WebViewActivity;
import com.zalmevel.app.widget.view.SwitchButton;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * mContext, mActivity, getTopBar and onBackClick's default behaviour used throughout come from
 * PBaseFragment.
 */
public class SecuritySettingFragment extends PBaseFragment {
    /**
     * Argument key under which newInstance(int) stores the forced security type; onViewCreated
     * reads it back once.
     */
    private static final String FORCE_SERVER_SECURITY_TYPE = "FORCE_SERVER_SECURITY_TYPE";
    /**
     * The three lock switches are made non-clickable in init, so taps land on their parent rows;
     * their checked state is set by updateView, apart from the pattern row's immediate toggle.
     */
    private SwitchButton patternLockSwitchButton;
    private SwitchButton fingerprintLockSwitchButton;
    private SwitchButton face_verification_switch_button;
    /**
     * Rebuilt on every tap of the interval row; the Finish and Cancel buttons in its custom layout
     * call back into whatever picker this field holds.
     */
    private OptionsPickerView<String> timePicker;
    /**
     * Kept with the context it was registered on, so unregisterLockIntervalCallbacks removes it
     * from that same activity even if the current activity has changed since.
     */
    private ComponentCallbacks lockIntervalCallbacks;
    private Context lockIntervalCallbacksContext;
    private RelativeLayout mFingerLayout;
    private RelativeLayout mGestureLayout;
    private RelativeLayout face_verificationLayout;
    private RelativeLayout rl_pattern_setting;
    private RelativeLayout mLoginDeviceLayout; // 个人授权设备管理
    private RelativeLayout mLoginDeviceLayoutTwo; // 组织授权设备管理
    private RelativeLayout mLoginDeviceLayoutThree; // 组织设备解绑审批
    private View mLoginDeviceLineOne; // 组织授权设备管理分割线
    private View mLoginDeviceLineTwo; // 组织设备解绑审批分割线
    private TextView tv_number_pick_des;
    private RelativeLayout rl_number_pick;
    /**
     * Long and short screen sides in pixels, measured when the picker opens and read by the
     * rotation callback to size the picker width.
     */
    private int mMax = 0;
    private int mMin = 0;
    private RelativeLayout mIdentifyLayout;
    private TextView mIdentifyTv;
    private TextView mIdentifyDesc;
    // 操作权限
    private ArrayList<String> authList = new ArrayList<>();

    /**
     * 0 means no forced type; 1 to 4 select the tip text in showTips. It can be replaced by
     * SecurityUtils.forceSecurityType after the rows are hidden in onViewCreated.
     */
    private int forceServerSecurityType; //强制使用的安全策略类型
    /*人脸识别*/
    FaceApi faceFactory;
    /**
     * Face status string from the server. It stays null until isSupportFace gets a "200" reply,
     * which keeps face verification hidden and makes its row tap do nothing.
     */
    public String faceStatus;

    /**
     * With no arguments, forceServerSecurityType stays 0 unless SecurityUtils.forceSecurityType is
     * positive.
     */
    public static SecuritySettingFragment newInstance() {
        return new SecuritySettingFragment();
    }

    /**
     * A positive type puts the screen into forced mode: onViewCreated hides the personal device
     * and identity rows and shows a tip, and onBackClick can refuse to leave.
     */
    public static SecuritySettingFragment newInstance(int forceServerSecurityType) {
        SecuritySettingFragment fragment = new SecuritySettingFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(FORCE_SERVER_SECURITY_TYPE, forceServerSecurityType);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_security_setting;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getArguments() != null) {
            forceServerSecurityType = getArguments().getInt(FORCE_SERVER_SECURITY_TYPE, 0);
        }
        // Arguments are read before init and initListener, so the forced type is known when the
        // rows are bound.
        init(view);
        initListener();
        // Runs after init, so the identity rows hidden here stay hidden even when
        // setIdentifyVisible has just shown them.
        if (forceServerSecurityType > 0) {
            mLoginDeviceLayout.setVisibility(View.GONE);
            mIdentifyLayout.setVisibility(View.GONE);
            mIdentifyDesc.setVisibility(View.GONE);
            showTips(false);
        }
        // The global forced type is copied only after the hiding step above, so it changes tips
        // and back handling but not which rows are visible.
        if (SecurityUtils.forceSecurityType > 0) {
            forceServerSecurityType = SecurityUtils.forceSecurityType;
        }
        // Started last, once every row field is bound, because its reply sets the organisation
        // rows visible directly.
        checkPermission();
    }

    /*校验权限*/
    private void checkPermission() {
        // Asks the server which actions the "accountSecurity" menu allows. Clearing authList first
        // means a repeated call rebuilds the list rather than appending duplicates.
        try {
            authList.clear();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("menuCode", "accountSecurity");
            EmOkHttp.postJson().url(NewAPIConst.getLinkUrl(NewAPIConst.adviceCheckPermission))
                    .content(jsonObject.toString())
                    .build().enqueue(new JSONCallback() {
                @Override
                public void onResponse(JSONObject response, int id) {
                    try {
                        if (response != null) {
                            // Each non-null entry of the "data" array adds its "code" to authList,
                            // and empty codes are skipped. A missing or empty array leaves
                            // authList empty, so neither organisation row is made visible by this
                            // reply.
                            JSONArray dataArr = response.optJSONArray("data");
                            if (dataArr != null && dataArr.length() > 0) {
                                for (int i = 0; i < dataArr.length(); i++) {
                                    JSONObject obj = dataArr.optJSONObject(i);
                                    if (obj != null) {
                                        String code = obj.optString("code");
                                        //authlist  组织授权设备管理
                                        //unbind_apply 组织设备解绑审批
                                        if (!TextUtils.isEmpty(code)) {
                                            authList.add(code);
                                        }
                                    }
                                }
                            }
                        }

                        // 处理组织对应权限
                        if (authList.contains("authlist")) {
                            // The "authlist" code shows the organisation device-management row
                            // together with its divider, so the two always appear as a pair.
                            mLoginDeviceLayoutTwo.setVisibility(View.VISIBLE);
                            mLoginDeviceLineOne.setVisibility(View.VISIBLE);
                        }

                        // The "unbind_apply" code shows the unbind-approval row and its divider.
                        if (authList.contains("unbind_apply")) {
                            mLoginDeviceLayoutThree.setVisibility(View.VISIBLE);
                            mLoginDeviceLineTwo.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(NetException e) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing when view is null. Otherwise it binds views, sets localized labels, then runs
     * setIdentifyVisible, isSupportFace and updateView in that order. updateView needs every
     * switch and row bound, and its first call runs before the face status reply arrives.
     */
    private void init(View view) {
        if (view != null) {
            getTopBar().setTitle(LanguageUtil.getTextFromId(mContext, "1777", "安全设置"));
            // Default back is turned off so the left button goes through onBackClick, where forced
            // mode can stop the user leaving.
            getTopBar().setDefaultBack(false);
            getTopBar().setToolBarClickListener(new TopBar.ToolBarClickListener() {
                @Override
                public void onClick(View v, TopBar.Type type) {
                    if (type == TopBar.Type.LEFT_TYPE) {
                        onBackClick();
                    }
                }
            });
            TextView tvFaceVerification = view.findViewById(R.id.tv_face_verification);
            tvFaceVerification.setText(LanguageUtil.getTextFromId("56682", "人脸识别"));
            mFingerLayout = view.findViewById(R.id.finger);
            mGestureLayout = view.findViewById(R.id.gestures_password);
            face_verificationLayout = view.findViewById(R.id.face_verification);
            rl_pattern_setting = view.findViewById(R.id.rl_pattern_setting);
            mLoginDeviceLayout = view.findViewById(R.id.setting_login_device);
            mLoginDeviceLayoutTwo = view.findViewById(R.id.setting_login_device_two);
            mLoginDeviceLayoutThree = view.findViewById(R.id.setting_login_device_three);
            mLoginDeviceLineOne = view.findViewById(R.id.login_device_line_one);
            mLoginDeviceLineTwo = view.findViewById(R.id.login_device_line_two);
            rl_number_pick = view.findViewById(R.id.rl_number_pick);
            tv_number_pick_des = view.findViewById(R.id.tv_number_pick);
            mIdentifyLayout = view.findViewById(R.id.setting_identify_information);
            mIdentifyTv = view.findViewById(R.id.tv_setting_identify);
            mIdentifyDesc = view.findViewById(R.id.identify_des_tv);
            patternLockSwitchButton = view.findViewById(R.id.pattern_lock_switch_button);
            patternLockSwitchButton.setClickable(false);
            fingerprintLockSwitchButton = view.findViewById(R.id.fingerprint_lock_switch_button);
            fingerprintLockSwitchButton.setClickable(false);
            face_verification_switch_button = view.findViewById(R.id.face_verification_switch_button);
            face_verification_switch_button.setClickable(false);
            // The stored interval is a picker position that equals minutes. For example, 0 shows
            // the no-interval label, and 15 shows "15" followed by the minutes label, which
            // matches timelist entry 15.
            lockInterval = SecurityUtils.getLockInterval();
            if (lockInterval == 0) {
                tv_number_pick_des.setText(LanguageUtil.getTextFromId("52813", "无间隔"));
            } else {
                tv_number_pick_des.setText(lockInterval + LanguageUtil.getTextFromId("52812", "分钟"));
            }

            TextView unlockPatternTv = view.findViewById(R.id.tv_set_unlock_pattern);
            TextView patternTv = view.findViewById(R.id.tv_pattern);
            TextView fingerTv = view.findViewById(R.id.tv_finger);
            TextView loginDeviceTv = view.findViewById(R.id.tv_setting_login_device);
            TextView loginDeviceTwoTv = view.findViewById(R.id.tv_setting_login_device_two);
            TextView loginDeviceThreeTv = view.findViewById(R.id.tv_setting_login_device_three);
            TextView lockIntervalTv = view.findViewById(R.id.tv_lock_interval);
            TextView lockDesTv = view.findViewById(R.id.tev_lock_des);
            TextView secDesTv = view.findViewById(R.id.tev_sec_des);
            unlockPatternTv.setText(LanguageUtil.getTextFromId(getActivity(), "40283", "设置解锁图案"));
            patternTv.setText(LanguageUtil.getTextFromId(getActivity(), "40035", "手势密码"));
            fingerTv.setText(LanguageUtil.getTextFromId(getActivity(), "40036", "指纹识别"));
            loginDeviceTv.setText(LanguageUtil.getTextFromId(getActivity(), "346751", "个人授权设备管理"));
            loginDeviceTwoTv.setText(LanguageUtil.getTextFromId(getActivity(), "346752", "组织授权设备管理"));
            loginDeviceThreeTv.setText(LanguageUtil.getTextFromId(getActivity(), "346753", "组织设备解绑审批"));
            lockIntervalTv.setText(LanguageUtil.getTextFromId(getActivity(), "52816", "验证间隔"));
            lockDesTv.setText(LanguageUtil.getTextFromId(getActivity(), "52817", "设置间隔多久后需要重新验证"));
            secDesTv.setText(LanguageUtil.getTextFromId(getActivity(), "52818", "开启后每次唤醒时都需要进行相应的验证"));
            mIdentifyTv.setText(LanguageUtil.getTextFromId(getActivity(), "175566", "真实身份认证"));
            mIdentifyDesc.setText(LanguageUtil.getTextFromId(getActivity(), "176511", "设置真实身份认证"));
            // When this returns null, isSupportFace skips the status request and faceStatus stays
            // null.
            faceFactory = FaceFactory.getFaceApi();
            setIdentifyVisible();
            isSupportFace();
            updateView();
        }
    }

    /**
     * Shows the identity row and its description only when config.allowSecondCheck is exactly "1".
     * Any other value, an empty string or null hides both.
     */
    private void setIdentifyVisible() {
        String allowSecondCheck = AppApplication.config.allowSecondCheck;
        boolean isShowSecondCheck = false;
        if (!TextUtils.isEmpty(allowSecondCheck) && ("1").equals(allowSecondCheck)) {
            isShowSecondCheck = true;
        }
        if (mIdentifyLayout != null) {
            mIdentifyLayout.setVisibility(isShowSecondCheck ? View.VISIBLE : View.GONE);
            mIdentifyDesc.setVisibility(isShowSecondCheck ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Wires each row through RxBindingUtils.setViewClicks. Lock rows change the strategy stored by
     * SecurityUtils and then call updateView, which re-reads it. The onFail callbacks are empty,
     * so a failed check leaves both the stored state and the switches as they were.
     */
    private void initListener() {
        // 指纹
        RxBindingUtils.setViewClicks(mFingerLayout, new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                // Devices without fingerprint support ignore the tap. The requested mode is the
                // opposite of the switch: checked asks to close the check, unchecked asks to open
                // it.
                if (SecurityUtils.supportFingerprint()) {
                    SecurityUtils.SecurityMode mode = fingerprintLockSwitchButton.isChecked() ?
                            SecurityUtils.SecurityMode.CLOSE_CHECK : SecurityUtils.SecurityMode.OPEN_CHECK;

                    SecurityUtils.checkSecurityStrategy(mode, new CommonCallback<Object, Throwable>() {
                        @Override
                        public void onSuccess(Object result) {
                            // Only a SecurityMode result is acted on. OPEN_CHECK stores the
                            // fingerprint type, and any other mode clears the stored type.
                            if (result instanceof SecurityUtils.SecurityMode) {
                                SecurityUtils.SecurityMode mode = (SecurityUtils.SecurityMode) result;
                                if (mode == SecurityUtils.SecurityMode.OPEN_CHECK) {
                                    SecurityUtils.saveSecurityStrategyType("VALUE_FINGERPRINT_LOCK");
                                } else {
                                    SecurityUtils.clearSecurityStrategyType();
                                }
                                updateView();
                            }
                        }

                        @Override
                        public void onFail(Throwable throwable) {

                        }
                    });
                }
            }
        });

        // 手势
        RxBindingUtils.setViewClicks(mGestureLayout, new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                // When the pattern lock is on, the tap turns it off, but only after
                // checkSecurityStrategy succeeds with CLOSE_CHECK.
                if (patternLockSwitchButton.isChecked()) {
                    SecurityUtils.checkSecurityStrategy(SecurityUtils.SecurityMode.CLOSE_CHECK, new CommonCallback<Object, Throwable>() {
                        @Override
                        public void onSuccess(Object result) {
                            SecurityUtils.clearSecurityStrategyType();
                            updateView();
                        }

                        @Override
                        public void onFail(Throwable throwable) {

                        }
                    });
                } else {
                    // The switch flips at once. updateView in the result callback then resets it
                    // from stored state, so a cancelled setup shows the switch off again unless a
                    // pattern was already stored.
                    patternLockSwitchButton.toggle();
                    // SetPatternActivity opens 200 ms after the toggle. It goes through
                    // AvoidOnResult, so the result comes back to the callback below.
                    MainHandler.postDelay(new Runnable() {
                        @Override
                        public void run() {
                            // 跳转设置
                            Intent intent = new Intent(SecuritySettingFragment.this.getActivity(), SetPatternActivity.class);
                            new AvoidOnResult(SecuritySettingFragment.this.getActivity()).startForResult(intent, new AvoidOnResult.Callback() {
                                @Override
                                public void onActivityResult(int requestCode, int resultCode, Intent data) {
                                    // RESULT_OK stores the pattern type and shows the
                                    // change-pattern row. Any other result only shows a toast, and
                                    // updateView runs either way.
                                    if (resultCode == Activity.RESULT_OK) {
                                        SecurityUtils.saveSecurityStrategyType("VALUE_PATTERN_LOCK");
                                        rl_pattern_setting.setVisibility(View.VISIBLE);
                                    } else {
                                        AppToast.toastShort(LanguageUtil.getTextFromId(SecuritySettingFragment.this.getActivity(), "52814", "您还未设置解锁图案！"));
                                    }
                                    updateView();
                                }
                            });
                        }
                    }, 200);

                }
            }
        });

        RxBindingUtils.setViewClicks(face_verificationLayout, new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                // Turning face off follows the same close-check path as the pattern row. Turning
                // it on depends on faceStatus in openFaceButton.
                if (face_verification_switch_button.isChecked()) {
                    SecurityUtils.checkSecurityStrategy(SecurityUtils.SecurityMode.CLOSE_CHECK, new CommonCallback<Object, Throwable>() {
                        @Override
                        public void onSuccess(Object result) {
                            SecurityUtils.clearSecurityStrategyType();
                            updateView();
                        }

                        @Override
                        public void onFail(Throwable throwable) {

                        }
                    });
                } else {
                    openFaceButton();
                }
            }
        });

        // 密码设置
        RxBindingUtils.setViewClicks(rl_pattern_setting, new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                // Changing an existing pattern first passes the same CLOSE_CHECK step as turning a
                // lock off. SetPatternActivity opens only on success.
                SecurityUtils.checkSecurityStrategy(SecurityUtils.SecurityMode.CLOSE_CHECK, new CommonCallback<Object, Throwable>() {
                    @Override
                    public void onSuccess(Object result) {
                        SetPatternActivity.startActivity(SecuritySettingFragment.this.getActivity());
                    }

                    @Override
                    public void onFail(Throwable throwable) {

                    }
                });
            }
        });

        // 锁屏验证间隔
        RxBindingUtils.setViewClicks(rl_number_pick, new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                // A fresh picker is built each time. Its custom layout, set up by
                // initLockIntervalView, provides the Finish and Cancel buttons and the preview
                // text.
                timePicker = new OptionsPickerBuilder(SecuritySettingFragment.this.getActivity(), new OnOptionsSelectListener() {
                    @Override
                    public void onOptionsSelect(int options1, int option2, int options3, View v) {
                        //返回的分别是三个级别的选中位置
                        String pickDes = timelist.get(options1);
                        tv_number_pick_des.setText(pickDes);
                        //记录选择位置
                        lockInterval = options1;
                        // Position and minutes coincide. For example, choosing position 10 shows
                        // the "10" minutes label, saves 10 as the interval and saves that label
                        // text alongside it.
                        SecurityUtils.saveLockInterval(options1);
                        SecurityUtils.saveLockIntervalDes(pickDes);

                        AppToast.toastShort(LanguageUtil.getTextFromId(mContext, "52815", "保存成功"));
                    }
                })
                        .setLayoutRes(R.layout.layout_lock_interval, new CustomListener() {

                            @Override
                            public void customLayout(View v) {
                                initLockIntervalView(v);
                            }
                        })
                        .setOptionsSelectChangeListener(new OnOptionsSelectChangeListener() {
                            @Override
                            public void onOptionsSelectChanged(int options1, int options2, int options3) {
                                AppLog.e("onOptionsSelectChanged", options1 + "");

                                // Previews the entry under the wheel in the header while
                                // scrolling; nothing is saved until a selection is returned.
                                tev_picked_time.setText(timelist.get(options1));
                            }
                        })
                        .setContentTextSize(20)
                        .setItemVisibleCount(7)
                        .isDialog(false)
                        .setCyclic(false, false, false)
                        .setOutSideCancelable(true)
                        .build();

                // Dismissal by Finish, Cancel or an outside tap removes the rotation callback
                // registered below.
                timePicker.setOnDismissListener(new OnDismissListener() {
                    @Override
                    public void onDismiss(Object o) {
                        unregisterLockIntervalCallbacks();
                    }
                });

                // The list is installed before setSelectOptions, so the wheel can start on the
                // saved lockInterval position.
                timePicker.setPicker(getTimeList());
                timePicker.setSelectOptions(lockInterval);
                timePicker.show();
                ViewGroup contentContainer = timePicker.getDialogContainerLayout();
                FrameLayout.LayoutParams lps = (FrameLayout.LayoutParams)
                        contentContainer.getLayoutParams();
                // Once shown, the picker's content is anchored to the bottom-right of its
                // container.
                lps.gravity = Gravity.END | Gravity.BOTTOM;

                // Screen size is read as a long side and a short side, whatever the current
                // orientation, so a later rotation only has to pick one of the two. For a 1080 by
                // 2340 portrait display, mMax is 2340 and mMin 1080.
                try {
                    DisplayMetrics outMetrics = new DisplayMetrics();
                    SecuritySettingFragment.this.getActivity().getWindow().getWindowManager()
                            .getDefaultDisplay().getMetrics(outMetrics);
                    //获取屏幕长宽比
                    if (outMetrics.heightPixels > outMetrics.widthPixels) {
                        //竖屏
                        mMax = outMetrics.heightPixels;
                        mMin = outMetrics.widthPixels;
                    } else {
                        //横屏
                        mMax = outMetrics.widthPixels;
                        mMin = outMetrics.heightPixels;
                    }

                    if (null != AppActivityManager.getInstance() && null != AppActivityManager.getInstance().getCurrentActivity()) {
                        // A callback is registered on the current activity while the picker is
                        // open. On rotation, the picker width becomes the screen's short
                        // side in portrait and its long side in landscape.
                        unregisterLockIntervalCallbacks();
                        lockIntervalCallbacksContext = AppActivityManager.getInstance().getCurrentActivity();
                        lockIntervalCallbacks = new ComponentCallbacks() {
                            @Override
                            public void onConfigurationChanged(Configuration configuration) {
                                if (null != configuration && null != contentContainer) {
                                    if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {

                                        lps.width = mMin;
                                    } else {

                                        lps.width = mMax;
                                    }
                                }
                            }

                            @Override
                            public void onLowMemory() {

                            }
                        };
                        // Registered on the current activity and removed again on dismiss or in
                        // onDestroy.
                        lockIntervalCallbacksContext.registerComponentCallbacks(lockIntervalCallbacks);
                    }

                } catch (Exception e) {
                    // Any failure while measuring or registering leaves the picker shown, with no
                    // rotation callback attached.
                    e.printStackTrace();
                }
            }
        });

        // 个人授权设备管理
        RxBindingUtils.setViewClicks(mLoginDeviceLayout, new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                // Each device or identity row only opens a web page whose address comes from
                // NewAPIConst.getLinkUrl; no local state changes.
                WebViewActivity.launch(mActivity, NewAPIConst.getLinkUrl(NewAPIConst.adviceManageOneUrl));
            }
        });

        // 组织授权设备管理
        RxBindingUtils.setViewClicks(mLoginDeviceLayoutTwo, new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                WebViewActivity.launch(mActivity, NewAPIConst.getLinkUrl(NewAPIConst.adviceManageTwoUrl));
            }
        });

        // 组织设备解绑审批
        RxBindingUtils.setViewClicks(mLoginDeviceLayoutThree, new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                WebViewActivity.launch(mActivity, NewAPIConst.getLinkUrl(NewAPIConst.adviceManageThreeUrl));
            }
        });

        // 真实身份认证
        RxBindingUtils.setViewClicks(mIdentifyLayout, new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                WebViewActivity.launch(mActivity, NewAPIConst.getLinkUrl(NewAPIConst.securitySettingUrl));
            }
        });

    }

    /**
     * Backs the picker. Position 0 holds the no-interval label and positions 1 to 30 hold minute
     * labels, so a position is also the minute count.
     */
    private List<String> timelist = new ArrayList<>();

    private List<String> getTimeList() {
        // Cleared first because the list is rebuilt each time the picker opens; without the clear,
        // a second open would give 62 entries instead of 31.
        timelist.clear();
        for (int i = 1; i < 31; i++) {
            timelist.add(i + LanguageUtil.getTextFromId(mContext, "52812", "分钟"));
        }
        // Inserting at index 0 after adding 1 to 30 shifts those entries to positions 1 to 30, for
        // 31 entries in total.
        timelist.add(0, LanguageUtil.getTextFromId(mContext, "52813", "无间隔"));
        return timelist;
    }

    /**
     * Current picker position, loaded in init and updated on selection; passed to setSelectOptions
     * when the picker opens again.
     */
    private int lockInterval;
    private TextView tev_picked_time;
    private View layout_lock_interval;

    /**
     * Called by the picker builder with its inflated custom layout. It keeps the header text view
     * for scroll previews and wires the two buttons to timePicker.
     */
    private void initLockIntervalView(View view) {
        layout_lock_interval = view;
        tev_picked_time = view.findViewById(R.id.tev_picked_time);
        TextView tvTimeFinish = view.findViewById(R.id.tv_finish);
        tvTimeFinish.setText(LanguageUtil.getTextFromId("52849", "完成"));
        tvTimeFinish.setTextColor(ThemeUtils.getColorPrimary(getActivity()));

        TextView tvCancel = view.findViewById(R.id.tev_cancel);
        tvCancel.setText(LanguageUtil.getTextFromId("40290", "取消"));
        tvCancel.setTextColor(ThemeUtils.getColorPrimary(getActivity()));
        tvTimeFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // returnData hands the current wheel position to onOptionsSelect, which saves it.
                // dismiss then closes the picker, and the dismiss listener unregisters the
                // rotation callback.
                timePicker.returnData();
                timePicker.dismiss();
            }
        });
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel closes the picker without returnData, so nothing is saved.
                timePicker.dismiss();
            }
        });
        // The layout's bottom margin is set to the navigation bar height, and its width is copied
        // from the top bar's width at this moment.
        int navigationBarHeight = NavBarUtil.getNavigationBarHeight(getActivity());
        ViewGroup.MarginLayoutParams topBarLayoutParams = ((ViewGroup.MarginLayoutParams) layout_lock_interval.getLayoutParams());
        topBarLayoutParams.bottomMargin = navigationBarHeight;
        topBarLayoutParams.width = getTopBar().getWidth();
    }

    /**
     * Stores whether any lock method is on, under a key made of a fixed prefix, the API host and
     * the logged-in username, so each account on each host has its own flag. Any exception while
     * building the key or writing is printed, and the flag is not written.
     */
    private void setCheckFlag(boolean flag) {
        try {
            AppCacheUtils.putBoolean(CacheType.DEFAULT, "KEY_HAS_OPEN_THIRD_CHECK" + NewAPIConst.HOST +
                    LoginClient.getLoginInfo().username, flag);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Re-reads the stored strategy and checks at most one switch. It tests pattern, then
     * fingerprint, then face, and the first match wins. The change-pattern row shows only in the
     * pattern case, and setCheckFlag records whether any method is on.
     */
    private void updateView() {
        if (SecurityUtils.isOpenPattern()) {
            setCheckFlag(true);
            patternLockSwitchButton.setChecked(true);
            fingerprintLockSwitchButton.setChecked(false);
            face_verification_switch_button.setChecked(false);
            // Face row visibility comes from faceVisible, so the row stays hidden until the face
            // status reply allows it.
            face_verificationLayout.setVisibility(faceVisible());
            rl_pattern_setting.setVisibility(View.VISIBLE);
        } else if (SecurityUtils.isOpenFinger()) {
            setCheckFlag(true);
            fingerprintLockSwitchButton.setChecked(true);
            patternLockSwitchButton.setChecked(false);
            face_verification_switch_button.setChecked(false);
            face_verificationLayout.setVisibility(faceVisible());
            rl_pattern_setting.setVisibility(View.GONE);
        } else if (SecurityUtils.isOpenFace()) {
            setCheckFlag(true);
            face_verification_switch_button.setChecked(true);
            patternLockSwitchButton.setChecked(false);
            fingerprintLockSwitchButton.setChecked(false);
            rl_pattern_setting.setVisibility(View.GONE);
        } else {
            setCheckFlag(false);
            patternLockSwitchButton.setChecked(false);
            fingerprintLockSwitchButton.setChecked(false);
            face_verification_switch_button.setChecked(false);
            face_verificationLayout.setVisibility(faceVisible());
            rl_pattern_setting.setVisibility(View.GONE);
        }
    }

    /**
     * Offers face verification only when faceStatus is "1" or "2", the two values openFaceButton
     * handles; null or any other value hides it.
     */
    private int faceVisible() {
        if (StringUtil.isNotEmpty(faceStatus) && ("1".equals(faceStatus) || "2".equals(faceStatus))) {
            return View.VISIBLE;
        } else {
            return View.GONE;
        }
    }

    /**
     * Skipped when there is no face API. A loading dialog is shown and then dismissed on both
     * success and error. Only a reply whose "code" is "200" sets faceStatus and refreshes the
     * switches; other replies leave faceStatus as it was.
     */
    private void isSupportFace() {
        if (faceFactory != null) {
            AppDialogFragment loadingDialog = DialogUtils.getProgressAppDialogFragment(LanguageUtil.getTextFromId("57057", "正在加载..."));
            loadingDialog.showDialog(mActivity);
            EmOkHttp.get().url(NewAPIConst.getFaceStatusApi).build().enqueue(new JSONCallback() {
                @Override
                public void onResponse(JSONObject response, int id) {
                    try {
                        if (loadingDialog != null) {
                            loadingDialog.dismissDialog();
                        }
                        if ("200".equals(Utils.getDataFromJson(response, "code"))) {
                            JSONObject data = Utils.getJSONFromJson(response, "data");
                            faceStatus = Utils.getDataFromJson(data, "faceStatus");
                            updateView();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(NetException e) {
                    try {
                        if (loadingDialog != null) {
                            loadingDialog.dismissDialog();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Status "1" opens face collection with shouldUploadToServer set, and status "2" opens face
     * verification through FaceVertify; any other value does nothing. Success in either flow
     * stores the face lock type and refreshes the view.
     */
    private void openFaceButton() {
        if ("1".equals(faceStatus)) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("shouldUploadToServer", true);
            faceFactory.openFaceCollectionCallBackResults(mActivity, bundle, new ActivityResultCallback<JSONObject>() {
                @Override
                public void onActivityResult(JSONObject result) {
                    try {
                        // Only an isSuccess value of exactly "true" counts. A null result or any
                        // other value leaves the stored type untouched.
                        if (result != null && ("true").equals(Utils.getDataFromJson(result, "isSuccess"))) {
                            SecurityUtils.saveSecurityStrategyType("VALUE_FACE_LOCK");
                            updateView();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } else if ("2".equals(faceStatus)) {
            FaceVertify(mActivity);
        }
    }

    /**
     * 人脸识别
     */
    public void FaceVertify(FragmentActivity mActivity) {
        // Uses a fresh FaceFactory.getFaceApi() call rather than the faceFactory field, and the
        // activity passed in, which shadows the mActivity field. Unlike the collection path,
        // success also records the verification time.
        Bundle bundle = new Bundle();
        bundle.putString("title", LanguageUtil.getTextFromId("56682", "人脸识别"));
        FaceFactory.getFaceApi().openFaceCallBackResults(mActivity, bundle, new ActivityResultCallback<JSONObject>() {
            @Override
            public void onActivityResult(JSONObject result) {
                try {
                    if (("true").equals(Utils.getDataFromJson(result, "isSuccess"))) {
                        SecurityUtils.saveSecurityStrategyType("VALUE_FACE_LOCK");

                        // 记录验证时间
                        SecurityUtils.setLastCheckTimeForCurrent();
                        updateView();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 0, 0);
    }

    /**
     * Maps the forced type to a tip: 2 gives the fingerprint tip, 1 and 3 the pattern tip, 4 the
     * face tip; 0 or any other value shows nothing. With isShowDialog, the tip appears in a
     * confirm-only dialog that back and outside touches can't dismiss; otherwise it shows as a
     * long toast.
     */
    private void showTips(boolean isShowDialog) {
        String strTips = null;
        if (forceServerSecurityType == 2) {
            strTips = LanguageUtil.getTextFromId("222121", "系统开启强制使用指纹识别安全校验功能，请开启");
        } else if (forceServerSecurityType == 1) {
            strTips = LanguageUtil.getTextFromId("222122", "系统开启强制使用手势密码安全校验功能，请开启");
        } else if (forceServerSecurityType == 4) {
            strTips = LanguageUtil.getTextFromId("222123", "系统开启强制使用人脸识别安全校验功能，请开启");
        } else if (forceServerSecurityType == 3) {
            strTips = LanguageUtil.getTextFromId("222122", "系统开启强制使用手势密码安全校验功能，请开启");
        }

        if (TextUtils.isEmpty(strTips)) {
            return;
        }

        if (isShowDialog) {
            new EMobileDialog(mActivity)
                    .setTitleText(LanguageUtil.getTextFromId("56799", "温馨提示"))
                    .setContentText(strTips)
                    .showConfirmButton(true)
                    .showCancelButton(false)
                    .setConfirmClickListener(new EMobileDialog.OnDialogClickListener() {
                        @Override
                        public void onClick(EMobileDialog dialog) {
                            dialog.dismissWithAnimation();
                        }
                    })
                    .setEMCanceledOnTouchOutside(false)
                    .setEMCancelable(false)
                    .show();
        } else {
            ToastUtils.showLong(strTips);
        }
    }

    /**
     * Reached from the top bar's left button. While SecurityUtils reports the forced setup
     * unfinished, the tip dialog is shown and true is returned so the back action is consumed;
     * otherwise the base class handles it.
     */
    @Override
    public boolean onBackClick() {
        if (SecurityUtils.checkNotFinishForceServerSecuritySet(forceServerSecurityType)) {
            showTips(true);
            return true;
        }
        return super.onBackClick();
    }


    /**
     * Makes the base fragment show its own top bar, which init titles and wires to onBackClick.
     */
    @Override
    protected boolean showFragTopBar() {
        return true;
    }

    /**
     * Can be called when nothing is registered. Both fields are nulled in every case, so a second
     * call does nothing.
     */
    private void unregisterLockIntervalCallbacks() {
        if (lockIntervalCallbacks != null && lockIntervalCallbacksContext != null) {
            lockIntervalCallbacksContext.unregisterComponentCallbacks(lockIntervalCallbacks);
        }
        lockIntervalCallbacks = null;
        lockIntervalCallbacksContext = null;
    }

    @Override
    public void onDestroy() {
        // Removes the rotation callback if the fragment is destroyed while the picker is still
        // open, so the activity no longer holds this listener.
        unregisterLockIntervalCallbacks();
        super.onDestroy();
    }
}
