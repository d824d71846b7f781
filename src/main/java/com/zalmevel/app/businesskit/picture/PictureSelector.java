/*
 * Builds a system content picker from a chain of options and turns what it returns into LocalMedia
 * entries. create binds a selector to an Activity, and openGallery returns a SelectionModel whose
 * setters return it for chaining. forResult launches ACTION_GET_CONTENT through
 * PickResultFragment. When the picker answers, the chosen URIs are collected, each one is copied
 * into a folder on an RxJava io thread and optionally compressed, and the list reaches the
 * callback on the Android main thread. obtainMultipleResult reads the same extra list back out of
 * a result Intent.
 */
package com.zalmevel.app.businesskit.picture;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.database.Cursor;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import androidx.fragment.app.FragmentActivity;

import com.zalmevel.app.businesskit.picture.entity.LocalMedia;
import com.zalmevel.app.util.callback.CommonCallback;
import com.zalmevel.app.util.log.AppLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Picks pictures and videos from the device's gallery for sending: the system picker returns
 * content, which is copied into the app's folder (images optionally compressed to JPEG) and
 * handed back as LocalMedia. The preview screen returns its choice the same way
 * ({@link #obtainMultipleResult(Intent)}).
 */
public class PictureSelector {

    /** Extra of a result Intent: ArrayList of LocalMedia. */
    public static final String EXTRA_RESULT_SELECTION = "extra_result_media";

    /** Gallery kinds: 0 pictures and videos, 1 pictures only, 2 videos only. */
    public static final int TYPE_ALL = 0;
    public static final int TYPE_IMAGE = 1;
    public static final int TYPE_VIDEO = 2;

    private static final String TAG = "PictureSelector";
    /**
     * JPEG quality on Bitmap.compress's 0 to 100 scale, used for every compressed copy.
     */
    private static final int COMPRESS_QUALITY = 80;

    /**
     * Every SelectionModel opened here uses this Activity for the picker, the content resolver and
     * the cache folder.
     */
    private final Activity activity;

    private PictureSelector(Activity activity) {
        this.activity = activity;
    }

    /**
     * The constructor is private, so this is the only way to get a selector.
     */
    public static PictureSelector create(Activity activity) {
        return new PictureSelector(activity);
    }

    /** Opens the gallery of the kind (see TYPE_*). */
    public SelectionModel openGallery(int type) {
        return new SelectionModel(activity, type);
    }

    /** The media a picker or preview returned in its result Intent (empty when none). */
    public static List<LocalMedia> obtainMultipleResult(Intent data) {
        // A null Intent and an Intent without the extra both give a new empty list, so callers can
        // iterate without checking for null.
        List<LocalMedia> result = data == null ? null : data.getParcelableArrayListExtra(EXTRA_RESULT_SELECTION);
        return result != null ? result : new ArrayList<LocalMedia>();
    }

    /** Options of one pick. Crop, zoom and sound options belong to the in-app gallery and are kept for it. */
    public static class SelectionModel {
        private final Activity activity;
        private final int type;
        private boolean camera;
        private boolean sendStr;
        /**
         * By default up to nine items may be picked; uris() cuts ClipData down to this many.
         */
        private int maxSelectNum = 9;
        /**
         * Only the value 2 lets forResult ask the picker for several items.
         */
        private int selectionMode = 2;
        private boolean crop;
        private boolean scaleEnabled;
        private boolean dragFrame;
        private boolean cropFrame;
        private boolean cropGrid;
        private boolean compress;
        private String compressSavePath;
        /**
         * Folder for the copies. When it is null or empty the cache dir is used, and copyAll also
         * falls back to the cache dir when this folder can't be created.
         */
        private String outputCameraPath;
        private int overrideWidth;
        private int overrideHeight;
        /**
         * True by default; when false, copyAll drops items the resolver reports as image/gif.
         */
        private boolean gif = true;
        private boolean clickSound;

        SelectionModel(Activity activity, int type) {
            this.activity = activity;
            this.type = type;
        }

        public SelectionModel isCamera(boolean camera) {
            this.camera = camera;
            return this;
        }

        /** The picker's confirm button reads "send". */
        public SelectionModel isSendStr(boolean sendStr) {
            this.sendStr = sendStr;
            return this;
        }

        public SelectionModel maxSelectNum(int maxSelectNum) {
            // Values below 1 become 1 (for example 0 becomes 1), so the cap in uris() always
            // admits at least one item.
            this.maxSelectNum = Math.max(1, maxSelectNum);
            return this;
        }

        /** 1 single, 2 multiple. */
        public SelectionModel selectionMode(int selectionMode) {
            this.selectionMode = selectionMode;
            return this;
        }

        public SelectionModel enableCrop(boolean crop) {
            this.crop = crop;
            return this;
        }

        public SelectionModel scaleEnabled(boolean scaleEnabled) {
            this.scaleEnabled = scaleEnabled;
            return this;
        }

        public SelectionModel isDragFrame(boolean dragFrame) {
            this.dragFrame = dragFrame;
            return this;
        }

        public SelectionModel showCropFrame(boolean cropFrame) {
            this.cropFrame = cropFrame;
            return this;
        }

        public SelectionModel showCropGrid(boolean cropGrid) {
            this.cropGrid = cropGrid;
            return this;
        }

        public SelectionModel compress(boolean compress) {
            this.compress = compress;
            return this;
        }

        public SelectionModel compressSavePath(String compressSavePath) {
            this.compressSavePath = compressSavePath;
            return this;
        }

        public SelectionModel setOutputCameraPath(String outputCameraPath) {
            this.outputCameraPath = outputCameraPath;
            return this;
        }

        /** Size of the gallery's thumbnails. */
        public SelectionModel glideOverride(int width, int height) {
            this.overrideWidth = width;
            this.overrideHeight = height;
            return this;
        }

        /** GIFs may be picked (and are never compressed). */
        public SelectionModel isGif(boolean gif) {
            this.gif = gif;
            return this;
        }

        public SelectionModel openClickSound(boolean clickSound) {
            this.clickSound = clickSound;
            return this;
        }

        /** Opens the picker; the callback gets the picked media (empty when cancelled) or the error. */
        public void forResult(final CommonCallback<List<LocalMedia>, Throwable> callback) {
            // PickResultFragment.start takes a FragmentActivity. With any other Activity the call
            // fails at once through onFail, and no picker opens.
            if (!(activity instanceof FragmentActivity)) {
                callback.onFail(new IllegalStateException("picker needs a FragmentActivity"));
                return;
            }
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            if (type == TYPE_IMAGE) {
                intent.setType("image/*");
            } else if (type == TYPE_VIDEO) {
                intent.setType("video/*");
            } else {
                // TYPE_ALL, and any type value not handled above, asks for any type but narrows
                // the choice to images and videos with EXTRA_MIME_TYPES.
                intent.setType("*/*");
                intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/*"});
            }
            // Multiple selection is requested only in mode 2 with a cap above 1; for example, mode
            // 2 with maxSelectNum 1 still asks for a single item.
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, selectionMode == 2 && maxSelectNum > 1);
            PickResultFragment.start((FragmentActivity) activity, intent, (resultCode, data) -> {
                // A cancel or a missing result is reported as success with an empty list, not as a
                // failure.
                if (resultCode != Activity.RESULT_OK || data == null) {
                    callback.onSuccess(new ArrayList<LocalMedia>());
                    return;
                }
                // The URIs are read before switching threads. Copying runs on the io scheduler
                // because it reads streams and writes files, and both the list and any exception
                // are delivered on the main thread.
                final List<Uri> uris = uris(data);
                Single.fromCallable(() -> copyAll(uris))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(callback::onSuccess, callback::onFail);
            });
        }

        /**
         * A multi-pick returns its items in ClipData and a single pick in getData; ClipData wins
         * when both are present. Only the first maxSelectNum clip items are taken, so 12 picked
         * with a cap of 9 gives 9. When neither is present the list is empty.
         */
        private List<Uri> uris(Intent data) {
            List<Uri> uris = new ArrayList<>();
            ClipData clip = data.getClipData();
            if (clip != null) {
                for (int i = 0; i < clip.getItemCount() && uris.size() < maxSelectNum; i++) {
                    uris.add(clip.getItemAt(i).getUri());
                }
            } else if (data.getData() != null) {
                uris.add(data.getData());
            }
            return uris;
        }

        /**
         * Copies each URI into the folder in order and builds one LocalMedia per copy. An
         * exception from opening, reading or writing ends the whole batch and reaches the
         * callback's onFail through the Single.
         */
        private List<LocalMedia> copyAll(List<Uri> uris) throws Exception {
            List<LocalMedia> result = new ArrayList<>();
            ContentResolver resolver = activity.getContentResolver();
            File dir = new File(TextUtils.isEmpty(outputCameraPath) ? activity.getCacheDir().getAbsolutePath() : outputCameraPath);
            if (!dir.exists() && !dir.mkdirs()) {
                dir = activity.getCacheDir();
            }
            for (Uri uri : uris) {
                // The resolver's MIME type may be null. A null type counts as neither GIF nor
                // image, so such an item is copied but never compressed.
                String mime = resolver.getType(uri);
                boolean isGif = "image/gif".equals(mime);
                if (isGif && !gif) {
                    continue;
                }
                // The current millisecond is put in front of the display name, so picking the same
                // name twice at different times gives two separate files.
                File file = new File(dir, System.currentTimeMillis() + "_" + name(resolver, uri, mime));
                // try-with-resources closes both streams even when a read or write throws.
                try (InputStream in = resolver.openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
                    // When the resolver gives no stream, the item is left out of the result.
                    if (in == null) {
                        continue;
                    }
                    byte[] buf = new byte[8192];
                    int n;
                    // read returns -1 at the end of the stream, which stops the loop; data moves
                    // in 8 KiB chunks.
                    while ((n = in.read(buf)) > 0) {
                        out.write(buf, 0, n);
                    }
                }
                // path always points to the full copy; compressPath and the compressed flag are
                // set only when compressImage returned a file.
                LocalMedia media = new LocalMedia(file.getAbsolutePath());
                // Only non-GIF items whose MIME type starts with image/ are compressed, and only
                // when compress was switched on.
                if (compress && !isGif && mime != null && mime.startsWith("image/")) {
                    String compressed = compressImage(file);
                    if (compressed != null) {
                        media.setCompressPath(compressed);
                        media.setCompressed(true);
                    }
                }
                result.add(media);
            }
            return result;
        }

        /**
         * Decodes the copy and writes it again as a JPEG. Returns the new absolute path, or null
         * when decoding, creating the folder or writing fails.
         */
        private String compressImage(File source) {
            Bitmap bitmap = BitmapFactory.decodeFile(source.getAbsolutePath());
            if (bitmap == null) {
                return null;
            }
            // The compressed file goes into compressSavePath, or into the copy's own folder when
            // that option is empty.
            File dir = new File(TextUtils.isEmpty(compressSavePath) ? source.getParent() : compressSavePath);
            if (!dir.exists() && !dir.mkdirs()) {
                return null;
            }
            // The last extension is swapped for .jpg and c_ is put in front, so 5_photo.png
            // becomes c_5_photo.jpg. A name without a dot just gets .jpg added.
            File target = new File(dir, "c_" + source.getName().replaceAll("\\.[^.]*$", "") + ".jpg");
            try (OutputStream out = new FileOutputStream(target)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, COMPRESS_QUALITY, out);
                return target.getAbsolutePath();
            } catch (Exception e) {
                AppLog.e(TAG, "compress failed: " + e);
                return null;
            } finally {
                // The bitmap's pixels are released on every path out, after the JPEG has been
                // written or the write has failed.
                bitmap.recycle();
            }
        }

        /**
         * Uses the provider's display name, with every '/' turned into '_' so the name stays one
         * path segment. When the query throws or gives no name, it falls back to "media" plus the
         * extension MimeTypeMap knows for the type, so image/png gives media.png and an unknown
         * type gives plain "media".
         */
        private static String name(ContentResolver resolver, Uri uri, String mime) {
            try (Cursor cursor = resolver.query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
                // Column 0 is the only column asked for, DISPLAY_NAME.
                if (cursor != null && cursor.moveToFirst() && !TextUtils.isEmpty(cursor.getString(0))) {
                    return cursor.getString(0).replace('/', '_');
                }
            } catch (Exception ignored) {
                // fall back to a name from the type
            }
            String ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(mime);
            return "media" + (ext == null ? "" : "." + ext);
        }
    }
}
