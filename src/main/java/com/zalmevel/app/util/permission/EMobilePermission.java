/*
 * Runtime permission request, built with chained setters and started by request(), which checks
 * the permissions and reports through PermissionCallBack. When needed it first shows a reminder
 * dialog or the system prompt. Permissions that are already granted get their deny count reset to
 * zero. If all are granted, or the device is below Android 6.0, onAllGrant fires at once.
 * Otherwise a non-empty reminder message shows an EMobileDialog whose confirm button either asks
 * the system again or opens the app's settings page; the choice depends on per-permission deny
 * flags in AppCacheUtils, which realRequestPermisson writes after a refusal. The dialog texts and
 * mActivity are filled in lazily on this instance and stay set for later calls.
 */
package com.zalmevel.app.util.permission;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.zalmevel.app.util.AppCommonParams.Config;
import com.zalmevel.app.util.autoservice.EmobileServiceLoader;
import com.zalmevel.app.util.autoservice.IGetBusinessKitService;
import com.zalmevel.app.util.cache.AppCacheUtils;
import com.zalmevel.app.util.cache.utils.CacheType;
import com.zalmevel.app.util.dialog.EMobileDialog;
import com.zalmevel.app.util.language.LanguageUtil;

import java.util.ArrayList;
import java.util.List;

public class EMobilePermission {
    /**
     * Both default to true, so the reminder dialog can be dismissed with back or a tap outside
     * unless the caller turns this off.
     */
    private boolean cancelAble = true;
    private boolean onTouchOutSide = true;
    private String mTipsText;
    private String mCancelText;
    private String[] mPermisison;
    private String mConfirmText;
    private FragmentActivity mActivity;
    private Fragment mFragment;
    private String mRemindMsg;
    /**
     * Required: requestPermission throws when this is still null at request time.
     */
    private PermissionCallBack mCallBack;
    private View.OnClickListener mGoSettingClickListener;
    private View.OnClickListener mGoSettingFinishClickListener;
    private View.OnClickListener mCancelClickListener;
    public EMobilePermission setTouchOutSide(boolean onTouchOutSide) {
        this.onTouchOutSide = onTouchOutSide;
        return this;
    }
    public EMobilePermission setCancelAble(boolean cancelAble) {
        this.cancelAble = cancelAble;
        return this;
    }
    public EMobilePermission setRemindMsg(String mRemindMsg) {
        this.mRemindMsg = mRemindMsg;
        return this;
    }
    /**
     * Either context overload is enough; if both an activity and a fragment are set, the activity
     * is used for the request.
     */
    public EMobilePermission setContext(Fragment fragment) {
        this.mFragment = fragment;
        return this;
    }

    public EMobilePermission setContext(FragmentActivity activity) {
        this.mActivity = activity;
        return this;
    }

    public EMobilePermission setCancelText(String mCancelText) {
        this.mCancelText = mCancelText;
        return this;
    }

    public EMobilePermission setTipsText(String mTipsText) {
        this.mTipsText = mTipsText;
        return this;
    }

    public EMobilePermission setConfirmText(String mConfirmText) {
        this.mConfirmText = mConfirmText;
        return this;
    }

    public EMobilePermission setCallBack(PermissionCallBack mCallBack) {
        this.mCallBack = mCallBack;
        return this;
    }

    public EMobilePermission setPermission(String... mPermisison) {
        this.mPermisison = mPermisison;
        return this;
    }

    public EMobilePermission setCancelListener(View.OnClickListener mCancelClickListener) {
        this.mCancelClickListener = mCancelClickListener;
        return this;
    }

    /**
     * 跳转到设置之前的监听
     */
    public EMobilePermission setGoSettingClickListener(View.OnClickListener goSettingClickListener) {
        this.mGoSettingClickListener = goSettingClickListener;
        return this;
    }

    public EMobilePermission setGoSettingFinishClickListener(View.OnClickListener mGoSettingFinishClickListener) {
        this.mGoSettingFinishClickListener = mGoSettingFinishClickListener;
        return this;
    }

    /**
     * Call this after setCallBack, setPermission and one setContext, otherwise requestPermission
     * throws a RuntimeException.
     */
    public void request() {
        requestPermission(mRemindMsg, mActivity, mFragment, mCallBack, mPermisison);
    }

    /**
     * 运行时请求权限类函数。
     *
     * @param remindMsg 引导开启权限提示语，为空时直接弹出系统的授权对话框。
     * @param activity  activity与fragment不可能同时为空，为空时拿fragment所对应的activity去请求权限，fragment非空时为了拿到当前fragment对象所
     *                  在的window,一般来说activity空时fragment不为空常用于在fragment中请求权限。
     * @param fragment  fragment与activity不可能同时为空，为空时拿activity去请求权限，activity非空时为了拿到当前对象所在的window,一般来说
     *                  fragment空时activity非空，常用于activity中请求权限。
     * @param callBack  不可为空
     * @param permission 单个或者多个权限
     *
     */
    private void requestPermission(String remindMsg, FragmentActivity activity, Fragment fragment,
                                   PermissionCallBack callBack, String... permission) {

        // Preconditions are checked before any work, so a misconfigured builder fails immediately
        // instead of showing a dialog.
        if(permission == null || permission.length==0){
            throw new RuntimeException("No permission to request!");
        }
        if (activity == null && fragment == null) {
            throw new RuntimeException("Activity and fragment cannot be all empty");
        }
        if (callBack == null) {
            throw new RuntimeException("callback cannot be null");
        }
        RxPermissions rxPermissions = null;
        FragmentActivity useActivity = null;
        // RxPermissions is bound to the activity when one was given, otherwise to the fragment;
        // mActivity is filled in from the fragment because the reminder dialog is built from
        // mActivity.
        if (activity != null) {
            useActivity = activity;
            rxPermissions = new RxPermissions(activity);
        } else {
            if (fragment != null) {
                useActivity = fragment.getActivity();
                rxPermissions = new RxPermissions(fragment);
                if(mActivity == null){
                    mActivity = fragment.getActivity();
                }
            }
        }
        boolean permittedAll = true;
        // The loop does not stop at the first missing permission, so every granted one has its
        // stored deny count reset to 0.
        for (String p : permission) {
            if (!rxPermissions.isGranted(p)) {
                permittedAll = false;
            }else{
                SharedPreferencesUtil.savePermissionDenyCount(useActivity, p, 0);
            }
        }
        // Runtime permissions exist only from API 23 (M); below that the callback reports all
        // granted without looking at permittedAll.
        boolean checkPermission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
        if (!checkPermission || permittedAll) {
            callBack.onAllGrant();
            return;
        }
        // A null or empty remindMsg skips the explanation dialog and goes straight to the system
        // prompt.
        if (!TextUtils.isEmpty(remindMsg)) {
            showPermissionRemindDialog(useActivity, rxPermissions, remindMsg, callBack, permission);
        } else {
            realRequestPermisson(rxPermissions, useActivity, callBack, permission);
        }
    }

    /**
     * 弹出提示弹框，点击确认时请求或者跳转系统设置。
     */
    private void showPermissionRemindDialog(Context context, RxPermissions rxPermissions,
                                            String remindMsg, PermissionCallBack callBack,
                                            String... permission) {
        String go_to_enable_text = "";
        String open_permission_msg = "";
        String cancel_text = "";
        // Default button and title texts come from the service when one is loaded; otherwise they
        // stay empty strings and are passed as fallbacks to LanguageUtil.
        IGetBusinessKitService service =
                EmobileServiceLoader.load(IGetBusinessKitService.class);
        if(service!=null){
            go_to_enable_text = service.getSettingText(context);
            open_permission_msg = service.getAlertText(context);
            cancel_text = service.getCancelText(context);
        }
        if (TextUtils.isEmpty(mConfirmText)) {
            mConfirmText = LanguageUtil.getTextFromId(context, "1771",go_to_enable_text);
        }
        // isPermissionFirst turns false as soon as any requested permission has a true deny flag
        // in the cache; for example, if CAMERA was refused earlier, confirming opens app settings
        // rather than the system prompt.
        boolean isPermissionFirst = true;
        for (String per : permission) {
            if (AppCacheUtils.get(CacheType.DEFAULT, per, false)) {
                isPermissionFirst = false;
                break;
            }
        }
        if (TextUtils.isEmpty(mTipsText)) {
            mTipsText = LanguageUtil.getTextFromId(context, "40291", open_permission_msg);
        }
        if (TextUtils.isEmpty(mCancelText)) {
            mCancelText = LanguageUtil.getTextFromId("40290", cancel_text);
        }
        // Copied to a final local because the anonymous listener below can only capture
        // effectively final variables, and isPermissionFirst is reassigned in the loop.
        boolean finalIsPermissionFirst = isPermissionFirst;
        EMobileDialog emobileDialog = new EMobileDialog(mActivity);
        // When the config value is "1", FLAG_SECURE keeps the dialog out of screenshots and
        // non-secure displays.
        if("1".equals(Config.and_screenshot)){
            emobileDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
        emobileDialog.setTitleText(mTipsText)
                .setContentText(remindMsg)
                .setConfirmText(mConfirmText)
                .setCancelText(mCancelText)
                .setEMCanceledOnTouchOutside(onTouchOutSide)
                .setEMCancelable(cancelAble)
                .setConfirmClickListener(new EMobileDialog.OnDialogClickListener() {
                    @Override
                    public void onClick(EMobileDialog dialog) {
                        dialog.dismissWithAnimation();
                        //第一次请求权限就拒绝直接请求系统弹窗，不需要去设置里打开
                        if (finalIsPermissionFirst) {
                            realRequestPermisson(rxPermissions, context, callBack, permission);
                        } else {
                            // The two settings listeners bracket the jump to settings;
                            // getCurrentFocus can return null, so the View they receive may be
                            // null.
                            if(mGoSettingClickListener != null){
                                mGoSettingClickListener.onClick(dialog.getCurrentFocus());
                            }
                            gotoAppPermissionSetting(context);
                            if(mGoSettingFinishClickListener != null){
                                mGoSettingFinishClickListener.onClick(dialog.getCurrentFocus());
                            }
                        }
                    }
                })
                .setCancelClickListener(new EMobileDialog.OnDialogCancelListener() {
                    @Override
                    public void onClick(EMobileDialog dialog, boolean isCancelled) {
                        // The caller's cancel listener runs before the dialog is dismissed; no
                        // PermissionCallBack method is called on cancel.
                        if(mCancelClickListener != null){
                            mCancelClickListener.onClick(dialog.getCurrentFocus());
                        }
                        dialog.dismissWithAnimation();
                    }
                })
                .show();
    }

    /**
     * 请求系统授权弹窗
     */
    private void realRequestPermisson(RxPermissions rxPermissions, Context context,
                                      PermissionCallBack callBack, String... permission) {
        // The subscription is not kept and only the emitted boolean is handled; true is reported
        // as all granted.
        rxPermissions.request(permission)
                .subscribe(granted -> {
                    if (granted) {
                        callBack.onAllGrant();
                    } else {
                        // On refusal each permission is checked again, and only the ones still
                        // missing are flagged in the cache and passed to onAtLeastOneDeny; for a
                        // request of A and B where only B is refused, deniedArr holds just B and
                        // B's flag makes the next dialog open settings.
                        List<String> denyList = new ArrayList<>();
                        for (String per : permission) {
                            if (!rxPermissions.isGranted(per)) {
                                AppCacheUtils.putBoolean(CacheType.DEFAULT, per, true);
                                denyList.add(per);
                            }
                        }
                        String[] deniedArr = new String[denyList.size()];
                        denyList.toArray(deniedArr);
                        callBack.onAtLeastOneDeny(deniedArr);
                    }
                });
    }

    /**
     * 跳转到权限设置页面
     */
    private void gotoAppPermissionSetting(Context context) {

        // Opens this app's details page in system settings; FLAG_ACTIVITY_NEW_TASK lets
        // startActivity work when the Context is not an Activity, and if no activity resolves the
        // intent nothing happens.
        final Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        }

    }

}
