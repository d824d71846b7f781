/*
 * Detects signs that the device's location may be faked. It checks the system mock-location
 * setting, a flag on a fetched MapLocation, whether the app's files directory has its usual path
 * while developer options are on, and whether any package from a fixed list is installed.
 * isMockLocation2 combines the package scan and the developer-options check into a user-facing
 * message, and returns an empty string when neither applies. All methods are static and keep no
 * state.
 */
package com.zalmevel.maplocation.location;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.provider.Settings;

import com.zalmevel.app.util.language.LanguageUtil;
import com.zalmevel.app.util.log.AppLog;
import com.zalmevel.app.util.utils.StringUtil;
import com.zalmevel.maplocation.location.pojo.MapLocation;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.regex.Pattern;

public class LocationUtils {

    /**
     * Reads the secure setting "mock_location" with 0 as the default, so a missing setting counts
     * as not allowed, and any nonzero value returns true.
     */
    public static boolean isAllowMockLocation(Context context) {
        if (Settings.Secure.getInt(context.getContentResolver(), "mock_location", 0) != 0) {
            return true;
        }
        return false;
    }

    /**
     * The result comes only from the location's own mock flag, so a null mapLocation throws
     * NullPointerException here.
     */
    public static boolean isMockLocation(Context context, MapLocation mapLocation) {
        return mapLocation.isMock();
    }

    /**
     * The flag starts at true and is cleared only when the files directory has one of the expected
     * paths and developer settings are off. A null files directory or any other path returns true.
     */
    public static boolean isMockLocation(Context context) {
        // An unexpected files directory is treated as running inside a virtual environment
        boolean enableAdb = true;
        File filesDir = context.getFilesDir();
        if (filesDir != null) {
            // Both the /data/user/<user number> and /data/data forms are accepted. For package "a.b", either
            // ".../a.b/files" path passes.
            if (filesDir.getAbsolutePath().matches("/data/user/\\d+/" + Pattern.quote(context.getPackageName()) + "/files") || filesDir.getAbsolutePath().equals("/data/data/" + context.getPackageName() + "/files")) {
                // Example: with development_settings_enabled at 0, or absent and so defaulting to
                // 0, enableAdb becomes false; with 1 it stays true.
                if (Settings.Secure.getInt(context.getContentResolver(), "development_settings_enabled", 0) <= 0) {
                    enableAdb = false;
                }
                AppLog.i("isMockLocation", "enableAdb:" + enableAdb);
            }
        }
        return enableAdb;
    }

    /**
     * The checks run in order. An installed package from the list is reported first, its label
     * formatted into the localized text with id 261207; otherwise developer settings above 0 give
     * the text with id 261206. Exceptions in either step are printed, and the code goes on to the
     * next step or returns "". Callers can therefore read an empty string as no risk found.
     */
    public static String isMockLocation2(Context context) {
        try {
            String isStallVirtualApp = isStallVirtualApp(context);
            if (StringUtil.isNotEmpty(isStallVirtualApp)) {
                return String.format(LanguageUtil.getTextFromId("261207", "检测到手机安装了虚拟定位APP: [%s],请卸载后再执行此操作"), isStallVirtualApp);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (Settings.Secure.getInt(context.getContentResolver(), "development_settings_enabled", 0) > 0) {
                return LanguageUtil.getTextFromId("261206", "系统开启了禁止虚拟定位，检查到你手机已开启开发者模式，可能存在虚拟定位风险， 请关闭手机开发者模式后继续使用定位功能");
            }
            return "";
        } catch (Exception e2) {
            e2.printStackTrace();
            return "";
        }
    }

    /**
     * Probes each listed package name in list order with getApplicationInfo. A package that is not
     * installed throws and is skipped, so the first installed match returns its display label. If
     * several are installed, list order decides which label is reported, and "" is returned when
     * none is found.
     */
    public static String isStallVirtualApp(Context context) {
        ArrayList arrayList = new ArrayList();
        arrayList.add("cn.chuci.and.wkfenshen");
        arrayList.add("com.mobilesec.pvcp");
        arrayList.add("com.excelliance.dualaid");
        arrayList.add("com.qihoo.magic");
        arrayList.add("com.dual.dualgenius");
        arrayList.add("com.bly.dkpla");
        arrayList.add("com.by.chaos");
        arrayList.add("com.jiubang.commerce.gomultiple");
        arrayList.add("cn.jk.tyhsxx");
        arrayList.add("com.yuxi.fakergps");
        arrayList.add("com.justmmock.location");
        arrayList.add("cn.i4.mobile");
        arrayList.add("com.logic.xt");
        arrayList.add("com.txy.anywhere");
        arrayList.add("com.lerist.fakelocation");
        arrayList.add("com.tianxiayou.location");
        arrayList.add("com.txly.virtuallocation");
        arrayList.add("com.yunyou.virtual.location");
        arrayList.add("com.yunyou.location");
        arrayList.add("com.daniu.location");
        arrayList.add("com.daniu.assistant");
        arrayList.add("com.nanfang.virtual.location");
        arrayList.add("com.doushang.virtual.location");
        arrayList.add("com.dsassistant.location");
        arrayList.add("com.weiwang.locationfaker");
        arrayList.add("com.fake.location");
        arrayList.add("com.xiaoq.location");
        arrayList.add("com.xqvirtual.locator");
        arrayList.add("com.virtual.location.dingtalk");
        arrayList.add("com.niuniu.crosslocation");
        arrayList.add("com.daka.location.marker");
        arrayList.add("com.bajie.fenshen");
        arrayList.add("com.duokai.fenshen.location");
        arrayList.add("com.fengniao.virtual.location");
        arrayList.add("com.shenxingzhe.location");
        arrayList.add("com.yingsuo.location");
        arrayList.add("com.paint.dwjl");
        arrayList.add("com.paint.yssh");
        arrayList.add("ru.gavrikov.mocklocations");
        arrayList.add("com.lexa.fakegps");
        arrayList.add("com.blogspot.newapphorizons.fakegps");
        arrayList.add("com.theappninjas.fakegpsjoystick");
        arrayList.add("com.incorporateapps.fakegps");
        arrayList.add("com.bytebreaker.locationchanger");
        arrayList.add("com.sharklasers.gps.emulator");
        arrayList.add("com.zeroapp.fakeloc");
        arrayList.add("com.floxp.gps.mocking");
        arrayList.add("com.gcd.fakegps");
        arrayList.add("com.itools.vphone");
        arrayList.add("com.rocker.fakegps");
        arrayList.add("com.zkl.fakeLocation");
        arrayList.add("com.lkx.mock.location");
        arrayList.add("com.ya.mock.location");
        arrayList.add("com.baidao.works.xlocation");
        arrayList.add("cn.mohuiju.location");
        arrayList.add("com.wolf.virtual.location");
        arrayList.add("com.zhufu.virtual.location");
        arrayList.add("com.lbe.parallel.intl");
        arrayList.add("com.parallel.space.lite");
        arrayList.add("com.gspace.app");
        arrayList.add("cn.six.dual");
        arrayList.add("com.star.virtual.dualspace");
        arrayList.add("com.multi.space.parallel");
        arrayList.add("com.x8speeder.app");
        arrayList.add("com.vmos.pro");
        arrayList.add("com.vmos.app");
        arrayList.add("com.vphonegaga.titan");
        arrayList.add("io.va.exposed");
        arrayList.add("de.robv.android.xposed.installer");
        Iterator it = arrayList.iterator();
        while (it.hasNext()) {
            String str = (String) it.next();
            try {
                ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(str, 8192);
                // The label comes from the package manager, so what is returned is the app's
                // display name, not the package name that matched.
                return applicationInfo.loadLabel(context.getPackageManager()).toString();
            } catch (Exception unused) {
            }
        }
        return "";
    }
}
