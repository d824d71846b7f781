/*
 * Process-wide singleton that keeps a set of selected message ids in memory. add and addAll ignore
 * null or empty input, duplicates collapse in the HashSet, and clear empties it.
 */
package com.zalmevel.app.imlib.utils;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashSet;

public class ImSyncMsgCacheManager {

    private ImSyncMsgCacheManager() {
    }

    private static final ImSyncMsgCacheManager INSTANCE = new ImSyncMsgCacheManager();

    public static ImSyncMsgCacheManager getInstance() {
        return INSTANCE;
    }

    private final HashSet<String> selectedSet = new HashSet<>();

    public void addAll(ArrayList<String> selectedIds) {
        if (selectedIds != null && !selectedIds.isEmpty()) {
            selectedSet.addAll(selectedIds);
        }
    }

    public void add(String msgId) {
        if (!TextUtils.isEmpty(msgId)) {
            selectedSet.add(msgId);
        }
    }

    public void remove(String msgId) {
        if (!TextUtils.isEmpty(msgId)) {
            selectedSet.remove(msgId);
        }
    }

    public void clear() {
        selectedSet.clear();
    }

    /**
     * Returns the live field itself, so a caller's changes act directly on the shared set.
     */
    public HashSet<String> getSelectedSet() {
        return selectedSet;
    }

}
