package com.zalmevel.app.businesskit.takephoto.util;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.zalmevel.app.businesskit.picture.PicturePreviewActivity;

import java.util.ArrayList;

/**
 * Opens the preview of just-taken pictures; its answer comes to the fragment's onActivityResult
 * with the request code (read it with PictureSelector.obtainMultipleResult).
 */
public class TakePhotoUtil {

    private TakePhotoUtil() {
    }

    public static void goToPicturePreviewInFragment(Fragment fragment, ArrayList<String> paths, Activity activity,
                                                    int maxSelect, int requestCode) {
        if (fragment == null || activity == null || paths == null || paths.isEmpty()) {
            return;
        }
        Intent intent = new Intent(activity, PicturePreviewActivity.class);
        intent.putStringArrayListExtra(PicturePreviewActivity.EXTRA_PATHS, paths);
        intent.putExtra(PicturePreviewActivity.EXTRA_MAX_SELECT, maxSelect);
        fragment.startActivityForResult(intent, requestCode);
    }
}
