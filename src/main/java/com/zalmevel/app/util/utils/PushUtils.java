/*
 * Sorts the running device into one of the SYS_* labels and reports whether VoIP push can be used
 * on it. getSystem runs its checks in a fixed order and the first match wins, so that order
 * decides the label when a device passes more than one check. The three optional push-info
 * services are loaded once, when the class initialises. Each helper that uses a service first
 * checks it for null and returns false if it is missing. System properties are read by reflection
 * on android.os.SystemProperties, and lookup failures give a default value instead of throwing.
 */
package com.zalmevel.app.util.utils;

import android.os.Build;

import com.blankj.utilcode.util.Utils;
import com.zalmevel.app.util.autoservice.EmobileServiceLoader;
import com.zalmevel.app.util.autoservice.IGetHonorPushInfoService;
import com.zalmevel.app.util.autoservice.IGetOppoPushInfoService;
import com.zalmevel.app.util.autoservice.IGetVivoPushInfoService;
import com.zalmevel.app.util.log.AppLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;

public class PushUtils {
    public static final String SYS_EMUI = "sys_emui";  //华为手机
    public static final String SYS_MIUI = "sys_miui";  //小米手机
    public static final String SYS_FLYME = "sys_flyme";  //魅族手机
    public static final String SYS_VIVO = "sys_vivo";
    public static final String SYS_OPPO = "sys_oppo";
    public static final String SYS_GOOGLE = "sys_google"; //谷歌手机
    public static final String SYS_HONOR = "sys_honor"; //荣耀
    public static final String SYS_NO_CARE = "sys_no_care"; //其他

    private static final String KEY_MIUI_VERSION_CODE = "ro.miui.ui.version.code";
    private static final String KEY_MIUI_VERSION_NAME = "ro.miui.ui.version.name";
    private static final String KEY_MIUI_INTERNAL_STORAGE = "ro.miui.internal.storage";
    private static final String KEY_EMUI_API_LEVEL = "ro.build.hw_emui_api_level";
    private static final String KEY_EMUI_VERSION = "ro.build.version.emui";
    private static final String KEY_EMUI_CONFIG_HW_SYS_VERSION = "ro.confg.hw_systemversion";
    private static final String KEY_VERSION_VIVO = "ro.vivo.os.version";
    /**
     * Loaded once during static initialisation and shared by every method here. The isVivo, isOppo
     * and isHonor guards check these for null, so a missing implementation only turns those checks
     * into false.
     */
    private static final IGetVivoPushInfoService vivoService =
            EmobileServiceLoader.load(IGetVivoPushInfoService.class);
    private static final IGetOppoPushInfoService oppoService =
            EmobileServiceLoader.load(IGetOppoPushInfoService.class);
    private static final IGetHonorPushInfoService honorService =
            EmobileServiceLoader.load(IGetHonorPushInfoService.class);

    /**
     * Starts at SYS_NO_CARE and checks, in order: Build.BRAND, the isHonor service, the
     * manufacturer or the KEY_EMUI_VERSION property, the display id, then isVivo and isOppo.
     * Example: when Build.BRAND is "redmi", the method returns SYS_MIUI before isHonor is called,
     * so no service is consulted.
     */
    public static String getSystem() {
        String system = SYS_NO_CARE;
        try {
            //小米是否支持
            if (isXiaoMiPhone()) {
                system = SYS_MIUI;
                //荣耀是否支持
            } else if (isHonor()) {
                system =SYS_HONOR;
            } else if (Build.MANUFACTURER.equalsIgnoreCase("HUAWEI") || isHuaWeiPhone()) {
                system = SYS_EMUI;
            } else {
                // Reached only when the first three checks fail. If the display id does not
                // contain "flyme" in any letter case, the method goes on to the isVivo and isOppo
                // services.
                String meizuFlymeOSFlag = getMeizuFlymeOSFlag();
                if (meizuFlymeOSFlag.toLowerCase().contains("flyme")) {
                    system = SYS_FLYME;
                } else if (isVivo()) {
                    system = SYS_VIVO;
                } else if (isOppo()) {
                    system = SYS_OPPO;
                }
            }
        } catch (Exception e) {
            // Fallback when any check above throws. It compares only Build.MANUFACTURER, except in
            // the last branch, which calls isHonor again. A throw from that call would escape the
            // method.
            e.printStackTrace();
            if (Build.MANUFACTURER.equalsIgnoreCase("HUAWEI")) {
                system = SYS_EMUI;
            } else if (Build.MANUFACTURER.equalsIgnoreCase("xiaomi")) {
                system = SYS_MIUI;
            } else if (Build.MANUFACTURER.equalsIgnoreCase("meizu")) {
                system = SYS_FLYME;
            } else if (Build.MANUFACTURER.equalsIgnoreCase("vivo")) {
                system = SYS_VIVO;
            } else if(Build.MANUFACTURER.equalsIgnoreCase("oppo")){
                system = SYS_OPPO;
            } else if(isHonor()){
                system = SYS_HONOR;
            }
        }
        return system;
    }

    /**
     * True when the manufacturer matches or KEY_EMUI_VERSION is non-blank. Unlike getSystem, it
     * skips the brand check and the isHonor check, so the two can disagree.
     */
    public static boolean isHuaWeiDevice() {
        boolean isHuawei = false;
        try {

            if (Build.MANUFACTURER.equalsIgnoreCase("HUAWEI") || isHuaWeiPhone()) {
                isHuawei = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isHuawei;
    }
    /**
     * Checks the manufacturer only and does no property lookup, so it can return false where
     * isHuaWeiDevice returns true.
     */
    public static boolean isHuaWeiMANUFACTURER() {
        boolean isEmui = false;
        try {

            if (Build.MANUFACTURER.equalsIgnoreCase("HUAWEI")) {
                isEmui = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isEmui;
    }
    /**
     * Compares Build.BRAND, not Build.MANUFACTURER, with two names, ignoring case.
     */
    public static boolean isXiaoMiPhone() {
        try {
            if ("xiaomi".equalsIgnoreCase(Build.BRAND) || "redmi".equalsIgnoreCase(Build.BRAND)) {
                return true;
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean isSamsungPhone() {
        try {

            if ("samsung".equalsIgnoreCase(Build.BRAND) || "samsung".equalsIgnoreCase(Build.BRAND)) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Reads KEY_EMUI_VERSION through the one-argument SystemProperties.get. Returns true only when
     * StringUtil.isEmpty says the value is non-blank. Any reflection or invoke failure is
     * swallowed and gives false.
     */
    public static boolean isHuaWeiPhone() {
        try {
            Class<?> cls = null;
            cls = Class.forName("android.os.SystemProperties");
            Method method = cls.getDeclaredMethod("get",
                    new Class<?>[]{String.class});
            // get is static, so Method.invoke ignores the receiver argument and passing the Class
            // object works.
            String version = (String) method.invoke(cls, KEY_EMUI_VERSION);//读取EMUI版本号

            if (!StringUtil.isEmpty(version)) {       //判断版本得到结果值
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Passes the application object from Utils.getApp to the service. The check depends on the
     * service implementation and not on Build fields.
     */
    public static boolean isOppo() {
        if (null != oppoService) {
            return oppoService.isSupportOppoPush(Utils.getApp());
        } else {
            return false;
        }
    }

    /**
     * Unlike isOppo and isHonor, this service call takes no Context.
     */
    public static boolean isVivo() {
        if (null != vivoService) {
            return vivoService.isSupportVivoPush();
        } else {
            return false;
        }
    }

    public static boolean isHonor() {
        if (null != honorService) {
            return honorService.isSupportHonorPush(Utils.getApp());
        } else {
            return false;
        }
    }

    /**
     * getSystem searches this display id for "flyme". When the property cannot be read, an empty
     * default is returned.
     */
    public static String getMeizuFlymeOSFlag() {
        return getSystemProperty("ro.build.display.id", "");
    }

    /**
     * Uses the two-argument SystemProperties.get, so a missing key returns defaultValue. A
     * reflection error also leaves defaultValue in place, so the method does not throw for those
     * failures.
     */
    private static String getSystemProperty(String key, String defaultValue) {
        String value = defaultValue;
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class, String.class);
            value = (String) (get.invoke(c, key, defaultValue));
        } catch (Exception e) {

        }
        return value;
    }

    /**
     * Starts a separate getprop process and returns only the first line of its output. Returns
     * null if that output is empty or an IOException occurs.
     */
    public static String getProp(String name) {
        String line = null;
        BufferedReader input = null;
        try {
            // exec(String) splits the command on whitespace, so name reaches getprop as a single
            // argument only if it contains no spaces.
            java.lang.Process p = Runtime.getRuntime().exec("getprop " + name);
            input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
            line = input.readLine();
            input.close();
        } catch (IOException ex) {
            AppLog.e("getProp", "Unable to read prop " + name, ex);
            line = null;
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return line;
    }


    /**
     * 当前是否支持VoIP推送
     */
    public static boolean isSupportVoipDevice() {

        // A manufacturer match alone is enough. Otherwise vivoService must exist, report push
        // support and report VoIP support, checked in that order. Then honorService is tried the
        // same way with the application context. getSystem is never consulted, so this result can
        // differ from the device label.
        boolean isSupport = false;
        try {

            //All HuaWei device is support
            if (Build.MANUFACTURER.equalsIgnoreCase("HUAWEI")) {
                isSupport = true;
            } else {
                if (vivoService != null
                        && isVivo()
                        && vivoService.isSupportVivoVoipPush()) {

                    isSupport = true;
                } else if (honorService != null
                        && isHonor()
                        && honorService.isPushSupportVoip(Utils.getApp())) {

                    isSupport = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isSupport;
    }

    /**
     * 荣耀和华为 支持Voip推送
     */
    public static boolean isSupportVoipHonorOrHwDevice() {

        // Works like isSupportVoipDevice, but without the vivoService branch. Only the
        // manufacturer match or the honorService checks can return true.
        boolean isSupport = false;
        try {

            //All HuaWei device is support
            if (Build.MANUFACTURER.equalsIgnoreCase("HUAWEI")) {
                isSupport = true;
            } else {
                if (honorService != null
                        && isHonor()
                        && honorService.isPushSupportVoip(Utils.getApp())) {

                    isSupport = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isSupport;
    }


}
