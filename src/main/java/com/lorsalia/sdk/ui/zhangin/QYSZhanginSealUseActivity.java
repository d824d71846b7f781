package com.lorsalia.sdk.ui.zhangin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.lorsalia.sdk.R;
import com.lorsalia.sdk.base.BaseActivity;
import com.lorsalia.sdk.net.model.ZhanginOrderType;
import com.lorsalia.sdk.ui.QYSPhotoUploadBean;
import com.lorsalia.sdk.ui.QYSUsingInfo;
import com.lorsalia.sdk.util.ToastUtil;
import com.lorsalia.sdk.util.camera.QYSCameraInterface;
import com.lorsalia.sdk.wedgit.QYSCameraView;

import java.util.ArrayList;

/**
 * A guided use of a Zhangin seal (extra "ARGS_USE_TYPE": 1 normal, 2 across, 3 remote,
 * 4 handle; "ARGS_USE_INFO": the use). Each "stamp" unlocks the seal for one press and photographs
 * the result; leaving returns the photos ("RETURN_DATAS") and the use with its remaining count.
 */
public class QYSZhanginSealUseActivity extends BaseActivity {

    private static final long PHOTO_DELAY_MS = 3000;

    protected int useType;
    protected QYSUsingInfo info;
    private final ArrayList<QYSPhotoUploadBean> photos = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private QYSCameraInterface.PhotoCallback hostCallback;
    private boolean hostAutoCapture;
    private TextView countView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qys_activity_zhangin_use);
        useType = getIntent().getIntExtra("ARGS_USE_TYPE", 1);
        info = (QYSUsingInfo) getIntent().getSerializableExtra("ARGS_USE_INFO");
        if (info == null) {
            info = new QYSUsingInfo();
        }
        ((TextView) findViewById(R.id.qys_title_text)).setText(getTitleRes());
        if (extraView != null) {
            extraView.setVisibility(android.view.View.GONE);
        }
        countView = findViewById(R.id.tv_zhangin_use_count);
        showCount();
        QYSCameraView cameraView = findViewById(R.id.zhangin_cameraview);
        QYSCameraInterface camera = QYSCameraInterface.getInstance();
        hostCallback = camera.photoCallback;
        hostAutoCapture = camera.autoCapture;
        camera.autoCapture = false;
        camera.photoCallback = new QYSCameraInterface.PhotoCallback() {
            @Override
            public void onPhotoTaken(String path) {
                photos.add(new QYSPhotoUploadBean(path));
            }

            @Override
            public void onShutterPressed() {
                QYSCameraInterface.getInstance().takePicture();
            }
        };
        cameraView.openCamera();
        findViewById(R.id.btn_zhangin_stamp).setOnClickListener(v -> stamp());
        findViewById(R.id.btn_zhangin_done).setOnClickListener(v -> onBackPressed());
    }

    protected int getTitleRes() {
        return R.string.qys_seal_zhangin_use_title;
    }

    private void showCount() {
        countView.setText(info.unlimited ? "" : getString(R.string.seal_use_left, info.remainCount));
    }

    private void stamp() {
        if (!info.unlimited && info.remainCount <= 0) {
            ToastUtil.show(this, getString(R.string.qys_seal_no_use_left));
            return;
        }
        QYSZhanginUtil.send((isOk, content) -> {
            if (!isOk) {
                ToastUtil.show(this, content);
                return;
            }
            info.remainCount--;
            info.leftCount = info.remainCount;
            showCount();
            ToastUtil.show(this, getString(R.string.qys_seal_zhangin_press_now));
            handler.postDelayed(() -> QYSCameraInterface.getInstance().takePicture(), PHOTO_DELAY_MS);
        }, ZhanginOrderType.USE, String.valueOf(useType));
    }

    @Override
    public void onBackPressed() {
        Intent data = new Intent();
        data.putExtra("RETURN_DATAS", photos);
        data.putExtra("ARGS_USE_INFO", info);
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        QYSCameraInterface camera = QYSCameraInterface.getInstance();
        camera.release();
        camera.photoCallback = hostCallback;
        camera.autoCapture = hostAutoCapture;
        super.onDestroy();
    }
}
