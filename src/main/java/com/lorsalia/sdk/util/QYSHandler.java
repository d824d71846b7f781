package com.lorsalia.sdk.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lorsalia.sdk.net.model.PhotoShutterType;
import com.lorsalia.sdk.net.model.QysMsgBean;

/**
 * Main-thread handler of the seal-use camera. A shutter message fires {@link #onShutter} after
 * its delay ({@code createAt}, ms); a seal-use message fires a {@code SEAL_USED_CALLBACK} shot once
 * the seal has been lifted, and closes the camera when no further use follows within two minutes.
 * It is busy while any shot is pending.
 */
public abstract class QYSHandler extends Handler {

    private static final int MSG_SHUTTER = 1;
    private static final int MSG_CLOSE_CAMERA = 2;
    private static final long SEAL_LIFT_DELAY = 800;
    private static final long IDLE_CLOSE_DELAY = 120_000;

    public QYSHandler() {
        super(Looper.getMainLooper());
    }

    public abstract void onCloseCamera();

    public abstract void onShutter(PhotoShutterType shutterType);

    public void sendMsg(QysMsgBean bean) {
        if (bean == null) {
            return;
        }
        if (bean.type == QysMsgBean.TYPE_SEAL_USED) {
            removeMessages(MSG_CLOSE_CAMERA);
            sendMessageDelayed(obtainMessage(MSG_SHUTTER, PhotoShutterType.SEAL_USED_CALLBACK), SEAL_LIFT_DELAY);
            sendEmptyMessageDelayed(MSG_CLOSE_CAMERA, IDLE_CLOSE_DELAY);
        } else {
            sendMessageDelayed(obtainMessage(MSG_SHUTTER, bean.shutterType), Math.max(0, bean.createAt));
        }
    }

    public boolean isBusy() {
        return hasMessages(MSG_SHUTTER);
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == MSG_SHUTTER) {
            onShutter((PhotoShutterType) msg.obj);
        } else if (msg.what == MSG_CLOSE_CAMERA) {
            onCloseCamera();
        }
    }
}
