package com.zalmevel.app.imlib.sdk.param;

/**
 * One page of the group square search (kOPGetGroupSquareByPage): the text the group's name must
 * hold, the page (from 1) and its size. Sent as Gson JSON, so the field names are the engine's keys.
 */
public class SearchGroupSquareAdvanceParam {

    public String keyword;
    public int page;
    public int size;

    public SearchGroupSquareAdvanceParam() {
    }

    public SearchGroupSquareAdvanceParam(String keyword, int page, int size) {
        this.keyword = keyword;
        this.page = page;
        this.size = size;
    }
}
