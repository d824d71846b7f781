package com.zalmevel.app.businesslib.api;

import com.zalmevel.app.util.face.FaceApi;

/**
 * The face recognition module (ML Kit), or null when it is not in the build.
 */
public class FaceFactory {

    private static final String FACE_API = "com.zalmevel.library.mlkitface.api.MLKitFaceApi";

    private static FaceApi sFaceApi;

    public static synchronized FaceApi getFaceApi() {
        if (sFaceApi == null) {
            sFaceApi = ApiLoader.create(FACE_API, FaceApi.class);
        }
        return sFaceApi;
    }
}
