/*
 * Trims the ends of text copied to the system clipboard. One shared instance holds the clipboard
 * service and a change listener. Once registerClipBoardListener attaches that listener, each text
 * change is rewritten trimmed. Writing to the clipboard fires the listener again, so the listener
 * is detached before each write and reattached after a delay through the handler.
 */
package com.zalmevel.app.util.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ClipboardManager.OnPrimaryClipChangedListener;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.blankj.utilcode.util.Utils;

/**
 * @description: 获取剪贴板工具类
 */
public class ClipboardUtils {
    private static ClipboardUtils defaultInstance;

    private ClipboardUtils() {
        // The clipboard service comes from the application context, so the instance does not
        // depend on any activity.
        clipboard = (ClipboardManager) Utils.getApp().getSystemService(Context.CLIPBOARD_SERVICE);
    }

    public static ClipboardUtils getDefault() {
        // The instance is built lazily on the first call; the second null check inside the lock
        // stops two threads that both passed the first check from each creating one.
        if (defaultInstance == null) {
            synchronized (ClipboardUtils.class) {
                if (defaultInstance == null) {
                    defaultInstance = new ClipboardUtils();
                }
            }
        }
        return defaultInstance;
    }

    private ClipboardManager clipboard;
    /**
     * The handler is bound to the looper of the thread that first calls getDefault, which must
     * have one; the delayed reattachments run on that thread.
     */
    private Handler handler = new Handler();

    public void registerClipBoardListener() {
        try {
            // Removing first keeps repeated calls from attaching the same listener twice.
            clipboard.removePrimaryClipChangedListener(listener);
            clipboard.addPrimaryClipChangedListener(listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Trims the current clipboard text once, on demand, and reattaches the listener after 500 ms;
     * a clip that is empty or has no text is left alone.
     */
    public void trimClipContent() {
        try {
            if (clipboard != null) {
                ClipData clip = clipboard.getPrimaryClip();
                if (clip != null && clip.getItemCount() > 0) {
                    CharSequence charSequence = clip.getItemAt(0).getText();
                    if (!TextUtils.isEmpty(charSequence)) {
                        // Detach while writing the trimmed text so the change isn't handled again
                        clipboard.removePrimaryClipChangedListener(listener);
                        String content = charSequence.toString().trim();
                        clipboard.setPrimaryClip(ClipData.newPlainText(null, content));
                        // The delay lets the change event from this write pass while no listener
                        // is attached.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                clipboard.removePrimaryClipChangedListener(listener);
                                clipboard.addPrimaryClipChangedListener(listener);
                            }
                        }, 500);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    OnPrimaryClipChangedListener listener = new OnPrimaryClipChangedListener() {

        @Override
        public void onPrimaryClipChanged() {
            try {
                ClipData clip = clipboard.getPrimaryClip();
                // Only the first item's text is kept, since the new plain-text clip replaces the
                // whole clip.
                if (clip != null && clip.getItemCount() > 0 && clip.getItemAt(0).getText() != null) {
                    clipboard.removePrimaryClipChangedListener(listener);
                    String content = clip.getItemAt(0).getText().toString().trim();
                    clipboard.setPrimaryClip(ClipData.newPlainText(null, content));
                    // Waits 1000 ms here, longer than the 500 ms in trimClipContent, before
                    // listening again.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            clipboard.removePrimaryClipChangedListener(listener);
                            clipboard.addPrimaryClipChangedListener(listener);
                        }
                    }, 1000);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

}
