/*
 * Opens a local file in another app through an ACTION_VIEW intent that carries a content URI and a
 * read grant. Both public methods lead into view: openFile works out the MIME type from the file's
 * extension, falling back to the FileType, while openFileWithOut uses the caller's type when it is
 * non-empty and shows a chooser.
 */
package com.zalmevel.app.businesskit.autoservice;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.zalmevel.app.util.FileType;
import com.zalmevel.app.util.autoservice.IOpenFileService;
import com.zalmevel.app.util.file.FileProviderUtils;
import com.zalmevel.app.util.log.AppLog;
import com.zalmevel.app.util.toast.AppToast;

import java.io.File;

/**
 * Opens a downloaded file with the app the system offers for its type.
 */
public class IOpenFileServiceImp implements IOpenFileService {

    private static final String TAG = "IOpenFileServiceImp";

    @Override
    public void openFile(Activity activity, String path, FileType fileType) {
        view(activity, path, mimeType(path, fileType), false);
    }

    @Override
    public void openFileWithOut(Activity activity, String path, String mimeType) {
        view(activity, path, TextUtils.isEmpty(mimeType) ? mimeType(path, null) : mimeType, true);
    }

    private static void view(Activity activity, String path, String mimeType, boolean choose) {
        // A null activity, an empty path or a missing file is only logged, and the user sees
        // nothing.
        if (activity == null || TextUtils.isEmpty(path) || !new File(path).exists()) {
            AppLog.e(TAG, "no file to open: " + path);
            return;
        }
        Uri uri = FileProviderUtils.getUriForFile(activity, new File(path));
        // The read grant lets the receiving app open the content URI.
        Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, mimeType)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            activity.startActivity(choose ? Intent.createChooser(intent, null) : intent);
        } catch (ActivityNotFoundException e) {
            // If no app handles the type, a short toast is shown and the exception goes no
            // further.
            AppToast.toastShort(com.zalmevel.app.businesskit.R.string.file_open_no_app);
        }
    }

    /** The file's MIME type from its extension; the kind decides when the extension is unknown. */
    private static String mimeType(String path, FileType fileType) {
        // The path becomes a file URI for getFileExtensionFromUrl; "/sdcard/a.PDF" gives "PDF",
        // which is lowercased to "pdf" before the lookup.
        String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(new File(path)).toString());
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension == null ? "" : extension.toLowerCase());
        if (!TextUtils.isEmpty(type)) {
            return type;
        }
        if (fileType == FileType.IMAGE) {
            return "image/*";
        }
        if (fileType == FileType.VIDEO) {
            return "video/*";
        }
        if (fileType == FileType.AUDIO) {
            return "audio/*";
        }
        return fileType == FileType.OFD ? "application/ofd" : "*/*";
    }
}
