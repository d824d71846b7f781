package com.zalmevel.app.util.file;

import android.content.Context;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.zalmevel.app.util.log.AppLog;

import java.io.File;

/**
 * content:// URIs for sharing app files, through the FileProvider with authority
 * "&lt;package&gt;.fileprovider". Falls back to a file:// URI when no provider is declared.
 */
public class FileProviderUtils {

    private FileProviderUtils() {
    }

    public static Uri getUriForFile(Context context, File file) {
        try {
            return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        } catch (Exception e) {
            AppLog.e("FileProviderUtils", "no file provider: " + e.getMessage());
            return Uri.fromFile(file);
        }
    }
}
