/*
 * Copies the configured pictures when created, builds the screen in code (a ViewPager with one
 * ImageView per picture, the indicator and the optional buttons) and tracks the shown page in
 * current, which the download button and indicator read. A long press first decodes the picture
 * for a QR code on a background task, then opens the menu with what it found. Saving and QR
 * reading both obtain the picture as a file through pictureFile off the main thread and report
 * back on it through ThreadUtils tasks.
 */
package com.zalmevel.app.imagepreview.view;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.blankj.utilcode.util.ThreadUtils;
import com.bumptech.glide.Glide;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.zalmevel.app.imagepreview.ImagePreview;
import com.zalmevel.app.imagepreview.R;
import com.zalmevel.app.imagepreview.bean.ImageInfo;
import com.zalmevel.app.util.file.AppFileUtils;
import com.zalmevel.app.imagepreview.view.listener.OnBigImageLongClickListener;
import com.zalmevel.app.util.Constants;
import com.zalmevel.app.util.autoservice.EmobileServiceLoader;
import com.zalmevel.app.util.autoservice.IImagePreviewService;
import com.zalmevel.app.util.language.LanguageUtil;
import com.zalmevel.app.util.utils.Utils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Full-screen picture viewer. Everything it shows comes from the ImagePreview singleton: the
 * pictures, the start index, the close and download buttons, the index indicator, the long-press
 * menu and the listeners. The configuration is reset when the viewer closes. The business layer's
 * IImagePreviewService lays its watermark over the viewer, lists the chat's pictures (grid button)
 * and opens what a QR code in a picture holds (offered in the long-press menu).
 */
public class ImagePreviewActivity extends AppCompatActivity {

    /**
     * A copy of the configured list, so later changes to ImagePreview's list don't alter what the
     * pager counts.
     */
    private List<ImageInfo> images = new ArrayList<>();
    /**
     * Index of the shown page, kept in step by onPageSelected.
     */
    private int current;
    private TextView indicator;
    /**
     * Null when no implementation is registered; then the grid button, the watermark and the QR
     * menu item are all left out.
     */
    private IImagePreviewService service;

    public static void activityStart(Context context) {
        Intent intent = new Intent(context, ImagePreviewActivity.class);
        // Starting from a context that is not an Activity needs NEW_TASK, or startActivity throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ImagePreview config = ImagePreview.getInstance();
        if (config.getImageInfoList() != null) {
            images = new ArrayList<>(config.getImageInfoList());
        }
        // With nothing to show the viewer closes at once; onDestroy still resets the configuration
        // because isFinishing is then true.
        if (images.isEmpty()) {
            finish();
            return;
        }
        // Clamps the start index into range: with 3 pictures, index 5 gives 2 and -1 gives 0.
        current = Math.max(0, Math.min(config.getIndex(), images.size() - 1));

        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        ViewPager pager = new ViewPager(this);
        root.addView(pager, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        indicator = new TextView(this);
        indicator.setTextColor(Color.WHITE);
        indicator.setBackgroundResource(config.getIndicatorShapeResId());
        indicator.setPadding(24, 8, 24, 8);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        lp.topMargin = 60;
        root.addView(indicator, lp);
        // Hidden for a single picture, where "1 / 1" tells nothing.
        indicator.setVisibility(config.isShowIndicator() && images.size() > 1 ? View.VISIBLE : View.GONE);

        if (config.isShowCloseButton()) {
            ImageView close = new ImageView(this);
            close.setImageResource(config.getCloseIconResId());
            close.setOnClickListener(v -> finish());
            root.addView(close, new FrameLayout.LayoutParams(120, 120, Gravity.BOTTOM | Gravity.START));
        }
        if (config.isShowDownButton()) {
            ImageView down = new ImageView(this);
            down.setImageResource(config.getDownIconResId());
            down.setOnClickListener(v -> {
                // A configured download listener replaces the built-in save; without one, the
                // original URL of the shown page is saved.
                if (config.getDownloadClickListener() != null) {
                    config.getDownloadClickListener().onClick(this, v, current);
                } else {
                    save(images.get(current).getOriginUrl(), config.getFolderName());
                }
            });
            root.addView(down, new FrameLayout.LayoutParams(120, 120, Gravity.BOTTOM | Gravity.END));
        }
        service = EmobileServiceLoader.load(IImagePreviewService.class);
        // The grid button needs the service, as its click hands over to it.
        if (config.isShowGridButton() && service != null) {
            ImageView grid = new ImageView(this);
            grid.setImageResource(R.drawable.preview_image_grid);
            grid.setOnClickListener(v -> service.onClickGirdImage(this));
            root.addView(grid, new FrameLayout.LayoutParams(120, 120, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        }

        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return images.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, final int position) {
                ImageView iv = new ImageView(ImagePreviewActivity.this);
                iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
                ImageInfo info = images.get(position);
                // AlwaysThumb shows only thumbnails; otherwise the original is loaded with the
                // thumbnail as a quick request shown until the original arrives.
                String url = config.getLoadStrategy() == ImagePreview.LoadStrategy.AlwaysThumb
                        ? info.getThumbnailUrl() : info.getOriginUrl();
                Glide.with(ImagePreviewActivity.this).load(url)
                        .thumbnail(Glide.with(ImagePreviewActivity.this).load(info.getThumbnailUrl()))
                        .error(config.getErrorPlaceHolder()).into(iv);
                iv.setOnClickListener(v -> {
                    // The click listener runs first, then the viewer may close.
                    if (config.getBigImageClickListener() != null) {
                        config.getBigImageClickListener().onClick(ImagePreviewActivity.this, v, position);
                    }
                    if (config.isEnableClickClose()) {
                        finish();
                    }
                });
                iv.setOnLongClickListener(v -> onLongClick(config, v, position));
                container.addView(iv);
                return iv;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                current = position;
                updateIndicator();
                if (config.getBigImagePageChangeListener() != null) {
                    config.getBigImagePageChangeListener().onPageSelected(position);
                }
            }
        });
        // Without animation. ViewPager fires onPageSelected only when the item changes, so for a
        // start index of 0 the indicator would stay blank without the updateIndicator call that
        // follows.
        pager.setCurrentItem(current, false);
        updateIndicator();
        setContentView(root);
        if (service != null) {
            service.showWatermark(this, service.obtainWatermarkWebView(this));
        }
    }

    private boolean onLongClick(ImagePreview config, View v, final int position) {
        // A listener that returns true has handled the press itself, and no menu opens.
        if (config.getBigImageLongClickListener() != null
                && config.getBigImageLongClickListener().onLongClick(this, v, position)) {
            return true;
        }
        // The picture is read for a QR code first; the menu offers to recognise one that is found.
        final String url = images.get(position).getOriginUrl();
        // Glide gets the application context for the background fetch.
        final Context app = getApplicationContext();
        ThreadUtils.executeByCached(new ThreadUtils.SimpleTask<String>() {
            @Override
            public String doInBackground() throws Throwable {
                return decodeQrCode(pictureFile(app, url));
            }

            @Override
            public void onSuccess(String qrCode) {
                showLongDialog(config, position, url, qrCode);
            }

            @Override
            public void onFail(Throwable t) {
                // A failed fetch or decode still opens the menu, just without the QR item.
                showLongDialog(config, position, url, null);
            }
        });
        // Consumes the press at once; the menu appears later, when the decode returns.
        return true;
    }

    private void showLongDialog(ImagePreview config, final int position, final String url, String qrCode) {
        final ArrayList<String> items = new ArrayList<>();
        if (config.isShowLongDialog() && config.getLongClickStrList() != null) {
            items.addAll(config.getLongClickStrList());
        }
        // Items below this index are the configured ones; the one at it, if any, is the added QR
        // item.
        final int configured = items.size();
        if (qrCode != null && service != null) {
            if (Constants.mImagePreviewScanMap == null) {
                Constants.mImagePreviewScanMap = new HashMap<>();
            }
            // The decoded text is stored under the URL with its weappAuthStr parameter removed.
            Constants.mImagePreviewScanMap.put(Utils.removeParam(url, "weappAuthStr"), qrCode);
            items.add(LanguageUtil.getTextFromId("", "识别图中二维码"));
        }
        // The decode returns later, so the activity may already be closing; no dialog then, nor
        // when there is nothing to offer.
        if (items.isEmpty() || isFinishing()) {
            return;
        }
        final OnBigImageLongClickListener.onDialogItemClick itemClick = config.getLongDialogItemClickListener();
        new AlertDialog.Builder(this)
                .setItems(items.toArray(new String[0]), (d, which) -> {
                    // E.g. two configured items plus the QR item: which 2 hands the URL to the
                    // service, while 0 and 1 go to the item listener with their text and index.
                    if (which >= configured) {
                        service.onIdentifyImageQrCode(url);
                    } else if (itemClick != null) {
                        itemClick.onItemClick(this, items.get(which), which, position);
                    }
                }).show();
    }

    /** The picture itself: a local file, else Glide's download of the address. */
    private static File pictureFile(Context app, String url) throws Exception {
        // A url naming an existing path is used directly; anything else is fetched through Glide,
        // which blocks, so this is only called from background tasks.
        File local = new File(url);
        return local.exists() ? local : Glide.with(app).asFile().load(url).submit().get();
    }

    /** The text of the QR code in the picture, null when it holds none. */
    private static String decodeQrCode(File file) {
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
        // A file that doesn't decode as an image is treated the same as a picture with no code.
        if (bitmap == null) {
            return null;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        // ZXing's luminance source takes one ARGB int per pixel, row by row with stride w.
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        try {
            // TRY_HARDER makes the reader spend more time for accuracy; any decode exception,
            // including no code found, gives null.
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels))),
                    Collections.singletonMap(DecodeHintType.TRY_HARDER, Boolean.TRUE)).getText();
        } catch (Exception e) {
            return null;
        }
    }

    /** Saves the picture into the album, in the folder that ImagePreview names. */
    private void save(final String url, final String folder) {
        final Context app = getApplicationContext();
        final ContentResolver resolver = getContentResolver();
        ThreadUtils.executeByCached(new ThreadUtils.SimpleTask<Boolean>() {
            @Override
            public Boolean doInBackground() throws Throwable {
                File picture = pictureFile(app, url);
                // the picture keeps its own type (PNG, GIF, ...); JPEG when its first bytes tell none
                String type;
                // guessContentTypeFromStream returns null on a stream without mark support, hence
                // the buffered wrapper; it reads only the first bytes.
                try (InputStream in = new BufferedInputStream(new FileInputStream(picture))) {
                    type = URLConnection.guessContentTypeFromStream(in);
                }
                if (type == null || !type.startsWith("image/")) {
                    type = "image/jpeg";
                }
                // The extension follows the type: image/png gives png, image/gif gives gif,
                // image/jpeg gives jpg.
                String extension = "image/jpeg".equals(type) ? "jpg" : type.substring("image/".length());
                // The name is "IMG_" plus the current time in milliseconds and the extension,
                // placed under the Pictures directory in the configured folder.
                return AppFileUtils.saveToAlbum(resolver, picture, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        "IMG_" + System.currentTimeMillis() + "." + extension, type, Environment.DIRECTORY_PICTURES + "/" + folder);
            }

            @Override
            public void onSuccess(Boolean ok) {
                // A null result counts as a failure.
                Toast.makeText(app, Boolean.TRUE.equals(ok) ? "Saved to " + folder : "Saving failed", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFail(Throwable t) {
                Toast.makeText(app, "Saving failed", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void updateIndicator() {
        if (indicator != null) {
            // Shown one-based: page index 0 of 3 reads "1 / 3".
            indicator.setText((current + 1) + " / " + images.size());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only a real close resets the shared configuration; a recreation such as a rotation keeps
        // it, since onCreate reads it again.
        if (isFinishing()) {
            ImagePreview.getInstance().reset();
        }
    }
}
