/*
 * Reports whether the process seems to run under Xposed or Substrate, using three checks:
 * installed package names, library and jar paths mapped into this process, and frames on the
 * current stack. monitor stops at the first check that returns true, so the /proc read and the
 * stack check are skipped once an earlier one matches. Each check keeps its own local flag.
 */
package com.zalmevel.app.util.monitor.function;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class HookMonitor implements Monitor {

    @Override
    public boolean monitor(Context context) {
        return isHookByPackageName(context) || isHookByJar() || isHookByStack();
    }

    /**
     * Flags a match when either of two package names is installed. A null context or list gives
     * false. The loop does not stop at a match.
     */
    private boolean isHookByPackageName(Context context) {
        boolean hooked = false;
        if (context != null) {
            // Only packageName is read below.
            List<ApplicationInfo> installedPackages = context.getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);
            if (installedPackages != null) {
                Iterator iterator = installedPackages.iterator();
                while (iterator.hasNext()) {
                    ApplicationInfo info = (ApplicationInfo) iterator.next();
                    if (info != null) {
                        if ("de.robv.android.xposed.installer".equals(info.packageName)) {
                            hooked = true;
                        }
                        if ("com.saurik.substrate".equals(info.packageName)) {
                            hooked = true;
                        }
                    }
                }
            }
        }
        return hooked;
    }

    private boolean isHookByJar() {
        BufferedReader bufferedReader = null;
        FileReader fileReader = null;
        boolean hooked = false;
        try {
            Set<String> paths = new HashSet<>();
            // In /proc/<pid>/maps, each line's last space-separated field is the backing file, so
            // a line ending " /system/framework/XposedBridge.jar" yields that path. The set drops
            // repeats from regions of the same file.
            String mapsName = "/proc/" + android.os.Process.myPid() + "/maps";
            fileReader = new FileReader(mapsName);
            bufferedReader = new BufferedReader(fileReader);
            while (true) {
                String jarPath = bufferedReader.readLine();
                if (jarPath == null)
                    break;
                if ((jarPath.endsWith(".so")) || (jarPath.endsWith(".jar"))) {
                    int i = jarPath.lastIndexOf(" ");
                    jarPath = jarPath.substring(i + 1);
                    paths.add(jarPath);
                }
            }
            for (String path : paths) {
                if (path != null) {
                    if (path.contains("com.saurik.substrate"))
                        hooked = true;
                    if (path.contains("XposedBridge.jar"))
                        hooked = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (bufferedReader != null) {
                    bufferedReader.close();
                }
            } catch (IOException ioException) {
                ioException.printStackTrace();
            }
            try {
                if (fileReader != null) {
                    fileReader.close();
                }
            } catch (IOException ioException) {
                ioException.printStackTrace();
            }
        }
        return hooked;
    }

    /**
     * Throws and catches an exception only to get the current stack trace, then looks for
     * framework frames in it.
     */
    private boolean isHookByStack() {
        boolean hooked = false;
        int i = 0;
        try {
            throw new Exception("blah");
        } catch (Exception e) {
            StackTraceElement[] stackTrace = e.getStackTrace();
            int j = stackTrace.length;
            for (int k = 0; k < j; k++) {
                StackTraceElement element = stackTrace[k];
                if (element != null) {
                    // A second ZygoteInit frame counts as hooked, while a single one does not.
                    if ("com.android.internal.os.ZygoteInit".equals(element.getClassName())) {
                        i++;
                        if (i == 2)
                            hooked = true;
                    }
                    if ("com.saurik.substrate.MS$2".equals(element.getClassName()))
                        if ("invoked".equals(element.getMethodName()))
                            hooked = true;
                    if ("de.robv.android.xposed.XposedBridge".equals(element.getClassName()))
                        if ("main".equals(element.getMethodName()))
                            hooked = true;
                    if ("de.robv.android.xposed.XposedBridge".equals(element.getClassName()))
                        if ("handleHookedMethod".equals(element.getMethodName()))
                            hooked = true;
                }
            }
        }
        return hooked;
    }
}
