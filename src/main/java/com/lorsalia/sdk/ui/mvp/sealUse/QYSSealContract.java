/*
 * Pairs the seal-use screen with its presenter. The presenter drives the use and calls View to
 * show connection progress, device and seal state, counts, photos, dialogs and the screens it
 * opens. The View reports button presses, photo uploads and shots, validity refreshes and
 * connection requests back through Presenter. The View receives its presenter through
 * setPresenter.
 */
package com.lorsalia.sdk.ui.mvp.sealUse;

import com.lorsalia.sdk.net.model.BatteryType;
import com.lorsalia.sdk.net.model.PhotoShutterType;
import com.lorsalia.sdk.net.model.QYSBtnType;
import com.lorsalia.sdk.net.model.QysSealRecordUrl;
import com.lorsalia.sdk.net.model.WaterMarkStatus;
import com.lorsalia.sdk.ui.QYSPhotoUploadBean;
import com.lorsalia.sdk.ui.QYSUsingInfo;

import java.util.List;

/**
 * The seal-use screen ({@link View}) and its presenter ({@link Presenter}).
 */
public interface QYSSealContract {

    interface View {

        /**
         * Takes the concrete QYSSealPresenter rather than the Presenter interface, so a view is
         * tied to that class.
         */
        void setPresenter(QYSSealPresenter presenter);

        void showToast(String msg);

        void showConnecting();

        void showConnectingMessage(String message);

        /** The presenter's name for {@link #showConnectingMessage(String)}. */
        default void setConnectingMessage(String message) {
            // Default body, so implementing views write only showConnectingMessage and both names
            // reach the same code.
            showConnectingMessage(message);
        }

        void hideConnecting();

        void triggerReconnect();

        void updateWaterMark(WaterMarkStatus status);

        void showLocationError(boolean issuccess, boolean finish);

        void finishWithResult();

        void onWifiConfigResult(int result);

        void showV5NetConfigDialog(boolean isOptional);

        void setNoNetFlagVisible(boolean show);

        /**
         * Each open passes the use type together with the session's shared QYSUsingInfo.
         */
        void openZhanginUse(int type, QYSUsingInfo info);

        void openHuiLangUse(int type, QYSUsingInfo info);

        void updateModelView(QYSSealModel model);

        void updateSealInfo(QYSSealModel model);

        void updateUseCount(int remaining, int total, boolean isNoLimit);

        void resetPhotos();

        void showPhotoItem(QYSPhotoUploadBean photoUploadBean);

        void showNoticeDialog(String message, boolean isGjzhz);

        void showCompleteDialog(String text);

        void showUploadingExitDialog();

        void showReauthDialog(String msg);

        void showOssConfigWarning();

        void toggleLocationLoading(boolean isShow);

        void showGlobalGuildDialog(int type);

        void showPermissionDialog(String title, String subtitle);

        void showUseGuildDialog(int useType, QYSUsingInfo info);

        void showBluetoothDialog();

        void showGpsDialog();

        void openPhotoPreview(int position, List<QYSPhotoUploadBean> data);

        /**
         * Takes the title and address of the seal's record page together in one QysSealRecordUrl.
         */
        void openRecordWebview(QysSealRecordUrl url);

        void sendSealUseMsg();

        void sendShutterEvent(PhotoShutterType shutterType, long createAt);

        boolean isCameraBusy();

        void openFinishPage(QYSUsingInfo info);

        void resetMonitor();

        void showProgress();

        void hideProgress();

        void showCameraAreaDialog(boolean isCheckAfterIknow);

        void updateBattery(int progress, BatteryType batteryType);

        void showDisabledDialog();

        void showVersionIncorrectDialog(String errorMsg);

        void showLongPressTips();

        void setExtraVisible(boolean isShow);

        void showCompleteConfirm();

        void showModelState(QYSSealModel model);
    }

    interface Presenter {

        void handleButton(QYSBtnType id);

        void uploadPhoto(QYSPhotoUploadBean photoBean);

        void takePhoto(boolean hasLocation);

        void refreshValidity();

        void connectDevice();
    }
}
