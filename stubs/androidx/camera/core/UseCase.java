// Stand-in for CameraX (androidx.camera:camera-core). Base of the use cases a camera is bound with.
package androidx.camera.core;

public abstract class UseCase {
}
