package com.lorsalia.sdk.zxing.camera.open;

/**
 * Direction a camera faces, in the order of {@code Camera.CameraInfo.CAMERA_FACING_*}.
 */
public enum CameraFacing {
    BACK,
    FRONT
}
