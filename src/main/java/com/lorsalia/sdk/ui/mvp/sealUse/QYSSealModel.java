package com.lorsalia.sdk.ui.mvp.sealUse;

import android.content.Context;
import android.content.Intent;

import com.lorsalia.sdk.R;
import com.lorsalia.sdk.net.model.PhotoShutterType;
import com.lorsalia.sdk.net.model.QYSArgsBean;
import com.lorsalia.sdk.net.model.QYSBtnType;
import com.lorsalia.sdk.net.model.QYSDisplayType;
import com.lorsalia.sdk.net.model.SealAuthResponse;
import com.lorsalia.sdk.net.model.SealUseAuthBean;
import com.lorsalia.sdk.net.model.SealUseSealBean;
import com.lorsalia.sdk.ui.QYSPhotoUploadBean;
import com.lorsalia.sdk.ui.QYSUploadStatus;
import com.lorsalia.sdk.ui.QYSUsingInfo;

import java.util.ArrayList;

/**
 * State of the seal-use screen: the use ({@link #usingInfo}, built from the start extra
 * "ARGS_INFO", a {@link QYSArgsBean}), what the screen shows, the photos taken, and the rules that
 * follow from the seal's device type and the server authorisation.
 * Device types: YDA/XDA (started by command, XDA adds ink), ZHANGIN / ZHANGIN_HANDLE and
 * HUILANG_WORK (guided use on their own screens), QUNJE... (networked Wi-Fi seals that start on
 * their own).
 */
public class QYSSealModel {

    public QYSUsingInfo usingInfo;
    public QYSDisplayType displayType = QYSDisplayType.DEFAULT;
    public PhotoShutterType shutterType = PhotoShutterType.SEAL_USED_CALLBACK;
    /** Monitored use, as the server authorisation says. */
    public boolean monitorSealUse;
    /** The same flag as the screen reads it; see {@link #syncFromAuth()}. */
    public boolean monitorMode;
    public String monitorId;
    public ArrayList<QYSPhotoUploadBean> photos = new ArrayList<>();
    /** A photo must be taken after each use. */
    public boolean photoRequired;
    /** An XDA seal is in ink-adding mode. */
    public boolean inkAdding;
    private boolean cameraAreaConfirmed;

    public QYSSealModel(Intent args) {
        usingInfo = new QYSUsingInfo();
        QYSArgsBean bean = args == null ? null : (QYSArgsBean) args.getSerializableExtra("ARGS_INFO");
        if (bean != null) {
            usingInfo.businessId = bean.getBusinessId();
            usingInfo.applyId = bean.getApplyId();
            usingInfo.applyCode = bean.getApplyCode();
            usingInfo.sealId = bean.getSealId();
            usingInfo.offline = bean.isOffline();
            usingInfo.needCallback = bean.isNeedCallback();
            usingInfo.batchId = bean.getBatchId();
            usingInfo.deviceNo = bean.getDeviceNo();
        }
    }

    /**
     * Brings the fields that the screen reads in line with what the presenter set from the server
     * (monitor flag, counts, auth id, photo rule).
     */
    public void syncFromAuth() {
        usingInfo.syncFromAuth();
        monitorMode = monitorSealUse;
        usingInfo.monitored = monitorSealUse && usingInfo.using;
        SealUseSealBean seal = seal();
        photoRequired = seal != null && seal.isTakingPhotoAfterUsed();
    }

    private SealUseSealBean seal() {
        SealAuthResponse response = usingInfo.getAuthResponse();
        return response == null ? null : response.getSeal();
    }

    private SealUseAuthBean auth() {
        SealAuthResponse response = usingInfo.getAuthResponse();
        return response == null ? null : response.getAuth();
    }

    private String deviceType() {
        SealUseSealBean seal = seal();
        String type = seal == null ? null : seal.getDeviceType();
        return type == null ? "" : type.toUpperCase();
    }

    public boolean isYda() {
        return deviceType().startsWith("YDA") || deviceType().startsWith("XDA");
    }

    public boolean isHuilang() {
        return deviceType().startsWith("HUILANG");
    }

    public boolean isZhanginDevice() {
        return deviceType().startsWith("ZHANGIN") || isHuilang();
    }

    public boolean isZhangin() {
        return isZhanginDevice();
    }

    public boolean isZhanginType4() {
        return "ZHANGIN_HANDLE".equals(deviceType());
    }

    public boolean isWifiDevice() {
        return deviceType().startsWith("QUNJE");
    }

    public boolean isSelfStartDevice() {
        return isWifiDevice();
    }

    /** A guided (Zhangin/HuiLang) seal is connected: its photos come from its own use screens. */
    public boolean isConnected() {
        return isZhanginDevice() && usingInfo.using;
    }

    /** A guided seal was used and disconnected; its photos are still shown. */
    public boolean isPhotoOnly() {
        return isZhanginDevice() && !usingInfo.using && !photos.isEmpty();
    }

    public boolean hasUsedSeal() {
        return !photos.isEmpty() || usingInfo.leftCount < usingInfo.getTotalCount();
    }

    /**
     * Every connected seal enters the using state: an unmonitored one is started at once, a
     * monitored one stays locked through the photo and the review and is started when it passes.
     */
    public boolean shouldStartOnConnect() {
        return true;
    }

    /** A monitored seal stays locked to its authorisation until the review passes. */
    public boolean needBindAuth() {
        return monitorSealUse && !usingInfo.offline && usingInfo.sealAuthId != null;
    }

    public boolean needNotifyZhanginConnect() {
        return !usingInfo.offline && usingInfo.sealAuthId != null;
    }

    public boolean needWaterMarkVerify() {
        SealUseSealBean seal = seal();
        return seal != null && seal.isWaterMarkVerify();
    }

    /** True from the second time asked: the camera-area notice is shown once per screen. */
    public boolean isCameraAreaConfirmed() {
        boolean confirmed = cameraAreaConfirmed;
        cameraAreaConfirmed = true;
        return confirmed;
    }

    public boolean isCameraForbidden() {
        SealUseSealBean seal = seal();
        return seal != null && seal.isForbidCamera();
    }

    public boolean isLocationRequired() {
        SealAuthResponse response = usingInfo.getAuthResponse();
        return response != null && response.getUsingLocation() != null;
    }

    public boolean needCheckLocation() {
        return isLocationRequired() && !usingInfo.offline;
    }

    public boolean isEncrypt() {
        SealUseAuthBean auth = auth();
        return auth != null && auth.isEncrypt();
    }

    public boolean allowReshoot() {
        SealUseAuthBean auth = auth();
        return auth != null && auth.isAllowReshoot();
    }

    public boolean isUploading() {
        for (QYSPhotoUploadBean photo : photos) {
            if (photo.status == QYSUploadStatus.UPLOADING) {
                return true;
            }
        }
        return false;
    }

    /** A photo is still uploading or was never sent. */
    public boolean hasPendingUploads() {
        for (QYSPhotoUploadBean photo : photos) {
            if (photo.status == null || photo.status == QYSUploadStatus.UPLOADING) {
                return true;
            }
        }
        return false;
    }

    /** Left button: disconnect while using, or complete once no use is left. */
    public QYSBtnType getLeftBtnType() {
        if (!usingInfo.using) {
            return QYSBtnType.NULL;
        }
        if (displayType != QYSDisplayType.DEFAULT && displayType != QYSDisplayType.MONITOR_SEAL_USED) {
            return QYSBtnType.NULL;
        }
        if (!usingInfo.unlimited && usingInfo.leftCount <= 0) {
            return QYSBtnType.COMPLETE;
        }
        return QYSBtnType.EXIT;
    }

    /** Right button: finish the use while uses remain. */
    public QYSBtnType getRightBtnType() {
        if (getLeftBtnType() == QYSBtnType.EXIT) {
            return QYSBtnType.COMPLETE;
        }
        return QYSBtnType.NULL;
    }

    /** The action of the shutter when the position is known. */
    public QYSBtnType getLocatedBtnType() {
        switch (displayType) {
            case MONITOR_PHOTO:
            case MONITOR_REPHOTO:
                return QYSBtnType.PHOTO;
            case MONITOR_PHOTOED:
                return QYSBtnType.SEND_MONITOT;
            case MONITOR_SEAL_USED:
                return QYSBtnType.SEAL_AGAIN;
            case DEFAULT:
                return allowReshoot() ? QYSBtnType.RESHOOT_PHOTO : QYSBtnType.NULL;
            default:
                return QYSBtnType.NULL;
        }
    }

    /** Without a position the shutter does nothing when the use needs one. */
    public QYSBtnType getUnlocatedBtnType() {
        return isLocationRequired() ? QYSBtnType.NULL : getLocatedBtnType();
    }

    /** Asked when leaving with uses left. */
    public String getCompleteTip(Context context) {
        return context.getString(R.string.qys_seal_complete_tip, usingInfo.remainCount);
    }

    /** Asked when finishing with uses left. */
    public String getCompleteMessage(Context context) {
        return context.getString(R.string.qys_seal_complete_message, usingInfo.leftCount);
    }
}
