package com.zalmevel.app.imlib.sdk.request;

import com.zalmevel.app.imlib.sdk.SdkOpCode;

/**
 * Sends the requests that no dedicated client covers (groups, group messages, links, reports,
 * ...): op code plus JSON parameters, the reply going to the callback through CallbackMap and
 * ParserMap, as the other clients do.
 */
public class ImRequestClient extends BaseClient {

    private ImRequestClient() {
    }

    private static class SingletonHolder {
        private static final ImRequestClient sInstance = new ImRequestClient();
    }

    public static ImRequestClient getInstance() {
        return SingletonHolder.sInstance;
    }

    /** Returns whether the engine accepted the request. */
    public boolean request(SdkOpCode opCode, String json, String tag, Object callback) {
        return nativeRequest(json, opCode, tag, callback);
    }
}
