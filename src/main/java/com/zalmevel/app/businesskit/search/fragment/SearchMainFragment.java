package com.zalmevel.app.businesskit.search.fragment;

/**
 * The search page of the message tab: chats whose name holds the keyword (kOPSearchSession).
 * Arguments: "text" (the keyword it opens with), "public_flag", "type".
 */
public class SearchMainFragment extends SearchListFragment {

    @Override
    protected String initialKeyword() {
        return getArguments() == null ? "" : getArguments().getString("text");
    }

    @Override
    protected void load(String keyword) {
        searchChats(keyword, false);
    }
}
