/*
 * parseNetworkResponse chooses the name with fileNameFor, posts the path to inProgressPath,
 * streams the body through write with this callback for progress, then stores the path under the
 * fileId key. The static saveFile and saveFile2 helpers call write with no callback, so they
 * report no progress and store no path. write checks status and body, creates missing parent
 * directories, copies 8 KB at a time and throttles progress, which postProgress posts to the
 * delivery executor.
 */
package com.zalmevel.app.network.callback;

import android.text.TextUtils;

import com.zalmevel.app.network.EmOkHttp;
import com.zalmevel.app.util.cache.AppCacheUtils;
import com.zalmevel.app.util.log.AppLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Saves the reply body as destFileDir/destFileName and hands the file to onResponse. When
 * destFileName has no extension, the extension of the name the server gives in
 * Content-Disposition is added. Progress is reported on the main thread as bytes written of the
 * content length (-1 when the server sends none).
 */
public abstract class FileCallBack extends Callback<File> {
    private static final String TAG = "FileCallBack";
    /**
     * Matches filename= or filename*=, an optional UTF-8'' prefix and optional quotes; group 1
     * runs to the next quote or semicolon. For attachment; filename="Guide.PDF" it gives
     * Guide.PDF, and find() takes the first match in the header.
     */
    private static final Pattern DISPOSITION_NAME = Pattern.compile("filename\\*?=(?:UTF-8'')?\"?([^\";]+)\"?", Pattern.CASE_INSENSITIVE);
    /**
     * One to ten letters or digits after the last dot at the very end: report.tar.gz gives gz,
     * while a name ending in .tar-gz gives none.
     */
    private static final Pattern EXTENSION = Pattern.compile("\\.([A-Za-z0-9]{1,10})$");

    public static final String KEY_DOWNLOAD_FILE_PATH = "KEY_DOWNLOAD_FILE_PATH";

    private final String destFileDir;
    private final String destFileName;
    private final String fileId;

    public FileCallBack(String destFileDir, String destFileName) {
        this(destFileDir, destFileName, null);
    }

    /**
     * @param fileId id of the server file: the saved path is kept under
     *               {@link #KEY_DOWNLOAD_FILE_PATH} + fileId, where the file screens look it up
     */
    public FileCallBack(String destFileDir, String destFileName, String fileId) {
        this.destFileDir = destFileDir;
        this.destFileName = destFileName;
        this.fileId = fileId;
    }

    /**
     * Called once, on the main thread, with the path the file is saved to.
     */
    public void inProgressPath(String saveFilePath) {
    }

    @Override
    public File parseNetworkResponse(Response response, int id, String requestCacheKey, String requestCacheCopy) throws Exception {
        File target = new File(destFileDir, fileNameFor(response, destFileName));
        final String path = target.getAbsolutePath();
        // Posted before any byte is written.
        EmOkHttp.getInstance().getDelivery().execute(new Runnable() {
            @Override
            public void run() {
                inProgressPath(path);
            }
        });
        // write throws on a non-success status or a missing body, so the path is only cached after
        // the whole body was written.
        File file = write(response, target, false, this, id);
        AppLog.i(TAG, "saved " + (fileId == null ? "" : fileId + " ") + "to " + path);
        if (fileId != null) {
            // With fileId 42 the key is KEY_DOWNLOAD_FILE_PATH42.
            AppCacheUtils.putString(KEY_DOWNLOAD_FILE_PATH + fileId, path);
        }
        return file;
    }

    /**
     * Blocking download into fileDir/destFileName.
     */
    public static File saveFile(Response response, int id, String fileDir, String destFileName) throws IOException {
        return write(response, new File(fileDir, fileNameFor(response, destFileName)), false, null, id);
    }

    /**
     * Writes (or appends, to resume) the body to tempFile, then renames it to destFileName in the
     * same directory.
     */
    public static File saveFile(Response response, File tempFile, String destFileName, boolean append) throws IOException {
        File written = write(response, tempFile, append, null, 0);
        // No rename when no name is given or the file already has it.
        if (TextUtils.isEmpty(destFileName) || destFileName.equals(written.getName())) {
            return written;
        }
        File dest = new File(written.getParentFile(), destFileName);
        // An existing file of the target name is deleted first; if that fails, the written temp
        // file stays where it is and an IOException is thrown.
        if (dest.exists() && !dest.delete()) {
            throw new IOException("can not replace " + dest.getAbsolutePath());
        }
        if (!written.renameTo(dest)) {
            throw new IOException("can not rename " + written.getAbsolutePath() + " to " + destFileName);
        }
        return dest;
    }

    /**
     * Writes (or appends, to resume) the body to dir/destFileName.
     */
    public static File saveFile2(Response response, File dir, String destFileName, boolean append) throws IOException {
        // With an empty destFileName, dir itself is the file that is written.
        File target = TextUtils.isEmpty(destFileName) ? dir : new File(dir, destFileName);
        return write(response, target, append, null, 0);
    }

    private static String fileNameFor(Response response, String destFileName) {
        // The server's extension is only considered for a non-empty name with no dot; a name like
        // report.v2 is kept as given.
        if (TextUtils.isEmpty(destFileName) || destFileName.contains(".") || response == null) {
            return destFileName;
        }
        String disposition = response.header("Content-Disposition");
        if (TextUtils.isEmpty(disposition)) {
            return destFileName;
        }
        Matcher matcher = DISPOSITION_NAME.matcher(disposition);
        if (!matcher.find()) {
            return destFileName;
        }
        String serverName = matcher.group(1);
        try {
            // Percent-encoded names are decoded, e.g. my%20guide.pdf to my guide.pdf; if decoding
            // fails the raw name is used.
            serverName = URLDecoder.decode(serverName, "UTF-8");
        } catch (Exception ignore) {
        }
        Matcher ext = EXTENSION.matcher(serverName.trim());
        // Example: destFileName manual with the server name Guide.PDF becomes manual.PDF; a server
        // name with no extension leaves manual.
        return ext.find() ? destFileName + "." + ext.group(1) : destFileName;
    }

    private static File write(Response response, File target, boolean append, final FileCallBack callback, final int id) throws IOException {
        // Checked before the output stream is opened, so a failed reply leaves an existing target
        // untouched.
        if (!response.isSuccessful()) {
            throw new IOException("download failed: HTTP " + response.code());
        }
        ResponseBody body = response.body();
        if (body == null) {
            throw new IOException("download failed: empty body");
        }
        File dir = target.getParentFile();
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            throw new IOException("can not create " + dir.getAbsolutePath());
        }
        // -1 when the length is not known, which switches progress to the 256 KB steps.
        final long total = body.contentLength();
        byte[] buf = new byte[8192];
        long sum = 0;
        int lastPercent = -1;
        long lastReported = 0;
        try (InputStream is = body.byteStream(); OutputStream fos = new FileOutputStream(target, append)) {
            int len;
            while ((len = is.read(buf)) != -1) {
                fos.write(buf, 0, len);
                sum += len;
                if (callback != null) {
                    // Long arithmetic: 5,000 of 20,000 bytes gives 25. Only computed with a
                    // positive total, so there is no division by zero.
                    int percent = total > 0 ? (int) (sum * 100 / total) : -1;
                    // one report per percent, or per 256 KB when the length is unknown
                    if ((total > 0 && percent != lastPercent) || (total <= 0 && sum - lastReported >= 256 * 1024)) {
                        lastPercent = percent;
                        lastReported = sum;
                        callback.postProgress(sum, total, id);
                    }
                }
            }
            fos.flush();
        }
        // With an unknown length the loop reports only every 256 KB, so the final byte count is
        // reported here.
        if (callback != null && total <= 0) {
            callback.postProgress(sum, total, id);
        }
        return target;
    }

    private void postProgress(final long progress, final long total, final int id) {
        EmOkHttp.getInstance().getDelivery().execute(new Runnable() {
            @Override
            public void run() {
                inProgress(progress, total, id);
            }
        });
    }
}
