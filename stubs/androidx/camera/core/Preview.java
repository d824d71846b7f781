// Stand-in for CameraX (androidx.camera:camera-core). Shows the camera picture on a surface provider.
package androidx.camera.core;

import android.graphics.SurfaceTexture;

public final class Preview extends UseCase {

    /** Gives the camera a texture to draw the preview on, or null while none is ready. */
    public interface SurfaceProvider {
        SurfaceTexture getSurfaceTexture();
    }

    private SurfaceProvider surfaceProvider;

    private Preview() {
    }

    public void setSurfaceProvider(SurfaceProvider surfaceProvider) {
        this.surfaceProvider = surfaceProvider;
    }

    public SurfaceProvider getSurfaceProvider() {
        return surfaceProvider;
    }

    public static final class Builder {
        public Preview build() {
            return new Preview();
        }
    }
}
