/*
 * Decides whether the device is foldable and caches the answer in a static field. The check picks
 * one brand group by build fields and runs that group's probe: a system feature flag, a reflective
 * call into a vendor class, or a system property read. Devices matching no group fall back to a
 * fixed list of model names. Probes that catch their own errors return false, which is cached as
 * "not foldable". An exception that escapes to isFold resets the cache, so the next call probes
 * again.
 */
package com.zalmevel.app.basekit.util;

import android.content.pm.PackageManager;
import android.os.Build;

import com.blankj.utilcode.util.Utils;
import com.zalmevel.app.basekit.base.BaseApplication;
import com.zalmevel.app.util.log.AppLog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class DeviceUtils {
    private static final String TAG = "DeviceUtils";
    /**
     * Three-state cache: 0 not yet known, 1 foldable, 2 not foldable. Once it is 1 or 2, later
     * calls return at once without probing.
     */
    private static int deviceType = 0;
    public static boolean isFold(){
        try {
            AppLog.v(TAG, "deviceType = " + deviceType);
            if (deviceType == 1) {
                return true;
            } else if (deviceType == 2) {
                return false;
            } else {
                // Branches are tried in order and the first brand match decides, with no
                // fallthrough. A device matching this group whose probe says false is cached as 2
                // and never reaches the model list below.
                if (Build.BRAND.equalsIgnoreCase("OPPO") || Build.BRAND.equalsIgnoreCase("OnePlus") || Build.BRAND.equalsIgnoreCase("realme")) {
                    boolean oppoFold = isOPPOFold();
                    deviceType = oppoFold ? 1 : 2;
                    AppLog.v(TAG, "oppoFold = " + oppoFold);
                    return oppoFold;
                } else if (isXiaomi() || isRedmi()) {
                    boolean xiaoMiFold = isXiaoMiFold();
                    deviceType = xiaoMiFold ? 1 : 2;
                    AppLog.v(TAG, "xiaoMiFold = " + xiaoMiFold);
                    return xiaoMiFold;
                } else if (isVivo()) {
                    boolean vivoFold = isVivoFold();
                    deviceType = vivoFold ? 1 : 2;
                    AppLog.v(TAG, "vivoFold = " + vivoFold);
                    return vivoFold;
                } else if (Build.MANUFACTURER.equalsIgnoreCase("HONOR")){
                    boolean honorFold = isHonorFoldableDevice();
                    deviceType = honorFold ? 1 : 2;
                    AppLog.v(TAG, "honorFold = " + honorFold);
                    return honorFold;
                }else if ("HUAWEI".equalsIgnoreCase(Build.MANUFACTURER)){
                    boolean hwFoldableDevice = isHwFoldableDevice();
                    deviceType = hwFoldableDevice ? 1 : 2;
                    AppLog.v(TAG, "hwFoldableDevice = " + hwFoldableDevice);
                    return hwFoldableDevice;
                } else if ("22061218C".equalsIgnoreCase(Build.MODEL)   // known foldable models
                        ||"SM-W9026".equalsIgnoreCase(Build.MODEL)
                        ||"PEUM00".equalsIgnoreCase(Build.MODEL)
                        ||"PGU110".equalsIgnoreCase(Build.MODEL)
                        ||"PHN110".equalsIgnoreCase(Build.MODEL)
                ) {
                    deviceType = 1;
                    AppLog.v(TAG, "otherFold = true");
                    return true;
                }else{
                    deviceType = 2;
                    AppLog.v(TAG, "this is not foldPhone");
                }
                return false;
            }
        } catch (Exception e) {
            // Resetting to 0 rather than 2 keeps a failed check from being remembered, so the next
            // call retries.
            deviceType = 0;
            e.printStackTrace();
        }
        return false;
    }

    private static boolean isHonorFoldableDevice() {
        if (Build.MANUFACTURER.equalsIgnoreCase("HONOR")) {
            if (Utils.getApp().getPackageManager() != null) {
                // True only when the package manager reports this posture-sensor feature. A null
                // package manager gives false.
                return Utils.getApp().getPackageManager().hasSystemFeature("com.hihonor.hardware.sensor.posture");
            }
        }
        return false;
    }

    public static boolean isHwFoldableDevice() {
        try {
            PackageManager packageManager = BaseApplication.getInstance().getPackageManager();
            // Any exception, including a null application instance, is caught and yields false.
            if (packageManager.hasSystemFeature("com.huawei.hardware.sensor.posture")) {
                return true;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return false;
    }

    private static boolean isVivo() {
        // contains is case-sensitive, so the brand must hold the lowercase text. A brand of "VIVO"
        // gives false here.
        return Build.BRAND.contains("vivo") || Build.BRAND.contains("bbk");
    }

    private static boolean isVivoFold(){
        boolean vivoFold = false;
        try {
            Class fi = Class.forName("android.util.FtDeviceInfo");
            Method method = fi.getMethod("getDeviceType");
            Object type = method.invoke(fi);
            // The result is compared with equals, so a null or non-String result gives false.
            vivoFold =  "foldable".equals(type);
        }catch (Exception e){
            e.printStackTrace();
        }
        return  vivoFold;
    }

    private static boolean isRedmi(){
        // True whenever the manufacturer is "xiaomi" in any case, even if the brand differs.
        return Build.MANUFACTURER.toLowerCase().equals("xiaomi") || ("redmi").equalsIgnoreCase(Build.BRAND);
    }

    private static boolean isXiaomi(){
        return Build.MANUFACTURER.toLowerCase().equals("xiaomi") || ("xiaomi").equalsIgnoreCase(Build.BRAND);
    }

    private static boolean isXiaoMiFold(){
        boolean xiaoMiFold = false;
        try {
            Class<?> spClz = Class.forName("android.os.SystemProperties");
            Method method = spClz.getMethod("getInt", String.class, int.class);
            // The property read defaults to 0 when unset. Only the value 2 counts as foldable.
            int foldState = (int) method.invoke(null, "persist.sys.muiltdisplay_type", 0);
            xiaoMiFold =  foldState == 2;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        return xiaoMiFold;
    }

    /**
     * Looks up a feature flag through a vendor configuration class by reflection.
     */
    private static boolean isOPPOFold(){
         boolean feature = false;
        try {
            // 获取 OplusFeatureConfigManager 类
            Class<?> clazz = Class.forName("com.oplus.content.OplusFeatureConfigManager");

            // 获取 getInstance() 静态方法
            Method getInstanceMethod = clazz.getMethod("getInstance");
            Object ofcInstance = getInstanceMethod.invoke(null); // 调用静态方法，参数为 null

            // 获取 hasFeature() 方法
            Method hasFeatureMethod = clazz.getDeclaredMethod("hasFeature", new Class[]{String.class});

            // 调用 hasFeature() 方法，查询折叠屏特性
            Object result = hasFeatureMethod.invoke(ofcInstance, "oplus.hardware.type.fold");

            // 如果结果是 Boolean 类型，则进行类型转换
            if (result instanceof Boolean) {
                // A non-Boolean or null result leaves feature false.
                feature = (boolean) result;
            }
        } catch (ClassNotFoundException | NoSuchMethodException | InvocationTargetException |
                 IllegalAccessException e) {
                // Reflection failures return false, and isFold then caches that as 2.
                e.printStackTrace();
        }

        return feature;
    }
}
