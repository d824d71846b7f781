/*
 * Shows the system camera with a cache file as its output target, then returns that file to the
 * fragment that launched this activity. onCreate chooses the file and starts the capture.
 * onSaveInstanceState keeps the file's path so that a recreated activity still knows it.
 * onActivityResult checks the file and finishes.
 */
package com.zalmevel.app.imkit;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.zalmevel.app.imkit.utils.FileUtils;
import com.zalmevel.app.util.log.AppLog;

import java.io.File;

/**
 * Takes a photo with the device camera for the chat. Result: EXTRA_MEDIA_PATH (the file) and
 * EXTRA_MEDIA_TYPE (1 photo, 2 video).
 */
public class CameraActivity extends AppCompatActivity {

    public static final String EXTRA_MEDIA_PATH = "EXTRA_MEDIA_PATH";
    public static final String EXTRA_MEDIA_TYPE = "EXTRA_MEDIA_TYPE";
    public static final int TYPE_PHOTO = 1;
    public static final int TYPE_VIDEO = 2;

    private static final int REQUEST_CAPTURE = 1;
    private static final String STATE_FILE = "STATE_FILE";

    private File outputFile;

    public static void launch(Fragment fragment, int requestCode) {
        fragment.startActivityForResult(new Intent(fragment.requireContext(), CameraActivity.class), requestCode);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the capture is already under way, so only the saved path is restored and
        // no second camera intent is started.
        if (savedInstanceState != null) {
            String path = savedInstanceState.getString(STATE_FILE);
            outputFile = path == null ? null : new File(path);
            return;
        }
        // Falls back to the internal cache when there is no external cache. A failed mkdirs is
        // only logged, and the flow goes on.
        File dir = new File(getExternalCacheDir() != null ? getExternalCacheDir() : getCacheDir(), "camera");
        if (!dir.exists() && !dir.mkdirs()) {
            AppLog.e("CameraActivity", "cannot create " + dir);
        }
        outputFile = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
        Uri uri = FileUtils.getUriFromFile(this, outputFile);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // Lets the camera app write to the file behind the Uri.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        // Without a Uri, or with no app that handles the capture, the caller gets RESULT_CANCELED
        // at once.
        if (uri == null || intent.resolveActivity(getPackageManager()) == null) {
            setResult(Activity.RESULT_CANCELED);
            finish();
            return;
        }
        startActivityForResult(intent, REQUEST_CAPTURE);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outputFile != null) {
            outState.putString(STATE_FILE, outputFile.getAbsolutePath());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CAPTURE) {
            return;
        }
        // A RESULT_OK whose file was never written is still reported as cancelled.
        if (resultCode == Activity.RESULT_OK && outputFile != null && outputFile.exists()) {
            Intent result = new Intent();
            result.putExtra(EXTRA_MEDIA_PATH, outputFile.getAbsolutePath());
            result.putExtra(EXTRA_MEDIA_TYPE, TYPE_PHOTO);
            setResult(Activity.RESULT_OK, result);
        } else {
            setResult(Activity.RESULT_CANCELED);
        }
        finish();
    }
}
