// Stand-in for CameraX (androidx.camera:camera-lifecycle). Binds use cases to a lifecycle and runs
// them on the platform android.hardware.Camera: preview frames (NV21) are shown on the preview
// surface and handed to the analyzer as bitmaps. Without a camera of the asked lens facing,
// bindToLifecycle throws IllegalArgumentException as CameraX does.
package androidx.camera.lifecycle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera.CameraInfo;
import android.util.Size;

import androidx.camera.core.Camera;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageInfo;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.Preview;
import androidx.camera.core.UseCase;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

@SuppressWarnings("deprecation")
public final class ProcessCameraProvider {

    private static final ProcessCameraProvider INSTANCE = new ProcessCameraProvider();

    private android.hardware.Camera openCamera;
    private SurfaceTexture ownTexture;

    public static ListenableFuture<ProcessCameraProvider> getInstance(Context context) {
        return new ListenableFuture<ProcessCameraProvider>() {
            @Override
            public void addListener(Runnable listener, Executor executor) {
                executor.execute(listener);
            }

            @Override
            public boolean cancel(boolean mayInterruptIfRunning) {
                return false;
            }

            @Override
            public boolean isCancelled() {
                return false;
            }

            @Override
            public boolean isDone() {
                return true;
            }

            @Override
            public ProcessCameraProvider get() {
                return INSTANCE;
            }

            @Override
            public ProcessCameraProvider get(long timeout, TimeUnit unit) {
                return INSTANCE;
            }
        };
    }

    public synchronized Camera bindToLifecycle(LifecycleOwner owner, CameraSelector selector, UseCase... useCases) {
        if (owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
            throw new IllegalArgumentException("Trying to bind to a destroyed lifecycle");
        }
        int wanted = selector.getLensFacing() == CameraSelector.LENS_FACING_FRONT
                ? CameraInfo.CAMERA_FACING_FRONT : CameraInfo.CAMERA_FACING_BACK;
        int id = -1;
        CameraInfo info = new CameraInfo();
        for (int i = 0; i < android.hardware.Camera.getNumberOfCameras(); i++) {
            android.hardware.Camera.getCameraInfo(i, info);
            if (info.facing == wanted) {
                id = i;
                break;
            }
        }
        if (id < 0) {
            throw new IllegalArgumentException("No available camera can be found");
        }
        // Each bind here first releases everything bound before, so only these use cases run;
        // CameraX keeps earlier bound use cases and adds these.
        unbindAll();
        final int rotation = info.orientation;
        final android.hardware.Camera camera = android.hardware.Camera.open(id);
        openCamera = camera;
        ImageAnalysis analysis = null;
        Preview preview = null;
        for (UseCase u : useCases) {
            if (u instanceof ImageAnalysis) {
                analysis = (ImageAnalysis) u;
            } else if (u instanceof Preview) {
                preview = (Preview) u;
            }
        }
        try {
            android.hardware.Camera.Parameters params = camera.getParameters();
            Size target = analysis != null ? analysis.getTargetResolution() : null;
            if (target != null) {
                android.hardware.Camera.Size best = null;
                for (android.hardware.Camera.Size s : params.getSupportedPreviewSizes()) {
                    int d = Math.abs(s.width * s.height - target.getWidth() * target.getHeight());
                    if (best == null || d < Math.abs(best.width * best.height - target.getWidth() * target.getHeight())) {
                        best = s;
                    }
                }
                if (best != null) {
                    params.setPreviewSize(best.width, best.height);
                }
            }
            params.setPreviewFormat(ImageFormat.NV21);
            camera.setParameters(params);
            SurfaceTexture texture = preview != null && preview.getSurfaceProvider() != null
                    ? preview.getSurfaceProvider().getSurfaceTexture() : null;
            if (texture == null) {
                ownTexture = new SurfaceTexture(10);
                texture = ownTexture;
            }
            camera.setPreviewTexture(texture);
            final ImageAnalysis target2 = analysis;
            final android.hardware.Camera.Size size = camera.getParameters().getPreviewSize();
            if (target2 != null) {
                camera.setPreviewCallback((data, cam) -> target2.deliver(new FrameProxy(data, size.width, size.height, rotation)));
            }
            // The preview starts at once, whatever the owner's lifecycle state; CameraX runs the
            // camera only while the owner is at least started.
            camera.startPreview();
        } catch (Exception e) {
            unbindAll();
            throw new IllegalStateException("Camera could not be started: " + e.getMessage(), e);
        }
        // Only ON_DESTROY is handled here; CameraX also stops the camera on ON_STOP and starts it
        // again on ON_START.
        owner.getLifecycle().addObserver((LifecycleEventObserver) (source, event) -> {
            if (event == Lifecycle.Event.ON_DESTROY) {
                unbindAll();
            }
        });
        return new Camera() {
        };
    }

    public synchronized void unbindAll() {
        if (openCamera != null) {
            try {
                openCamera.setPreviewCallback(null);
                openCamera.stopPreview();
            } catch (Exception ignored) {
            }
            openCamera.release();
            openCamera = null;
        }
        if (ownTexture != null) {
            ownTexture.release();
            ownTexture = null;
        }
    }

    private static final class FrameProxy implements ImageProxy {
        private final byte[] nv21;
        private final int width;
        private final int height;
        private final int rotation;

        FrameProxy(byte[] nv21, int width, int height, int rotation) {
            this.nv21 = nv21;
            this.width = width;
            this.height = height;
            this.rotation = rotation;
        }

        @Override
        public int getWidth() {
            return width;
        }

        @Override
        public int getHeight() {
            return height;
        }

        @Override
        public ImageInfo getImageInfo() {
            return () -> rotation;
        }

        @Override
        public Bitmap toBitmap() {
            if (nv21 == null) {
                return null;
            }
            // NV21 (a Y plane, then interleaved V/U at half resolution) to ARGB, BT.601
            int[] argb = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    int lum = nv21[y * width + x] & 0xff;
                    int uv = width * height + (y >> 1) * width + (x & ~1);
                    int v = (nv21[uv] & 0xff) - 128;
                    int u = (nv21[uv + 1] & 0xff) - 128;
                    int r = clamp(lum + 1.402f * v);
                    int g = clamp(lum - 0.344f * u - 0.714f * v);
                    int b = clamp(lum + 1.772f * u);
                    argb[y * width + x] = 0xff000000 | (r << 16) | (g << 8) | b;
                }
            }
            return Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
        }

        private static int clamp(float c) {
            return c < 0 ? 0 : c > 255 ? 255 : Math.round(c);
        }

        /**
         * Closing does nothing here; in CameraX, closing an image releases its buffer and lets the
         * analyzer get the next frame.
         */
        @Override
        public void close() {
        }
    }
}
