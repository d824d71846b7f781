package com.lorsalia.sdk.util.camera;

import android.hardware.Camera;
import android.view.SurfaceHolder;

import com.lorsalia.sdk.util.QYSFileUtils;
import com.lorsalia.sdk.util.QysSealLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * The back camera of the seal-use screen (android.hardware.Camera). It previews into the
 * camera view's surface and takes JPEG photos into {@link QYSFileUtils#newPhotoFile()}, handing
 * each to {@link #photoCallback}. With {@link #autoCapture} a photo is taken as soon as the preview
 * restarts, once until {@link #captured} is cleared.
 */
public final class QYSCameraInterface {

    public interface CameraConfigurationListener {
        /** No preview size fits the surface. */
        void onNoSuitableSize();
    }

    /** Receives what the camera produces for the seal use. */
    public interface PhotoCallback {
        void onPhotoTaken(String path);

        /** The user pressed the shutter of the camera view. */
        void onShutterPressed();
    }

    public boolean autoCapture = true;
    public boolean captured;
    public CameraConfigurationListener configListener;
    public PhotoCallback photoCallback;

    private Camera camera;
    private SurfaceHolder holder;
    private boolean taking;

    private QYSCameraInterface() {
    }

    private static class Holder {
        static final QYSCameraInterface INSTANCE = new QYSCameraInterface();
    }

    public static QYSCameraInterface getInstance() {
        return Holder.INSTANCE;
    }

    public boolean isOpen() {
        return camera != null;
    }

    /** Opens the back camera into the given surface and starts the preview. */
    public synchronized void open(SurfaceHolder surfaceHolder, int width, int height) {
        holder = surfaceHolder;
        if (camera == null) {
            try {
                camera = Camera.open();
            } catch (RuntimeException e) {
                QysSealLogger.log("camera open failed: " + e.getMessage());
                camera = null;
                return;
            }
        }
        if (camera == null) {
            return;
        }
        try {
            Camera.Parameters parameters = camera.getParameters();
            Camera.Size size = chooseSize(parameters.getSupportedPreviewSizes(), width, height);
            if (size == null) {
                if (configListener != null) {
                    configListener.onNoSuitableSize();
                }
            } else {
                parameters.setPreviewSize(size.width, size.height);
            }
            List<String> focusModes = parameters.getSupportedFocusModes();
            if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            }
            camera.setParameters(parameters);
            camera.setDisplayOrientation(90);
            camera.setPreviewDisplay(holder);
        } catch (IOException | RuntimeException e) {
            QysSealLogger.log("camera setup failed: " + e.getMessage());
        }
        startPreview(false);
    }

    private static Camera.Size chooseSize(List<Camera.Size> sizes, int width, int height) {
        if (sizes == null || sizes.isEmpty()) {
            return null;
        }
        // the preview is shown rotated by 90 degrees, so the surface's height pairs with the size's width
        int targetLong = Math.max(width, height);
        Camera.Size best = null;
        for (Camera.Size size : sizes) {
            if (size.width <= Math.max(targetLong, 1920) && (best == null || size.width * size.height > best.width * best.height)) {
                best = size;
            }
        }
        return best;
    }

    private void startPreview(boolean allowAutoCapture) {
        if (camera == null) {
            return;
        }
        try {
            camera.startPreview();
        } catch (RuntimeException e) {
            QysSealLogger.log("preview failed: " + e.getMessage());
            return;
        }
        if (allowAutoCapture && autoCapture && !captured) {
            takePicture();
        }
    }

    /** Reopens the camera into the last surface. */
    public synchronized void restart() {
        release();
        if (holder != null) {
            open(holder, 0, 0);
        }
    }

    /** Restarts the preview; with auto capture on and nothing captured yet, a photo follows. */
    public synchronized void restartPreview() {
        if (camera == null) {
            restart();
            return;
        }
        try {
            camera.stopPreview();
        } catch (RuntimeException ignored) {
        }
        startPreview(true);
    }

    /** Takes one photo now. */
    public synchronized void takePicture() {
        if (camera == null || taking) {
            return;
        }
        taking = true;
        try {
            camera.takePicture(null, null, (data, cam) -> {
                taking = false;
                captured = true;
                savePhoto(data);
                try {
                    cam.startPreview();
                } catch (RuntimeException ignored) {
                }
            });
        } catch (RuntimeException e) {
            taking = false;
            QysSealLogger.log("take picture failed: " + e.getMessage());
        }
    }

    private void savePhoto(byte[] data) {
        if (data == null) {
            return;
        }
        File file = QYSFileUtils.newPhotoFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        } catch (IOException e) {
            QysSealLogger.log("photo not saved: " + e.getMessage());
            return;
        }
        if (photoCallback != null) {
            photoCallback.onPhotoTaken(file.getAbsolutePath());
        }
    }

    public synchronized void release() {
        if (camera != null) {
            try {
                camera.stopPreview();
                camera.release();
            } catch (RuntimeException ignored) {
            }
            camera = null;
        }
        taking = false;
    }
}
