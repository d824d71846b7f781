package com.zalmevel.app.businesskit.search.fragment;

/**
 * The messages of one chat that hold the keyword (kOPSearchMsg); a message opens the chat at it.
 * Arguments: "chatTarget", "searchStr" (the keyword it opens with).
 */
public class SearchChatHistoryFragment extends SearchListFragment {

    @Override
    protected String initialKeyword() {
        CharSequence searchStr = getArguments() == null ? null : getArguments().getCharSequence("searchStr");
        return searchStr == null ? "" : searchStr.toString();
    }

    @Override
    protected void load(String keyword) {
        searchMessages(keyword);
    }
}
