/*
 * Immutable record of a camera opened by index, with its facing and sensor orientation. toString
 * gives all three, for example "Camera #0 : BACK,90".
 */
package com.lorsalia.sdk.zxing.camera.open;

import android.hardware.Camera;

/**
 * An opened camera with its id, facing and sensor orientation.
 */
public final class OpenCamera {

    /**
     * Only toString uses this value; no getter exposes it.
     */
    private final int index;
    private final Camera camera;
    private final CameraFacing facing;
    private final int orientation;

    public OpenCamera(int index, Camera camera, CameraFacing facing, int orientation) {
        this.index = index;
        this.camera = camera;
        this.facing = facing;
        this.orientation = orientation;
    }

    public Camera getCamera() {
        return camera;
    }

    public CameraFacing getFacing() {
        return facing;
    }

    public int getOrientation() {
        return orientation;
    }

    @Override
    public String toString() {
        return "Camera #" + index + " : " + facing + ',' + orientation;
    }
}
