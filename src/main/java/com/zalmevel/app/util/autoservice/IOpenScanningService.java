package com.zalmevel.app.util.autoservice;

import android.app.Activity;

import com.zalmevel.app.util.callback.CommonCallback;

/**
 * The QR code scanner.
 */
public interface IOpenScanningService {

    /**
     * Opens the scanner; the app itself handles what is scanned.
     */
    void startScanning(Activity activity, boolean isForResult);

    /**
     * Opens the scanner and hands the scanned text to the callback.
     */
    void startScanningForResult(Activity activity, CommonCallback<String, Throwable> callback);
}
