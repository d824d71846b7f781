/*
 * Scans for Bluetooth ukey devices through one shared scanner and reports the names of found
 * devices that pass a format and check-digit test. getInstance builds the scanner and registers
 * this object as its listener, and startScan stores the caller's result listener and starts a
 * timed scan. The scanner's callbacks then drive the rest: onScanStart empties the device list,
 * onDeviceFound collects devices, and onScanStop filters their names and hands them to the stored
 * listener.
 */
package com.elnevel.manager;

import android.content.Context;
import android.text.TextUtils;

import com.excelsecu.esbtscanner.EsDeviceInfo;
import com.excelsecu.esbtscanner.EsDeviceScanner;
import com.elnevel.impl.QysScanResultListener;
import com.zalmevel.app.util.log.AppLog;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 蓝牙ukey连接
 */

public class ElneVelBluetoothManager implements EsDeviceScanner.EsBluetoothScanListener {
    EsDeviceScanner scaner;

    private List<EsDeviceInfo> deviceList = new ArrayList<>(); //扫描的设备列表
    static Context mContext;
    private static final int SCAN_TIME = 8000; //单次扫描时长
    static ElneVelBluetoothManager instance;

    private ElneVelBluetoothManager() {
        scaner = EsDeviceScanner.createScanner(mContext);
        scaner.setScanListener(this);
    }

    /**
     * The scanner is created only on the first call, with the context given then; later calls only
     * replace the static context and return the same instance.
     */
    public static ElneVelBluetoothManager getInstance(Context context) {
        mContext = context;
        if (instance == null) {
            instance = new ElneVelBluetoothManager();
        }
        return instance;
    }

    private QysScanResultListener mQysScanResultListener;

    /**
     * Each call replaces the previous result listener, so only the latest caller gets the next
     * onScanStop result.
     */
    public void startScan(QysScanResultListener qysScanResultListener) {
        mQysScanResultListener = qysScanResultListener;
        scaner.startScan(SCAN_TIME);
    }

    @Override
    public void onBluetoothStateChange(EsDeviceScanner esDeviceScanner, int state) {

    }

    @Override
    public void onScanStart(EsDeviceScanner esDeviceScanner) {
        deviceList.clear();

    }

    @Override
    public void onScanStop(EsDeviceScanner esDeviceScanner) {
        if (mQysScanResultListener != null) {
            List<String> etNameList = new ArrayList<>();
            for (EsDeviceInfo esDeviceInfo : deviceList) {
                //搜索到的蓝牙设备记录添加到数据源
                String etTokenName = esDeviceInfo.getName();
                // A name is kept only if it starts with 1, 2 or 3, then 2, has only digits after
                // that, and its fourth digit checks out; the regex runs first, so the check-digit
                // code only sees digits.
                if (!TextUtils.isEmpty(etTokenName)) {
                    //过滤前三位
                    Pattern pattern = Pattern.compile("^[123][2][0-9]+");
                    Matcher matcher = pattern.matcher(etTokenName);
                    if (matcher.matches() && checkDeviceSnIn2121(etTokenName)) {
                        etNameList.add(etTokenName);
                    }
                }
            }
            mQysScanResultListener.onScanResult(etNameList);
        }
    }

    @Override
    public void onDeviceFound(EsDeviceScanner esDeviceScanner, EsDeviceInfo esDeviceInfo) {
        AppLog.e("TAG", "onDeviceFound :" + esDeviceInfo.getName() + esDeviceInfo.getAddress());
        // A device reported more than once in a scan is kept once, as decided by the list's
        // contains check.
        if (deviceList.contains(esDeviceInfo)) {
            return;
        }
        deviceList.add(esDeviceInfo);

    }

    @Override
    public void onScanTimeout(EsDeviceScanner esDeviceScanner) {

    }


    /**
     * 通过校验位规则检验设备编号是否正确，第4位为其余各位的校验位。
     */
    private boolean checkDeviceSnIn2121(String deviceName) {
        if (deviceName == null || deviceName.length() < 7) {
            return false;
        }
        String prefix = deviceName.substring(0, 3);
        // The fourth character is a Luhn check digit over all the other digits. For example,
        // 1205000 gives the digits 120000, whose Luhn sum is 5, so the required check digit is
        // 10-5=5 and the name passes.
        String suffix = deviceName.substring(4);
        String snDigits = prefix + suffix;
        int checkDigit = luhnMod10(snDigits, snDigits.length());
        char checknum = deviceName.charAt(3);
        return checknum - 48 == checkDigit;
    }

    /**
     * 计算校验数
     */
    private int luhnMod10(String numstr, int n) {
        int xn = 0;
        int xs = 0;  // 用来存放单双位数值的和，n为单数和双数不同
        int xx[][] = new int[2][];

        xx[0] = new int[]
                {
                        0, 1, 2, 3, 4, 5, 6, 7, 8, 9
                };
        xx[1] = new int[]
                {
                        0, 2, 4, 6, 8, 1, 3, 5, 7, 9
                };
        /**
         * 从后到前，对于不同位数
         */
        for (int i = n - 1; i >= 0; i--) {
            // xn flips to 1 first, so the rightmost digit and every second digit to its left go
            // through the doubled table, whose entries are 2*d with its digits summed (7 gives 14,
            // then 5).
            xn = 1 - xn;
            xs += xx[xn][numstr.charAt(i) - 48];
        }
        return 0 == (xs %= 10) ? 0 : 10 - xs;
    }

}
