package com.zalmevel.app.glide.progress;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The progress listeners by URL; a response of the app client whose URL is a key here reports its
 * download progress to that listener.
 */
public class ProgressManager {
    public static final Map<String, ProgressListener> LISTENER_MAP = new ConcurrentHashMap<>();
}
