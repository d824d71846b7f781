/*
 * Runs without a screen: onCreate builds the pending share from the incoming Intent, stores it in
 * a static slot, hands off and finishes at once. Each stream item is first copied into the cache
 * directory, into a folder of its own, and becomes an image or a file message by its MIME type;
 * plain text becomes a text message only when no stream is attached. The main flow reads the slot
 * through needProcessShareMsg and getShareMsgParam and empties it with resetShareParam, all under
 * the class lock.
 */
package com.zalmevel.app.businesskit.module.message.ui;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.text.TextUtils;

import com.zalmevel.app.businesskit.module.message.model.ForwardMsgParam;
import com.zalmevel.app.businesskit.util.MainWorkFlowUtil;
import com.zalmevel.app.businesskit.util.ShareEventHelper;
import com.zalmevel.app.imlib.domain.MsgObject;
import com.zalmevel.app.util.log.AppLog;
import com.zalmevel.app.util.utils.DataHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Receives the system share sheet (text, images, files), turns the shared items into messages
 * and keeps them as the pending share. When the message service is signed in the share goes on
 * at once, else the app starts and the main flow picks it up (MainWorkFlowUtil.shareMsg).
 */
public class ShareActivity extends Activity {

    public static final String TAG = "ShareActivity";

    /**
     * The one pending share; a new share replaces one not yet processed. Read and written only
     * under the ShareActivity class lock.
     */
    private static ForwardMsgParam sShareMsgParam;

    public static synchronized boolean needProcessShareMsg() {
        return sShareMsgParam != null;
    }

    public static synchronized ForwardMsgParam getShareMsgParam() {
        return sShareMsgParam;
    }

    public static synchronized void resetShareParam() {
        sShareMsgParam = null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            ForwardMsgParam param = buildParam(getIntent());
            if (param != null) {
                synchronized (ShareActivity.class) {
                    sShareMsgParam = param;
                }
                // The flag is raised whether the share goes on now or the app has to start first.
                DataHelper.getHelper().setNeedDealShare(true);
                // Login status "1" hands the share on at once; otherwise the app's launcher Intent
                // is started in a new task and the main flow picks the share up from the slot.
                if ("1".equals(ShareEventHelper.getInstance().getLoginStatus())) {
                    MainWorkFlowUtil.shareMsg(this);
                } else {
                    Intent launch = getPackageManager().getLaunchIntentForPackage(getPackageName());
                    if (launch != null) {
                        launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(launch);
                    }
                }
            } else {
                AppLog.w(TAG, "nothing to share");
            }
        } catch (Exception e) {
            // Any failure is only logged; the activity still finishes below, so the share sheet
            // returns normally.
            AppLog.e(TAG, "share failed: " + e.getMessage());
        }
        // Reached on every path, so this activity never stays on screen.
        finish();
    }

    private ForwardMsgParam buildParam(Intent intent) {
        if (intent == null) {
            return null;
        }
        String action = intent.getAction();
        String type = intent.getType();
        ArrayList<MsgObject> objects = new ArrayList<>();
        List<Uri> uris = new ArrayList<>();
        // Only SEND and SEND_MULTIPLE are handled; any other action shares nothing.
        if (Intent.ACTION_SEND.equals(action)) {
            Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
            if (uri != null) {
                uris.add(uri);
            }
        } else if (Intent.ACTION_SEND_MULTIPLE.equals(action)) {
            ArrayList<Uri> list = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
            if (list != null) {
                uris.addAll(list);
            }
        } else {
            return null;
        }
        boolean image = false;
        boolean file = false;
        for (Uri uri : uris) {
            // An item that cannot be copied is skipped and the rest still go.
            File copy = copyToCache(uri);
            if (copy == null) {
                continue;
            }
            String mime = getContentResolver().getType(uri);
            if (mime == null) {
                mime = type;
            }
            if (mime != null && mime.startsWith("image/")) {
                objects.add(MsgObject.getImgObject(copy));
                image = true;
            } else {
                objects.add(MsgObject.getFileObject(copy, copy.getName()));
                file = true;
            }
        }
        // Text is used only when no stream was attached at all; if streams were attached but none
        // copied, objects stays empty and null is returned.
        if (uris.isEmpty()) {
            CharSequence text = intent.getCharSequenceExtra(Intent.EXTRA_TEXT);
            if (TextUtils.isEmpty(text)) {
                return null;
            }
            objects.add(MsgObject.getTextObject(text.toString()));
        }
        if (objects.isEmpty()) {
            return null;
        }
        ForwardMsgParam param = new ForwardMsgParam(objects);
        // A mixed share of images and files sets both flags.
        param.isShareImage = image;
        param.isShareFile = file;
        param.e10InnerShare = false;
        Uri referrer = getReferrer();
        // getReferrer gives an android-app Uri whose host is the sending package name; it is null
        // when the sender is unknown.
        param.sourcePackageName = referrer != null ? referrer.getHost() : null;
        return param;
    }

    /** Copies a shared content item into the app's cache so it can be sent later. */
    private File copyToCache(Uri uri) {
        // Falls back to share_ and the current time in milliseconds when neither the display name
        // nor the Uri path gives a name.
        String name = queryName(uri);
        if (TextUtils.isEmpty(name)) {
            name = "share_" + System.currentTimeMillis();
        }
        // A fresh random folder per item keeps two shared files with the same name from
        // overwriting each other.
        File dir = new File(new File(getCacheDir(), "share"), UUID.randomUUID().toString());
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        // Slashes in the name are replaced so it cannot point into a subfolder.
        File out = new File(dir, name.replace('/', '_'));
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme()) && uri.getPath() != null) {
            File source = new File(uri.getPath());
            if (isInDataDir(source)) {
                return null;
            }
            if (source.exists()) {
                return source;
            }
        }
        try (InputStream in = getContentResolver().openInputStream(uri);
             OutputStream os = new FileOutputStream(out)) {
            if (in == null) {
                return null;
            }
            // Copies in 8 KB chunks until read reports no more bytes; on any error the item is
            // dropped and null is returned.
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                os.write(buf, 0, n);
            }
            return out;
        } catch (Exception e) {
            AppLog.e(TAG, "copy " + uri + " failed: " + e.getMessage());
            return null;
        }
    }

    private boolean isInDataDir(File file) {
        try {
            // Canonical paths resolve symlinks and .. segments before the prefix test; the
            // trailing separator keeps a sibling directory whose name merely starts with the data
            // directory's name from matching.
            String data = new File(getApplicationInfo().dataDir).getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(data);
        } catch (IOException e) {
            // A path that cannot be resolved counts as inside, so copyToCache refuses it.
            return true;
        }
    }

    private String queryName(Uri uri) {
        // DISPLAY_NAME is only asked of content Uris; otherwise, or when the query gives no name,
        // the last path segment is used, which may be null.
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            try (Cursor cursor = getContentResolver().query(uri, null, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                    if (index >= 0) {
                        return cursor.getString(index);
                    }
                }
            } catch (Exception e) {
                AppLog.e(TAG, "name of " + uri + ": " + e.getMessage());
            }
        }
        return uri.getLastPathSegment();
    }
}
