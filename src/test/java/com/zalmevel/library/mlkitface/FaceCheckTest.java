/*
 * Signs in, then opens the face row under the security settings three times, feeding the face
 * screen's camera synthetic NV21 frames made by nv21. The first run collects from a single still
 * frame and uploads it. The next two runs play all eight poses: once with the first face's
 * colours, expecting acceptance, and once with the second face's, expecting a mismatch toast.
 * setUp mounts storage, resets the IM engine shadow, grants the camera permission, registers a
 * front camera and starts a StandInServer, which tearDown stops. idle advances the main looper and
 * also sleeps in real time, and waitFor repeats idle until a condition holds, so results posted
 * from other threads are seen.
 */
package com.zalmevel.library.mlkitface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Environment;
import android.view.View;

import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.zalmevel.app.businesskit.R;
import com.zalmevel.app.businesskit.module.main.MainActivity;
import com.zalmevel.app.businesskit.module.me.ui.fragment.SecuritySettingFragment;
import com.zalmevel.app.businesskit.module.me.ui.fragment.SettingFragment;
import com.zalmevel.app.businesskit.util.SecurityUtils;
import com.zalmevel.app.web.BridgePage;
import com.zalmevel.library.mlkitface.ui.FaceDetectActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import standin.imengine.ShadowIMSdkEngine;
import standin.server.StandInServer;

/**
 * Job 21: Me → Settings → security → face. With no face on the server the row collects one (the
 * face held still in front of the camera, then "upload"); then it verifies after six liveness
 * actions: the same face passes, another face is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class FaceCheckTest {
    /**
     * Skin and background colours of the first face, used for collection and for the passing
     * verification.
     */
    private static final int SKIN_A = 0xffdcaa8c;
    private static final int BACK_A = 0xff5a5a5a;
    /**
     * Skin and background colours of the second face, which verification must refuse.
     */
    private static final int SKIN_B = 0xffc8785a;
    private static final int BACK_B = 0xff283ca0;

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.addExternalDir("sdcard");
        // Resets the IM engine shadow, so no state from an earlier test is carried over.
        ShadowIMSdkEngine.reset();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // Registers one front-facing camera as id 0 with orientation 0, so the face screen finds a
        // front camera to open.
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 0;
        ShadowCamera.addCameraInfo(0, front);
        server = new StandInServer();
        // Started on port 0, with no fixed port asked for.
        server.start(0);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void collectThenVerifySameFacePassesAndAnotherFails() throws Exception {
        MainActivity main = BridgePage.signIn(server, "demo", "demo123");

        // collection: nothing collected yet
        FaceDetectActivity collect = openFaceRow(main);
        // One still frame is enough for collection, after which the collection bar with the upload
        // text shows.
        showLiveFace(collect, SKIN_A, BACK_A, 1);
        View upload = collect.findViewById(com.zalmevel.library.mlkitface.R.id.complete_text);
        assertEquals(View.VISIBLE, collect.findViewById(com.zalmevel.library.mlkitface.R.id.collection_bottom).getVisibility());
        upload.performClick();
        // A finished collection closes the screen, and isOpenFace then reports face checking as
        // on.
        waitFor(collect::isFinishing);
        assertTrue(SecurityUtils.isOpenFace());

        // verification of the same face
        SecurityUtils.clearSecurityStrategyType();
        FaceDetectActivity same = openFaceRow(main);
        // Eight frames play every pose, covering all six liveness actions.
        showLiveFace(same, SKIN_A, BACK_A, 8);
        waitFor(same::isFinishing);
        assertTrue(SecurityUtils.isOpenFace());

        // another face
        SecurityUtils.clearSecurityStrategyType();
        FaceDetectActivity other = openFaceRow(main);
        showLiveFace(other, SKIN_B, BACK_B, 8);
        // A refused face keeps the screen open and reports the mismatch in a toast, so the wait is
        // on that text.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().contains("does not match"));
        assertFalse(other.isFinishing());
        assertFalse(SecurityUtils.isOpenFace());
    }

    /** Me → settings → security → the face row; the face screen it starts. */
    private FaceDetectActivity openFaceRow(MainActivity main) throws Exception {
        // The top bar's left view opens the Me view holding the settings entry.
        main.getTopBar().getLeftView().performClick();
        idle();
        main.findViewById(R.id.show_setting_layout).performClick();
        idle();
        FragmentActivity settings = (FragmentActivity) BridgePage.launchNext();
        assertNotNull(fragment(settings, SettingFragment.class));
        // Gives the settings screen two seconds of looper time before its security entry is
        // clicked.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        settings.findViewById(R.id.setting_security_layout).performClick();
        idle();
        FragmentActivity security = (FragmentActivity) BridgePage.launchNext();
        SecuritySettingFragment page = fragment(security, SecuritySettingFragment.class);
        assertNotNull(page);
        View row = page.getView().findViewById(R.id.face_verification);
        // The face row is clicked only after it turns visible.
        waitFor(() -> row.getVisibility() == View.VISIBLE);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        row.performClick();
        idle();
        Intent next = BridgePage.nextStarted();
        assertEquals(FaceDetectActivity.class.getName(), next.getComponent().getClassName());
        // Robolectric only records the started intent, so the face screen is built from it here.
        FaceDetectActivity face = Robolectric.buildActivity(FaceDetectActivity.class, next).setup().get();
        idle();
        return face;
    }

    /** The front camera sees the face held still, then (frames > 1) turning right, left, down, up, blinking and opening the mouth. */
    private void showLiveFace(FaceDetectActivity screen, int skin, int back, int frames) throws Exception {
        Camera camera = camera();
        Camera.Size size = camera.getParameters().getPreviewSize();
        int w = size.width;
        int h = size.height;
        // The offset for turning is 15% of the preview width, for example 96 pixels at 640 wide.
        // The same offset is used for vertical moves.
        int shift = w * 15 / 100;
        // Each pose is x offset, y offset, eyes open (1) and mouth open (1), in the order: still,
        // right, left, down, up, eyes shut, eyes open again, mouth open.
        int[][] poses = {
                {0, 0, 1, 0}, {shift, 0, 1, 0}, {-shift, 0, 1, 0}, {0, shift, 1, 0}, {0, -shift, 1, 0},
                {0, 0, 0, 0}, {0, 0, 1, 0}, {0, 0, 1, 1},
        };
        // frames must be between 1 and 8, since there are only eight poses.
        for (int i = 0; i < frames; i++) {
            int[] pose = poses[i];
            // Each frame centres the face on the preview centre plus the pose's offset.
            shadowOf(camera).invokePreviewCallback(nv21(w, h, w / 2 + pose[0], h / 2 + pose[1], pose[2] == 1, pose[3] == 1, skin, back));
            idle();
        }
    }

    /**
     * Reads the camera the face screen opened from the provider's private openCamera field,
     * failing the test if none was opened.
     */
    private static Camera camera() throws Exception {
        ProcessCameraProvider provider = ProcessCameraProvider.getInstance(RuntimeEnvironment.getApplication()).get();
        Field field = ProcessCameraProvider.class.getDeclaredField("openCamera");
        field.setAccessible(true);
        Camera camera = (Camera) field.get(provider);
        assertNotNull("the face screen opened no camera", camera);
        return camera;
    }

    /** A face (an oval with two eyes and a mouth) on a plain background, as an NV21 preview frame. */
    private static byte[] nv21(int w, int h, int cx, int cy, boolean eyesOpen, boolean mouthOpen, int skin, int back) {
        int[] argb = new int[w * h];
        // The face is an ellipse with radii of 20% of the width and 30% of the height. The eye
        // line sits at 40% down the face's height, and eyes is 80% of the horizontal radius.
        float rx = w * 0.2f;
        float ry = h * 0.3f;
        float midY = cy - ry + 2 * ry * 0.4f;
        float eyes = 2 * rx * 0.4f;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                float ex = (x - cx) / rx;
                float ey = (y - cy) / ry;
                int c = back;
                // Inside the ellipse when the normalised distance squared is at most 1. For
                // example, a pixel rx to the right of the centre gives exactly 1 and is still
                // skin.
                if (ex * ex + ey * ey <= 1) {
                    c = skin;
                    // Two eye boxes at cx ± eyes/2, each eyes*0.4 wide and eyes*0.3 tall, drawn
                    // dark only when the eyes are open, so shut eyes stay skin.
                    boolean eye = Math.abs(y - midY) < eyes * 0.15f
                            && (Math.abs(x - (cx - eyes / 2)) < eyes * 0.2f || Math.abs(x - (cx + eyes / 2)) < eyes * 0.2f);
                    if (eye && eyesOpen) {
                        c = 0xff1e1e1e;
                    }
                    // The mouth starts 0.9*eyes below the eye line and is 0.9*eyes wide. It is
                    // 0.6*eyes tall when open and a thin 0.08*eyes line when shut, and it is
                    // painted after the eyes.
                    float mouthHeight = mouthOpen ? eyes * 0.6f : eyes * 0.08f;
                    if (Math.abs(x - cx) < eyes * 0.45f && y > midY + eyes * 0.9f && y < midY + eyes * 0.9f + mouthHeight) {
                        c = 0xff3c1414;
                    }
                }
                argb[y * w + x] = c;
            }
        }
        // NV21 holds a full Y plane followed by one interleaved V,U pair per 2×2 block, for
        // example 640×480×3/2 = 460800 bytes.
        byte[] out = new byte[w * h * 3 / 2];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int p = argb[y * w + x];
                int r = (p >> 16) & 0xff, g = (p >> 8) & 0xff, b = p & 0xff;
                // Luma from the BT.601 weights.
                out[y * w + x] = (byte) clamp(0.299f * r + 0.587f * g + 0.114f * b);
                // Each 2×2 block takes its chroma from its top-left pixel.
                if ((y & 1) == 0 && (x & 1) == 0) {
                    // Chroma row y>>1 is w bytes long, and an even x gives V at x and U at x+1.
                    // For example, w=640, h=480, y=2, x=4 gives 307200+640+4 = 307844.
                    int uv = w * h + (y >> 1) * w + x;
                    // V is written first, then U, which is the order that distinguishes NV21.
                    out[uv] = (byte) clamp(0.5f * r - 0.419f * g - 0.081f * b + 128);
                    out[uv + 1] = (byte) clamp(-0.169f * r - 0.331f * g + 0.5f * b + 128);
                }
            }
        }
        return out;
    }

    /**
     * Rounds and bounds a channel to 0..255: for example -3 gives 0, 300 gives 255 and 127.6 gives
     * 128.
     */
    private static int clamp(float v) {
        return v < 0 ? 0 : v > 255 ? 255 : Math.round(v);
    }

    /**
     * Returns the first fragment of the given type in the activity's fragment manager, or null if
     * there is none.
     */
    private static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        return null;
    }

    /**
     * Lets waitFor's conditions throw checked exceptions, which BooleanSupplier does not allow.
     */
    private interface Check {
        boolean ok() throws Exception;
    }

    /**
     * Checks first, then idles up to 50 times until the condition holds. At about 0.6 s of real
     * sleep per idle, that waits up to roughly 30 s. The final assertion shows the latest toast
     * text, so a failure reports what the app said.
     */
    private static void waitFor(Check check) throws Exception {
        for (int i = 0; i < 50 && !check.ok(); i++) {
            idle();
        }
        assertTrue("toast: " + ShadowToast.getTextOfLatestToast(), check.ok());
    }

    /**
     * Three rounds of advancing the main looper by 100 ms and sleeping 100 ms in real time, then
     * running everything already due. The sleep gives other threads time to post their results
     * back.
     */
    private static void idle() {
        for (int i = 0; i < 3; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        ShadowLooper.idleMainLooper();
    }
}
