/*
 * Built through Builder, an instance is fed frames by detectorImage on the camera's analysis
 * thread and steps through states: no baseline yet, then one action index per requested action,
 * then finished. Its fields are shared between that thread and callers of reSetDetector,
 * getFaceBitmaps and destory, so those methods are synchronized. Every listener call is posted to
 * the main looper and skipped once destory has run. After a result, frames are ignored until
 * reSetDetector clears the state.
 */
package com.zalmevel.library.mlkitface.utils;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.media.FaceDetector;
import android.os.Handler;
import android.os.Looper;

import androidx.camera.core.ImageProxy;

import com.zalmevel.app.util.language.LanguageUtil;
import com.zalmevel.app.util.log.AppLog;
import com.zalmevel.library.mlkitface.LivenessTypeEnum;

import java.util.ArrayList;
import java.util.List;

/**
 * Face detection over camera frames. Faces are found with the platform's android.media.FaceDetector.
 * Face type 1 (collection) succeeds on the first frame with one centred face. Face type 2
 * (liveness) first takes a frontal frame as the baseline, then asks for each action in turn and
 * checks it against the baseline: head turns by the shift of the face centre, a blink by the eye
 * area brightening and recovering, an open mouth by the mouth area darkening. Results are posted
 * to the listener on the main thread: 0 for success, 2 for a failed liveness check.
 */
public class FaceDetectUtils {

    private static final String TAG = "FaceDetectUtils";
    public static final int RESULT_OK = 0;
    public static final int RESULT_LIVENESS_FAILED = 2;
    /**
     * Measured from startAction, so each action gets its own 15 seconds.
     */
    private static final long ACTION_TIMEOUT_MS = 15000;

    private final int faceType;
    private final List<LivenessTypeEnum> actions = new ArrayList<>();
    private final ActionChangeListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Cleared before each add, so it holds at most one frame: the baseline capture.
     */
    private final List<Bitmap> faceBitmaps = new ArrayList<>();

    private int actionIndex;
    private long actionStart;
    private boolean finished;
    private boolean released;
    private PointF baseCenter;
    private float baseEyes;
    private float baseEyeLum;
    private float baseMouthLum;
    private boolean eyeClosedSeen;

    private FaceDetectUtils(Builder b) {
        this.faceType = b.faceType;
        this.listener = b.listener;
        if (faceType == 2 && b.actions != null) {
            // A non-positive actionNum keeps the whole list, otherwise the first actionNum
            // entries, e.g. 3 of 6 keeps the first three. Other face types keep no actions, so the
            // first centred face finishes at once.
            int n = b.actionNum <= 0 ? b.actions.size() : Math.min(b.actionNum, b.actions.size());
            actions.addAll(b.actions.subList(0, n));
        }
    }

    /**
     * Analyses one frame and closes it. Called on the camera's analysis thread.
     */
    public synchronized void detectorImage(ImageProxy imageProxy) {
        try {
            // Returns still pass through finally, so the frame is closed on every path.
            if (finished || released) {
                return;
            }
            Bitmap frame = toDetectableBitmap(imageProxy);
            if (frame == null) {
                return;
            }
            // Room for two faces is enough to tell one face from several.
            FaceDetector.Face[] faces = new FaceDetector.Face[2];
            int count = new FaceDetector(frame.getWidth(), frame.getHeight(), faces.length).findFaces(frame, faces);
            if (count == 0) {
                // Only during the Eye action after the baseline; elsewhere a missing face just
                // brings the move-into-frame tip.
                if (baseCenter != null && currentAction() == LivenessTypeEnum.Eye) {
                    // Closed eyes often hide the face from the detector: count it as the closed phase.
                    eyeClosedSeen = true;
                } else {
                    tip(LanguageUtil.getTextFromId("219856", "把脸移入框内"));
                }
                // Losing the face still counts against the current action's time.
                checkTimeout();
                return;
            }
            if (count > 1) {
                tip(LanguageUtil.getTextFromId("219857", "请保证只有一张人脸"));
                return;
            }
            FaceDetector.Face face = faces[0];
            PointF center = new PointF();
            face.getMidPoint(center);
            float eyes = face.eyesDistance();
            if (baseCenter == null) {
                // The baseline needs a centred face close enough to the camera; until then frames
                // only produce the tip.
                if (!isCentred(frame, center, eyes)) {
                    tip(LanguageUtil.getTextFromId("219856", "把脸移入框内"));
                    return;
                }
                baseCenter = center;
                baseEyes = eyes;
                // Eye band: twice the eye distance wide and half of it tall around the midpoint,
                // e.g. eyes 100 at (240, 320) spans x 140..340, y 295..345; the mouth band then
                // spans x 190..290, y 400..460.
                baseEyeLum = luminance(frame, center.x - eyes, center.y - eyes * 0.25f, center.x + eyes, center.y + eyes * 0.25f);
                baseMouthLum = luminance(frame, center.x - eyes * 0.5f, center.y + eyes * 0.8f, center.x + eyes * 0.5f, center.y + eyes * 1.4f);
                faceBitmaps.clear();
                // An ARGB_8888 copy is kept apart from the per-frame working bitmap.
                faceBitmaps.add(frame.copy(Bitmap.Config.ARGB_8888, false));
                if (actions.isEmpty()) {
                    finish(RESULT_OK);
                } else {
                    startAction();
                }
                return;
            }
            // Each later frame tests only the current action against the fixed baseline; the next
            // action starts on the first passing frame.
            if (checkAction(frame, center, eyes)) {
                actionIndex++;
                if (actionIndex >= actions.size()) {
                    finish(RESULT_OK);
                } else {
                    startAction();
                }
            } else {
                checkTimeout();
            }
        } catch (Exception e) {
            // An error drops just this frame; the state is kept and the next frame is analysed as
            // usual.
            AppLog.e(TAG, "detectorImage " + e.getMessage());
        } finally {
            imageProxy.close();
        }
    }

    private LivenessTypeEnum currentAction() {
        return actionIndex < actions.size() ? actions.get(actionIndex) : null;
    }

    private boolean checkAction(Bitmap frame, PointF c, float eyes) {
        LivenessTypeEnum action = currentAction();
        // Only past the last action, which the caller's index check normally prevents.
        if (action == null) {
            return true;
        }
        float dx = c.x - baseCenter.x;
        float dy = c.y - baseCenter.y;
        // A head move must shift the face centre by more than half the baseline eye distance, e.g.
        // 80 px eyes need over 40 px.
        float limit = baseEyes * 0.5f;
        switch (action) {
            case HeadRight:
                // The front camera image is mirrored: turning right moves the face to the image's right.
                return dx > limit;
            case HeadLeft:
                return dx < -limit;
            case HeadDown:
                return dy > limit;
            case HeadUp:
                return dy < -limit;
            case Eye: {
                float lum = luminance(frame, c.x - eyes, c.y - eyes * 0.25f, c.x + eyes, c.y + eyes * 0.25f);
                // The closed phase is a rise of over 8% on the baseline; passing needs a later
                // drop back under 4%, e.g. base 100: 110 marks closed, then 103 passes. The gap
                // keeps noise around one threshold from counting as a blink.
                if (lum > baseEyeLum * 1.08f) {
                    eyeClosedSeen = true;
                    return false;
                }
                return eyeClosedSeen && lum < baseEyeLum * 1.04f;
            }
            case Mouth: {
                float lum = luminance(frame, c.x - eyes * 0.5f, c.y + eyes * 0.8f, c.x + eyes * 0.5f, c.y + eyes * 1.4f);
                // An open mouth must darken the band by over 15%, e.g. base 120 needs under 102.
                return lum < baseMouthLum * 0.85f;
            }
            default:
                return false;
        }
    }

    private void startAction() {
        final LivenessTypeEnum action = currentAction();
        // Resetting the timer and the blink flag here gives each action a fresh start.
        actionStart = System.currentTimeMillis();
        eyeClosedSeen = false;
        // action is read before posting because the analysis thread may advance actionIndex before
        // the main thread runs this.
        mainHandler.post(() -> {
            if (listener != null && !released) {
                listener.loadActionAnima(action);
                listener.sendCurrentAction(action, action.getTip());
                listener.errorTipsMsg(action.getTip());
            }
        });
    }

    private void checkTimeout() {
        // No timeout before the baseline or after the last action, so the wait for a centred face
        // is unlimited.
        if (baseCenter != null && currentAction() != null
                && System.currentTimeMillis() - actionStart > ACTION_TIMEOUT_MS) {
            finish(RESULT_LIVENESS_FAILED);
        }
    }

    private void finish(final int code) {
        // Set before posting so frames arriving meanwhile are ignored.
        finished = true;
        mainHandler.post(() -> {
            if (listener != null && !released) {
                listener.stopAnim();
                listener.verifyActionResult(code);
            }
        });
    }

    private void tip(final String msg) {
        mainHandler.post(() -> {
            if (listener != null && !released) {
                listener.errorTipsMsg(msg);
            }
        });
    }

    private static boolean isCentred(Bitmap frame, PointF c, float eyes) {
        float w = frame.getWidth();
        float h = frame.getHeight();
        // In a 480x640 frame the centre must lie within 96 px of the middle across and 160 px
        // down, and the eyes more than 57.6 px apart.
        return Math.abs(c.x - w / 2) < w * 0.2f && Math.abs(c.y - h / 2) < h * 0.25f && eyes > w * 0.12f;
    }

    /**
     * Mean luminance (0-255) of a rectangle of the frame, clipped to the frame.
     */
    private static float luminance(Bitmap b, float l, float t, float r, float btm) {
        int x0 = Math.max(0, (int) l), y0 = Math.max(0, (int) t);
        int x1 = Math.min(b.getWidth(), (int) r), y1 = Math.min(b.getHeight(), (int) btm);
        if (x1 <= x0 || y1 <= y0) {
            return 0;
        }
        long sum = 0;
        int n = 0;
        for (int y = y0; y < y1; y += 2) {
            for (int x = x0; x < x1; x += 2) {
                int p = b.getPixel(x, y);
                // Integer Rec. 601 luma weights summing to 1000 give 0-255 per pixel; stepping by
                // two above reads a quarter of the pixels.
                sum += (((p >> 16) & 0xff) * 299 + ((p >> 8) & 0xff) * 587 + (p & 0xff) * 114) / 1000;
                n++;
            }
        }
        return n == 0 ? 0 : (float) sum / n;
    }

    /**
     * An upright RGB_565 bitmap of even width, as android.media.FaceDetector requires.
     */
    private static Bitmap toDetectableBitmap(ImageProxy imageProxy) {
        Bitmap src = imageProxy.toBitmap();
        if (src == null) {
            return null;
        }
        // getRotationDegrees tells how far the image must turn to be upright; zero skips the extra
        // bitmap.
        int rotation = imageProxy.getImageInfo().getRotationDegrees();
        Matrix m = new Matrix();
        m.postRotate(rotation);
        Bitmap upright = rotation == 0 ? src : Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), m, true);
        // Clearing the lowest bit drops one column from odd widths, e.g. 481 becomes 480.
        int w = upright.getWidth() & ~1;
        Bitmap even = w == upright.getWidth() ? upright : Bitmap.createBitmap(upright, 0, 0, w, upright.getHeight());
        return even.copy(Bitmap.Config.RGB_565, false);
    }

    /**
     * Starts over: the baseline, the action progress and the captured faces are dropped.
     */
    public synchronized void reSetDetector() {
        // released is left as is, so a destroyed detector stays silent; the other baseline values
        // are rewritten when the next baseline is taken.
        finished = false;
        actionIndex = 0;
        baseCenter = null;
        eyeClosedSeen = false;
        faceBitmaps.clear();
    }

    /**
     * @return the captured frontal faces; the first is the one to upload
     */
    public synchronized List<Bitmap> getFaceBitmaps() {
        // A new list, so callers can't change the detector's own list; the bitmaps themselves are
        // shared.
        return new ArrayList<>(faceBitmaps);
    }

    public synchronized void destory() {
        released = true;
        // Drops tips and results already posted but not yet run.
        mainHandler.removeCallbacksAndMessages(null);
        faceBitmaps.clear();
    }

    public interface ActionChangeListener {
        void loadActionAnima(LivenessTypeEnum livenessTypeEnum);

        void sendCurrentAction(LivenessTypeEnum action, String msg);

        void verifyActionResult(int errorCode);

        void errorTipsMsg(String msg);

        void stopAnim();
    }

    public static class Builder {
        private int faceType = 1;
        private ActionChangeListener listener;
        private List<LivenessTypeEnum> actions;
        private int actionNum;

        public Builder setFaceType(int faceType) {
            this.faceType = faceType;
            return this;
        }

        public Builder addActionCallBack(ActionChangeListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder addLiveActionList(List<LivenessTypeEnum> actions) {
            this.actions = actions;
            return this;
        }

        public Builder setActionNum(int actionNum) {
            this.actionNum = actionNum;
            return this;
        }

        public FaceDetectUtils build() {
            return new FaceDetectUtils(this);
        }
    }
}
