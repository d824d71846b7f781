package com.zalmevel.app.util.ebook;

import androidx.activity.result.ActivityResultCallback;
import androidx.fragment.app.FragmentActivity;

import org.json.JSONObject;

/**
 * The handwriting pad of e-ink (e-book) devices, loaded through EBookHandWriteFactory.
 */
public interface EBookHandWriteApi {

    /**
     * Opens the pad; the callback gets JSON whose "path" is the saved image.
     */
    void openEBookHandWrite(FragmentActivity activity, ActivityResultCallback<JSONObject> callback);
}
