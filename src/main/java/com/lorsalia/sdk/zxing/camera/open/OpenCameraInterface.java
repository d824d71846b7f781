/*
 * Picks and opens a device camera and returns it with its facing and orientation, or returns null
 * when there is no camera or the requested one does not exist.
 */
package com.lorsalia.sdk.zxing.camera.open;

import android.hardware.Camera;
import android.util.Log;

public final class OpenCameraInterface {

    private static final String TAG = OpenCameraInterface.class.getName();

    private OpenCameraInterface() {
    }


    public static OpenCamera openCamera(int cameraId) {
        int numCameras = Camera.getNumberOfCameras();
        // With no cameras, or an id past the last one, nothing is opened.
        if (numCameras == 0) {
            Log.w(TAG, "No cameras!");
            return null;
        }

        if (cameraId >= numCameras) {
            Log.w(TAG, "Requested camera does not exist: " + cameraId);
            return null;
        }

        // A negative id means the first back-facing camera, with camera 0 used when none faces
        // back.
        if (cameraId < 0) {
            cameraId = 0;
            int i;
            for (i = 0; i < numCameras; i++) {
                Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
                Camera.getCameraInfo(i, cameraInfo);
                // The platform facing value is used as an index into CameraFacing, so that enum's
                // order must follow the facing numbering of CameraInfo.
                if (CameraFacing.values()[cameraInfo.facing] == CameraFacing.BACK) {
                    break;
                }
            }

            if (i == numCameras) {
                Log.i(TAG, "No camera facing " + CameraFacing.BACK + "; returning camera #0");
            } else {
                cameraId = i;
            }
        }

        Log.i(TAG, "Opening camera #" + cameraId);
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, cameraInfo);


        Camera camera = Camera.open(cameraId);
        if (camera == null) {
            return null;
        }
        return new OpenCamera(cameraId, camera, CameraFacing.values()[cameraInfo.facing],
                cameraInfo.orientation);
    }

}
