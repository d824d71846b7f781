/*
 * Reloads every registered watermark web view that is attached to a window. Views are held weakly,
 * so registering does not keep a screen alive. References whose view has been collected are
 * dropped during each refresh. Both methods are synchronized on the shared list.
 */
package com.zalmevel.app.businesskit.util;

import android.webkit.WebView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Reloads the watermark overlays (e.g. when the app returns to the foreground, the watermark may
 * show the time).
 */
public class WaterRefreshUtils {

    private final List<WeakReference<WebView>> views = new ArrayList<>();

    private static class Holder {
        private static final WaterRefreshUtils INSTANCE = new WaterRefreshUtils();
    }

    public static WaterRefreshUtils getDefault() {
        return Holder.INSTANCE;
    }

    private WaterRefreshUtils() {
    }

    synchronized void register(WebView webView) {
        views.add(new WeakReference<>(webView));
    }

    public synchronized void refreshWater() {
        Iterator<WeakReference<WebView>> iterator = views.iterator();
        while (iterator.hasNext()) {
            WebView webView = iterator.next().get();
            if (webView == null) {
                iterator.remove();
            } else if (webView.isAttachedToWindow()) {
                // A detached view stays registered but is not reloaded, and it is reloaded on a
                // later refresh once it is attached again.
                webView.reload();
            }
        }
    }
}
