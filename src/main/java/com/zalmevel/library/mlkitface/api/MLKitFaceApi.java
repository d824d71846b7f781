package com.zalmevel.library.mlkitface.api;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.activity.result.ActivityResultCallback;

import com.zalmevel.app.util.face.FaceApi;
import com.zalmevel.library.mlkitface.ui.FaceDetectActivity;

import org.json.JSONObject;

/**
 * Face module entry, loaded by name through FaceFactory. Starts the detection screen; the screen
 * reports its JSON result through the static callback.
 */
public class MLKitFaceApi implements FaceApi {

    public static ActivityResultCallback<JSONObject> activityResultCallback;

    public MLKitFaceApi() {
    }

    @Override
    public void openFaceCollectionCallBackResults(Activity activity, Bundle bundle, ActivityResultCallback<JSONObject> callback) {
        start(activity, bundle == null ? new Bundle() : bundle, callback);
    }

    @Override
    public void openFaceCallBackResults(Activity activity, Bundle bundle, ActivityResultCallback<JSONObject> callback) {
        Bundle b = bundle == null ? new Bundle() : bundle;
        // Verification compares the capture on the server, so the screen runs in security mode.
        b.putBoolean("securityMode", true);
        start(activity, b, callback);
    }

    private void start(Activity activity, Bundle bundle, ActivityResultCallback<JSONObject> callback) {
        activityResultCallback = callback;
        Intent intent = new Intent(activity, FaceDetectActivity.class);
        intent.putExtra("bundle", bundle);
        activity.startActivity(intent);
    }
}
