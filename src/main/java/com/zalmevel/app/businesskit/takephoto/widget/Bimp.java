package com.zalmevel.app.businesskit.takephoto.widget;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The pictures picked for sending, by path, in the order they were picked (shared by the camera,
 * the preview and the chat).
 */
public class Bimp {

    public static final Map<String, File> selectedMapFile = new LinkedHashMap<>();

    private Bimp() {
    }
}
