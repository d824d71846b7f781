package com.zalmevel.app.businesskit.search.fragment;

/**
 * The full list of chats whose name holds the keyword (kOPSearchAdvance).
 * Arguments: "keyword" (the keyword it opens with), "tagId", "tagName", "flag1".."flag3", "type".
 */
public class SearchMoreFragment extends SearchListFragment {

    @Override
    protected String initialKeyword() {
        return getArguments() == null ? "" : getArguments().getString("keyword");
    }

    @Override
    protected void load(String keyword) {
        searchChats(keyword, true);
    }
}
