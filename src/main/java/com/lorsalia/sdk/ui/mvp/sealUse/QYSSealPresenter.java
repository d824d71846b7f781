/*
 * Runs one seal-use session: the screen (the activity, also used as the view), a model built from
 * the launch intent and a device connector. The constructor either builds the authorisation
 * locally for offline use or fetches it from the server. connectDevice checks device support,
 * Bluetooth, GPS, permissions and, when the model asks, the location; it then hands over to
 * connectSeal. connectSeal either runs a chain of commands for zhangin devices or connects the
 * connector and continues in onConnected and updateSealState. Camera photos and device events come
 * back through callbacks that each new presenter puts into shared static slots when it is built.
 */
package com.lorsalia.sdk.ui.mvp.sealUse;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.lorsalia.sdk.R;
import com.lorsalia.sdk.config.QYSManager;
import com.lorsalia.sdk.eventbus.QysSealEventBus;
import com.lorsalia.sdk.net.QYSNetDetail;
import com.lorsalia.sdk.net.QYSSealHttpCallback;
import com.lorsalia.sdk.net.model.PhotoShutterType;
import com.lorsalia.sdk.net.model.QYSArgsBean;
import com.lorsalia.sdk.net.model.QYSBtnType;
import com.lorsalia.sdk.net.model.QYSDisplayType;
import com.lorsalia.sdk.net.model.QYSSealBody;
import com.lorsalia.sdk.net.model.QYSXdaOperator;
import com.lorsalia.sdk.net.model.BatteryType;
import com.lorsalia.sdk.net.model.QysExpType;
import com.lorsalia.sdk.net.model.QysSealRecordUrl;
import com.lorsalia.sdk.net.model.QysSealEvent;
import com.lorsalia.sdk.net.model.SealAuthResponse;
import com.lorsalia.sdk.net.model.SealUseAuthBean;
import com.lorsalia.sdk.net.model.SealUseSealBean;
import com.lorsalia.sdk.net.model.WaterMarkStatus;
import com.lorsalia.sdk.net.model.ZhanginOrderType;
import com.lorsalia.sdk.net.retrofit.QYSUploadCallback;
import com.lorsalia.sdk.ui.LorsaLiaActivity;
import com.lorsalia.sdk.ui.QYSPassBackHelper;
import com.lorsalia.sdk.ui.QYSPassbackBean;
import com.lorsalia.sdk.ui.QYSPhotoUploadBean;
import com.lorsalia.sdk.ui.QYSUploadStatus;
import com.lorsalia.sdk.ui.QYSUsingInfo;
import com.lorsalia.sdk.ui.zhangin.QYSZhanginUtil;
import com.lorsalia.sdk.util.QYSBitmapUtils;
import com.lorsalia.sdk.util.QYSGpsUtil;
import com.lorsalia.sdk.util.QYSPermissionManager;
import com.lorsalia.sdk.util.QYSPrefUtil;
import com.lorsalia.sdk.util.QysSealGeoUtil;
import com.lorsalia.sdk.util.QysSealLogger;
import com.lorsalia.sdk.util.camera.QYSCameraInterface;
import com.lorsalia.sdk.util.connect.QYSAbstractConnector;
import com.lorsalia.sdk.util.connect.QYSConnectorFactory;
import com.lorsalia.sdk.wedgit.QYSItemPhotoView;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Fields are public and are read and written by the screen as well as by this class, so their
 * values can change between calls.
 */
public class QYSSealPresenter implements QYSSealContract.Presenter {
    /**
     * The activity passed to the constructor. It is used for string resources, preferences, GPS
     * checks, permissions and connector creation.
     */
    public Context context;

    public QYSSealContract.View view;

    /**
     * Holds the session state (usingInfo, display and shutter types, photo list). Most decisions
     * here are delegated to its predicates.
     */
    public QYSSealModel model;

    /**
     * Null until connectDevice first runs, and replaced on each later call. Several paths call it
     * without a null check (onConnected, the XDA buttons, finishUsing for yda devices), so they
     * depend on connectDevice having run first.
     */
    public QYSAbstractConnector connector;

    public QYSPermissionManager permissionManager;

    /**
     * Read as the audit text when SEND_MONITOT is handled. This class never writes it, so the
     * screen must set it before that button is sent.
     */
    public String monitorAuditText;

    /**
     * Set to true after any successful upload and never reset here.
     */
    boolean photoTaken = false;

    public boolean inkCompleted;

    public boolean active = true;


    /**
     * setPresenter runs before the auth is built, so the view already holds this presenter when
     * updateSealInfo and updateModelView are called below.
     */
    public QYSSealPresenter(LorsaLiaActivity context, Intent args) {
        this.context = context;
        view = context;
        model = new QYSSealModel(args);
        permissionManager = new QYSPermissionManager(context);
        view.setPresenter(this);
        if (model.usingInfo.offline) {
            //离线用印时 由传入参数组装授权信息
            QYSArgsBean argsBean = (QYSArgsBean) args.getSerializableExtra("ARGS_INFO");
            SealAuthResponse response = new SealAuthResponse();
            SealUseAuthBean authBean = new SealUseAuthBean();
            authBean.setCount(999);
            authBean.setLeftCount(999);
            response.setAuth(authBean);
            SealUseSealBean sealBean = new SealUseSealBean();
            sealBean.setDeviceType(argsBean.getDeviceType());
            sealBean.setName(argsBean.getSealName());
            sealBean.setTakingPhotoAfterUsed(argsBean.isTakingPhotoAfterUsed());
            sealBean.setCloseMotionDetection(argsBean.isCloseMotionDetection());
            sealBean.setDeviceType(argsBean.getDeviceType());
            sealBean.setJunctionSealOnceTime(argsBean.getJunctionSealOnceTime());
            response.setSeal(sealBean);
            response.setAllowUseSealWhenOffline(argsBean.isAllowUseSealWhenOffline());
            model.usingInfo.leftCount = authBean.getLeftCount();
            model.usingInfo.deviceNo = argsBean.getDeviceNo();
            model.usingInfo.authResponse = response;
            // Runs only after authResponse, leftCount and deviceNo are filled in, which is the
            // same order the online success path in fetchSealAuth uses.
            model.syncFromAuth();
            view.updateSealInfo(model);
            view.updateModelView(model);
        } else {
            // Online sessions get the same fields from the server; the view is updated in that
            // callback instead.
            fetchSealAuth();
        }

    }

    //上传失败时 将照片保存到本地等待回传
    private void onUploadFailed(QYSPhotoUploadBean photoBean) {
        photoBean.status = QYSUploadStatus.FAILD;
        photoBean.progress = 0;
        view.resetPhotos();
        if (QYSManager.getUniqueId() != null) {
            QYSPassbackBean passbackBean = new QYSPassbackBean();
            passbackBean.businessId = model.usingInfo.businessId;
            passbackBean.authId = model.usingInfo.sealAuthId;
            passbackBean.photoPath = photoBean.path;
            // init is called before getPassBackDir on every failure, so the base directory is
            // ready before the path is built.
            QYSPassBackHelper.init();
            // The folder is keyed by business and authorisation id with no separator after each
            // prefix. For example, businessId B1 and authId A2 give
            // <passback>/qysbusinessidB1/qysauthidA2/<millis>.jpg.
            String dir = QYSPassBackHelper.getPassBackDir() + File.separator + "qysbusinessid" + passbackBean.businessId
                    + File.separator + "qysauthid" + passbackBean.authId;
            String target = dir + File.separator + System.currentTimeMillis() + ".jpg";
            File folder = new File(dir);
            if (!folder.exists()) {
                // mkdirs creates both nested levels at once. Its result is not checked before the
                // copy.
                folder.mkdirs();
            }
            QYSBitmapUtils.copyImage(target, passbackBean.photoPath);
        }
    }

    /**
     * Runs from the connector's connect success. It sets photo-after-use from the seal's flag; a
     * null seal also counts as disabled.
     */
    private void onConnected() {
        SealUseSealBean seal = model.usingInfo.getAuthResponse().getSeal();
        if (seal != null && seal.isTakingPhotoAfterUsed()) {
            if (connector != null) {
                connector.enablePhotoAfterUse();
            }
        } else {
            if (connector != null) {
                connector.disablePhotoAfterUse();
            }
        }
        if (model.shouldStartOnConnect()) {
            updateSealState();
        }
        // && binds tighter than ||, so this reads (start && bind) || !start. Listening is skipped
        // only when shouldStartOnConnect is true and needBindAuth is false. In every other
        // combination it starts.
        if (model.shouldStartOnConnect() && model.needBindAuth() || !model.shouldStartOnConnect()) {
            connector.startListening();
        }
    }

    //如果是监控用章 调用获取监控详情接口
    private void fetchMonitorDetail() {
        // Does nothing for non-monitored sessions. On success the response object is ignored and
        // the view is simply redrawn from the model.
        if (model.monitorSealUse) {
            QYSUsingInfo info = model.usingInfo;
            QYSNetDetail.getMonitorDetail(info.businessId, info.sealId, info.getUsingParams(), new QYSSealHttpCallback() {
                @Override
                public void onSuccess(Object o) {
                    view.updateModelView(model);
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    view.showToast(errorMsg);
                }
            });
        }
    }

    /**
     * Zhangin devices never use the Bluetooth connector. Their path runs CONNECT, then the chain
     * readZhanginHardVersion → readZhanginPower → openZhanginLongPress, which finally calls
     * updateSealState. The return keeps them off the connector path.
     */
    private void connectSeal() {
        if (model.isZhangin()) {
            view.setConnectingMessage(model.usingInfo.deviceNo);
            // Only a failed CONNECT reports and closes the screen. Later links in the chain stop
            // silently when isOk is false.
            QYSZhanginUtil.send((isOk, content) -> {
                if (isOk) {
                    notifyZhanginConnected();
                    readZhanginHardVersion();
                } else {
                    view.showToast(content);
                    view.finishWithResult();
                }
            }, ZhanginOrderType.CONNECT, model.usingInfo.deviceNo);
            return;
        }

        QYSUsingInfo usingInfo = model.usingInfo;
        //清除老的连接
        connector.reset();
        view.setConnectingMessage(model.usingInfo.deviceNo);
        // A synchronous throw from connect hides the connecting view and shows the message. An
        // asynchronous onError only shows a toast and leaves the connecting view up.
        try {
            connector.connect(usingInfo.deviceNo, new QYSSealHttpCallback() {
                @Override
                public void onSuccess(Object o) {
                    onConnected();
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    view.showToast(errorMsg);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            view.hideConnecting();
            view.showToast(e.getMessage());
        }
    }

    /**
     * Marks the session as in use, then picks the first step. Non-monitored, non-self-start
     * devices get either watermark verification or the camera-area dialog (argument true), else
     * startUsing. Self-start devices only get the dialog (argument false). Monitored sessions
     * start later, from onPhotoItemClick.
     */
    final void updateSealState() {
        model.usingInfo.using = true;
        view.hideConnecting();
        view.showModelState(model);
        if (!model.monitorSealUse && !model.isSelfStartDevice()) {
            if (model.needWaterMarkVerify()) {
                view.updateWaterMark(WaterMarkStatus.start);
                // The next camera photo is routed by this shutter type to the watermark branch of
                // onCameraPhoto. That branch then continues with the dialog or startUsing, just
                // like the else branch here.
                model.shutterType = PhotoShutterType.WATER_MARK_VERIFY;
            } else {
                if (!model.isCameraAreaConfirmed()) {
                    view.showCameraAreaDialog(true);
                } else {
                    startUsing();
                }
            }
        }
        if (model.isSelfStartDevice()) {
            if (!model.isCameraAreaConfirmed()) {
                view.showCameraAreaDialog(false);
            }
        }

        // Refetches the authorisation on every state update. Because using is now true, a failure
        // shows a toast instead of the disabled dialog.
        fetchSealAuth();

    }

    /**
     * The returned content is ignored; only success moves the chain on to reading power.
     */
    private void readZhanginHardVersion() {
        QYSZhanginUtil.send((isOk, content) -> {
            if (isOk) {
                readZhanginPower();
            }
        }, ZhanginOrderType.READ_DEVICE_HARD_VERSION);
    }

    private void notifyZhanginConnected() {
        // Sent with a null callback, so its outcome never affects the chain.
        if (model.needNotifyZhanginConnect()) {
            QYSNetDetail.notifyZhanginConnectSuccess(model.usingInfo.sealAuthId, null);
        }
    }

    /**
     * Last link of the zhangin chain. On success it pushes the seal name and enters the same
     * updateSealState as Bluetooth devices.
     */
    private void openZhanginLongPress() {
        QYSZhanginUtil.send((isOk, content) -> {
            if (isOk) {
                updateZhanginSealName();
                updateSealState();
            }
        }, ZhanginOrderType.OPEN_LONG_PRESS);
    }

    /**
     * The power reading's content is not shown here; success only opens long-press mode.
     */
    private void readZhanginPower() {
        QYSZhanginUtil.send((isOk, content) -> {
            if (isOk) {
                openZhanginLongPress();
            }
        }, ZhanginOrderType.READ_POWER);
    }

    private void updateZhanginSealName() {
        String name = model.usingInfo.getAuthResponse().getSeal().getName();
        // A null or empty seal name skips the command entirely. A failure only shows a toast and
        // does not undo the connection.
        if (name != null && !"".equals(name)) {
            QYSZhanginUtil.send((isOk, content) -> {
                if (!isOk) {
                    view.showToast(content);
                }
            }, ZhanginOrderType.UPDATE_SEAL_NAME, name);
        }
    }


    public void fetchSealAuth() {

        QYSUsingInfo info = model.usingInfo;
        // Offline sessions keep the authorisation the constructor built, so this returns before
        // any progress is shown.
        if (info.offline) {
            return;
        }
        view.showProgress();
        QYSNetDetail.getSealUseAuth(info.businessId, info.applyId, info.applyCode, info.sealId, new QYSSealHttpCallback() {
            @Override
            public void onSuccess(Object o) {
                QYSSealBody body = (QYSSealBody) o;
                view.hideProgress();
                // Assumes the result always carries both an auth and a seal; both are dereferenced
                // without checks.
                SealAuthResponse result = (SealAuthResponse) body.getResult();
                model.usingInfo.authResponse = result;
                model.usingInfo.sealAuthId = result.getAuth().getId();
                // The seal's bluetooth value becomes deviceNo, which connectSeal later uses as the
                // connection target.
                model.usingInfo.deviceNo = result.getSeal().getBluetooth();
                model.usingInfo.leftCount = result.getAuth().getLeftCount();
                model.monitorSealUse = result.getAuth().isMonitorSealUse();
                model.syncFromAuth();
                // For example, monitorSealUse false gives DEFAULT, and true gives MONITOR_PHOTO,
                // the state where the review photo is taken.
                model.displayType = !model.monitorSealUse ? QYSDisplayType.DEFAULT : QYSDisplayType.MONITOR_PHOTO;
                view.updateSealInfo(model);
                view.updateModelView(model);

                // Both follow-up calls return early unless the session is monitored.
                fetchMonitorDetail();

                refreshValidity();
            }


            @Override
            public void onError(int errorCode, String errorMsg) {
                view.hideProgress();
                // Before use starts, any failure disables the screen. During use, it shows a toast
                // only while uses remain; with leftCount 0 the error is only logged.
                if (!model.usingInfo.using) {
                    view.showDisabledDialog();
                } else if (model.usingInfo.leftCount != 0) {
                    view.showToast(errorMsg);
                }
                QysSealLogger.log("调用seal/apply/auth失败，原因 ：" + errorMsg);
            }
        });


    }


    @Override
    public void handleButton(QYSBtnType id) {
        QYSUsingInfo info = model.usingInfo;
        // Returns inside cases leave handleButton, not just the switch.
        switch (id) {
            case SEAL_AGAIN:
            case REAPPLY_SEAL:
                model.displayType = QYSDisplayType.MONITOR_PHOTO;
                view.updateModelView(model);
                break;
            case SEND_MONITOT:
                String audit = monitorAuditText;
                QYSUsingInfo usingInfo = model.usingInfo;
                view.showProgress();
                // The display moves to MONITORING right after the request is sent, without waiting
                // for the reply. A failure only shows a toast and does not roll the display back.
                QYSNetDetail.submitMonitorAudit(usingInfo.businessId, usingInfo.sealId, audit, usingInfo.getUsingParams(), new QYSSealHttpCallback() {
                    @Override
                    public void onSuccess(Object o) {
                        view.hideProgress();
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        view.hideProgress();
                        view.showToast(errorMsg);
                    }
                });

                model.displayType = QYSDisplayType.MONITORING;
                view.updateModelView(model);

                view.resetMonitor();
                break;
            case PHOTO:
                view.sendShutterEvent(PhotoShutterType.AUDIT_MONITOR, 0);
                break;
            case HUILANG_USING:
                // Each guided-use button opens its use screen directly once its guide preference
                // is set; otherwise it shows the matching guide dialog first.
                if (QYSPrefUtil.isHuilangGuideShown(context)){
                    view.openHuiLangUse(1, model.usingInfo);
                } else{
                    view.showUseGuildDialog(5,model.usingInfo);
                }
                break;
            case HUILANG_ACROSS_USING:
                if (QYSPrefUtil.isHuilangAcrossGuideShown(context)) {
                    view.openHuiLangUse(2, model.usingInfo);
                } else {
                    view.showUseGuildDialog(6,model.usingInfo);
                }
                break;
            case ZGJ_USING:
                // Type-4 zhangin devices keep their own guide preference, separate from the other
                // zhangin modes.
                if (model.isZhanginType4()) {
                    if (QYSPrefUtil.isZhanginType4GuideShown(context)) {
                        view.openZhanginUse(4, model.usingInfo);
                    } else {
                        view.showUseGuildDialog(4,model.usingInfo);
                    }
                } else {
                    if (QYSPrefUtil.isZhanginGuideShown(context)) {
                        view.openZhanginUse(1, model.usingInfo);
                    } else {
                        view.showUseGuildDialog(1,model.usingInfo);
                    }
                }

                break;
            case ZGJ_USING_ACROSS:
                if (QYSPrefUtil.isZhanginAcrossGuideShown(context)) {
                    view.openZhanginUse(2, model.usingInfo);
                } else {
                    view.showUseGuildDialog(2,model.usingInfo);
                }
                break;
            case ZGJ_USING_REMOTE:
                if (QYSPrefUtil.isZhanginRemoteGuideShown(context)) {
                    view.openZhanginUse(3, model.usingInfo);
                } else {
                    view.showUseGuildDialog(3,model.usingInfo);
                }
                break;
            case REPHOTO:
                // Resetting the shutter type makes onCameraPhoto treat the next photo as a monitor
                // photo. Clearing captured and restarting the preview lets the camera take it.
                model.shutterType = PhotoShutterType.AUDIT_MONITOR;
                QYSCameraInterface.getInstance().captured = false;
                QYSCameraInterface.getInstance().restartPreview();
                model.displayType = QYSDisplayType.MONITOR_PHOTO;
                view.updateModelView(model);
                break;
            case RESHOOT_PHOTO:
                view.sendShutterEvent(PhotoShutterType.SEAL_RESHOOT_ULOAD, 500);
                break;
            case XDA_ADDINK:
                connector.operateXda(QYSXdaOperator.ADDINK);
                break;
            case XDA_COMPLETEINK:
                connector.operateXda(QYSXdaOperator.COMPLETEINK);
                break;

            case ZGJ_COMPLETE:
            case COMPLETE_SEAL:

                // With photo upload on, completion waits for every upload and the camera. On the
                // last use (leftCount 0) it reports completion to the server directly and skips
                // the confirmation.
                if (info.photoUpload) {//照片上传标志
                    if (model.hasPendingUploads() || view.isCameraBusy()) {//还有没传完的图片
                        view.showToast(context.getString(R.string.qys_bluetooch_waiting_upload));
                        return;
                    }
                    if (info.leftCount == 0) {//如果是最后一次完成 可以直接结束
                        sendSealComplete();
                        return;
                    }


                }

                // Other cases: offline closes at once; online opens the finish page when the auth
                // asks for a completion reason, otherwise a confirm dialog.
                if (model.usingInfo.offline) {
                    view.finishWithResult();
                } else {
                    if (model.usingInfo.getAuthResponse().isOpenCompleteReason()) {
                        view.openFinishPage(model.usingInfo);
                    } else {
                        view.showCompleteConfirm();
                    }

                }


                break;
            /**
             * 退出时 如有照片没传完 需要弹出提示
             */
            case COMPLETE:
            // Same upload guard as completion. With no uses left the screen closes without a
            // dialog; otherwise the model supplies the dialog's message.
            case EXIT:
                if (info.photoUpload) {//照片上传标志
                    if (model.hasPendingUploads() || view.isCameraBusy()) {//还有没传完的图片
                        view.showToast(context.getString(R.string.qys_bluetooch_waiting_upload));
                        return;
                    }
                }
                //如果没有剩余次数直接退出，不提示
                if (info.leftCount == 0) {
                    view.finishWithResult();
                } else {
                    view.showCompleteDialog(model.getCompleteMessage(context));
                }


                break;
        }
    }


    /**
     * Reports the exception by its enum name. For BLUETOOTH_DISCONN both callbacks return
     * silently. Every other type shows the re-auth dialog whether the report succeeded or failed.
     */
    public void sendSealExp(QysExpType expType) {
        QYSUsingInfo info = model.usingInfo;
        QYSNetDetail.sendSealMoveExp(info.businessId, info.sealId, expType.name(), info.getUsingParams(), new QYSSealHttpCallback() {
            @Override
            public void onSuccess(Object o) {
                //断开连接是自动触发
                if (expType == QysExpType.BLUETOOTH_DISCONN) {
                    return;
                }
                //弹窗提示并回到主页
                String msg = expType == QysExpType.SEAL_MOVE ? context.getString(R.string.qys_seal_exp_move) : context.getString(R.string.qys_seal_exp_timeout);
                view.showReauthDialog(msg);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                if (expType == QysExpType.BLUETOOTH_DISCONN) {
                    return;
                }
                //弹窗提示并回到主页
                String msg = expType == QysExpType.SEAL_MOVE ? context.getString(R.string.qys_seal_exp_move) : context.getString(R.string.qys_seal_exp_timeout);
                view.showReauthDialog(msg);
            }
        });
    }


    @Override
    public void uploadPhoto(QYSPhotoUploadBean photoBean) {
        //如果是加密的，将加密过的文件上传
        if (model.isEncrypt()) {
            // Because this copies path into encryptPath, both arms of the choice below name the
            // same file. The encrypt flag is also sent as a form field.
            photoBean.encryptPath = photoBean.path;
        }
        File photo = new File(model.isEncrypt() ? photoBean.encryptPath : photoBean.path);
        //准备回调
        QYSUploadCallback progress = totalSize -> {
            photoBean.status = QYSUploadStatus.UPLOADING;
            photoBean.progress = totalSize;
            view.resetPhotos();
        };
        // A reshoot needs both the reshoot shutter type and the model's permission. Either one
        // alone uploads a normal photo.
        boolean isReshot = model.shutterType == PhotoShutterType.SEAL_RESHOOT_ULOAD && model.allowReshoot();

        Map<String, Object> testHashMap = new HashMap<>();
        // Offline uploads identify the seal and batch. Online uploads identify the authorisation,
        // send monitorId only for monitored sessions (empty otherwise) and add type RESHOOT for
        // reshoots.
        if (model.usingInfo.offline) {
            testHashMap.put("sealId", model.usingInfo.sealId);
            testHashMap.put("batchId", model.usingInfo.getBatchId());
        } else {
            testHashMap.put("sealAuthId", model.usingInfo.sealAuthId);
            testHashMap.put("monitorId", model.monitorSealUse ? model.monitorId : "");
            testHashMap.put("encrypt", model.isEncrypt());
            if (isReshot) {
                testHashMap.put("type", "RESHOOT");
            }
        }

        QYSNetDetail.sendSealPhotoBack(testHashMap, isReshot, model.usingInfo.offline, photo, progress, new QYSSealHttpCallback() {
            @Override
            public void onSuccess(Object o) {
                photoTaken = true;
                photoBean.status = QYSUploadStatus.SUCCESS;
                view.resetPhotos();
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                // Failures go to onUploadFailed, which marks the bean and may keep a local copy.
                onUploadFailed(photoBean);
            }
        });


    }

    @Override
    public void takePhoto(boolean hasLocation) {
        // Location availability picks the button type from the model, and handleButton then does
        // the work. The camera's shutter callback always passes true.
        QYSBtnType btnType = hasLocation ? model.getLocatedBtnType() : model.getUnlocatedBtnType();
        handleButton(btnType);
    }


    @Override
    public void refreshValidity() {
        // Only monitored sessions refresh validity. The call has a null callback, so its result is
        // not used.
        if (!model.monitorSealUse) {
            return;
        }
        QYSUsingInfo usingInfo = model.usingInfo;
        QYSNetDetail.refreshValid(usingInfo.businessId, usingInfo.sealId, usingInfo.getUsingParams(), null);
    }


    public void setMonitorFlag(boolean flag) {
        model.usingInfo.monitorFlag = flag;
    }


    /**
     * The screen closes only on success; a failure shows a toast and keeps the session open.
     */
    public void sendSealComplete() {
        view.showProgress();
        QYSNetDetail.sendSealComplete(model.usingInfo.businessId, model.usingInfo.sealAuthId, new QYSSealHttpCallback() {
            @Override
            public void onSuccess(Object o) {
                view.hideProgress();
                view.finishWithResult();
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                view.hideProgress();
                view.showToast(errorMsg);
            }
        });
    }


    @Override
    public void connectDevice() {
        // Any previous connector is stopped and released, and a new one is created on every call,
        // based on the yda and self-start flags.
        if (connector != null) {
            connector.stop();
            connector.release();
        }
        connector = QYSConnectorFactory.create(context, model.isYda(), model.isSelfStartDevice());

        // Checks run in a fixed order: support, Bluetooth, GPS, then permissions. Each failure
        // shows its own dialog and returns, leaving the new connector created but not connected.
        if (!connector.isSupported()) {
            view.showNoticeDialog(context.getString(R.string.qys_bluetooch_device_unsurported), false);
            return;
        }


        //判断是否开启蓝牙开关，没有开启就弹窗提示 先开启 没有就不连接外设
        if (!connector.isBluetoothEnabled()) {
            view.showBluetoothDialog();
            return;
        }

        //判断是否GPS开启 没有开启 弹窗提示
        if (!QYSGpsUtil.isGpsOpen(context)) {
            view.showGpsDialog();
            return;
        }
        permissionManager.request(QYSPermissionManager.getPermissions(true), new QYSPermissionManager.PermissionCallback() {
            @Override
            public void onGranted() {
                // Only when the model asks for it does the location check run between permission
                // grant and connectSeal.
                if (model.needCheckLocation()) {
                    view.toggleLocationLoading(true);
                    QysSealGeoUtil.checkLocation(context, model.usingInfo.getAuthResponse().getUsingLocation(), new QysSealGeoUtil.OnGeoListener() {
                        @Override
                        public void onInRange() {
                            view.toggleLocationLoading(false);
                            connectSeal();
                        }

                        @Override
                        public void onOutOfRange() {
                            // Leaving the range while in use ends the use: zhangin devices get an
                            // event posted on the bus, others go through finishUsing. The
                            // connecting view is then shown again.
                            if (model.usingInfo.using){
                                if (model.isZhangin()){
                                    QysSealEventBus.getDefault().post(new QysSealEvent<>(3));
                                }else{
                                    finishUsing();
                                }
                                view.showConnecting();
                            }
                            view.toggleLocationLoading(false);
                            // The first argument is true for out-of-range here and false for a
                            // failed check below. The second tells the view whether a use was in
                            // progress.
                            view.showLocationError(true,model.usingInfo.using);

                        }

                        @Override
                        public void onFailed() {
                            view.toggleLocationLoading(false);
                            view.showLocationError(false,model.usingInfo.using);
                        }
                    });

                } else {
                    connectSeal();
                }
            }

            @Override
            public void onDenied(String title, String content) {
                view.showPermissionDialog(title, content);
            }
        });


    }

    public void disconnect() {
        // closeConnection already stops, releases and rebinds the connector; reset is applied on
        // top of that.
        closeConnection();
        if (connector != null) {
            connector.reset();
        }
    }

    public void closeConnection() {
        if (connector != null) {
            connector.stop();
            connector.release();
            // The auth is bound or unbound after release, on the same connector object.
            updateConnector();
        }
    }

    public void updateConnector() {
        if (connector != null) {
            // When the model asks for binding, the current sealAuthId is bound; otherwise any
            // binding is removed.
            if (model.needBindAuth()) {
                connector.bindAuth(model.usingInfo.sealAuthId);
            } else {
                connector.unbindAuth();
            }
        }
    }

    public void finishUsing() {
        // Requires a connector for yda devices in use, since completeSeal is called without a null
        // check.
        if (model.isYda() && model.usingInfo.using) {
            connector.completeSeal();
        }

        // Ends ink adding first, so an yda device is not left in ink mode when the use finishes.
        if (model.isYda() && model.inkAdding) {
            //xda完成油墨
            if (connector != null) {
                connector.operateXda(QYSXdaOperator.COMPLETEINK);
            }
        }

        String deviceType = model.usingInfo.getAuthResponse().getSeal().getDeviceType();
        // Only device types starting with QUNJE are closed here. finishUse below then still runs
        // on the same, now released, connector.
        if ((deviceType != null && deviceType.startsWith("QUNJE"))) {
            closeConnection();
        }

        if (connector != null) {
            connector.finishUse();
        }
    }

    public void startUsing() {
        // Self-start and zhangin devices start on their own, so neither branch runs for them. Both
        // calls pass the current leftCount.
        if (!model.isSelfStartDevice() && !model.isZhangin()) {
            if (connector != null) {
                if (model.isYda()) {
                    String ydaSealApplyId = model.usingInfo.getAuthResponse().getAuth().getYdaSealApplyId();
                    String ydaSealId = model.usingInfo.getAuthResponse().getSeal().getYdaSealId();
                    connector.startYdaUse(ydaSealApplyId, ydaSealId, model.usingInfo.leftCount, "001");
                } else {
                    connector.startUse(model.usingInfo.leftCount);
                }

            }
        }

    }

    /**
     * Releases without stopping and keeps the reference, unlike closeConnection.
     */
    public void releaseConnector() {
        if (connector != null) {
            connector.release();
        }
    }

    // ---- Members the seal-use screen calls, and the camera's and the seal device's events ----

    /** Whether the phone is online; the screen keeps it current and ends the use when it drops. */
    public boolean networkAvailable = true;

    {
        // This block runs in every constructor before the constructor body. It overwrites the
        // camera callback and the static device listener, so only the most recently built
        // presenter receives these events. The callbacks read model and view only when called,
        // after construction has finished.
        QYSCameraInterface.getInstance().photoCallback = new QYSCameraInterface.PhotoCallback() {
            @Override
            public void onPhotoTaken(String path) {
                onCameraPhoto(path);
            }

            @Override
            public void onShutterPressed() {
                takePhoto(true);
            }
        };
        QYSConnectorFactory.deviceListener = new QYSAbstractConnector.DeviceListener() {
            @Override
            public void onSealUsed(long usingId) {
                // For example, a limited session with leftCount 3 moves to 2; at 0 it stays 0
                // because of Math.max. remainCount always mirrors leftCount afterwards.
                QYSUsingInfo info = model.usingInfo;
                info.usingId = usingId;
                if (!info.unlimited) {
                    info.leftCount = Math.max(0, info.leftCount - 1);
                }
                info.remainCount = info.leftCount;
                view.updateUseCount(info.remainCount, info.getTotalCount(), info.unlimited);
                view.sendSealUseMsg();
            }

            @Override
            public void onBattery(int value, BatteryType type) {
                view.updateBattery(value, type);
            }

            @Override
            public void onSealMoved() {
                // Movement and timeout are reported only for monitored sessions; otherwise they
                // are ignored.
                if (model.monitorSealUse) {
                    sendSealExp(QysExpType.SEAL_MOVE);
                }
            }

            @Override
            public void onSealTimeout() {
                if (model.monitorSealUse) {
                    sendSealExp(QysExpType.TIMEOUT);
                }
            }

            @Override
            public void onDisconnected() {
                // Disconnects outside an active use are ignored. A monitored use reports it;
                // sendSealExp stays silent for this type.
                if (model.usingInfo.using) {
                    if (model.monitorSealUse) {
                        sendSealExp(QysExpType.BLUETOOTH_DISCONN);
                    }
                    view.showConnecting();
                }
            }

            @Override
            public void onWifiConfigResult(int result) {
                view.onWifiConfigResult(result);
            }

            @Override
            public void onNetState(boolean online, boolean configOptional) {
                view.setNoNetFlagVisible(!online);
                // The no-network flag follows every report, but the configuration dialog opens
                // only when offline.
                if (!online) {
                    view.showV5NetConfigDialog(configOptional);
                }
            }

            @Override
            public void onVersionError(String message) {
                view.showVersionIncorrectDialog(message);
            }

            @Override
            public void onLongPressRequired() {
                // The flag stays set in usingInfo after the tips are shown; nothing here clears
                // it.
                model.usingInfo.longPressRequired = true;
                view.showLongPressTips();
            }
        };
    }

    /** A photo from the camera, taken for what the shutter type says. */
    private void onCameraPhoto(String path) {
        QYSPhotoUploadBean bean = new QYSPhotoUploadBean(path);
        // The watermark photo is neither added to the strip nor uploaded. It only confirms
        // verification and switches the shutter type so that later photos are treated as use
        // photos.
        if (model.shutterType == PhotoShutterType.WATER_MARK_VERIFY) {
            view.updateWaterMark(WaterMarkStatus.success);
            model.shutterType = PhotoShutterType.SEAL_USED_CALLBACK;
            if (!model.isCameraAreaConfirmed()) {
                view.showCameraAreaDialog(true);
            } else {
                startUsing();
            }
            return;
        }
        // A monitor photo is uploaded but kept out of the strip.
        if (model.shutterType == PhotoShutterType.AUDIT_MONITOR) {
            model.displayType = QYSDisplayType.MONITOR_PHOTOED;
            view.updateModelView(model);
            uploadPhoto(bean);
            return;
        }
        // Every other shutter type adds the photo to the strip and uploads it.
        model.photos.add(bean);
        view.resetPhotos();
        view.showPhotoItem(bean);
        uploadPhoto(bean);
    }

    /** The connect button: fetches the authorisation first if it is missing. */
    public void startConnect() {
        // Without an authorisation this only fetches it and returns. The fetch does not connect,
        // so the button must be pressed again.
        if (model.usingInfo.getAuthResponse() == null) {
            fetchSealAuth();
            return;
        }
        connectDevice();
        // The same checks are repeated to decide whether to show connecting. Permission and
        // location run asynchronously, so connecting can appear while those are still pending.
        if (connector != null && connector.isSupported() && connector.isBluetoothEnabled() && QYSGpsUtil.isGpsOpen(context)) {
            view.showConnecting();
        }
    }

    /**
     * A photo of the strip was tapped: it is opened. While a monitored use waits for review the
     * strip is hidden, so the call comes from the monitor panel: the review has passed and the seal
     * is started.
     */
    public void onPhotoItemClick(int position) {
        // Starting here also begins listening, which onConnected may have skipped for this
        // session.
        if (model.displayType == QYSDisplayType.MONITORING) {
            model.displayType = QYSDisplayType.MONITOR_SEAL_USING;
            view.updateModelView(model);
            startUsing();
            if (connector != null) {
                connector.startListening();
            }
            return;
        }
        // Out-of-range positions such as -1 or photos.size() are ignored.
        if (position >= 0 && position < model.photos.size()) {
            view.openPhotoPreview(position, model.photos);
        }
    }

    /** Ends the use from the finish button; without {@code force} it waits for uploads and asks first. */
    public void disconnectForFinish(boolean force) {
        // force skips both guards. Without it, for example, a limited session with remainCount 2
        // gets the completion dialog, while an unlimited one closes directly.
        if (!force && (model.isUploading() || view.isCameraBusy())) {
            view.showUploadingExitDialog();
            return;
        }
        QYSUsingInfo info = model.usingInfo;
        if (!force && info.remainCount > 0 && !info.unlimited) {
            view.showCompleteDialog(model.getCompleteTip(context));
            return;
        }
        view.finishWithResult();
    }

    public void cancelConnect() {
        // Zhangin sessions disconnect through the utility and clear the using flag; others go
        // through the connector.
        if (model.isZhangin()) {
            disconnectZhangin();
        } else {
            disconnect();
        }
        view.hideConnecting();
    }

    public void dispatchGlobalGuild() {
        // Huilang is checked before type 4, and the ids match the first-use guide dialogs in
        // handleButton.
        view.showGlobalGuildDialog(model.isHuilang() ? 5 : model.isZhanginType4() ? 4 : 1);
    }

    public void disconnectZhangin() {
        QYSZhanginUtil.disconnect();
        // Clearing using means later disconnect and out-of-range events no longer treat the
        // session as active.
        model.usingInfo.using = false;
    }

    /** The photo area of a guided seal starts its next use. */
    public void onHuilangPhotoClick(View v) {
        // Guided devices turn the tap into their use button. Otherwise a photo view with data
        // opens its preview; if the data is not in the list, indexOf gives -1, which is clamped to
        // 0, so the first photo opens.
        if (model.isHuilang()) {
            handleButton(QYSBtnType.HUILANG_USING);
        } else if (model.isZhanginDevice()) {
            handleButton(QYSBtnType.ZGJ_USING);
        } else if (v instanceof QYSItemPhotoView && ((QYSItemPhotoView) v).getData() != null) {
            int index = model.photos.indexOf(((QYSItemPhotoView) v).getData());
            view.openPhotoPreview(Math.max(0, index), model.photos);
        }
    }

    /** Photos came back from a guided use screen: the count follows it and new photos are uploaded. */
    public void onPhotosReturned() {
        // leftCount is aligned with remainCount so the completion and exit checks use the guided
        // screen's count.
        model.usingInfo.leftCount = model.usingInfo.remainCount;
        for (QYSPhotoUploadBean bean : model.photos) {
            // Only beans with no status, never sent, are uploaded. Beans that are uploading,
            // succeeded or failed are skipped.
            if (bean.status == null) {
                uploadPhoto(bean);
            }
        }
    }

    /** Opens the use records of the seal. */
    public void loadRecordUrl() {
        QYSNetDetail.getSealRecordUrl(model.usingInfo.businessId, model.usingInfo.sealId, new QYSSealHttpCallback() {
            @Override
            public void onSuccess(Object o) {
                QysSealRecordUrl url = (QysSealRecordUrl) ((QYSSealBody) o).getResult();
                // A null result is ignored without any message.
                if (url != null) {
                    view.openRecordWebview(url);
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                view.showToast(errorMsg);
            }
        });
    }
}
