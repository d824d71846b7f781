/*
 * Checks, in order, build property strings, a fixed list of file paths, a kernel property read
 * through MonitorUtil, and the light sensor, and reports an emulator as soon as one check is
 * positive. Because isEmulator short-circuits, the later checks run only when all earlier ones are
 * negative. The helpers keep no state, so each call repeats every check it reaches.
 */
package com.zalmevel.app.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;

import com.zalmevel.app.util.monitor.MonitorUtil;

import java.io.File;

/**
 * Tells whether the app runs in an emulator, from build properties, emulator files and the
 * missing light sensor.
 */
public class EmulatorDetector {

    private static final String[] EMULATOR_FILES = {
            "/dev/socket/qemud", "/dev/qemu_pipe", "/system/lib/libc_malloc_debug_qemu.so",
            "/sys/qemu_trace", "/system/bin/qemu-props", "/dev/goldfish_pipe"
    };

    private EmulatorDetector() {
    }

    /**
     * With a null context the sensor check is skipped. The result then rests only on build
     * properties, files and the kernel property. A device without a light sensor counts as an
     * emulator.
     */
    public static boolean isEmulator(Context context) {
        return isEmulatorBuild() || hasEmulatorFiles() || "1".equals(MonitorUtil.getProperty("ro.kernel.qemu"))
                || (context != null && !hasLightSensor(context));
    }

    private static boolean isEmulatorBuild() {
        // Each Build field is replaced by an empty string when null, so the string tests below
        // cannot throw. An empty value matches none of them.
        String fingerprint = Build.FINGERPRINT == null ? "" : Build.FINGERPRINT;
        String model = Build.MODEL == null ? "" : Build.MODEL;
        String hardware = Build.HARDWARE == null ? "" : Build.HARDWARE;
        String product = Build.PRODUCT == null ? "" : Build.PRODUCT;
        String manufacturer = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER;
        String brand = Build.BRAND == null ? "" : Build.BRAND;
        String device = Build.DEVICE == null ? "" : Build.DEVICE;
        // A test-keys fingerprint counts only together with sdk, and a generic brand only together
        // with a generic device, so either half alone does not flag the device.
        return fingerprint.startsWith("generic") || fingerprint.contains("vbox")
                || (fingerprint.contains("test-keys") && fingerprint.contains("sdk"))
                || model.contains("google_sdk") || model.contains("Emulator") || model.contains("Android SDK built for")
                || manufacturer.contains("Genymotion")
                || hardware.contains("goldfish") || hardware.contains("ranchu") || hardware.contains("vbox86")
                || product.contains("sdk_gphone") || product.equals("google_sdk") || product.contains("vbox86p")
                || (brand.startsWith("generic") && device.startsWith("generic"));
    }

    private static boolean hasEmulatorFiles() {
        for (String path : EMULATOR_FILES) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    private static boolean hasLightSensor(Context context) {
        SensorManager manager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        return manager != null && manager.getDefaultSensor(Sensor.TYPE_LIGHT) != null;
    }
}
