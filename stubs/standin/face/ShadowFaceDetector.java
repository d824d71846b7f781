// Stand-in for the platform's native face finder behind android.media.FaceDetector (libFFTEm),
// which does not run on the JVM: a Robolectric shadow (named in robolectric.properties; Robolectric,
// the host, loads it) that finds one face in the picture as the largest area of skin-toned pixels.
package standin.face;

import android.graphics.Bitmap;
import android.media.FaceDetector;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

@Implements(FaceDetector.class)
public class ShadowFaceDetector {

    @RealObject
    private FaceDetector real;

    /**
     * The face is the bounding box of the skin-toned pixels when they cover at least 3% of the
     * picture: its mid point lies between the eyes (40% down the box), the eye distance is 40% of
     * its width.
     */
    @Implementation
    protected int findFaces(Bitmap bitmap, FaceDetector.Face[] faces) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int left = w, top = h, right = -1, bottom = -1, skin = 0, total = 0;
        for (int y = 0; y < h; y += 2) {
            for (int x = 0; x < w; x += 2) {
                total++;
                int p = bitmap.getPixel(x, y);
                int r = (p >> 16) & 0xff, g = (p >> 8) & 0xff, b = p & 0xff;
                if (r > 95 && g > 40 && b > 20 && r > g && r > b && r - g > 15 && r - Math.min(g, b) > 15) {
                    skin++;
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                    top = Math.min(top, y);
                    bottom = Math.max(bottom, y);
                }
            }
        }
        if (faces.length == 0 || total == 0 || skin < total * 0.03) {
            return 0;
        }
        try {
            Constructor<FaceDetector.Face> c = FaceDetector.Face.class.getDeclaredConstructor(FaceDetector.class);
            c.setAccessible(true);
            FaceDetector.Face face = c.newInstance(real);
            set(face, "mConfidence", 0.6f);
            set(face, "mMidPointX", (left + right) / 2f);
            set(face, "mMidPointY", top + (bottom - top) * 0.4f);
            set(face, "mEyesDist", (right - left) * 0.4f);
            faces[0] = face;
            return 1;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void set(FaceDetector.Face face, String name, float value) throws ReflectiveOperationException {
        Field f = FaceDetector.Face.class.getDeclaredField(name);
        f.setAccessible(true);
        f.setFloat(face, value);
    }
}
