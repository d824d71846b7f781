/*
 * Resolves strings, resource URIs, entry names and file icons against a context taken from
 * WeaverIMClient, or from the application held by the Utils library when the client has none. Each
 * lookup calls context() again, so it uses whichever context the client holds at that moment. The
 * URI and entry-name lookups fall back to a numeric form on failure instead of throwing, but
 * getString catches nothing, so an unknown id surfaces as the system's exception.
 */
package com.zalmevel.app.imlib.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.text.TextUtils;

import com.zalmevel.app.imlib.R;
import com.zalmevel.app.imlib.WeaverIMClient;

import java.util.Locale;

/**
 * Resource lookups of the IM library: strings, resource URIs and file-type icons.
 */
public class ResourcesUtils {

    private ResourcesUtils() {
    }

    /**
     * Every caller dereferences the result, so one of the two sources must be set by the time any
     * lookup runs.
     */
    private static Context context() {
        Context context = WeaverIMClient.getContext();
        return context != null ? context : com.blankj.utilcode.util.Utils.getApp();
    }

    public static String getString(int resId) {
        return context().getString(resId);
    }

    public static String getString(int resId, Object... formatArgs) {
        // formatArgs fill the placeholders of the string resource in the manner of String.format.
        return context().getString(resId, formatArgs);
    }

    /** "android.resource://package/type/name" for the resource, usable wherever a Uri is. */
    public static Uri resourceIdToUri(int resId) {
        Context context = context();
        Resources resources = context.getResources();
        try {
            return new Uri.Builder()
                    .scheme(ContentResolver.SCHEME_ANDROID_RESOURCE)
                    .authority(resources.getResourcePackageName(resId))
                    .appendPath(resources.getResourceTypeName(resId))
                    .appendPath(resources.getResourceEntryName(resId))
                    .build();
        } catch (Resources.NotFoundException e) {
            return Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getPackageName() + "/" + resId);
        }
    }

    /** The entry name of a resource id (for logs), or the id in hex if it has none. */
    public static String getIdEntry(int resId) {
        try {
            // Catches any exception, so an id without an entry still returns text, e.g. 0 gives
            // "0x0" and -1 gives "0xffffffff".
            return context().getResources().getResourceEntryName(resId);
        } catch (Exception e) {
            return "0x" + Integer.toHexString(resId);
        }
    }

    /** The icon of a file, chosen by the extension of its name. */
    public static int getFileIconByName(String fileName) {
        String ext = "";
        // The extension is the text after the last dot, lowercased with the English locale so the
        // device's language cannot change it: "Report.PDF" gives "pdf", and "a.tar.gz" gives "gz"
        // and the zip icon. A null or empty name, a name without a dot, and a trailing dot all
        // give "" and the default icon.
        if (!TextUtils.isEmpty(fileName) && fileName.lastIndexOf('.') >= 0) {
            ext = fileName.substring(fileName.lastIndexOf('.') + 1).toLowerCase(Locale.ENGLISH);
        }
        switch (ext) {
            case "doc":
            case "docx":
            case "wps":
            case "rtf":
                return R.drawable.et_ic_file_word;
            case "xls":
            case "xlsx":
            case "et":
            case "csv":
                return R.drawable.et_ic_file_excel;
            case "ppt":
            case "pptx":
            case "dps":
                return R.drawable.et_ic_file_ppt;
            case "pdf":
                return R.drawable.et_ic_file_pdf;
            case "ofd":
                return R.drawable.et_ic_file_ofd;
            case "txt":
            case "log":
                return R.drawable.et_ic_file_txt;
            case "zip":
            case "rar":
            case "7z":
            case "tar":
            case "gz":
                return R.drawable.et_ic_file_zip;
            case "apk":
                return R.drawable.et_ic_file_apk;
            case "exe":
            case "msi":
                return R.drawable.et_ic_file_exe;
            case "htm":
            case "html":
                return R.drawable.et_ic_file_html;
            case "mp3":
            case "wav":
            case "amr":
            case "aac":
            case "m4a":
            case "flac":
                return R.drawable.et_ic_file_mp3;
            case "mp4":
            case "avi":
            case "mov":
            case "3gp":
            case "mkv":
            case "wmv":
            case "flv":
                return R.drawable.et_ic_file_video;
            case "jpg":
            case "jpeg":
            case "png":
            case "gif":
            case "bmp":
            case "webp":
            case "heic":
                return R.drawable.et_ic_file_picture;
            default:
                return R.drawable.et_ic_file_default;
        }
    }
}
