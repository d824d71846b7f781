/*
 * Resolves a persistent device identifier and generates random keys. getSavedDeviceId looks first
 * in shared preferences, then in a DEVICE_ID file under a public root or the package directory. As
 * a last resort it uses DeviceUtils.getUniqueDeviceId, writing what it finds back to preferences
 * and files. hasPermissionOfStorage decides whether the public file may be read or written. Both
 * the permission check and the lookups depend on AppActivityManager's current activity. getXK
 * builds a string from three small helper methods.
 */
package com.zalmevel.app.util.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.blankj.utilcode.util.DeviceUtils;
import com.blankj.utilcode.util.FileIOUtils;
import com.zalmevel.app.util.activitymanager.AppActivityManager;
import com.zalmevel.app.util.file.AppFileUtils;
import com.zalmevel.app.util.permission.RxPermissions;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Random;
import java.util.Stack;

public class KeyUtils {
    public static final Charset CHARSET_UTF8 = Charset.forName("UTF-8");
    public static final String CHARSET_NAME = "UTF-8";
    /**
     * Used as the file name for every device-id copy, whether in the public root, the private root
     * or the package directory.
     */
    public static final String DEVICE_ID = "DEVICE_ID";

    /**
     * The key is the current time in milliseconds followed by a six-digit number in
     * 100000..999999, so a 13-digit timestamp gives 19 characters.
     */
    public static synchronized String genUniqueKey() {
        Random random = new Random();
        Integer number = random.nextInt(900000) + 100000;
        return System.currentTimeMillis() + number.toString();
    }

    public static String getSavedDeviceId() {
        Activity activity = AppActivityManager.getInstance().getCurrentActivity();
        String deviceId = null;
        if (activity != null) {
            deviceId = SharedPreferencesUtil.getDeviceId(activity);
            // An id already in preferences is returned at once. In package-storage mode, the
            // package file is first rewritten if it is missing or empty, so the copies stay in
            // step.
            if (!TextUtils.isEmpty(deviceId)) {
                // 存到包名目录下
                if (Utils.isSaveKeyToPackage(activity)) {
                    String filePath = AppFileUtils.getPackageDeviceIdPath();
                    File file = new File(filePath, DEVICE_ID);
                    if (file.exists()) {
                        String fileDeviceId = FileIOUtils.readFile2String(file.getAbsolutePath());
                        if (TextUtils.isEmpty(fileDeviceId)) {
                            saveDeviceId(deviceId);
                        }
                    } else {
                        saveDeviceId(deviceId);
                    }
                }
                return deviceId;
            }
        }
        boolean isGrant = hasPermissionOfStorage();
        // The file is read only with storage permission or in package-storage mode; otherwise the
        // lookup goes straight to the fallback.
        if (isGrant || Utils.isSaveKeyToPackage(activity)) {
            // 从文件中读取
            try {
                String filePath = FileUtils.getRootPathPublic();
                if (Utils.isSaveKeyToPackage(activity)) {
                    filePath = AppFileUtils.getPackageDeviceIdPath();
                }
                File file = new File(filePath, DEVICE_ID);
                if (file.exists()) {
                    deviceId = FileIOUtils.readFile2String(file.getAbsolutePath());
                }
                // A file id is cached back into preferences, so the next call returns from the
                // first branch.
                if (!TextUtils.isEmpty(deviceId)) {
                    SharedPreferencesUtil.saveDeviceId(activity, deviceId);
                    return deviceId;
                }
            } catch (Exception e) {
            }
        }
        // Reached when no stored id exists or the read failed; any exception in the file read is
        // swallowed so that this fallback still runs.
        return getBlankJDeviceId(activity);
    }

    private static String getBlankJDeviceId(Activity activity) {
        String deviceId;
        deviceId = DeviceUtils.getUniqueDeviceId();
        if (!TextUtils.isEmpty(deviceId)) {
            // One fixed identifier value is not kept and is replaced by a newly generated key.
            if ("21e4a1b03d1b63d8a974a826f76e009f4".equals(deviceId)) {
                deviceId = KeyUtils.genUniqueKey();
            }
            // The id is stored in preferences and files only when it is non-empty; an empty id is
            // returned without being saved.
            SharedPreferencesUtil.saveDeviceId(activity, deviceId);
            saveDeviceId(deviceId);
        }
        return deviceId;
    }

    public static boolean hasPermissionOfStorage() {
        boolean isGrant = true;
        Activity activity = AppActivityManager.getInstance().getCurrentActivity();
        // With no current activity the method reports true.
        if (activity != null) {
            // RxPermissions needs a FragmentActivity, so the activity stack is searched for one.
            // If none is found, the permissions are checked on the original activity directly.
            if (!(activity instanceof FragmentActivity)) {
                //如果当前不是 fragmentActivity 则从栈中找第一个 FragmentActivity
                Stack<Activity> mLinkedList = AppActivityManager.getInstance().getActivityStack();
                for (int i = 0; i < mLinkedList.size(); i++) {
                    Activity temActivity = mLinkedList.get(i);
                    if (temActivity instanceof FragmentActivity) {
                        activity = temActivity;
                        break;
                    }
                }
            }
            // From Android 11 on, the result is whether the app has all-files access, and the
            // runtime read and write permissions are not checked.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                return Environment.isExternalStorageManager();
            }
            if (!(activity instanceof FragmentActivity)) {
                return activity.checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED
                        && activity.checkCallingOrSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED;
            }
            RxPermissions rxPermissions = new RxPermissions((FragmentActivity) activity);
            // Both read and write must be granted for a true result.
            isGrant =
                    rxPermissions.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            && rxPermissions.isGranted(Manifest.permission.READ_EXTERNAL_STORAGE);
        }

        return isGrant;
    }

    private static void saveDeviceId(String deviceId) {
        // The two writes sit in separate try blocks, so a failure on the private path does not
        // prevent the public copy.
        try {
            String filePath = FileUtils.getRootPath();
            Activity activity = AppActivityManager.getInstance().getCurrentActivity();
            // The package directory replaces the private root only when a current activity exists
            // and package-storage mode is on.
            if (activity != null && Utils.isSaveKeyToPackage(activity)) {
                filePath = AppFileUtils.getPackageDeviceIdPath();
            }
            File file = new File(filePath, DEVICE_ID);
            writeDeviceId2File(file, deviceId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (hasPermissionOfStorage()) {
                String filePath = FileUtils.getRootPathPublic();
                File file = new File(filePath, DEVICE_ID);
                writeDeviceId2File(file, deviceId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void writeDeviceId2File(File file, String deviceId) {
        FileOutputStream fileOutputStream = null;
        try {
            if (!file.exists()) {
                file.createNewFile();
            }
            fileOutputStream = new FileOutputStream(file);
            // FileOutputStream truncates the file, so the UTF-8 id replaces any earlier content.
            fileOutputStream.write(deviceId.getBytes(CHARSET_UTF8));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static String getXK() {
        StringBuilder builder = new StringBuilder();
        // Concatenates fag, yrewy and gdsah in that order, followed by the fixed suffix.
        String xk = builder.append(fag()).append(yrewy())
                .append(gdsah()).append("_APP_ID").toString();
        return xk;
    }

    public static String fag() {
        return "appi";
    }

    public static String gdsah() {
        return "YOUR";
    }

    public static String yrewy() {
        return "d=";
    }
}
