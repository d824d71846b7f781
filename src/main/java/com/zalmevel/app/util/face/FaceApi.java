package com.zalmevel.app.util.face;

import android.app.Activity;
import android.os.Bundle;

import androidx.activity.result.ActivityResultCallback;

import org.json.JSONObject;

/**
 * Face recognition module, loaded through FaceFactory. Results come back as JSON with
 * "isSuccess" (and "errMsg" on failure).
 */
public interface FaceApi {

    /**
     * Records the user's face for later checks.
     *
     * @param bundle screen options, e.g. "title"
     */
    void openFaceCollectionCallBackResults(Activity activity, Bundle bundle, ActivityResultCallback<JSONObject> callback);

    /**
     * Checks the user's face against the recorded one.
     */
    void openFaceCallBackResults(Activity activity, Bundle bundle, ActivityResultCallback<JSONObject> callback);

    /**
     * The check with two options that the security settings pass (0, 0: the plain check).
     */
    default void openFaceCallBackResults(Activity activity, Bundle bundle, ActivityResultCallback<JSONObject> callback,
                                         int type, int mode) {
        openFaceCallBackResults(activity, bundle, callback);
    }
}
