/*
 * Initializes Umeng analytics only in the app's main process, in two steps: preInitUmeng
 * configures the SDK and automatic page collection, and initUmeng completes setup as a phone
 * device.
 */
package com.zalmevel.app.util.utils;

import android.content.Context;

import com.blankj.utilcode.util.ProcessUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

public class UMengtUtil {
    public static void preInitUmeng(Context context) {
        if(ProcessUtils.isMainProcess()){
            UMConfigure.preInit(context,"YOUR_UMENG_APP_KEY",getChanel(context));
            MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
        }
    }

    public static void initUmeng(Context context) {
        if(ProcessUtils.isMainProcess()){
            UMConfigure.init(context,"YOUR_UMENG_APP_KEY",getChanel(context), UMConfigure.DEVICE_TYPE_PHONE,"");
        }
    }

    private static String getChanel(Context context) {
        // The channel is "eteamsbeta" only for the com.zalmevel.teems package and "eteams" for
        // every other package name.
        if("com.zalmevel.teems".equals(context.getPackageName())){
            return "eteamsbeta";
        }else{
            return "eteams";
        }
    }
}
