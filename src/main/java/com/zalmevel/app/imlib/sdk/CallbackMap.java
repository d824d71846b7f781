package com.zalmevel.app.imlib.sdk;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Callbacks of the requests sent to the IM engine, under their sequence id, until the reply
 * arrives. The tag names the request in logs.
 */
public class CallbackMap {

    private static final class Entry {
        final Object callback;
        final String tag;

        Entry(Object callback, String tag) {
            this.callback = callback;
            this.tag = tag;
        }
    }

    private static final ConcurrentHashMap<Long, Entry> MAP = new ConcurrentHashMap<>();

    private CallbackMap() {
    }

    /** True when no pending request uses this id. */
    public static boolean validateSeqId(long seqId) {
        return !MAP.containsKey(seqId);
    }

    /** Registers a request; the callback may be null (the id is then only reserved). */
    public static void put(long seqId, Object callback, String tag) {
        MAP.put(seqId, new Entry(callback, tag));
    }

    /** The callback of the request with this id, which is then forgotten (one reply each). */
    public static Object getCallback(long seqId) {
        Entry entry = MAP.remove(seqId);
        return entry == null ? null : entry.callback;
    }

    public static String getCallbackTag(long reqid) {
        Entry entry = MAP.get(reqid);
        return entry == null ? null : entry.tag;
    }

    public static void remove(long seqId) {
        MAP.remove(seqId);
    }
}
