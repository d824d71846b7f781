package com.lorsalia.sdk.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorsalia.sdk.R;
import com.lorsalia.sdk.base.BaseActivity;
import com.lorsalia.sdk.config.QYSManager;
import com.lorsalia.sdk.eventbus.QysSealEventBus;
import com.lorsalia.sdk.eventbus.QysSealSubscribe;
import com.lorsalia.sdk.eventbus.QysSealThreadMode;
import com.lorsalia.sdk.net.QYSNetDetail;
import com.lorsalia.sdk.net.model.BatteryType;
import com.lorsalia.sdk.net.model.PhotoShutterType;
import com.lorsalia.sdk.net.model.QYSBtnType;
import com.lorsalia.sdk.net.model.QYSCompleteReasonValidate;
import com.lorsalia.sdk.net.model.QYSDisplayType;
import com.lorsalia.sdk.net.model.QysMsgBean;
import com.lorsalia.sdk.net.model.QysSealEvent;
import com.lorsalia.sdk.net.model.QysSealLocation;
import com.lorsalia.sdk.net.model.QysSealRecordUrl;
import com.lorsalia.sdk.net.model.WaterMarkStatus;
import com.lorsalia.sdk.ui.huilang.QYSHuiLangSealUseActivity;
import com.lorsalia.sdk.ui.mvp.sealUse.QYSSealContract;
import com.lorsalia.sdk.ui.mvp.sealUse.QYSSealModel;
import com.lorsalia.sdk.ui.mvp.sealUse.QYSSealPresenter;
import com.lorsalia.sdk.ui.zhangin.QYSZhanginSealUseActivity;
import com.lorsalia.sdk.ui.zhangin.QYSZhanginUtil;
import com.lorsalia.sdk.ui.zhangin.wedgit.QYSSealConnectingView;
import com.lorsalia.sdk.util.DisplayUtil;
import com.lorsalia.sdk.util.QYSFileUtils;
import com.lorsalia.sdk.util.QYSHandler;
import com.lorsalia.sdk.util.QysSealGeoUtil;
import com.lorsalia.sdk.util.QysSealLogger;
import com.lorsalia.sdk.util.StatusUtil;
import com.lorsalia.sdk.util.ToastUtil;
import com.lorsalia.sdk.util.camera.QYSCameraInterface;
import com.lorsalia.sdk.wedgit.QYSBatteryContainer;
import com.lorsalia.sdk.wedgit.QYSBatteryView;
import com.lorsalia.sdk.wedgit.QYSCameraView;
import com.lorsalia.sdk.wedgit.QYSItemPhotoView;
import com.lorsalia.sdk.wedgit.dialog.QYSQunJNetConfigDialog;
import com.lorsalia.sdk.wedgit.dialog.QYSThemeDialog;
import com.lorsalia.sdk.wedgit.dialog.QYSZhanginUseGlobleGuildDialog;
import com.lorsalia.sdk.wedgit.dialog.QYSZhanginUseGuildDialog;
import com.lorsalia.sdk.wedgit.location.QysLocationErrorDialog;
import com.lorsalia.sdk.wedgit.location.QysLocationLoadingDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Most view methods read the bound views without null checks, so they must only run after onCreate
 * has bound them; only cameraView and monitorView are null-checked in a few places.
 */
public class LorsaLiaActivity extends BaseActivity implements QYSSealContract.View {

    private static final String TAG = "LorsaLiaActivity";
    private Button startConnectButton;
    private LinearLayout centerHolder;
    QYSCameraView cameraView;
    /**
     * Copied from the model in updateSealInfo and sent by sendSealUseMsg; it stays 0 until
     * updateSealInfo first runs.
     */
    private long usingId;

    private LinearLayout bottomHolder;
    private TextView tvPrev;
    private TextView tvPrevSub;

    private RelativeLayout connectedHolder;

    private Button leftButton;
    private Button rightButton;
    private TextView monitorTipsView;
    private QYSMonitorView monitorView;
    FrameLayout cameraHolder;
    private QYSSealConnectingView connectingView;
    private QysLocationLoadingDialog locationLoadingDialog;

    QYSQunJNetConfigDialog wifiConfigDialog;

    QYSSealPresenter presenter;
    QYSThemeDialog themeDialog;

    private RelativeLayout forbidCameraHolder;
    private TextView emptyHolderText;

    private RelativeLayout headHolder;
    TextView sealNameView;
    QYSItemPhotoView photoView;
    private TextView remindCountView;
    private TextView usedCountView;
    private TextView guildView;
    private TextView noNetFlagView;
    TextView singleActionButton;
    private QYSBatteryContainer batteryContainer;
    QYSPhotoUploadChooseView photoUploadChooseView;

    /**
     * Receives the messages queued by sendSealUseMsg and sendShutterEvent, and its busy state is
     * what isCameraBusy reports, which back-press and the long-press dialog use to block leaving.
     * onResume also posts its delayed reconnect check here, and onDestroy clears every pending
     * callback and message.
     */
    QYSHandler shutterHandler = new QYSHandler() {

        @Override
        public void onCloseCamera() {
            // Camera release is a static call on QYSCameraView; the view itself is only hidden,
            // not removed.
            if (cameraView != null) {
                QYSCameraView.releaseCamera();
                cameraView.setVisibility(View.GONE);
            }
        }

        @Override
        public void onShutter(PhotoShutterType shutterType) {
            // The shutter type is written to the shared model for every shutter event, not only
            // for the monitor case below.
            presenter.model.shutterType = shutterType;
            // Only in monitor mode does a seal-used callback move the display to MONITOR_SEAL_USED
            // and re-render; any other combination leaves the display type unchanged.
            if (presenter.model.monitorMode && PhotoShutterType.SEAL_USED_CALLBACK == shutterType) {
                presenter.model.displayType = QYSDisplayType.MONITOR_SEAL_USED;
                presenter.view.updateModelView(presenter.model);
            }
            // The preview restarts after every shutter event, whatever its type.
            QYSCameraView.restartPreview();
        }
    };

    @Override
    public void setPresenter(QYSSealPresenter presenter) {
        // The only place the presenter field is assigned; every handler here that reads presenter
        // depends on this having run.
        this.presenter = presenter;
    }

    @Override
    public void showToast(String msg) {
        ToastUtil.show(this, msg);
    }

    @Override
    public void showConnecting() {
        // Prevents reopening the overlay on an activity that is already finishing;
        // showConnectingIfActive applies the same check before calling here.
        if (isFinishing()) {
            return;
        }
        connectingView.setVisibility(View.VISIBLE);
        connectingView.startLoading();
    }

    @Override
    public void showConnectingMessage(String message) {
        // The message is set even when the overlay is hidden, so it shows the next time the
        // overlay opens.
        connectingView.setMessage(message);
    }

    @Override
    public void updateWaterMark(WaterMarkStatus status) {
        if (cameraView != null) {
            cameraView.setWaterMarkStatus(status);
        }
    }

    @Override
    public void hideConnecting() {
        connectingView.setVisibility(View.GONE);
    }

    @Override
    public void triggerReconnect() {
        // A reconnect is triggered by clicking the overlay's own reconnect button, which ends up
        // in QysConnectingClickListener.onReConnect; while the overlay is hidden nothing happens.
        if (connectingView.getVisibility() == View.VISIBLE) {
            connectingView.reconnectButton.performClick();
        }
    }

    @Override
    public void showLocationError(boolean issuccess, boolean finish) {
        // Posting on batteryContainer defers the dialog to the UI queue: 500 ms when finish is
        // true, otherwise the next pass. The dialog cannot be cancelled, so its listener is the
        // only way out, and only the finish variant closes the activity with a result.
        batteryContainer.postDelayed(() -> {
            QysLocationErrorDialog locationErrorDialog = QysLocationErrorDialog.newInstance(issuccess, finish);
            locationErrorDialog.setCancelable(false);
            locationErrorDialog.show(getSupportFragmentManager(), TAG);
            locationErrorDialog.listener = () -> {
                if (finish) {
                    finishWithResult();
                }
            };
        }, finish ? 500 : 0);
    }

    @Override
    public void finishWithResult() {
        // Order matters: the presenter ends the session first, then RESULT_OK is set before finish
        // so the caller receives it.
        presenter.finishUsing();
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    protected void showConnectingIfActive() {
        if (!isFinishing()) {
            showConnecting();
        }

    }

    @Override
    public void onWifiConfigResult(int result) {
        // Results are ignored unless the latest wifi dialog is still showing.
        if (wifiConfigDialog != null && wifiConfigDialog.isShowing()) {
            // Codes 0 and 3 both clear the no-network flag and dismiss the dialog; 1 and 2 only
            // toast and leave it open; any other code only stops the spinner below.
            if (result == 0 || result == 3) {
                setNoNetFlagVisible(false);
            }
            QYSQunJNetConfigDialog dialog = wifiConfigDialog;
            if (result == 0) {
                ToastUtil.show(dialog.getContext(), dialog.context.getString(R.string.qys_seal_using_wifi_config_success));
                dialog.dismiss();
            } else if (result == 1 || result == 2) {
                ToastUtil.show(dialog.getContext(), dialog.context.getString(R.string.qys_seal_using_wifi_config_faild));
            } else if (result == 3) {
                ToastUtil.show(dialog.getContext(), dialog.context.getString(R.string.qys_seal_using_wifi_config_already_connect));
                dialog.dismiss();
            }
            // The loading view is hidden and its icon animation cleared for every result code that
            // reaches here.
            dialog.loadingView.setVisibility(View.GONE);
            if (dialog.loadingIcon != null) {
                dialog.loadingIcon.clearAnimation();
            }
        }

    }

    @Override
    protected void loadRecordUrl() {
        presenter.loadRecordUrl();
    }

    @Override
    public void showV5NetConfigDialog(boolean isOptional) {
        // When isOptional is false the forced-content text is used, and pressing ignore then hides
        // the overlay and disconnects; in the optional case ignoring only closes the dialog.
        String content = getString(!isOptional ? R.string.qys_seal_using_v5net_config_force_content : R.string.qys_seal_using_v5net_config_advise_content);
        QYSThemeDialog.Builder builder = new QYSThemeDialog.Builder();
        builder.title = getString(R.string.notice);
        builder.content = content;
        builder.setNegative(getString(R.string.qys_seal_common_ignore), () -> {
            if (!isOptional) {
                hideConnecting();
                presenter.disconnect();
            }
        }).setPositive(getString(R.string.qys_seal_using_v5net_wifi_connect), new QYSThemeDialog.OnClickListener() {
            @Override
            public void onClick() {
                wifiConfig();
            }
        });
        QYSThemeDialog dialog = QYSThemeDialog.newInstance(builder);
        dialog.show(getSupportFragmentManager(), TAG);
    }

    /**
     * A new dialog replaces the field on each call, so onWifiConfigResult only reports to the
     * latest one. The entered SSID and password go to configWifiV5 when the model marks the device
     * as a wifi device, otherwise to configWifi, and dismissing the dialog for any reason hides
     * the connecting overlay.
     */
    private void wifiConfig() {
        wifiConfigDialog = new QYSQunJNetConfigDialog(LorsaLiaActivity.this);
        wifiConfigDialog.show();
        wifiConfigDialog.onConfigListener = (ssidName, ssidPwd) -> {
            if (presenter.model.isWifiDevice()) {
                presenter.connector.configWifiV5(ssidName, ssidPwd);
            } else {
                presenter.connector.configWifi(ssidName, ssidPwd);
            }
        };
        wifiConfigDialog.setOnDismissListener(dialog -> hideConnecting());
    }

    /**
     * The bean is reset to UPLOADING at progress 0 and the list redrawn before the upload starts,
     * so the row leaves its failed state at once; the retry is then recorded by bean id.
     */
    private void retryUpload(QYSPhotoUploadBean bean) {
        bean.status = QYSUploadStatus.UPLOADING;
        bean.progress = 0;
        photoUploadChooseView.notifyDataChanged();
        presenter.uploadPhoto(bean);
        QYSPassBackHelper.getInstance();
        QYSPassBackHelper.markRetry(bean.id);
    }

    @Override
    public void setNoNetFlagVisible(boolean show) {
        noNetFlagView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onNetworkStateChanged(boolean isActive) {
        // Only a real change is handled, so repeated reports of the same state do nothing. Losing
        // the network closes the connection and shows a notice whose OK finishes the activity,
        // with RESULT_OK only when needCallback is true.
        if (presenter.networkAvailable != isActive) {
            presenter.networkAvailable = isActive;
            if (!presenter.networkAvailable) {
                presenter.closeConnection();
                presenter.view.showNoticeDialog(presenter.context.getString(R.string.intelligent_usage_network_error), presenter.model.usingInfo.needCallback);
            }
        }
    }

    @Override
    public void openZhanginUse(int type, QYSUsingInfo info) {
        // Monitoring is switched off before leaving for the sub-activity and onResume switches it
        // back on. Request code 240 is shared with openHuiLangUse, and onActivityResult treats
        // both the same way.
        presenter.setMonitorFlag(false);
        Intent intent = new Intent(this, QYSZhanginSealUseActivity.class);
        intent.putExtra("ARGS_USE_TYPE", type);
        intent.putExtra("ARGS_USE_INFO", info);
        startActivityForResult(intent, 240);
    }

    @Override
    public void openHuiLangUse(int type, QYSUsingInfo info) {
        presenter.setMonitorFlag(false);
        Intent intent = new Intent(this, QYSHuiLangSealUseActivity.class);
        intent.putExtra("ARGS_USE_TYPE", type);
        intent.putExtra("ARGS_USE_INFO", info);
        startActivityForResult(intent, 240);
    }


    @Override
    public void updateModelView(QYSSealModel model) {
        // The camera view receives the display type before applyLayoutState below, which reads
        // cameraView.displayType to decide whether the upload list shows.
        cameraView.setUiDisplayType(model.displayType);
        // Auto-capture is on for DEFAULT and MONITOR_SEAL_USING and off for MONITOR_PHOTO; every
        // other type leaves it as it was. MONITOR_PHOTO also hides the monitor view and reopens
        // the camera.
        switch (model.displayType) {
            case DEFAULT:
                QYSCameraInterface.getInstance().autoCapture = true;
                break;
            case MONITOR_PHOTO:
                QYSCameraInterface.getInstance().autoCapture = false;
                QYSCameraInterface.getInstance().restart();
                monitorView.setVisibility(View.GONE);
                cameraView.openCamera();
                break;
            case MONITOR_SEAL_USING:
                QYSCameraInterface.getInstance().autoCapture = true;
                QYSCameraInterface.getInstance().restart();
                break;
            default:
                break;
        }

        // Tips show only for MONITOR_PHOTO or MONITOR_PHOTOED on a monitored session; for example
        // MONITOR_SEAL_USING with monitored true hides them. DEFAULT also hides the extra view.
        if (model.displayType == QYSDisplayType.DEFAULT) {
            monitorTipsView.setVisibility(View.GONE);
            setExtraVisible(false);
        } else {
            boolean checkPhotoType = model.displayType == QYSDisplayType.MONITOR_PHOTO || model.displayType == QYSDisplayType.MONITOR_PHOTOED;
            boolean isGjzhz = model.usingInfo.monitored;
            boolean isShowTipsView = checkPhotoType && isGjzhz;
            monitorTipsView.setVisibility(isShowTipsView ? View.VISIBLE : View.GONE);
        }

        // Connected or photo-only sessions show the latest photo instead of the live preview;
        // INVISIBLE keeps the camera's layout space while it is not drawn.
        if (model.isConnected() || model.isPhotoOnly()) {
            photoView.setVisibility(View.VISIBLE);
            cameraView.setVisibility(View.INVISIBLE);
            guildView.setVisibility(View.VISIBLE);
            tvPrevSub.setVisibility(View.INVISIBLE);
        } else {
            photoView.setVisibility(View.GONE);
            cameraView.setVisibility(View.VISIBLE);
            guildView.setVisibility(View.GONE);
            tvPrevSub.setVisibility(View.VISIBLE);
        }

        // Every model update returns to the framed layout (state 1), even if the user had switched
        // to full screen.
        applyLayoutState(1);

        // 更新用印次数提示文字
        updateUseCount(model.usingInfo.remainCount, model.usingInfo.getTotalCount(), model.usingInfo.unlimited);

        // Title and hint are picked per display type: MONITOR_PHOTO and MONITOR_REPHOTO share the
        // same texts, and DEFAULT's hint is empty once connected.
        String previewText;
        String contentText;
        switch (model.displayType) {
            case DEFAULT:
                previewText = "用印照片";
                contentText = model.isConnected() ? "" : "请把镜头对准您用印的区域";
                break;
            case MONITOR_PHOTO:
            case MONITOR_REPHOTO:
                previewText = "申请用印";
                contentText = "请将章桶放置在文件需要盖章的位置，确保文件内容完整被拍摄，正对文件进行拍照";
                break;
            case MONITOR_PHOTOED:
                previewText = "申请用印";
                contentText = "章桶和文件不可移动位置，否则章桶将自动锁定，申请授权失败";
                break;
            case MONITOR_SEAL_USING:
                previewText = "请按压印章用印";
                contentText = "审批已通过，请将镜头对准章桶并按压印章用印，请勿移动文件和章桶位置，否则章桶将自动锁定";
                break;
            case MONITOR_SEAL_USED:
                previewText = "用印照片";
                contentText = "审批已通过，请将镜头对准章桶并按压印章用印，请勿移动文件和章桶位置，否则章桶将自动锁定";
                break;
            default:
                previewText = "";
                contentText = "";
                break;
        }
        tvPrev.setText(previewText);
        tvPrevSub.setText(contentText);

        // The single button shows when the session can finish and seals remain, for any wifi
        // device, or for a photo-only session with seals left. Example: photoRequired false,
        // connected, remainCount 0, not wifi, not photo-only gives canBack true, but the
        // remainCount check turns it false and the button hides; a wifi device would show it
        // whatever remainCount is.
        boolean canDismiss = model.photoRequired && model.hasUsedSeal();
        boolean canBack = !model.photoRequired && model.isConnected();
        boolean showSingleButton = canBack || canDismiss;
        showSingleButton = showSingleButton && model.usingInfo.remainCount > 0;
        boolean canReplace = model.isPhotoOnly();
        canReplace = canReplace && model.usingInfo.remainCount > 0;
        showSingleButton = showSingleButton || model.isWifiDevice() || canReplace;
        if (showSingleButton) {
            singleActionButton.setVisibility(View.VISIBLE);
            // Wifi devices get the wifi-config label and wifi icon; every other case gets the
            // finish label and power-off icon.
            singleActionButton.setText(getString(model.isWifiDevice() ? R.string.qys_seal_using_btn_wificonfig : R.string.qys_seal_using_btn_finish));

            Drawable drawable = getResources().getDrawable(model.isWifiDevice() ? R.drawable.seal_icon_wifi : R.drawable.icon_poweroff);
            // setCompoundDrawables draws with the drawable's own bounds, so they must be set first
            // or the icon has no size.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            singleActionButton.setCompoundDrawables(null, drawable, null, null);
        } else {
            singleActionButton.setVisibility(View.GONE);
        }
        QYSBtnType btnLeft = model.getLeftBtnType();
        QYSBtnType btnRight = model.getRightBtnType();

        // With both types NULL the bar is INVISIBLE and keeps its space; otherwise each NULL
        // button is GONE, though both texts are still set from getName.
        if (btnLeft == QYSBtnType.NULL && btnRight == QYSBtnType.NULL) {
            bottomHolder.setVisibility(View.INVISIBLE);
        } else {
            bottomHolder.setVisibility(View.VISIBLE);
            leftButton.setVisibility(btnLeft == QYSBtnType.NULL ? View.GONE : View.VISIBLE);
            rightButton.setVisibility(btnRight == QYSBtnType.NULL ? View.GONE : View.VISIBLE);
            leftButton.setText(btnLeft.getName());
            rightButton.setText(btnRight.getName());
        }
        boolean isPhotoType= model.isConnected() || model.isPhotoOnly();
        // The empty-list hint shows only while photos rather than the preview are displayed and
        // the model has no photos yet.
        emptyHolderText.setVisibility(isPhotoType && model.photos.isEmpty() ? View.VISIBLE : View.GONE);

    }

    @Override
    public void updateSealInfo(QYSSealModel model) {
        QYSUsingInfo info = model.usingInfo;
        // The id captured here is what sendSealUseMsg sends later.
        usingId = model.usingInfo.usingId;
        sealNameView.setText(info.getDetail().getSeal().getName());
        photoUploadChooseView.setData(model.photos);
        // The monitor view receives business id, seal id and seal code as plain field writes on
        // each update.
        QYSMonitorView monitor = monitorView;
        monitor.businessId = info.businessId;
        monitor.sealId = info.sealId;
        monitor.sealCode = info.getSealCode();
        updateUseCount(info.remainCount, info.getTotalCount(), info.unlimited);
        // The start button is enabled only for unmonitored sessions; for monitored ones it keeps
        // whatever state it had.
        if (!info.monitored) {
            startConnectButton.setEnabled(true);
            startConnectButton.setBackgroundResource(R.drawable.qys_seal_button_solid_normal_0);
        }
    }

    @Override
    public void updateUseCount(int remaining, int total, boolean isNoLimit) {
        // Each count is formatted into its string resource and the number inside it is
        // highlighted. Example: remaining 3, total 10 gives 3 in the remaining text and 7 in the
        // used text. The remaining text hides for unlimited sessions while the used text stays. An
        // exception ends the update at that point with nothing reported.
        try {
            String sealUseLeftStr = getString(R.string.seal_use_left);
            String leftCount = String.format(sealUseLeftStr, remaining);
            SpannableString leftSpannableString = highlightMatches(getResources().getColor(R.color.qys_seal_btn_normal), leftCount, String.valueOf(remaining));
            remindCountView.setText(leftSpannableString);
            remindCountView.setVisibility(isNoLimit ? View.GONE : View.VISIBLE);
            String sealUseHasUseStr = getString(R.string.seal_use_hasuse);
            String usedCount = String.format(sealUseHasUseStr, total - remaining);
            SpannableString usedSpannableString = highlightMatches(getResources().getColor(R.color.qys_seal_btn_normal), usedCount, String.valueOf(total - remaining));
            usedCountView.setText(usedSpannableString);
        } catch (Exception e) {

        }
    }

    @Override
    public void resetPhotos() {
        photoUploadChooseView.notifyDataChanged();
    }

    @Override
    public void showPhotoItem(QYSPhotoUploadBean photoUploadBean) {
        photoView.setData(photoUploadBean);
    }

    @Override
    public void showNoticeDialog(String message, boolean isGjzhz) {
        QYSThemeDialog.Builder builder = new QYSThemeDialog.Builder();
        builder.title = getString(R.string.notice);
        builder.content = message;
        // OK finishes in every case, setting RESULT_OK only when the flag is true; the dialog
        // cannot be cancelled.
        builder.setSingleButton(getString(R.string.theme_dialog_ok), new QYSThemeDialog.OnClickListener() {
            @Override
            public void onClick() {
                if (isGjzhz) {
                    setResult(Activity.RESULT_OK);
                }
                finish();
            }
        }).cancelable = false;
        QYSThemeDialog dialog = QYSThemeDialog.newInstance(builder);
        dialog.show(getSupportFragmentManager(), TAG);
    }

    @Override
    public void showCompleteDialog(String text) {
        QYSThemeDialog.Builder builder = new QYSThemeDialog.Builder();
        builder.title = getString(R.string.qys_seal_dialog_seal_sure_complete_this);
        builder.content = text;
        // Cancel only closes the dialog; OK ends the session and finishes with RESULT_OK.
        builder.setNegative(getString(R.string.cancel), null).setPositive(getString(R.string.ok), new QYSThemeDialog.OnClickListener() {
            @Override
            public void onClick() {
                finishWithResult();
            }
        });
        QYSThemeDialog dialog = QYSThemeDialog.newInstance(builder);
        dialog.show(getSupportFragmentManager(), TAG);

    }

    @Override
    public void showUploadingExitDialog() {
        String msg = getString(R.string.qys_bluetooch_exit_tip_for_uploading);
        QYSThemeDialog.Builder builder = new QYSThemeDialog.Builder();
        builder.title = getString(R.string.notice);
        builder.content = msg;
        builder.setSingleButton(getString(R.string.theme_dialog_ok), null);
        QYSThemeDialog dialog = QYSThemeDialog.newInstance(builder);
        dialog.show(getSupportFragmentManager(), TAG);
    }

    @Override
    public void showReauthDialog(String msg) {
        QYSThemeDialog.Builder builder = new QYSThemeDialog.Builder();
        builder.title = getString(R.string.notice);
        builder.content = msg;
        // Re-authorising refreshes the connector and returns the screen to MONITOR_PHOTO, which
        // through updateModelView turns auto-capture off and reopens the camera.
        builder.setSingleButton(getString(R.string.qys_seal_reauth), new QYSThemeDialog.OnClickListener() {
            @Override
            public void onClick() {
                presenter.updateConnector();
                presenter.model.displayType = QYSDisplayType.MONITOR_PHOTO;
                presenter.view.updateModelView(presenter.model);
            }
        }).cancelable = false;
        QYSThemeDialog dialog = QYSThemeDialog.newInstance(builder);
        dialog.show(getSupportFragmentManager(), TAG);
    }

    @Override
    public void showOssConfigWarning() {
        QYSThemeDialog.Builder builder = new QYSThemeDialog.Builder();
        builder.title = getString(R.string.notice);
        builder.content = getString(R.string.qys_seal_using_cannot_config_by_oss);
        builder.setSingleButton(getString(R.string.qys_i_know), null);
        QYSThemeDialog dialog = QYSThemeDialog.newInstance(builder);
        dialog.show(getSupportFragmentManager(), TAG);
    }

    @Override
    public void toggleLocationLoading(boolean isShow) {
        // Showing always creates a new dialog; hiding dismisses only the most recent one, and only
        // while its dialog is showing.
        if (isShow) {
            locationLoadingDialog = new QysLocationLoadingDialog();
            locationLoadingDialog.setCancelable(false);
            locationLoadingDialog.show(getSupportFragmentManager(), TAG);
            return;
        }
        if (locationLoadingDialog != null && locationLoadingDialog.getDialog() != null
                && locationLoadingDialog.getDialog().isShowing()) {
            locationLoadingDialog.dismiss();
        }

    }

    @Override
    public void showGlobalGuildDialog(int type) {
        QYSZhanginUseGlobleGuildDialog dialog = QYSZhanginUseGlobleGuildDialog.newInstance(type);
        dialog.show(getSupportFragmentManager(), TAG);
    }

    @Override
    public void showPermissionDialog(String title, String subtitle) {
        QYSThemeDialog.Builder builder = new QYSThemeDialog.Builder();
        builder.title = title;
        builder.content = subtitle;
        builder.setSingleButton(getString(R.string.qys_seal_permission_dialog_ok), null);
        QYSThemeDialog dialog = QYSThemeDialog.newInstance(builder);
        dialog.show(getSupportFragmentManager(), TAG);
    }

    @Override
    public void showUseGuildDialog(int useType, QYSUsingInfo info) {
        QYSZhanginUseGuildDialog dialog = QYSZhanginUseGuildDialog.newInstance(useType);
        dialog.show(getSupportFragmentManager(), TAG);
        // The device type decides which sub-activity opens: HUILANG_WORK goes to the HuiLang
        // screen, every other type to Zhangin.
        dialog.onClickListener = () -> {
            if ("HUILANG_WORK".equals(info.getDetail().getSeal().getDeviceType())) {
                openHuiLangUse(useType, info);
            } else {
                openZhanginUse(useType, info);
            }
        };
    }

    @Override
    public void showBluetoothDialog() {
        QYSThemeDialog.Builder builder = new QYSThemeDialog.Builder();
        builder.title = getString(R.string.notice_open_bluetooth);
        builder.content = getString(R.string.request_open_bluetooth);
        builder.setSingleButton(getString(R.string.ok), new QYSThemeDialog.OnClickListener() {
            @Override
            public void onClick() {
                // Monitoring is switched off before opening system settings; onResume switches it
                // back on when the user returns.
                presenter.setMonitorFlag(false);
                Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
                startActivity(intent);
            }
        }).cancelable = false;
        QYSThemeDialog dialog = QYSThemeDialog.newInstance(builder);
        dialog.show(getSupportFragmentManager(), TAG);
    }

    @Override
    public void showGpsDialog() {
        QYSThemeDialog.Builder builder = new QYSThemeDialog.Builder();
        builder.title = getString(R.string.notice);
        builder.content = getString(R.string.request_open_gps_content);
        builder.setSingleButton(getString(R.string.ok), new QYSThemeDialog.OnClickListener() {
            @Override
            public void onClick() {
                presenter.setMonitorFlag(false);
                Intent locationIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(locationIntent);
            }
        }).cancelable = false;
        QYSThemeDialog dialog = QYSThemeDialog.newInstance(builder);
        dialog.show(getSupportFragmentManager(), TAG);
    }

    @Override
    public void openPhotoPreview(int position, List<QYSPhotoUploadBean> data) {
        // The list is cast to ArrayList to pass it as a Serializable extra, so callers must hand
        // in an ArrayList or the cast fails.
        presenter.setMonitorFlag(false);
        Intent intent = new Intent(LorsaLiaActivity.this, QYSPhotoPreviewActivity.class);
        intent.putExtra("EXTRAS_ORIGIN_DATA", (ArrayList) data);
        intent.putExtra("position", position);
        startActivity(intent);
    }

    @Override
    public void openRecordWebview(QysSealRecordUrl url) {
        presenter.setMonitorFlag(false);
        Intent intent = new Intent(this, QYSWebviewActivity.class);
        intent.putExtra("QysSealRecordUrl", url);
        startActivity(intent);
    }


    @Override
    public void sendSealUseMsg() {
        // Both send methods queue on shutterHandler; this one carries only the using id captured
        // by updateSealInfo.
        shutterHandler.sendMsg(new QysMsgBean(usingId));
    }


    @Override
    public void sendShutterEvent(PhotoShutterType shutterType, long createAt) {

        // Carries the shutter type and its creation time; onShutter later writes the type to the
        // model and restarts the preview.
        shutterHandler.sendMsg(new QysMsgBean(shutterType, createAt));
    }

    @Override
    public boolean isCameraBusy() {
        return shutterHandler.isBusy();
    }

    @Override
    public void openFinishPage(QYSUsingInfo info) {
        presenter.setMonitorFlag(false);

        Intent intent = new Intent(LorsaLiaActivity.this, QYSSealHandlerFinishActivity.class);
        intent.putExtra("ARGS_BUSINESSID", info.businessId);
        intent.putExtra("ARGS_AUTHID", info.authId);
        QYSCompleteReasonValidate validate = info.getDetail().getCompleteReasonValidate();
        // The reason flag is false when the detail has no validate object. The screen reports with
        // code 253, and RESULT_OK there finishes this activity too.
        intent.putExtra("ARGS_NEED_FILL_REASON", validate != null && validate.need);
        startActivityForResult(intent, 253);
    }

    @Override
    public void resetMonitor() {
        if (monitorView != null) {
            monitorView.reset();
        }
    }

    @Override
    public void showProgress() {
        // Shows only when a loading dialog exists, is not already showing and the activity is not
        // destroyed.
        if (loadingDialog != null && !loadingDialog.isShowing() && !isDestroyed()) {
            loadingDialog.show();
        }
    }

    @Override
    public void hideProgress() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void showCameraAreaDialog(boolean isCheckAfterIknow) {
        QYSThemeDialog.Builder builder = new QYSThemeDialog.Builder();
        builder.cancelable = false;
        builder.title = getString(R.string.notice);
        builder.content = getString(R.string.qys_bluetooth_notice_camera_area_dialog_content);
        // With the flag set, acknowledging starts the use flow; otherwise the dialog only informs.
        builder.setSingleButton(getString(R.string.qys_i_know), () -> {
            if (isCheckAfterIknow) {
                presenter.startUsing();
            }
        });
        QYSThemeDialog dialog = QYSThemeDialog.newInstance(builder);
        dialog.show(getSupportFragmentManager(), TAG);
    }

    @Override
    public void updateBattery(int progress, BatteryType batteryType) {
        QYSBatteryContainer container = batteryContainer;
        // The percent text shows only in PERCENT mode; LEVEL mode leaves it blank.
        container.percentText.setText(batteryType == BatteryType.PERCENT ? progress + "%" : "");
        int color;
        int backgroundRes;
        // PERCENT and LEVEL use different scales: PERCENT is red at 20 or below and orange at 40
        // or below, LEVEL is red at 1 or below and orange at 2 or below, anything higher is green.
        // Example: LEVEL 2 gives orange, PERCENT 35 gives orange, PERCENT 41 gives green.
        if (progress <= 20 && batteryType == BatteryType.PERCENT || progress <= 1 && batteryType == BatteryType.LEVEL) {
            color = container.getResources().getColor(R.color.qys_seal_theme_red);
            backgroundRes = R.drawable.shape_battery_low;
        } else if (progress <= 40 && batteryType == BatteryType.PERCENT || progress <= 2 && batteryType == BatteryType.LEVEL) {
            color = container.getResources().getColor(R.color.qys_seal_theme_orange);
            backgroundRes = R.drawable.shape_battery_warning;
        } else {
            color = container.getResources().getColor(R.color.qys_seal_theme_green);
            backgroundRes = R.drawable.shape_battery_full;
        }
        container.batteryBackground.setBackgroundResource(backgroundRes);
        container.percentText.setTextColor(color);
        QYSBatteryView batteryView = container.batteryView;
        batteryView.batteryType = batteryType;
        batteryView.progress = progress;
        // Negative values become 0 and values above 100 become 100; LEVEL is then capped further
        // at 5 below.
        if (batteryView.progress < 0) {
            batteryView.progress = 0;
        } else if (progress > 100) {
            batteryView.progress = 100;
        }
        // level mode has at most five bars
        if (batteryView.progress > 5 && batteryType == BatteryType.LEVEL) {
            batteryView.progress = 5;
        }
        // The paint is created on first use so its colour can be set to match the text.
        if (batteryView.paint == null) {
            batteryView.paint = new Paint();
        }
        batteryView.paint.setColor(color);
        // Redraw picks up the new progress and colour, and the container becomes visible on the
        // first update.
        batteryView.invalidate();
        container.setVisibility(View.VISIBLE);
    }

    @Override
    public void showDisabledDialog() {
        // The header and start button are hidden before the dialog, and OK finishes without
        // setting a result.
        headHolder.setVisibility(View.GONE);
        startConnectButton.setVisibility(View.GONE);
        QYSThemeDialog.Builder builder = new QYSThemeDialog.Builder();
        builder.title = getString(R.string.notice);
        builder.content = getString(R.string.current_seal_disable_usage);
        builder.cancelable = false;
        builder.setSingleButton(getString(R.string.ok), new QYSThemeDialog.OnClickListener() {
            @Override
            public void onClick() {
                finish();
            }
        });
        QYSThemeDialog dialog = QYSThemeDialog.newInstance(builder);
        dialog.show(getSupportFragmentManager(), TAG);
    }

    @Override
    public void showVersionIncorrectDialog(String errorMsg) {
        QYSThemeDialog.Builder builder = new QYSThemeDialog.Builder();
        builder.title = getString(R.string.qys_seal_notice_device_version_incorrect);
        builder.content = errorMsg;
        builder.setSingleButton(getString(R.string.theme_dialog_ok), null);
        QYSThemeDialog dialog = QYSThemeDialog.newInstance(builder);
        dialog.show(getSupportFragmentManager(), TAG);
    }

    @Override
    public void showLongPressTips() {
        QYSThemeDialog.Builder builder = new QYSThemeDialog.Builder();
        builder.title = getString(R.string.notice);
        builder.content = getString(R.string.qys_seal_dialog_seal_long_press_tips);
        builder.cancelable = false;
        builder.cancelOnTouchOutside = false;
        builder.setSingleButton(getString(R.string.ok), new QYSThemeDialog.OnClickListener() {
            @Override
            public void onClick() {
                boolean preventFinish;
                // With needCallback set, an upload in progress or a busy camera keeps this
                // non-cancelable dialog open with a waiting toast, so the user must press again
                // later.
                if (presenter.model.usingInfo.needCallback && (presenter.model.isUploading() || presenter.view.isCameraBusy())) {
                    presenter.view.showToast(presenter.context.getString(R.string.qys_bluetooch_waiting_upload));
                    preventFinish = true;
                } else {
                    preventFinish = false;
                }
                if (preventFinish) {
                    return;
                }

                // Dismissed through the themeDialog field, which points at the most recent
                // long-press dialog.
                themeDialog.dismiss();
                finishWithResult();

            }
        });
        // Kept in a field so the click handler above can dismiss it; each call replaces the
        // previous reference.
        themeDialog = QYSThemeDialog.newInstance(builder);
        themeDialog.show(getSupportFragmentManager(), TAG);
    }

    @Override
    public void setExtraVisible(boolean isShow) {
        extraView.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showCompleteConfirm() {
        QYSThemeDialog.Builder builder = new QYSThemeDialog.Builder();
        builder.title = getString(R.string.qys_seal_dialog_seal_sure_complete);
        builder.content = getString(R.string.qys_seal_dialog_seal_complete_subtitle);
        builder.setNegative(getString(R.string.cancel), null).setPositive(getString(R.string.ok), new QYSThemeDialog.OnClickListener() {
            @Override
            public void onClick() {
                presenter.sendSealComplete();
            }
        });
        QYSThemeDialog dialog = QYSThemeDialog.newInstance(builder);
        dialog.show(getSupportFragmentManager(), TAG);
    }

    @Override
    public void showModelState(QYSSealModel model) {
        // Camera-forbidden sessions show the forbid panel instead of the center area; otherwise
        // the framed layout applies and the camera opens only while not connected. The start
        // button is hidden in both branches.
        connectedHolder.setVisibility(View.VISIBLE);
        if (model.isCameraForbidden()) {
            startConnectButton.setVisibility(View.GONE);
            forbidCameraHolder.setVisibility(View.VISIBLE);
            centerHolder.setVisibility(View.GONE);
        } else {
            forbidCameraHolder.setVisibility(View.GONE);
            centerHolder.setVisibility(View.VISIBLE);
            startConnectButton.setVisibility(View.GONE);
            applyLayoutState(1);
            if (!model.isConnected()) {
                cameraView.openCamera();
            }
        }
    }

    // state 1 shows the framed camera layout, any other state the full-screen camera
    private void applyLayoutState(int state) {
        // State 1 restores title bar, header, bottom bar and preview texts, 20dp padding and
        // 16/16/76dp margins on a white rounded background with a white status bar; the upload
        // list shows only for DEFAULT, MONITOR_SEAL_USING and MONITOR_SEAL_USED.
        if (state == 1) {
            titleBar.setVisibility(View.VISIBLE);
            headHolder.setVisibility(View.VISIBLE);
            bottomHolder.setVisibility(View.VISIBLE);
            QYSDisplayType displayType = cameraView.displayType;
            boolean showUploadView = displayType == QYSDisplayType.DEFAULT
                    || displayType == QYSDisplayType.MONITOR_SEAL_USING
                    || displayType == QYSDisplayType.MONITOR_SEAL_USED;
            photoUploadChooseView.setVisibility(showUploadView ? View.VISIBLE : View.GONE);
            tvPrev.setVisibility(View.VISIBLE);
            tvPrevSub.setVisibility(View.VISIBLE);
            int padding = DisplayUtil.dip2px(this, 20);
            centerHolder.setPadding(padding, padding, padding, padding);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) centerHolder.getLayoutParams();
            lp.leftMargin = DisplayUtil.dip2px(this, 16);
            lp.rightMargin = DisplayUtil.dip2px(this, 16);
            lp.bottomMargin = DisplayUtil.dip2px(this, 76);
            centerHolder.setLayoutParams(lp);
            centerHolder.setBackgroundResource(R.drawable.shape_white_r3);
            StatusUtil.setStatusBarColor(this, Color.WHITE);
        } else {
            // Full screen hides all chrome and the upload list, zeroes padding and margins and
            // uses black for both the status bar and the background.
            StatusUtil.setStatusBarColor(this, Color.BLACK);
            titleBar.setVisibility(View.GONE);
            headHolder.setVisibility(View.GONE);
            bottomHolder.setVisibility(View.GONE);
            photoUploadChooseView.setVisibility(View.GONE);
            tvPrev.setVisibility(View.GONE);
            tvPrevSub.setVisibility(View.GONE);

            centerHolder.setPadding(0, 0, 0, 0);

            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) centerHolder.getLayoutParams();
            lp.leftMargin = 0;
            lp.rightMargin = 0;
            lp.bottomMargin = 0;
            centerHolder.setLayoutParams(lp);
            centerHolder.setBackgroundColor(getResources().getColor(android.R.color.black));
        }
        // The margin check runs 100 ms later, after layout has had time to position the views.
        centerHolder.postDelayed(new QysAsyncUIUpdateRunnable(),100);
    }

    class QysAsyncUIUpdateRunnable implements Runnable {

        @Override
        public void run() {
            try {
                // When the camera's top edge sits at the bottom bar's Y, the center holder's
                // bottom margin is cut by 300 raw pixels. applyLayoutState resets the margin to
                // 76dp before each post, so the cut does not add up across calls. Any exception is
                // swallowed.
                if (bottomHolder.getVisibility() == View.VISIBLE && cameraView != null && cameraView.getY() == bottomHolder.getY()) {
                    RelativeLayout.LayoutParams centerHolderLp = (RelativeLayout.LayoutParams) centerHolder.getLayoutParams();
                    centerHolderLp.bottomMargin = centerHolderLp.bottomMargin - 300;
                    centerHolder.setLayoutParams(centerHolderLp);
                }
            } catch (Exception ignored) {
            }
        }
    }

    private static SpannableString highlightMatches(int color, String originalString, String keyword) {
        SpannableString spannableString = new SpannableString(originalString);
        // The keyword is compiled as a regular expression and every match, not only the first,
        // gets the colour span and an 18 size span; the true flag makes that size dip-based.
        Pattern pattern = Pattern.compile(keyword);
        Matcher matcher = pattern.matcher(spannableString);
        while (matcher.find()) {
            int start = matcher.start();
            int end = matcher.end();
            spannableString.setSpan(new ForegroundColorSpan(color), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new AbsoluteSizeSpan(18, true), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannableString;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // initDialog and the logger are set up before views are bound, and the presenter is
        // created only after every view is bound.
        setContentView(R.layout.qys_activity_qysbluetooth_seal);
        initDialog();
        QysSealLogger.init(this);
        cameraView = findViewById(R.id.cameraview);
        headHolder = findViewById(R.id.rel_head_holder);
        bottomHolder = findViewById(R.id.ll_bottom_holder);
        photoUploadChooseView = findViewById(R.id.photo_upload_view);
        centerHolder = findViewById(R.id.ll_center_holder);
        cameraHolder = findViewById(R.id.fm_camera_holder);
        tvPrev = findViewById(R.id.tv_desc_preview);
        tvPrevSub = findViewById(R.id.tv_desc_preview_subcontent);
        startConnectButton = findViewById(R.id.start_connect);
        connectedHolder = findViewById(R.id.rel_connected_holder);
        sealNameView = findViewById(R.id.tv_seal_name);
        remindCountView = findViewById(R.id.tv_seal_remind_count);
        leftButton = findViewById(R.id.btn_left);
        rightButton = findViewById(R.id.btn_right);
        batteryContainer = findViewById(R.id.battery_container);
        monitorView = findViewById(R.id.monitor_view);
        monitorTipsView = findViewById(R.id.tv_monitor_tips);
        usedCountView = findViewById(R.id.tv_seal_use_count);
        forbidCameraHolder = findViewById(R.id.rel_forbid_camera_holder);
        singleActionButton = findViewById(R.id.tv_zhangin_btn_single);
        connectingView = findViewById(R.id.qys_connect_view);
        emptyHolderText = findViewById(R.id.tv_zhangin_empty_holder);
        guildView = findViewById(R.id.iv_zhangin_guild);
        photoView = findViewById(R.id.qys_zhangin_photo_view);
        noNetFlagView = findViewById(R.id.tv_qunj_no_net_flag);
        // The result of this expression is dropped; the presenter field is filled through
        // setPresenter instead.
        new QYSSealPresenter(this, getIntent());
        QYSZhanginUtil.init(this);
        QYSFileUtils.init();
        startConnectButton.setOnClickListener(new QysStartConnectClickListener());
        // The camera singleton reports a missing preview size through this listener, which only
        // shows a toast.
        QYSCameraInterface.getInstance().configListener = new QysCameraConfigListener();

        photoUploadChooseView.setOnItemClickListener(new QYSPhotoUploadChooseView.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                presenter.onPhotoItemClick(position);
            }

            @Override
            public void onRetryUpload(QYSPhotoUploadBean bean) {
                retryUpload(bean);
            }
        });


        cameraView.setCameraEventListener(new QysCameraViewListener());

        leftButton.setOnClickListener(new QysLeftClickListener());
        rightButton.setOnClickListener(new QysRightClickListener());
        singleActionButton.setOnClickListener(new QysSinleActionClickListener());
        connectingView.setOnReConnectListener(new QysConnectingClickListener());

        monitorView.setQYSMonitorCallback(new QysMonitorCallBack());

        sealNameView.setOnClickListener(new QysSealNameClickListener());

        guildView.setOnClickListener(new QysGuildClickListener());
        photoView.setOnClickListener(new QysItemPhotoClickListener());
        noNetFlagView.setOnClickListener(view -> wifiConfig());
        // Registration makes onReceiveLocationEvent live; onDestroy unregisters it.
        QysSealEventBus.getDefault().register(this);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering first stops location events from reaching a dying activity.
        QysSealEventBus.getDefault().unregister(this);
        QYSManager.setsExpiredRemindTime("");
        if (cameraView != null) {
            QYSCameraView.releaseCamera();
        }

        // Location is stopped only when the model required it for this session.
        if (presenter.model.isLocationRequired()) {
            QysSealGeoUtil.stopLocation();
        }

        // The presenter disconnects before the handler queue is cleared, so no delayed reconnect
        // or shutter message runs after destruction.
        presenter.disconnect();
        shutterHandler.removeCallbacksAndMessages(null);
        QYSZhanginUtil.release();
        QysSealLogger.release();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is routed to onBackPressed and consumed, so its exit checks apply to the
        // hardware key as well.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            this.onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Only sessions that are both autoLock and monitored are torn down on pause.
        boolean isGjzhz = presenter.model.usingInfo.autoLock;
        boolean canDismiss = isGjzhz && presenter.model.usingInfo.monitored;
        if (canDismiss) {
            // If not yet connected, inkCompleted is set, the connection closed and the overlay
            // shown so onResume's delayed check can reconnect; the connector may be null here,
            // hence the check.
            if (!presenter.model.isConnected()) {
                presenter.inkCompleted = true;
                presenter.closeConnection();
                presenter.view.showConnecting();
                if (presenter.connector != null) {
                    presenter.connector.disconnect();
                }
            }
            // Zhangin devices are also disconnected and marked inkCompleted whether connected or
            // not.
            if (presenter.model.isZhanginDevice()) {
                presenter.inkCompleted = true;
                presenter.disconnectZhangin();
            }

        }
        // The camera is released on every pause, whatever the session type.
        if (cameraView != null) {
            QYSCameraView.releaseCamera();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 240 results come from the Zhangin and HuiLang screens: returned photos are
        // appended, the latest one is shown, the remaining count is copied from the returned info,
        // and the views refresh before the long-press prompt and onPhotosReturned. A missing or
        // empty photo list leaves everything unchanged.
        if (requestCode == 240 && resultCode == Activity.RESULT_OK && data != null) {
            ArrayList photos = (ArrayList) data.getSerializableExtra("RETURN_DATAS");
            QYSUsingInfo info = (QYSUsingInfo) data.getSerializableExtra("ARGS_USE_INFO");
            if (photos != null && !photos.isEmpty()) {
                presenter.model.photos.addAll(photos);
                presenter.view.resetPhotos();
                presenter.view.showPhotoItem((QYSPhotoUploadBean) photos.get(photos.size() - 1));
                presenter.model.usingInfo.remainCount = info.remainCount;
                presenter.view.updateSealInfo(presenter.model);
                presenter.view.updateModelView(presenter.model);
                if (info.longPressRequired) {
                    presenter.view.showLongPressTips();
                }
                presenter.onPhotosReturned();
            }
            return;
        }
        // The finish screen's OK ends this session too.
        if (requestCode == 253 && resultCode == Activity.RESULT_OK) {
            finishWithResult();
        }
    }

    @Override
    public void onBackPressed() {
        // leave the full-screen camera first
        boolean leftFullScreen = true;
        // displayMode 1 is the framed layout. From any other mode this press only switches back to
        // mode 1 and tells the listener, which calls applyLayoutState(1); leftFullScreen then
        // stays true and handling ends.
        if (cameraView.displayMode == 1) {
            leftFullScreen = false;
        } else {
            cameraView.displayMode = 1;
            if (cameraView.cameraEventListener != null) {
                cameraView.refreshDisplayMode();
                cameraView.cameraEventListener.onDisplayModeChanged(cameraView.displayMode);
            }
        }
        // From the framed layout, an upload or busy camera blocks exit with a dialog. A monitored
        // session with seals left and not unlimited asks for confirmation; otherwise the activity
        // finishes with a result. Example: monitored, remainCount 2, unlimited false shows the
        // confirm dialog, while remainCount 0 finishes directly.
        if (!leftFullScreen) {
            // Validity is refreshed before remainCount is read below.
            presenter.refreshValidity();
            QYSUsingInfo model = presenter.model.usingInfo;
            int useCount = model.remainCount;
            boolean canBack = !presenter.model.isUploading() && !presenter.view.isCameraBusy();
            if (!canBack) {
                presenter.view.showUploadingExitDialog();
                return;
            }
            boolean isGjzhz = model.monitored;
            boolean checkStillUse = isGjzhz && useCount > 0 && !model.unlimited;
            if (checkStillUse) {
                presenter.view.showCompleteDialog(presenter.model.getCompleteTip(presenter.context));
                return;

            }
            presenter.view.finishWithResult();
        }
    }

    class QysCameraConfigListener implements QYSCameraInterface.CameraConfigurationListener {

        @Override
        public void onNoSuitableSize() {
            showToast(getString(R.string.qys_seal_camera_not_suit_size));
        }

    }

    class QysStartConnectClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            presenter.startConnect();
        }
    }

    class QysCameraViewListener implements QYSCameraView.CameraEventListener {

        @Override
        public void onDisplayModeChanged(int mode) {
            // The mode from the camera view goes straight to applyLayoutState, so only 1 gives the
            // framed layout.
            applyLayoutState(mode);
        }

    }

    class QysMonitorCallBack implements QYSMonitorCallback {

        @Override
        public void startUploadPhoto() {
            // Reuses the photo-item click path with a fixed position of 2.
            presenter.onPhotoItemClick(2);
        }
    }

    class QysLeftClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // COMPLETE sends seal completion; any other type clears the no-network flag,
            // disconnects and resets the display to DEFAULT before re-rendering.
            if (presenter.model.getLeftBtnType() == QYSBtnType.COMPLETE) {
                presenter.sendSealComplete();
            } else {
                presenter.view.setNoNetFlagVisible(false);
                presenter.disconnect();
                presenter.model.displayType = QYSDisplayType.DEFAULT;
                presenter.view.updateModelView(presenter.model);
            }
        }
    }

    class QysRightClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // Only COMPLETE does anything here; other right-button types are ignored.
            if (presenter.model.getRightBtnType() == QYSBtnType.COMPLETE) {
                presenter.disconnectForFinish(false);
            }
        }
    }

    class QysSinleActionClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // Matches the label chosen in updateModelView: wifi devices open the config dialog,
            // all others fetch seal authorisation.
            if (presenter.model.isWifiDevice()) {
                wifiConfig();
            } else {
                presenter.fetchSealAuth();
            }
        }
    }

    class QysConnectingClickListener implements QYSSealConnectingView.OnReConnectListener {
        @Override
        public void onReConnect() {
            // Not connected means the seal link is retried; connected means the device link is
            // retried.
            if (!presenter.model.isConnected()) {
                presenter.connector.reconnectSeal();

            } else {
                presenter.connector.reconnectDevice();
            }
        }

        @Override
        public void onCancelConnect() {
            presenter.cancelConnect();
        }
    }


    class QysSealNameClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // The seal name opens wifi config only for wifi devices; otherwise the click does
            // nothing.
            if (presenter.model.isWifiDevice()) {
                wifiConfig();
            }
        }
    }

    class QysGuildClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            presenter.dispatchGlobalGuild();
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the request code and permissions go to the presenter's permission manager;
        // grantResults is not passed.
        presenter.permissionManager.handleResult(requestCode, permissions);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Undoes the setMonitorFlag(false) calls made before opening other screens or settings.
        presenter.setMonitorFlag(true);
        // After 500 ms, if onPause set inkCompleted, the overlay's reconnect runs and the flag is
        // cleared; triggerReconnect acts only if the overlay is still visible.
        shutterHandler.postDelayed(() -> {
            if (presenter.inkCompleted) {
                presenter.view.triggerReconnect();
                presenter.inkCompleted = false;
            }
        }, 500);
    }

    @QysSealSubscribe(threadMode = QysSealThreadMode.MAIN)
    public void onReceiveLocationEvent(QysSealEvent event) {
        // Only events with code 2 and a payload are handled; the payload is cast to
        // QysSealLocation and posted as JSON against the session's authId with no callback.
        if (event.code == 2 && event.data != null) {
            QysSealLocation location = (QysSealLocation) event.data;
            QYSNetDetail.postLocationSealUsed(presenter.model.usingInfo.authId, location.toJsonString(), null);
        }
    }

    class QysItemPhotoClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // The clicked view itself is passed to the presenter.
            presenter.onHuilangPhotoClick(view);
        }

    }
}
