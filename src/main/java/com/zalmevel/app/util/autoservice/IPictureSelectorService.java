/*
 * Declares a chainable picker for pictures and video: every method returns an
 * IPictureSelectorService, so callers start from cretae with an Activity and chain settings such
 * as selection mode, limits, sizes, camera and preview options. Results reach the caller through
 * the CommonCallback given to forResult rather than as a return value.
 */
package com.zalmevel.app.util.autoservice;

import android.app.Activity;

import com.zalmevel.app.util.callback.CommonCallback;

import java.util.List;

public interface IPictureSelectorService {
    /**
     * These are plain ints sharing a range with SINGLE and MULTIPLE: TYPE_IMAGE and SINGLE are
     * both 1, and TYPE_VIDEO and MULTIPLE are both 2, so the compiler cannot catch one kind of
     * constant passed where the other is meant.
     */
    int TYPE_ALL                = 0;
    int TYPE_IMAGE              = 1;
    int TYPE_VIDEO              = 2;
    int SINGLE                  = 1;
    int MULTIPLE                = 2;

    IPictureSelectorService cretae(Activity activity);

    IPictureSelectorService openCamera(int mimeType);

    IPictureSelectorService openGallery(int chooseMode);

    IPictureSelectorService isCamera(boolean isCamera);

    IPictureSelectorService isCameraFront(boolean cameraFront);

    IPictureSelectorService isGif(boolean isGif);

    IPictureSelectorService forResult(CommonCallback commonCallback);

    IPictureSelectorService openPicturePreview();

    IPictureSelectorService previewVideo(boolean previewVideo);

    IPictureSelectorService setSingleSize(int size);

    IPictureSelectorService setTotalSize(int size);

    IPictureSelectorService forPreviewResult(int type);

    IPictureSelectorService previewImage(boolean previewImage);

    IPictureSelectorService maxSelectNum(int num);

    IPictureSelectorService selectionMode(int mode);

    IPictureSelectorService needScaleImage(boolean isImage);

    IPictureSelectorService isSingleVideoSelect(boolean isCamera);

    IPictureSelectorService setPhotoImageWater(int type);

    IPictureSelectorService setTitleBarBackgroundColor(int color);

    IPictureSelectorService setImageCompressType(int type);

    IPictureSelectorService setVideoRecodeMaxTimes(int time);

    IPictureSelectorService setPreviewImages(List<String> currentUrls);

    IPictureSelectorService unableEdit(boolean b);

    IPictureSelectorService continuousCameraCount(int type);
}
