/*
 * Runs a camera screen that detects a face in the front-camera preview and then returns the
 * result, either as a single face capture or after a sequence of head, eye and mouth liveness
 * actions. onCreate reads the launch extras, builds the layout and creates a FaceDetectUtils
 * configured for the chosen mode. onResume binds CameraX, and each analysis frame goes to
 * FaceDetectUtils, which reports back through the ActionChangeListener methods. A success code
 * stops the camera and leads to complete(), which saves the face bitmap and verifies or uploads it
 * on a background task. Every outcome (success, failure or user cancel) is reported both through
 * setResult and, when set, through the static MLKitFaceApi.activityResultCallback.
 */
package com.zalmevel.library.mlkitface.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.util.Size;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.camera.core.Camera;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.Preview;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.content.ContextCompat;

import com.blankj.utilcode.util.SizeUtils;
import com.google.common.util.concurrent.ListenableFuture;
import com.zalmevel.app.util.dialog.AppDialogFragment;
import com.zalmevel.app.util.dialog.DialogParam;
import com.zalmevel.app.util.dialog.EMobileDialog;
import com.zalmevel.app.util.exception.AppExceptionManager;
import com.zalmevel.app.util.file.AppFileUtils;
import com.zalmevel.app.util.language.LanguageUtil;
import com.zalmevel.app.util.takePhoto.util.ScreenUtils;
import com.zalmevel.app.util.task.AppTask;
import com.zalmevel.app.util.task.Callback;
import com.zalmevel.app.util.toast.AppToast;
import com.zalmevel.app.util.utils.StringUtil;
import com.zalmevel.library.mlkitface.LivenessTypeEnum;
import com.zalmevel.library.mlkitface.R;
import com.zalmevel.library.mlkitface.api.MLKitFaceApi;
import com.zalmevel.library.mlkitface.ui.widget.FaceDetectRoundView;
import com.zalmevel.library.mlkitface.utils.BrightnessUtils;
import com.zalmevel.library.mlkitface.utils.FaceDetectUtils;
import com.zalmevel.library.mlkitface.utils.FaceUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class FaceDetectActivity extends AppCompatActivity implements FaceDetectUtils.ActionChangeListener {

    protected View mRootView;
    protected PreviewView previewView;
    protected FaceDetectRoundView mFaceDetectRoundView;
    protected TextView mTipsTopView;
    protected ImageView mSuccessView;

    /**
     * Bottom bar with the upload and re-collect buttons; it is shown after a successful detection
     * that is not uploaded automatically, and again after a failed upload.
     */
    private TextView complete_text,re_collection;
    private View collection_bottom;
    /**
     * When the launch bundle is present, isCollectionMode is set to the opposite of securityMode.
     * With no bundle both stay false, so the activity runs the liveness flow and complete()
     * neither verifies nor uploads.
     */
    private boolean isCollectionMode, securityMode;
    /**
     * vertifyFailedCount starts from the launch extra, goes up on each failed verification and is
     * sent back in the success JSON. It lets a caller carry the count across repeated launches.
     */
    private int vertifyFailedCount = 0, liveFailedCount = 0;

    public static final String TAG = "FaceDetectActivity";
    private ListenableFuture<ProcessCameraProvider> cameraProviderFuture;
    private Camera camera;
    private int lensFacing = CameraSelector.LENS_FACING_FRONT;
    /**
     * When true, finish() clears the static result callback. A launcher can pass false to keep it
     * registered after this screen closes.
     */
    private boolean shouldClearCallBack = true;
    private boolean shouldUploadToServer;
    private boolean autoUpload;
    private FaceDetectUtils faceDetectUtils;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setScreenBright();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.activity_face_detect);

        getBundle();

        // getBundle() must run after setContentView because it looks up tv_title. It must also run
        // before the detector is built below, because isCollectionMode chooses the detector type.
        mRootView = findViewById(R.id.detect_root_layout);
        collection_bottom = findViewById(R.id.collection_bottom);
        previewView = findViewById(R.id.previewView);

        mRootView.findViewById(R.id.detect_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog field is shared with the back-key handler, so whichever path creates
                // it first fixes its texts. Later taps only show the same instance again.
                if (dialog == null) {
                    dialog = AppDialogFragment.init()
                            .setDialogParam(new DialogParam()
                                    .setTitleText(LanguageUtil.getTextFromId("40291", "提示"))
                                    .setContentText(LanguageUtil.getTextFromId("222334", "确定退出人脸识别吗?"))
                                    .setTitleContentGravity(Gravity.LEFT)
                                    .setButtonGravity(Gravity.RIGHT)
                                    .showCancelButton(true).getBundle())
                            .setConfirmClickListener(new EMobileDialog.OnDialogClickListener() {
                        @Override
                        public void onClick(EMobileDialog dialog) {
                            Intent intent = new Intent();
                            // Cancelling still reports RESULT_OK; callers tell a cancel apart by
                            // the isCancle extra, and the callback JSON carries only errMsg.
                            intent.putExtra("isCancle", true);
                            setResult(RESULT_OK, intent);
                            if (MLKitFaceApi.activityResultCallback != null) {
                                JSONObject jsonObject = new JSONObject();
                                try {
                                    jsonObject.put("errMsg", LanguageUtil.getTextFromId("208391", "用户自行取消"));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                MLKitFaceApi.activityResultCallback.onActivityResult(jsonObject);
                            }
                            finish();
                        }
                    }).setCancelClickListener(new EMobileDialog.OnDialogCancelListener() {
                        @Override
                        public void onClick(EMobileDialog dialog, boolean isSuperCancel) {
                            FaceDetectActivity.this.dialog.dismissDialog();
                        }
                    });
                }
                dialog.showDialog(FaceDetectActivity.this);
            }
        });

        mFaceDetectRoundView = mRootView.findViewById(R.id.detect_face_round);
        mFaceDetectRoundView.setIsActiveLive(false);
        mTipsTopView = mRootView.findViewById(R.id.detect_top_tips);
        mSuccessView = mRootView.findViewById(R.id.detect_success_image);

        previewView.setScaleType(PreviewView.ScaleType.FILL_CENTER);

        setPreviewViewWidth();

        complete_text = findViewById(R.id.complete_text);
        re_collection = findViewById(R.id.re_collection);
        complete_text.setText(LanguageUtil.getTextFromId("66286", "上传"));
        re_collection.setText(LanguageUtil.getTextFromId("86291", "重新采集"));
        complete_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                complete();
            }
        });
        // Retries after a success. The camera was unbound in handleDetector, so the tip is
        // cleared, the bar hidden, the detector reset and the camera bound again.
        re_collection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mFaceDetectRoundView.setTipTopText("");
                collection_bottom.setVisibility(View.GONE);
                faceDetectUtils.reSetDetector();
                startPreview();
            }
        });

        // Collection mode uses face type 1 with no actions. Otherwise face type 2 is given all six
        // liveness actions, and the action count equals the list size, so each of them is
        // required.
        if (isCollectionMode) {
            faceDetectUtils = new FaceDetectUtils.Builder()
                    .setFaceType(1)
                    .addActionCallBack(this)
                    .build();
        } else {
            List<LivenessTypeEnum> livenessActionTypeList = new ArrayList<>();
            livenessActionTypeList.add(LivenessTypeEnum.HeadRight);
            livenessActionTypeList.add(LivenessTypeEnum.HeadLeft);
            livenessActionTypeList.add(LivenessTypeEnum.HeadDown);
            livenessActionTypeList.add(LivenessTypeEnum.HeadUp);
            livenessActionTypeList.add(LivenessTypeEnum.Eye);
            livenessActionTypeList.add(LivenessTypeEnum.Mouth);
            faceDetectUtils = new FaceDetectUtils.Builder()
                    .setFaceType(2)
                    .addLiveActionList(livenessActionTypeList)
                    .setActionNum(livenessActionTypeList.size())
                    .addActionCallBack(this)
                    .build();
        }
    }

    /**
     * Reads the failure counts and the mode flags. autoUpload is true only for the string "1", not
     * for a boolean extra. A missing or empty title falls back to a localized default.
     */
    private void getBundle() {
        Intent intent = getIntent();
        vertifyFailedCount = intent.getIntExtra("vertifyFailedCount", 0);
        liveFailedCount = intent.getIntExtra("liveFailedCount", 0);
        Bundle bundle = intent.getBundleExtra("bundle");
        if (bundle != null) {
            shouldClearCallBack = bundle.getBoolean("shouldClearCallBack", true);
            shouldUploadToServer = bundle.getBoolean("shouldUploadToServer");
            autoUpload = "1".equals(bundle.getString("autoUpload") );
            securityMode = bundle.getBoolean("securityMode", false);
            isCollectionMode = !securityMode;
            String title = bundle.getString("title");
            TextView tvTitle = findViewById(R.id.tv_title);
            if(StringUtil.isNotEmpty(title)){
                tvTitle.setText(title);
            }else{
                tvTitle.setText(LanguageUtil.getTextFromId("86288","人脸采集"));
            }

        }
    }

    /**
     * Raises the screen brightness by 100 over its current reading, so the front camera has more
     * light on the face.
     */
    private void setScreenBright() {
        BrightnessUtils.setBrightness(this, BrightnessUtils.getScreenBrightness(this) + 100);
    }

    @Override
    public void onResume() {
        super.onResume();
        if(mFaceDetectRoundView != null) {
            mFaceDetectRoundView.setTipTopText(LanguageUtil.getTextFromId("219856", "把脸移入框内"));
        }
        // The camera is bound on each resume and unbound in onPause. faceDetectUtils already
        // exists here, because onCreate builds it before the first onResume.
        startPreview();
    }

    @Override
    public void onPause() {
        super.onPause();
        stopCamera();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (faceDetectUtils != null) {
            // Releases the detector and nulls it after onPause has already unbound the camera, so
            // no analysis frame should reach it afterwards.
            faceDetectUtils.destory();
            faceDetectUtils = null;
        }
    }

    @Override
    public void onStop() {
        super.onStop();

    }

    @Override
    public void finish() {
        // Runs for every exit path, because each of them ends in finish().
        if (shouldClearCallBack) {
            MLKitFaceApi.activityResultCallback = null;
        }
        super.finish();
    }

    /**
     * ProcessCameraProvider.getInstance is asynchronous, so binding happens in a listener on the
     * main executor. That thread is where bindToLifecycle expects to be called.
     */
    private void startPreview() {
        cameraProviderFuture = ProcessCameraProvider.getInstance(this);
        cameraProviderFuture.addListener(new Runnable() {
            @Override
            public void run() {
                try {
                    ProcessCameraProvider cameraProvider = cameraProviderFuture.get();
                    // Preview
                    Preview preview = new Preview.Builder().build();
                    preview.setSurfaceProvider(previewView.getSurfaceProvider());
                    CameraSelector cameraSelector = new CameraSelector.Builder()
                            //需要指定锁定前置摄像头
                            .requireLensFacing(lensFacing)
                            .build();
                    // The target resolution is 480 by 640. KEEP_ONLY_LATEST drops frames that
                    // arrive while the analyzer is still busy, so detection works on the newest
                    // frame instead of a growing queue.
                    ImageAnalysis imageAnalysis = new ImageAnalysis.Builder()
                            //设置图片分辨率
                            .setTargetResolution(new Size(480, 640))
                            .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
                            .build();

                    imageAnalysis.setAnalyzer(Executors.newSingleThreadExecutor(), analyzer);
                    // On a re-bind, from resume or re-collect, the earlier use cases are unbound
                    // first so the same Preview and ImageAnalysis types are not bound twice to
                    // this lifecycle.
                    if (camera != null) {
                        cameraProviderFuture.get().unbindAll();
                    }
                    camera = cameraProvider.bindToLifecycle(FaceDetectActivity.this,
                            cameraSelector, imageAnalysis, preview);

                } catch (Exception e) {
                    AppExceptionManager.getInstance().showToast(FaceDetectActivity.this, e);
                    Intent intent = new Intent();
                    intent.putExtra("isSuccess", false);
                    intent.putExtra("errMsg", e.toString());
                    setResult(RESULT_OK, intent);
                    if (MLKitFaceApi.activityResultCallback != null) {
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("errMsg", e.toString());
                        } catch (JSONException jsonException) {
                            jsonException.printStackTrace();
                        }
                        MLKitFaceApi.activityResultCallback.onActivityResult(jsonObject);
                    }
                    finish();
                }
            }
        }, ContextCompat.getMainExecutor(this));
    }


    /**
     * Runs on the analysis executor thread and hands each frame straight to the detector. Results
     * come back through the listener methods below.
     */
    protected ImageAnalysis.Analyzer analyzer = new ImageAnalysis.Analyzer() {
        @Override
        public void analyze(ImageProxy imageProxy) {
            faceDetectUtils.detectorImage(imageProxy);
        }
    };


    /**
     * Unbinds every use case from the provider. Exceptions from the future are caught and ignored,
     * so it can be called even when binding failed.
     */
    public void stopCamera() {
        try {
            if (cameraProviderFuture != null) {
                cameraProviderFuture.get().unbindAll();
            }
        } catch (Exception e){
        }
    }

    @Override
    public void loadActionAnima(LivenessTypeEnum livenessTypeEnum) {
    }

    @Override
    public void sendCurrentAction(LivenessTypeEnum action, String msg) {

    }

    /**
     * Only codes 0 and 2 are acted on in handleDetector; any other code leaves the camera running.
     */
    @Override
    public void verifyActionResult(int errorCode) {
        handleDetector(errorCode);
    }

    @Override
    public void errorTipsMsg(String msg) {
        mFaceDetectRoundView.setTipTopText(msg);
    }

    @Override
    public void stopAnim() {

    }

    /**
     * Sizes the preview square-ish in the middle of the screen. For a 1080-wide screen: 1080 − 80
     * = 1000, half is 500, minus 13% (65) and 30 gives 405. The width is then 810 plus 30dp, and
     * the height adds another 20dp.
     */
    private void setPreviewViewWidth() {
        float screenWidth = ScreenUtils.getScreenWidth(this) - (40 * 2);
        // The usable width is capped at 1200, so on very wide screens the preview stops growing.
        // For example 1400 gives 1320, capped to 1200, which leads to a width of 984 plus 30dp.
        float previewRadio = screenWidth > 1200 ? 1200 : screenWidth;
        float maxRadio = 2f;
        float baseRadio = 13f;
        float topRadio = 30f;
        float faceRadio;
        faceRadio = previewRadio / maxRadio;
        faceRadio = faceRadio - ((baseRadio / 100) * faceRadio) - topRadio;

        RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) previewView.getLayoutParams();
        layoutParams1.width = (int) (faceRadio * maxRadio) + SizeUtils.dp2px(30);
        layoutParams1.height = layoutParams1.width + SizeUtils.dp2px(20);
        layoutParams1.addRule(RelativeLayout.CENTER_IN_PARENT);
        previewView.setLayoutParams(layoutParams1);
    }

    private void handleDetector(int errorCode) {
        // Code 0 means detection succeeded. The camera is stopped so no further frames are
        // analysed while the result is handled.
        if (errorCode == 0) {
            stopCamera();
            mFaceDetectRoundView.setTipTopText(LanguageUtil.getTextFromId("86204", "非常好"));
            // Security mode and auto-upload skip the confirmation bar and go straight to
            // complete(). Otherwise the user picks upload or re-collect.
            if (autoUpload || securityMode) {
                complete();
            } else {
                collection_bottom.setVisibility(View.VISIBLE);
            }
        } else if (errorCode == 2) {
            String msg = LanguageUtil.getTextFromId("86294", "活体检测失败请重试");
            AppToast.toastLong(FaceDetectActivity.this, msg);
            Intent intent = new Intent();
            intent.putExtra("isSuccess", false);
            intent.putExtra("errMsg", msg);
            setResult(RESULT_OK, intent);
            if (MLKitFaceApi.activityResultCallback != null) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("errMsg", msg);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                MLKitFaceApi.activityResultCallback.onActivityResult(jsonObject);
            }
            finish();
        }
    }

    private void complete() {
        // Uses the first captured face bitmap. A null entry shows a connection error toast and
        // returns without starting the task.
        Bitmap bitmap = faceDetectUtils.getFaceBitmaps().get(0);
        if (bitmap == null) {
            AppToast.toastLong(FaceDetectActivity.this, LanguageUtil.getBaiDuFaceText(FaceDetectActivity.this, "face_connection_error"));
            return;
        }

        // Runs in the background and returns an error string; an empty string means success. Any
        // exception returns a non-empty string, so the callback takes the failure branch.
        AppTask.doTask(FaceDetectActivity.this, new Callable<String>() {
            @Override
            public String call() throws Exception {
                try {
                    // The bitmap is written as a PNG at a fixed path under the app's external
                    // cache folder, so each run overwrites the previous capture.
                    File file = AppFileUtils.createFileOrNoDir(Environment.getExternalStorageDirectory() + "/Android/data/" + getPackageName() + "/cache/imageCropFile/mlcollectionface/mlcollectionface.png");
                    AppFileUtils.saveBitmapToFile(bitmap, file);
                    // Security mode passes the same file as both arguments of vertifyFace and
                    // counts each non-empty error. Collection mode uploads only when
                    // shouldUploadToServer is set. With neither flag, the capture succeeds without
                    // any network call.
                    if (securityMode) {
                        String errorMsg = FaceUtil.vertifyFace(file, file);
                        if (StringUtil.isNotEmpty(errorMsg)) {
                            vertifyFailedCount++;
                        }
                        return errorMsg;
                    } else if (shouldUploadToServer) {
                        return FaceUtil.collectFace(file);
                    }
                    return "";
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return "faile";
            }
        }, new Callback<String>() {
            @Override
            public void onCallback(String errorMsg) {
                // On success the callback gets vertifyFailedCount in security mode, or the face
                // image as Base64 in collection mode. The intent itself carries only isSuccess.
                if (StringUtil.isEmpty(errorMsg)) {
                    Intent intent = new Intent();
                    intent.putExtra("isSuccess", true);
                    setResult(RESULT_OK, intent);
                    if (MLKitFaceApi.activityResultCallback != null) {
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("isSuccess", true);
                            if (securityMode) {
                                jsonObject.put("vertifyFailedCount", vertifyFailedCount);
                            } else {
                                jsonObject.put("faceBase64", AppFileUtils.bitmapToBase64(bitmap));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        MLKitFaceApi.activityResultCallback.onActivityResult(jsonObject);
                    }
                    finish();
                } else {
                    AppToast.toastLong(FaceDetectActivity.this, errorMsg);
                    collection_bottom.setVisibility(View.VISIBLE);
                }
            }
        }, new Callback<Exception>() {
            @Override
            public void onCallback(Exception e) {
                AppExceptionManager.getInstance().showToast(FaceDetectActivity.this, e);
            }
        }, true, LanguageUtil.getTextFromId("175063", "上传中"));
    }

    /**
     * Created lazily by either the close button or the back key and then reused.
     */
    private AppDialogFragment dialog;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed while the exit dialog is shown, so the activity closes only
        // through the dialog's confirm button. That path reports the same cancel result as the
        // close button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (dialog == null) {
                dialog = AppDialogFragment.init()
                        .setDialogParam(new DialogParam()
                                .setTitleText(LanguageUtil.getBaiDuFaceText(FaceDetectActivity.this, "tip"))
                                .setContentText(LanguageUtil.getBaiDuFaceText(FaceDetectActivity.this, "exit"))
                                .setTitleContentGravity(Gravity.LEFT)
                                .setButtonGravity(Gravity.RIGHT)
                                .showCancelButton(true).getBundle())
                        .setConfirmClickListener(new EMobileDialog.OnDialogClickListener() {
                            @Override
                            public void onClick(EMobileDialog tipDialog) {
                                Intent intent = new Intent();
                                intent.putExtra("isCancle", true);
                                setResult(RESULT_OK, intent);
                                if (MLKitFaceApi.activityResultCallback != null) {
                                    JSONObject jsonObject = new JSONObject();
                                    try {
                                        jsonObject.put("errMsg", LanguageUtil.getTextFromId("208391", "用户自行取消"));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    MLKitFaceApi.activityResultCallback.onActivityResult(jsonObject);
                                }
                                finish();
                            }
                        }).setCancelClickListener(new EMobileDialog.OnDialogCancelListener() {
                            @Override
                            public void onClick(com.zalmevel.app.util.dialog.EMobileDialog dialog, boolean isCloseImg) {
                                FaceDetectActivity.this.dialog.dismissDialog();
                            }
                        });
            }
            dialog.showDialog(this);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
