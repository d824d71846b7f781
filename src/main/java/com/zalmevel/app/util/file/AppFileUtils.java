package com.zalmevel.app.util.file;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.webkit.MimeTypeMap;

import com.zalmevel.app.util.log.AppLog;
import com.zalmevel.app.util.utils.ShareUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

/**
 * The app's file locations (under {@link FilePathType}) and small file helpers. Directory getters
 * create the directory when it is missing.
 */
public class AppFileUtils {
    private static final String TAG = "AppFileUtils";

    private AppFileUtils() {
    }

    private static String dir(String path) {
        File file = new File(path);
        if (!file.exists() && !file.mkdirs()) {
            AppLog.e(TAG, "cannot create " + path);
        }
        return file.getAbsolutePath();
    }

    /** Directory of the diagnostic logs (network errors, login, tasks, ...). */
    public static String getExceptionDir() {
        return dir(FilePathType.AppExFilePath + File.separator + "exception");
    }

    /** Directory of the zipped HAR traces. */
    public static String getHarFileZipPath() {
        return dir(FilePathType.harZipFilePath);
    }

    /** Log file that the native common SDK writes to. */
    public static String getCommonSdkPath() {
        return dir(FilePathType.commonSDkPath) + File.separator + "commonSdk.log";
    }

    /** Database directory of the native common SDK. */
    public static String getCommonSdkPathForDb() {
        return dir(FilePathType.commonSDkPath + "db" + File.separator);
    }

    /** Log directory of the IM SDK. */
    public static String getSdkLogDir() {
        return dir(FilePathType.AppExFilePath + File.separator + "imSdkLog" + File.separator);
    }

    /** Directory of the device id file kept in the app's own storage. */
    public static String getPackageDeviceIdPath() {
        return dir(FilePathType.deviceKeyPath);
    }

    /** Directory of the portal's quick-menu icons. */
    public static String getQuickMenuIconPath() {
        return dir(FilePathType.quickMenuIconPath);
    }

    /** File holding the install's unique key (in the public Download folder). */
    public static String getUniqueKeyFilePath() {
        return dir(FilePathType.uniqueKeyPath) + File.separator + "uniqueKey.txt";
    }

    /** Log file of the JS upload API (under the exception directory's jsApi folder). */
    public static String getJSApiUploadFilePath() {
        return dir(getExceptionDir() + File.separator + "jsApi") + File.separator + "jsApiUpload.txt";
    }

    /** Directory of a meeting topic's downloaded files; "" gives the parent of all of them. */
    public static String getTopicFilePath(String fileId) {
        String base = FilePathType.AppExFilePath + File.separator + "topicFiles";
        return dir(TextUtils.isEmpty(fileId) ? base : base + File.separator + fileId);
    }

    /** Directory of the signed copies of a topic file. */
    public static String getTopicSignFilePath(String dataId) {
        String base = FilePathType.AppExFilePath + File.separator + "topicSignFiles";
        return dir(TextUtils.isEmpty(dataId) ? base : base + File.separator + dataId);
    }

    /** The File for the path, with its parent directory created; the file itself is not created. */
    public static File createFileOrNoDir(String path) {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        return file;
    }

    /** Extension of the file name without the dot ("" when there is none). */
    public static String getSuffix(File file) {
        if (file == null) {
            return "";
        }
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        return dot < 0 || dot == name.length() - 1 ? "" : name.substring(dot + 1);
    }

    /** MIME type from the file extension; the any-type wildcard when unknown. */
    public static String getMimeType(File file) {
        String suffix = getSuffix(file).toLowerCase(Locale.ENGLISH);
        String type = TextUtils.isEmpty(suffix) ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(suffix);
        return TextUtils.isEmpty(type) ? "*/*" : type;
    }

    /** Writes (or appends) the text; false on failure. */
    public static boolean writeFileFromString(String filePath, String content, boolean append) {
        if (TextUtils.isEmpty(filePath) || content == null) {
            return false;
        }
        File file = createFileOrNoDir(filePath);
        FileWriter writer = null;
        try {
            writer = new FileWriter(file, append);
            writer.write(content);
            return true;
        } catch (IOException e) {
            AppLog.e(TAG, "write " + filePath + ": " + e.getMessage());
            return false;
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /** Saves the bitmap as JPEG (PNG when the file name ends in .png); false on failure. */
    public static boolean saveBitmapToFile(Bitmap bitmap, File file) {
        if (bitmap == null || file == null) {
            return false;
        }
        createFileOrNoDir(file.getAbsolutePath());
        OutputStream os = null;
        try {
            os = new FileOutputStream(file);
            Bitmap.CompressFormat format = "png".equalsIgnoreCase(getSuffix(file))
                    ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
            return bitmap.compress(format, 100, os);
        } catch (IOException e) {
            AppLog.e(TAG, "saveBitmap: " + e.getMessage());
            return false;
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /** The bitmap as base64 JPEG (quality 100, no line breaks); null for null. */
    public static String bitmapToBase64(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    /**
     * Decodes base64 data (a "data:...;base64," prefix is allowed) into the file. Returns the
     * file, or null when the data cannot be decoded or written.
     */
    public static File base64ToFile(String filePath, String base64Data) {
        if (TextUtils.isEmpty(filePath) || TextUtils.isEmpty(base64Data)) {
            return null;
        }
        String data = base64Data;
        int comma = data.indexOf(',');
        if (data.startsWith("data:") && comma > 0) {
            data = data.substring(comma + 1);
        }
        File file = createFileOrNoDir(filePath);
        OutputStream os = null;
        try {
            byte[] bytes = Base64.decode(data, Base64.DEFAULT);
            os = new FileOutputStream(file);
            os.write(bytes);
            return file;
        } catch (Exception e) {
            AppLog.e(TAG, "base64ToFile: " + e.getMessage());
            return null;
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /** Opens the system share sheet for the file. */
    public static void shareFile(File file, Activity activity) {
        if (file == null || activity == null || !file.exists()) {
            return;
        }
        Uri uri = FileProviderUtils.getUriForFile(activity, file);
        ShareUtils.shareFile(activity, uri, getMimeType(file));
    }

    /**
     * Copies the file into the phone's album (collection: MediaStore's images or videos) under the
     * name, type and relative folder given; false when the media store takes no entry.
     */
    public static boolean saveToAlbum(ContentResolver resolver, File file, Uri collection, String name, String mimeType,
                                      String relativePath) throws IOException {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, relativePath);
        Uri target = resolver.insert(collection, values);
        if (target == null) {
            return false;
        }
        try (InputStream in = new FileInputStream(file); OutputStream out = resolver.openOutputStream(target)) {
            if (out == null) {
                resolver.delete(target, null, null);
                return false;
            }
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
        } catch (IOException | RuntimeException e) {
            resolver.delete(target, null, null);
            throw e;
        }
        return true;
    }
}
