package testsupport;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import standin.scanner.ScannerStandIn;

/** What the scanner's camera sees: a QR code of a text, as a picture. */
public final class QrCamera {

    private QrCamera() {
    }

    public static File pointAt(String text) throws Exception {
        File code = picture(text);
        ScannerStandIn.pointAt(code);
        return code;
    }

    /** A picture of a QR code of the text. */
    public static File picture(String text) throws Exception {
        File code = new File(RuntimeEnvironment.getApplication().getCacheDir(), "code.png");
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
        BufferedImage picture = new BufferedImage(240, 240, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 240; x++) {
            for (int y = 0; y < 240; y++) {
                picture.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
            }
        }
        ImageIO.write(picture, "png", code);
        return code;
    }
}
