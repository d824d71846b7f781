package image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.jaltenia.sdk.mobilecert.net.model.mobielcert.MCertOrderItemSeals;

/**
 * Shows a seal's image: Base64 data is decoded in place, a URL is loaded with Glide.
 */
public final class SealImageLoader {

    public interface Callback {
        void onLoaded(Object result);
    }

    private SealImageLoader() {
    }

    /**
     * @param callback told once the image is set from Base64 data (not for URLs, which Glide
     *                 sets itself); may be null
     */
    public static void load(ImageView view, MCertOrderItemSeals seal, Callback callback) {
        if (view == null || seal == null || TextUtils.isEmpty(seal.sealImage)) {
            return;
        }
        String image = seal.sealImage;
        if (image.startsWith("http://") || image.startsWith("https://")) {
            view.setTag(null);
            Glide.with(view).load(image).into(view);
            return;
        }
        int comma = image.indexOf(',');
        String data = image.startsWith("data:") && comma > 0 ? image.substring(comma + 1) : image;
        try {
            byte[] bytes = Base64.decode(data, Base64.DEFAULT);
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            if (bitmap != null && view.getTag() != seal) {
                Glide.with(view).clear(view);
                view.setTag(seal);
                view.setImageBitmap(bitmap);
                if (callback != null) {
                    callback.onLoaded(bitmap);
                }
            }
        } catch (IllegalArgumentException e) {
            view.setImageDrawable(null);
        }
    }
}
