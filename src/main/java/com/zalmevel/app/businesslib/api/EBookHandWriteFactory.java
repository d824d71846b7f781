package com.zalmevel.app.businesslib.api;

import com.zalmevel.app.util.ebook.EBookHandWriteApi;

/**
 * The handwriting pad of e-ink devices, or null when its module is not in the build.
 */
public class EBookHandWriteFactory {

    private static final String EBOOK_HAND_WRITE_API = "com.zalmevel.app.ebook.EBookHandWriteApiImp";

    private static EBookHandWriteApi sApi;

    public static synchronized EBookHandWriteApi getEBookHandWriteApi() {
        if (sApi == null) {
            sApi = ApiLoader.create(EBOOK_HAND_WRITE_API, EBookHandWriteApi.class);
        }
        return sApi;
    }
}
