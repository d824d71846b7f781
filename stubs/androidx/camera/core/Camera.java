// Stand-in for CameraX (androidx.camera:camera-core, not usable here: Central serves only 1.5.x/1.6.x, built for newer AndroidX and Kotlin).
// A bound camera; called members only.
package androidx.camera.core;

public interface Camera {
}
