// Stand-in for the QR scanner module's service (IOpenScanningService over the camera scanner, a
// module that is not among the project's files and that no registry here serves), registered
// through META-INF/services. There is no camera: the scanner looks at the picture it is pointed at
// (a PNG or JPEG file) and decodes the QR code in it with ZXing; a picture without one is a failed
// scan.
package standin.scanner;

import android.app.Activity;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.zalmevel.app.businesskit.module.scan.ui.ScanResultActivity;
import com.zalmevel.app.util.autoservice.IOpenScanningService;
import com.zalmevel.app.util.callback.CommonCallback;
import com.zalmevel.app.util.log.AppLog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Collections;

import javax.imageio.ImageIO;

public class ScannerStandIn implements IOpenScanningService {
    private static final String TAG = "ScannerStandIn";
    private static volatile File sPicture;

    /** What the camera sees from now on: a picture file. */
    public static void pointAt(File picture) {
        sPicture = picture;
    }

    /** Scans, and the app's scan result page handles what the camera read (not recognised from a picture). */
    @Override
    public void startScanning(Activity activity, boolean isForResult) {
        try {
            ScanResultActivity.launch(activity, decode());
        } catch (Exception e) {
            AppLog.w(TAG, "nothing scanned: " + e);
        }
    }

    @Override
    public void startScanningForResult(Activity activity, CommonCallback<String, Throwable> callback) {
        String text;
        try {
            text = decode();
        } catch (Exception e) {
            callback.onFail(e);
            return;
        }
        callback.onSuccess(text);
    }

    private static String decode() throws Exception {
        File picture = sPicture;
        BufferedImage image = picture == null ? null : ImageIO.read(picture);
        if (image == null) {
            throw new IllegalStateException("the camera sees no picture");
        }
        int width = image.getWidth();
        int height = image.getHeight();
        int[] pixels = image.getRGB(0, 0, width, height, null, 0, width);
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
        return new QRCodeReader().decode(bitmap, Collections.singletonMap(DecodeHintType.TRY_HARDER, Boolean.TRUE)).getText();
    }
}
