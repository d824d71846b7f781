/*
 * Implements image-preview hooks by forwarding them to app utilities. Watermark views come from
 * WatermarkUtil, and a grid-image click opens the image message list for the current chat. QR
 * identification looks up a pre-decoded result and hands it to ScanUtils, and uploads go through
 * MessageManager. Each hook that needs another service loads it through EmobileServiceLoader and
 * does nothing when none is found.
 */
package com.zalmevel.app.businesskit.autoservice;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.zalmevel.app.businesskit.module.message.manager.MessageManager;
import com.zalmevel.app.businesskit.module.message.model.UploadFileInfo;
import com.zalmevel.app.businesskit.module.scan.ScanUtils;
import com.zalmevel.app.businesskit.util.WatermarkUtil;
import com.zalmevel.app.imkit.WeaverContext;
import com.zalmevel.app.imkit.autoservice.IAppLandModeService;
import com.zalmevel.app.imkit.constants.SearchMessageType;
import com.zalmevel.app.network.callback.ProgressResult;
import com.zalmevel.app.util.Constants;
import com.zalmevel.app.util.autoservice.EmobileServiceLoader;
import com.zalmevel.app.util.autoservice.IImagePreviewService;
import com.zalmevel.app.util.autoservice.IOpenScanningService;
import com.zalmevel.app.util.callback.CommonCallback;
import com.zalmevel.app.util.callback.ExistWatermarkCallback;
import com.zalmevel.app.util.file.download.FileDownLoadConfig;
import com.zalmevel.app.util.rx.BaseSubscriber;
import com.zalmevel.app.util.utils.Utils;

import java.io.File;

public class IImagePreviewServiceImp implements IImagePreviewService {

    /**
     * 获取带水印的webview
     */
    @Override
    public View obtainWatermarkWebView(Context context) {
        return WatermarkUtil.obtainWatermarkWebView(context);
    }

    /**
     * 显示水印
     */
    @Override
    public void showWatermark(Activity activity, View view) {
        WatermarkUtil.showWatermark(activity, view);
    }

    /**
     * 显示水印
     */
    @Override
    public void showWatermark(Activity activity, View view, ExistWatermarkCallback callback) {
        WatermarkUtil.showWatermark(activity, view, callback);
    }

    /**
     * 九宫格图片点击
     */
    @Override
    public void onClickGirdImage(Activity activity) {
        IAppLandModeService iAppLandModeService = EmobileServiceLoader.load(IAppLandModeService.class);
        if (iAppLandModeService != null) {
            // Searches messages of type image for the chat target returned by
            // WeaverContext.getCurrentChatTarget() at click time.
            iAppLandModeService.startTypedMessage(activity, WeaverContext.getCurrentChatTarget(), SearchMessageType.image);
        }
    }

    /**
     * 识别二维码
     */
    @Override
    public void onIdentifyImageQrCode(String orginUrl) {
        // The scanning service is only checked for presence. The result is read from
        // Constants.mImagePreviewScanMap rather than decoded here.
        final IOpenScanningService scanningService = EmobileServiceLoader.load(IOpenScanningService.class);
        if (scanningService != null) {
            // Any exception from the lookup or from ScanUtils is printed and swallowed, so the
            // caller gets no error.
            try {
                if (Constants.mImagePreviewScanMap != null) {
                    // The weappAuthStr parameter is stripped before lookup, so the map key is the
                    // URL without it. An absent or empty entry does nothing.
                    orginUrl = Utils.removeParam(orginUrl, "weappAuthStr");
                    String content = Constants.mImagePreviewScanMap.get(orginUrl);
                    if (!TextUtils.isEmpty(content)) {
                        ScanUtils.dealScanResult(null, content);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 上传图片
     */
    @Override
    public void uploadImage(String path, final CommonCallback<String, Throwable> callback) {
        // Uploads the file at path with the login download permission type and the "im" argument,
        // passing null for the last two arguments.
        MessageManager.getInstance().upload(FileDownLoadConfig.DownLoadPermissionType.LOGIN_DOWNLOAD, "im", new File(path), null, null)
                .subscribe(new BaseSubscriber<ProgressResult<UploadFileInfo>>() {
            @Override
            public void onSuccess(ProgressResult<UploadFileInfo> uploadFileInfoProgressResult) {
                // Results that are not yet complete, or complete with no data, are ignored, so
                // callback.onSuccess receives only the uploaded file's id.
                if (uploadFileInfoProgressResult != null && uploadFileInfoProgressResult.isComplete()) {
                    UploadFileInfo uploadFileInfo = uploadFileInfoProgressResult.getData();
                    if (uploadFileInfo != null) {
                        String fileId = uploadFileInfo.getFileId();
                        callback.onSuccess(fileId);
                    }
                }
            }

            @Override
            public void onFail(Throwable throwable) {
                // Failures pass the Throwable to the caller unchanged.
                callback.onFail(throwable);
            }
        });
    }
}
