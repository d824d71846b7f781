package com.zalmevel.app.businesskit.util;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.zalmevel.app.businesskit.finger.FingerConfirmDialogFragment;
import com.zalmevel.app.businesslib.module.login.client.LoginClient;
import com.zalmevel.app.util.UtilContext;
import com.zalmevel.app.util.activitymanager.AppActivityManager;
import com.zalmevel.app.util.avoidOnResult.AvoidOnResult;
import com.zalmevel.app.util.cache.AppCacheUtils;
import com.zalmevel.app.util.cache.utils.CacheType;
import com.zalmevel.app.util.callback.CommonCallback;
import com.zalmevel.app.util.language.LanguageUtil;
import com.zalmevel.app.util.log.AppLog;
import com.zalmevel.app.util.toast.AppToast;

/**
 * The app's screen lock: which lock the user chose (pattern, fingerprint or face, at most one),
 * the lock interval, the unlock check when the app returns to the foreground, and the lock type
 * the server forces (1/3 pattern, 2 fingerprint, 4 face).
 */
public class SecurityUtils {

    private static final String TAG = "SecurityUtils";

    public static final String VALUE_PATTERN_LOCK = "VALUE_PATTERN_LOCK";
    public static final String VALUE_FINGERPRINT_LOCK = "VALUE_FINGERPRINT_LOCK";
    public static final String VALUE_FACE_LOCK = "VALUE_FACE_LOCK";

    private static final String KEY_SECURITY_STRATEGY_TYPE = "KEY_SECURITY_STRATEGY_TYPE";
    private static final String KEY_LOCK_INTERVAL = "KEY_LOCK_INTERVAL";
    private static final String KEY_LOCK_INTERVAL_DES = "KEY_LOCK_INTERVAL_DES";

    private static final String PATTERN_ACTIVITY = "com.zalmevel.app.businesskit.module.me.ui.activity.SetPatternActivity";
    private static final String SETTING_ACTIVITY = "com.zalmevel.app.businesskit.module.me.ui.activity.SettingContainActivity";

    /**
     * What a check is for: unlocking the app, or confirming that a lock is turned on or off.
     */
    public enum SecurityMode {
        CHECK, OPEN_CHECK, CLOSE_CHECK
    }

    /** elapsedRealtime of the last successful unlock. */
    public static long lastCheckTime = 0;

    /** Set while the app leaves for a page of its own (camera, picker): the next return is not locked. */
    public static boolean ignoreChange = false;

    /** The lock type the server forces, 0 for none. */
    public static int forceSecurityType = 0;

    private static boolean isChecking = false;

    public static void setIgnoreChange(boolean isIgnoreChange) {
        ignoreChange = isIgnoreChange;
    }

    public static void setLastCheckTimeForCurrent() {
        lastCheckTime = SystemClock.elapsedRealtime();
    }

    /**
     * @return the lock interval in minutes, 0 for "lock at every return"
     */
    public static int getLockInterval() {
        return AppCacheUtils.get(CacheType.DEFAULT, userKey(KEY_LOCK_INTERVAL), 0);
    }

    public static void saveLockInterval(int minutes) {
        AppCacheUtils.putInt(CacheType.DEFAULT, userKey(KEY_LOCK_INTERVAL), minutes);
    }

    public static void saveLockIntervalDes(String des) {
        AppCacheUtils.putString(CacheType.DEFAULT, userKey(KEY_LOCK_INTERVAL_DES), des);
    }

    public static void saveSecurityStrategyType(String type) {
        AppCacheUtils.putString(CacheType.DEFAULT, userKey(KEY_SECURITY_STRATEGY_TYPE), type);
        setLastCheckTimeForCurrent();
    }

    public static void clearSecurityStrategyType() {
        AppCacheUtils.putString(CacheType.DEFAULT, userKey(KEY_SECURITY_STRATEGY_TYPE), "");
    }

    private static String getSecurityStrategyType() {
        return AppCacheUtils.get(CacheType.DEFAULT, userKey(KEY_SECURITY_STRATEGY_TYPE), "");
    }

    public static boolean isOpenPattern() {
        return LoginClient.hasLogin() && VALUE_PATTERN_LOCK.equals(getSecurityStrategyType());
    }

    public static boolean isOpenFinger() {
        return LoginClient.hasLogin() && VALUE_FINGERPRINT_LOCK.equals(getSecurityStrategyType());
    }

    public static boolean isOpenFace() {
        return LoginClient.hasLogin() && VALUE_FACE_LOCK.equals(getSecurityStrategyType());
    }

    /** The settings are kept per account. */
    private static String userKey(String key) {
        return key + "_" + LoginClient.getLoginCid() + "_" + LoginClient.getLoginUid();
    }

    /**
     * Whether the device can check a fingerprint now (hardware present and a fingerprint enrolled).
     */
    public static boolean supportFingerprint() {
        try {
            int result = BiometricManager.from(UtilContext.getApp())
                    .canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_STRONG);
            if (result == BiometricManager.BIOMETRIC_SUCCESS) {
                return true;
            }
            if (result == BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED) {
                AppToast.toastShort(LanguageUtil.getTextFromId("52817", "请先在系统设置中录入指纹"));
            } else {
                AppToast.toastShort(LanguageUtil.getTextFromId("52818", "当前设备不支持指纹识别"));
            }
        } catch (Exception e) {
            AppLog.e(TAG, "supportFingerprint: " + e.getMessage());
        }
        return false;
    }

    /**
     * Screens on which no lock is shown and no pending work is replayed: the launch and login
     * screens and the lock screens themselves.
     */
    public static boolean isIgnoreActivity(Activity activity) {
        if (activity == null) {
            return true;
        }
        String name = activity.getClass().getSimpleName();
        return "StartActivity".equals(name) || "SplashActivity".equals(name) || "GuideActivity".equals(name)
                || "H5LoginActivity".equals(name) || "LoginActivity".equals(name) || "ServerActivity".equals(name)
                || "EmptyActivity".equals(name) || "SetPatternActivity".equals(name) || "CrashActivity".equals(name)
                || "SecurityWebViewActivity".equals(name);
    }

    /**
     * Runs the check of the chosen lock. CHECK unlocks the app (success when no lock is on);
     * OPEN_CHECK / CLOSE_CHECK confirm with a fingerprint that the fingerprint lock may be turned
     * on / off (CLOSE_CHECK with the pattern while the pattern lock is on), and report the mode as
     * success value.
     */
    public static void checkSecurityStrategy(final SecurityMode mode, final CommonCallback<Object, Throwable> callback) {
        Activity activity = AppActivityManager.getInstance().getCurrentActivity();
        if (mode == SecurityMode.CHECK) {
            if (isOpenFinger() || isOpenFace()) {
                authenticate(activity, mode, isOpenFace(), callback);
            } else if (isOpenPattern()) {
                checkPattern(activity, mode, callback);
            } else {
                callback.onSuccess(mode);
            }
            return;
        }
        if (mode == SecurityMode.CLOSE_CHECK && isOpenPattern()) {
            // turning the pattern lock off (or changing it) asks for the pattern itself
            checkPattern(activity, mode, callback);
            return;
        }
        authenticate(activity, mode, false, callback);
    }

    private static void authenticate(Activity activity, final SecurityMode mode, boolean weak,
                                     final CommonCallback<Object, Throwable> callback) {
        if (!(activity instanceof FragmentActivity) || isChecking) {
            callback.onFail(new IllegalStateException("no screen to check on"));
            return;
        }
        isChecking = true;
        FragmentActivity fragmentActivity = (FragmentActivity) activity;
        if (!weak) {
            fingerprintDialog(fragmentActivity, mode, callback);
            return;
        }
        BiometricPrompt prompt = new BiometricPrompt(fragmentActivity, ContextCompat.getMainExecutor(fragmentActivity),
                new BiometricPrompt.AuthenticationCallback() {
                    @Override
                    public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
                        isChecking = false;
                        setLastCheckTimeForCurrent();
                        callback.onSuccess(mode);
                    }

                    @Override
                    public void onAuthenticationError(int errorCode, CharSequence errString) {
                        isChecking = false;
                        callback.onFail(new SecurityException(String.valueOf(errString)));
                    }
                });
        BiometricPrompt.PromptInfo info = new BiometricPrompt.PromptInfo.Builder()
                .setTitle(weak ? LanguageUtil.getTextFromId("52819", "人脸识别") : LanguageUtil.getTextFromId("52820", "指纹识别"))
                .setAllowedAuthenticators(weak ? BiometricManager.Authenticators.BIOMETRIC_WEAK
                        : BiometricManager.Authenticators.BIOMETRIC_STRONG)
                .setNegativeButtonText(LanguageUtil.getTextFromId("40290", "取消"))
                .build();
        try {
            prompt.authenticate(info);
        } catch (Exception e) {
            isChecking = false;
            callback.onFail(e);
        }
    }

    /** The fingerprint is checked by the fingerprint dialog; an error that ends the scan fails. */
    private static void fingerprintDialog(FragmentActivity activity, final SecurityMode mode,
                                          final CommonCallback<Object, Throwable> callback) {
        final FingerConfirmDialogFragment dialog = FingerConfirmDialogFragment.newInstance();
        dialog.setConfirmLister(new FingerConfirmDialogFragment.onConfirmLister() {
            @Override
            public void onFCount() {
                // one finger not recognised: the dialog says so and keeps scanning
            }

            @Override
            public void onFailed() {
                isChecking = false;
                dialog.clearInner();
                dialog.dismissAllowingStateLoss();
                callback.onFail(new SecurityException("fingerprint not confirmed"));
            }

            @Override
            public void onSuccess() {
                isChecking = false;
                dialog.clearInner();
                dialog.dismissAllowingStateLoss();
                setLastCheckTimeForCurrent();
                callback.onSuccess(mode);
            }
        });
        try {
            dialog.show(activity.getSupportFragmentManager(), "finger_confirm");
        } catch (Exception e) {
            isChecking = false;
            callback.onFail(e);
        }
    }

    /**
     * The pattern is checked by the pattern screen (opened in check mode); RESULT_OK unlocks.
     */
    private static void checkPattern(Activity activity, final SecurityMode mode, final CommonCallback<Object, Throwable> callback) {
        if (activity == null) {
            callback.onFail(new IllegalStateException("no screen to check on"));
            return;
        }
        try {
            Intent intent = new Intent();
            intent.setClassName(activity, PATTERN_ACTIVITY);
            intent.putExtra("isCheck", true);
            intent.putExtra("isLock", mode == SecurityMode.CHECK);
            new AvoidOnResult(activity).startForResult(intent, new AvoidOnResult.Callback() {
                @Override
                public void onActivityResult(int requestCode, int resultCode, Intent data) {
                    if (resultCode == Activity.RESULT_OK) {
                        setLastCheckTimeForCurrent();
                        callback.onSuccess(mode);
                    } else {
                        callback.onFail(new SecurityException("pattern not confirmed"));
                    }
                }
            });
        } catch (Exception e) {
            callback.onFail(e);
        }
    }

    /**
     * Reads the lock type the server forces (system config "and_app_security_check") and, when
     * the user has not set it up yet, opens the security settings with it.
     *
     * @param isOpenSetting whether to open the settings page when the forced lock is missing
     * @param isShowTip     whether to tell the user with a toast
     */
    public static void checkServerForceSecurity(boolean isOpenSetting, boolean isShowTip) {
        String forced = AppCacheUtils.get(CacheType.DEFAULT, "and_app_security_check", "");
        int type = 0;
        if (!TextUtils.isEmpty(forced)) {
            try {
                type = Integer.parseInt(forced.trim());
            } catch (NumberFormatException e) {
                type = 0;
            }
        }
        forceSecurityType = type;
        if (!checkNotFinishForceServerSecuritySet(type)) {
            return;
        }
        if (isShowTip) {
            AppToast.toastShort(LanguageUtil.getTextFromId("222124", "系统要求开启安全校验，请先设置"));
        }
        Activity activity = AppActivityManager.getInstance().getCurrentActivity();
        if (isOpenSetting && activity != null) {
            try {
                Intent intent = new Intent();
                intent.setClassName(activity, SETTING_ACTIVITY);
                intent.putExtra("EXTRA_SETTING_MODULE_TYPE", "TYPE_SETTING_ACCOUNT");
                intent.putExtra("EXTRA_FORCE_SERVER_SECURITY_TYPE", type);
                activity.startActivity(intent);
            } catch (Exception e) {
                AppLog.e(TAG, "checkServerForceSecurity: " + e.getMessage());
            }
        }
    }

    /**
     * @return true while the lock the server forces (type > 0) is not the one turned on
     */
    public static boolean checkNotFinishForceServerSecuritySet(int type) {
        switch (type) {
            case 1:
            case 3:
                return !isOpenPattern();
            case 2:
                return !isOpenFinger();
            case 4:
                return !isOpenFace();
            default:
                return false;
        }
    }
}
