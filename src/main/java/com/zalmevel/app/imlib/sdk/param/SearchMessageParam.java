package com.zalmevel.app.imlib.sdk.param;

/**
 * The message search (kOPSearchMsg): the text the messages must hold. Sent as Gson JSON, so the
 * field name is the engine's key.
 */
public class SearchMessageParam {

    public String keyword;

    public SearchMessageParam() {
    }

    public SearchMessageParam(String keyword) {
        this.keyword = keyword;
    }
}
