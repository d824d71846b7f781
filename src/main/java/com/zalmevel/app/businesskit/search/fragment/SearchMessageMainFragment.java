package com.zalmevel.app.businesskit.search.fragment;

import android.os.Bundle;
import android.text.TextUtils;

import com.zalmevel.app.basekit.util.AppFragmentInterfaceManager;
import com.zalmevel.app.imlib.domain.UIMessage;
import com.zalmevel.app.imlib.domain.UserInfo;

/**
 * The in-chat message search: the chat's messages that hold the keyword (kOPSearchMsg), only the
 * sender's when "bySender". A message opens the chat at it; opened "forResult", the page closes
 * and hands the message back as "uiMessage".
 * Arguments: "chatTarget", "msgId", "sender", "bySender", "forResult".
 */
public class SearchMessageMainFragment extends SearchListFragment {

    @Override
    protected void load(String keyword) {
        searchMessages(keyword);
    }

    @Override
    protected boolean accept(UIMessage message) {
        Bundle args = getArguments();
        UserInfo sender = args == null ? null : args.getParcelable("sender");
        if (sender == null || !args.getBoolean("bySender")) {
            return true;
        }
        return message.sender != null && TextUtils.equals(message.sender.getUid(), sender.getUid())
                && TextUtils.equals(message.sender.getCid(), sender.getCid());
    }

    @Override
    protected void onRowClick(Row row) {
        if (getArguments() != null && getArguments().getBoolean("forResult") && row.message != null) {
            Bundle result = new Bundle();
            result.putParcelable("uiMessage", row.message);
            AppFragmentInterfaceManager.getInstance().setFragmentResultWithFinish(this, result);
        } else {
            super.onRowClick(row);
        }
    }
}
