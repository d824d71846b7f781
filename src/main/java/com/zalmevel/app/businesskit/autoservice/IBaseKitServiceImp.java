/*
 * Supplies base-kit device services: screen width, large-device detection, and push registration
 * chosen by the phone's system or manufacturer. initPush checks the system string from PushUtils
 * first and falls back to manufacturer checks only when none of the three system values matches,
 * so each device takes at most one branch. Push implementations are obtained through
 * EmobileServiceLoader or PushFactory, and each one is null-checked before use, so a missing
 * implementation just skips that step.
 */
package com.zalmevel.app.businesskit.autoservice;

import android.content.Context;

import com.zalmevel.app.basekit.autoservice.IBaseKitService;
import com.zalmevel.app.basekit.util.ScreenViewHelper;
import com.zalmevel.app.basekit.util.SplitConfigHelper;
import com.zalmevel.app.businesskit.application.AppApplication;
import com.zalmevel.app.businesslib.api.PushFactory;
import com.zalmevel.app.imkit.utils.Utility;
import com.zalmevel.app.util.autoservice.EmobileServiceLoader;
import com.zalmevel.app.util.autoservice.IGetHonorPushInfoService;
import com.zalmevel.app.util.autoservice.IGetOppoPushInfoService;
import com.zalmevel.app.util.autoservice.IGetVivoPushInfoService;
import com.zalmevel.app.util.autoservice.IGetXiaomiPushInfoService;
import com.zalmevel.app.util.autoservice.IHuaweiInitService;
import com.zalmevel.app.util.push.PushApi;
import com.zalmevel.app.util.utils.PhoneManufacturerUtils;
import com.zalmevel.app.util.utils.PushUtils;
import com.zalmevel.app.util.utils.Utils;

public class IBaseKitServiceImp implements IBaseKitService {

    @Override
    public int getScreenWidth(Context context) {
        return Utility.getScreenWidth(context);
    }

    @Override
    public void initPush(Context context) {
        String phoneSystem = PushUtils.getSystem();
        // The sys_emui and sys_miui branches use the passed context, while the other branches use
        // AppApplication.getInstance().
        if ("sys_emui".equals(phoneSystem)) { // 华为
            IHuaweiInitService iHuaweiInitService = EmobileServiceLoader.load(IHuaweiInitService.class);
            if (iHuaweiInitService != null) {
                iHuaweiInitService.setAutoInitEnabled(context, true);
            }
        } else if ("sys_miui".equals(phoneSystem)) { // 小米
            // The init credentials depend on the app's package name. A package matching none of
            // the three names skips init even when the service is loaded.
            IGetXiaomiPushInfoService iGetXiaomiPushInfoService = EmobileServiceLoader.load(IGetXiaomiPushInfoService.class);
            if (Utils.getPackageName().equals("com.zalmevel.teems")) {
                if (iGetXiaomiPushInfoService != null)
                    iGetXiaomiPushInfoService.init(context, "YOUR_XIAOMI_APP_ID_1", "YOUR_XIAOMI_APP_KEY_1");
            } else if (Utils.getPackageName().equals("com.zalmevel.teams")) {
                if (iGetXiaomiPushInfoService != null)
                    iGetXiaomiPushInfoService.init(context, "YOUR_XIAOMI_APP_ID_2", "YOUR_XIAOMI_APP_KEY_2");
            } else if (Utils.getPackageName().equals("com.zalmevel.emobile10")) {
                if (iGetXiaomiPushInfoService != null)
                    iGetXiaomiPushInfoService.init(context, "YOUR_XIAOMI_APP_ID_3", "YOUR_XIAOMI_APP_KEY_3");
            }
        } else if ("sys_honor".equals(phoneSystem)) { // 荣耀
            IGetHonorPushInfoService iGetHonorPushInfoService = EmobileServiceLoader.load(IGetHonorPushInfoService.class);
            // Init and token fetch need a loaded service, a true isNewHonorDevice and a true
            // isSupportHonorPush. Init runs before obtainTokenFromHonor.
            if (iGetHonorPushInfoService != null && Utils.isNewHonorDevice()) {
                if (iGetHonorPushInfoService.isSupportHonorPush(AppApplication.getInstance())) {
                    iGetHonorPushInfoService.init(AppApplication.getInstance());
                    iGetHonorPushInfoService.obtainTokenFromHonor();
                }
            }
        } else {
            // This is reached only when the system string matched none of the three values above.
            // A phone for which none of the three manufacturer checks holds gets no push setup
            // here.
            if (PhoneManufacturerUtils.isOppoPhone()) { // oppo
                // PushFactory resolves the implementation from a class-name string, and register
                // runs only if it returns an instance. The token is then fetched through the
                // separately loaded service, but only if that service reports support.
                PushApi pushApi = PushFactory.getFaceApi("com.zalmevel.app.oppopush.OppoPushApi");
                IGetOppoPushInfoService iGetOppoPushInfoService = EmobileServiceLoader.load(IGetOppoPushInfoService.class);
                if (pushApi != null) {
                    pushApi.register(AppApplication.getInstance());
                }
                if (iGetOppoPushInfoService != null) {
                    if (iGetOppoPushInfoService.isSupportOppoPush(AppApplication.getInstance())) {
                        iGetOppoPushInfoService.obtainTokenFromOppo();
                    }
                }
            } else if (PhoneManufacturerUtils.isVivoPhone()) { // vivo
                PushApi pushApi = PushFactory.getFaceApi("com.zalmevel.app.vivopush.VivoPushApi");
                IGetVivoPushInfoService iGetVivoPushInfoService = EmobileServiceLoader.load(IGetVivoPushInfoService.class);
                if (pushApi != null) {
                    pushApi.register(AppApplication.getInstance());
                }
                if (iGetVivoPushInfoService != null) {
                    // Unlike the Oppo check, isSupportVivoPush takes no context.
                    if (iGetVivoPushInfoService.isSupportVivoPush()) {
                        iGetVivoPushInfoService.obtainTokenFromVivo();
                    }
                }
            } else if (PhoneManufacturerUtils.isGooglePhone()) { // 谷歌推送
                PushApi googleApi = PushFactory.getFaceApi("com.zalmevel.app.googlepush.GooglePushApi");
                if (googleApi != null) {
                    // register runs before getToken on the same instance.
                    googleApi.register(AppApplication.getInstance());
                    googleApi.getToken();
                }
            }
        }
    }

    /**
     * 是否是大屏幕（折叠屏，平板）
     **/
    @Override
    public boolean isLargeDevice() {
        // Returns true when split mode is supported or the application is judged a pad. For
        // example, a device with split support counts as large even if isBasePad is false.
        return SplitConfigHelper.getDefault().isSupportSplit() || ScreenViewHelper.isBasePad(AppApplication.getInstance());
    }
}
