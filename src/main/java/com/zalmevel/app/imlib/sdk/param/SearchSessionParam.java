package com.zalmevel.app.imlib.sdk.param;

/**
 * The conversation search (kOPSearchSession): the text the conversation's name must hold. Sent as
 * Gson JSON, so the field name is the engine's key.
 */
public class SearchSessionParam {

    public String keyword;

    public SearchSessionParam() {
    }

    public SearchSessionParam(String keyword) {
        this.keyword = keyword;
    }
}
