// Stand-in for CameraX (androidx.camera:camera-core). Metadata of a frame.
package androidx.camera.core;

public interface ImageInfo {
    int getRotationDegrees();
}
