/*
 * Keeps reply callbacks in a static concurrent map keyed by request id; registering an id again
 * replaces the earlier callback.
 */
package com.zalmevel.app.emcommonlib.sdk;

import java.util.concurrent.ConcurrentHashMap;

public class CommonCallBackMap {
    private static final ConcurrentHashMap<Long, Object> sCallbackMap = new ConcurrentHashMap<>();

    public CommonCallBackMap() {
    }

    public static void registerCallback(long reqId, Object callback) {
        sCallbackMap.put(reqId, callback);
    }

    public static Object getCallback(long reqId) {
        return sCallbackMap.get(reqId);
    }
}
