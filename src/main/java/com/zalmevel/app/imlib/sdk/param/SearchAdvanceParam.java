package com.zalmevel.app.imlib.sdk.param;

/**
 * The advanced conversation search (kOPSearchAdvance): the text the conversation's name must hold.
 * Sent as Gson JSON, so the field name is the engine's key.
 */
public class SearchAdvanceParam {

    public String keyword;

    public SearchAdvanceParam() {
    }

    public SearchAdvanceParam(String keyword) {
        this.keyword = keyword;
    }
}
