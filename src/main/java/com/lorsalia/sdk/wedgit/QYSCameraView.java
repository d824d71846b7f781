/*
 * Hosts a camera preview surface with three overlays built in the constructor: a watermark status
 * label at the top, a shutter button at the bottom centre and a display-mode toggle at the bottom
 * end. Opening the camera needs two things: a request from openCamera and a live surface from
 * surfaceCreated. Whichever of these arrives second calls QYSCameraInterface.open, and
 * setVisibility opens again when the view is shown with both in place. The latest view built or
 * opened sits in a static weak reference so the static restartPreview can reach it. A destroyed
 * surface releases the shared camera.
 */
package com.lorsalia.sdk.wedgit;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorsalia.sdk.R;
import com.lorsalia.sdk.net.model.QYSDisplayType;
import com.lorsalia.sdk.net.model.WaterMarkStatus;
import com.lorsalia.sdk.util.DisplayUtil;
import com.lorsalia.sdk.util.camera.QYSCameraInterface;

import java.lang.ref.WeakReference;

/**
 * Camera preview of the seal-use screen, with the watermark check state, a shutter button in
 * the monitored photo steps, and a button that switches between the framed layout
 * ({@code displayMode} 1) and full screen (2).
 */
public class QYSCameraView extends FrameLayout implements SurfaceHolder.Callback {

    public interface CameraEventListener {
        void onDisplayModeChanged(int mode);
    }

    /**
     * Holds the view that was last built or asked to open. It is weak so a closed screen's view
     * can still be collected. When it is empty, restartPreview skips everything that needs a view.
     */
    private static WeakReference<QYSCameraView> current = new WeakReference<>(null);

    public QYSDisplayType displayType = QYSDisplayType.DEFAULT;
    /**
     * Holds 1 or 2. The mode button flips it, and refreshDisplayMode keeps the icon in step with
     * it.
     */
    public int displayMode = 1;
    public CameraEventListener cameraEventListener;

    private final SurfaceView surfaceView;
    private final TextView waterMarkView;
    private final ImageView shutterButton;
    private final ImageView modeButton;
    /**
     * True only between surfaceCreated and surfaceDestroyed, while there is a holder to open the
     * camera on.
     */
    private boolean surfaceReady;
    /**
     * Set by openCamera and never cleared in this class. Once the camera has been asked for, a
     * later surfaceCreated or a return to visible opens it again.
     */
    private boolean openRequested;

    public QYSCameraView(Context context) {
        this(context, null);
    }

    public QYSCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        surfaceView = new SurfaceView(context);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // The surface callbacks come to this view and drive surfaceReady and the deferred open.
        surfaceView.getHolder().addCallback(this);

        waterMarkView = new TextView(context);
        waterMarkView.setTextColor(Color.WHITE);
        // The alpha of 0x80 is half of 0xFF, so the black behind the white text is
        // half-transparent and keeps the label readable over the preview.
        waterMarkView.setBackgroundColor(0x80000000);
        int pad = DisplayUtil.dip2px(context, 6);
        waterMarkView.setPadding(pad, pad, pad, pad);
        waterMarkView.setVisibility(GONE);
        addView(waterMarkView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.CENTER_HORIZONTAL));

        int shutterSize = DisplayUtil.dip2px(context, 56);
        shutterButton = new ImageView(context);
        shutterButton.setImageResource(R.drawable.qys_seal_icon_shutter);
        shutterButton.setContentDescription(context.getString(R.string.qys_seal_take_photo));
        shutterButton.setVisibility(GONE);
        LayoutParams shutterParams = new LayoutParams(shutterSize, shutterSize, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        shutterParams.bottomMargin = pad * 2;
        addView(shutterButton, shutterParams);
        // The tap only forwards to the photo callback set on the shared camera interface. With no
        // callback set, the tap does nothing.
        shutterButton.setOnClickListener(v -> {
            QYSCameraInterface.PhotoCallback callback = QYSCameraInterface.getInstance().photoCallback;
            if (callback != null) {
                callback.onShutterPressed();
            }
        });

        int modeSize = DisplayUtil.dip2px(context, 32);
        modeButton = new ImageView(context);
        modeButton.setImageResource(R.drawable.qys_seal_icon_fullscreen);
        modeButton.setContentDescription(context.getString(R.string.qys_seal_full_screen));
        LayoutParams modeParams = new LayoutParams(modeSize, modeSize, Gravity.BOTTOM | Gravity.END);
        modeParams.setMargins(pad, pad, pad, pad);
        addView(modeButton, modeParams);
        modeButton.setOnClickListener(v -> {
            // From 1 the mode goes to 2, and from any other value, including an unexpected one, it
            // goes back to 1.
            displayMode = displayMode == 1 ? 2 : 1;
            refreshDisplayMode();
            // The listener gets the new mode after the icon has already changed.
            if (cameraEventListener != null) {
                cameraEventListener.onDisplayModeChanged(displayMode);
            }
        });
        current = new WeakReference<>(this);
    }

    public void setCameraEventListener(CameraEventListener listener) {
        this.cameraEventListener = listener;
    }

    /**
     * Only swaps the icon and resizes nothing. A caller that sets displayMode directly calls this
     * to keep the icon in step.
     */
    public void refreshDisplayMode() {
        modeButton.setImageResource(displayMode == 1 ? R.drawable.qys_seal_icon_fullscreen : R.drawable.qys_seal_icon_exit_fullscreen);
    }

    public void setUiDisplayType(QYSDisplayType type) {
        displayType = type;
        // the button is the shutter while photographing for review, then submits the photo
        boolean manualShutter = type == QYSDisplayType.MONITOR_PHOTO || type == QYSDisplayType.MONITOR_REPHOTO
                || type == QYSDisplayType.MONITOR_PHOTOED;
        shutterButton.setVisibility(manualShutter ? VISIBLE : GONE);
    }

    public void setWaterMarkStatus(WaterMarkStatus status) {
        // Null hides the label instead of showing a state.
        if (status == null) {
            waterMarkView.setVisibility(GONE);
            return;
        }
        int text;
        switch (status) {
            case start:
                text = R.string.qys_seal_watermark_checking;
                break;
            case success:
                text = R.string.qys_seal_watermark_success;
                break;
            // Any status other than start and success shows the failure text.
            default:
                text = R.string.qys_seal_watermark_fail;
                break;
        }
        waterMarkView.setText(text);
        waterMarkView.setVisibility(VISIBLE);
    }

    /** Opens the camera once the preview surface exists. */
    public void openCamera() {
        // Takes over the static reference, so restartPreview acts on the view that last asked to
        // open.
        current = new WeakReference<>(this);
        openRequested = true;
        // A SurfaceView only has a surface while it is visible, so the view is shown here to let
        // surfaceCreated arrive.
        if (surfaceView.getVisibility() != VISIBLE) {
            surfaceView.setVisibility(VISIBLE);
        }
        // Without a surface yet, the open waits for surfaceCreated, which sees openRequested.
        if (surfaceReady) {
            QYSCameraInterface.getInstance().open(surfaceView.getHolder(), getWidth(), getHeight());
        }
    }

    /**
     * Releases the shared camera, whichever view opened it.
     */
    public static void releaseCamera() {
        QYSCameraInterface.getInstance().release();
    }

    /** A shutter: shows the preview again if it was closed, then takes a photo. */
    public static void restartPreview() {
        QYSCameraView view = current.get();
        QYSCameraInterface camera = QYSCameraInterface.getInstance();
        // Shows the view if it was hidden. Through the setVisibility override, this may already
        // open the camera.
        if (view != null && view.getVisibility() == GONE) {
            view.setVisibility(VISIBLE);
        }
        // openCamera only opens when the surface is ready. Otherwise isOpen stays false in the
        // next check, and autoShot is false.
        if (!camera.isOpen() && view != null) {
            view.openCamera();
        }
        // a restarted preview takes the photo itself while nothing was captured yet
        boolean autoShot = camera.isOpen() && camera.autoCapture && !camera.captured;
        camera.restartPreview();
        // autoShot is read before the restart. Example: with the camera open, autoCapture on and
        // nothing captured, autoShot is true and no takePicture follows. Once something is
        // captured, takePicture runs after each restart.
        if (!autoShot) {
            camera.takePicture();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The flag is set first so that setVisibility and openCamera can also open on this surface
        // later.
        surfaceReady = true;
        if (openRequested) {
            // Opens on the new holder only when openCamera was called before the surface existed.
            QYSCameraInterface.getInstance().open(holder, getWidth(), getHeight());
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
        // The preview cannot outlive its surface, so the shared camera is released here.
        // openRequested stays set, so the next surface opens it again.
        QYSCameraInterface.getInstance().release();
    }

    @Override
    public void setVisibility(int visibility) {
        // super runs first so the view is already in its new state when the camera opens.
        super.setVisibility(visibility);
        // The isOpen check stops a second open when the view is merely shown again while the
        // camera is running.
        if (visibility == View.VISIBLE && openRequested && surfaceReady && !QYSCameraInterface.getInstance().isOpen()) {
            QYSCameraInterface.getInstance().open(surfaceView.getHolder(), getWidth(), getHeight());
        }
    }
}
