package com.zalmevel.app.businesskit.file.activity;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import androidx.fragment.app.FragmentActivity;

import com.zalmevel.app.businesskit.file.bean.FileResultCallback;
import com.zalmevel.app.businesskit.picture.PickResultFragment;
import com.zalmevel.app.util.language.LanguageUtil;
import com.zalmevel.app.util.log.AppLog;
import com.zalmevel.app.util.toast.AppToast;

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
 * One pick of files from the device (system document picker): how many, how large, which
 * extensions. The picked files are copied into the app's cache folder and their paths handed to
 * the callback; files over the size limit are left out with a hint.
 */
public class FileManageModel {

    private static final String TAG = "FileManageModel";

    private final FragmentActivity activity;
    private int maxSelect = 1;
    private long maxFileSize;
    private final List<String> fileTypes = new ArrayList<>();

    FileManageModel(FragmentActivity activity) {
        this.activity = activity;
    }

    public FileManageModel setMaxSelect(int maxSelect) {
        this.maxSelect = Math.max(1, maxSelect);
        return this;
    }

    /** Largest file accepted, in MB as the team's send limit gives it (0: no limit). */
    public FileManageModel setMaxFileSize(long maxFileSize) {
        this.maxFileSize = maxFileSize * 1024L * 1024L;
        return this;
    }

    /** Accepted extensions, comma-separated (e.g. "doc,docx,xls"); empty: any file. */
    public FileManageModel setFileTypes(String types) {
        fileTypes.clear();
        if (!TextUtils.isEmpty(types)) {
            for (String type : types.split(",")) {
                if (!TextUtils.isEmpty(type.trim())) {
                    fileTypes.add(type.trim().toLowerCase());
                }
            }
        }
        return this;
    }

    /** Opens the picker; the callback gets the local paths (success) or an error. */
    public void forIntentCallBack(final FileResultCallback callback) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        List<String> mimes = new ArrayList<>();
        for (String type : fileTypes) {
            String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(type);
            if (mime != null && !mimes.contains(mime)) {
                mimes.add(mime);
            }
        }
        if (!mimes.isEmpty()) {
            intent.putExtra(Intent.EXTRA_MIME_TYPES, mimes.toArray(new String[0]));
        }
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, maxSelect > 1);
        PickResultFragment.start(activity, intent, (resultCode, data) -> {
            if (resultCode != Activity.RESULT_OK || data == null) {
                return;
            }
            final List<Uri> uris = new ArrayList<>();
            ClipData clip = data.getClipData();
            if (clip != null) {
                for (int i = 0; i < clip.getItemCount() && uris.size() < maxSelect; i++) {
                    uris.add(clip.getItemAt(i).getUri());
                }
            } else if (data.getData() != null) {
                uris.add(data.getData());
            }
            Single.fromCallable(() -> copyAll(uris))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(result -> {
                        if (result.skipped > 0) {
                            AppToast.toastShort(LanguageUtil.getTextFromId("",
                                    "Some files were left out (too large or of another type): ") + result.skipped);
                        }
                        if (result.paths.isEmpty()) {
                            callback.onFileResultError();
                        } else {
                            callback.onFileResultSuccess(result.paths);
                        }
                    }, e -> {
                        AppLog.e(TAG, "copy failed: " + e);
                        callback.onFileResultError();
                    });
        });
    }

    private static class Picked {
        final List<String> paths = new ArrayList<>();
        int skipped;
    }

    private Picked copyAll(List<Uri> uris) throws Exception {
        Picked picked = new Picked();
        ContentResolver resolver = activity.getContentResolver();
        File dir = new File(activity.getCacheDir(), "picked_files/" + System.currentTimeMillis());
        if (!dir.exists() && !dir.mkdirs()) {
            dir = activity.getCacheDir();
        }
        for (Uri uri : uris) {
            String[] nameSize = nameAndSize(resolver, uri);
            String name = nameSize[0];
            long size = nameSize[1] == null ? -1 : Long.parseLong(nameSize[1]);
            String ext = name.contains(".") ? name.substring(name.lastIndexOf('.') + 1).toLowerCase() : "";
            if ((!fileTypes.isEmpty() && !fileTypes.contains(ext)) || (maxFileSize > 0 && size > maxFileSize)) {
                picked.skipped++;
                continue;
            }
            File file = new File(dir, name);
            // A second file of the same name goes into a numbered subfolder, so it keeps its name.
            for (int k = 1; file.exists(); k++) {
                File sub = new File(dir, String.valueOf(k));
                sub.mkdirs();
                file = new File(sub, name);
            }
            try (InputStream in = resolver.openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
                if (in == null) {
                    picked.skipped++;
                    continue;
                }
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
            }
            if (maxFileSize > 0 && file.length() > maxFileSize) {
                file.delete();
                picked.skipped++;
                continue;
            }
            picked.paths.add(file.getAbsolutePath());
        }
        return picked;
    }

    private static String[] nameAndSize(ContentResolver resolver, Uri uri) {
        String name = null;
        String size = null;
        try (Cursor cursor = resolver.query(uri, new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE},
                null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                name = cursor.getString(0);
                size = cursor.isNull(1) ? null : cursor.getString(1);
            }
        } catch (Exception ignored) {
            // fall back to the last path segment
        }
        if (TextUtils.isEmpty(name)) {
            name = uri.getLastPathSegment() == null ? "file" : uri.getLastPathSegment();
        }
        return new String[]{name.replace('/', '_'), size};
    }
}
