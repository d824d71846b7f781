/*
 * Checks how OpenCameraInterface.openCamera picks a camera from those registered with
 * Robolectric's ShadowCamera. With -1 it finds the back-facing camera wherever it sits in the
 * list. With an explicit index it opens that camera. It returns null when no camera is registered
 * or the index is past the end.
 */
package com.lorsalia.sdk.zxing.camera.open;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.hardware.Camera;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;

/** The seal SDK's scanner opens the back camera, whichever its number. */
@RunWith(RobolectricTestRunner.class)
public class OpenCameraInterfaceTest {

    /**
     * Builds the CameraInfo that ShadowCamera returns for one camera id, so a test can set the
     * camera's facing and image rotation.
     */
    private static Camera.CameraInfo info(int facing, int orientation) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = orientation;
        return info;
    }

    @Test
    public void opensTheBackCameraAndRefusesCamerasThatDoNotExist() {
        // Starts from an empty camera list, so -1 has no back camera to find and null is the
        // expected answer.
        ShadowCamera.clearCameraInfo();
        assertNull("no cameras", OpenCameraInterface.openCamera(-1));

        // Camera 0 faces front and camera 1 faces back, so -1 must skip index 0 and land on 1.
        // getLastOpenedCameraId confirms that, and the orientation of 90 must come through
        // unchanged.
        ShadowCamera.addCameraInfo(0, info(Camera.CameraInfo.CAMERA_FACING_FRONT, 270));
        ShadowCamera.addCameraInfo(1, info(Camera.CameraInfo.CAMERA_FACING_BACK, 90));
        OpenCamera back = OpenCameraInterface.openCamera(-1);
        assertNotNull(back);
        assertEquals(CameraFacing.BACK, back.getFacing());
        assertEquals(90, back.getOrientation());
        assertNotNull(back.getCamera());
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        back.getCamera().release();

        // An explicit index opens that camera even when it faces front. Index 2 is past the two
        // registered cameras.
        OpenCamera front = OpenCameraInterface.openCamera(0);
        assertEquals(CameraFacing.FRONT, front.getFacing());
        front.getCamera().release();
        assertNull("camera #2 does not exist", OpenCameraInterface.openCamera(2));
    }
}
