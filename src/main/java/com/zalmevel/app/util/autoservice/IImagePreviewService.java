package com.zalmevel.app.util.autoservice;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.zalmevel.app.util.callback.CommonCallback;
import com.zalmevel.app.util.callback.ExistWatermarkCallback;

/**
 * What the image preview needs from the business layer: watermark, image list, QR code, upload.
 */
public interface IImagePreviewService {

    View obtainWatermarkWebView(Context context);

    void showWatermark(Activity activity, View view);

    void showWatermark(Activity activity, View view, ExistWatermarkCallback callback);

    void onClickGirdImage(Activity activity);

    void onIdentifyImageQrCode(String orginUrl);

    /**
     * Uploads the image at path; the callback gets the file id.
     */
    void uploadImage(String path, CommonCallback<String, Throwable> callback);
}
