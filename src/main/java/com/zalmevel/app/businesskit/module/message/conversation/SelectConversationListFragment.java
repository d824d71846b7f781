package com.zalmevel.app.businesskit.module.message.conversation;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zalmevel.app.businesskit.module.message.model.ConversationItemWithSelected;
import com.zalmevel.app.util.language.LanguageUtil;
import com.zalmevel.app.util.rx.RxBindingUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A picker of conversations with check marks: a tap selects or clears a row, up to the limit of
 * {@link #getExistGroupMaxNumber()}, and the bottom bar counts the selection.
 */
public abstract class SelectConversationListFragment extends ForwardBaseListFragment<ConversationItemWithSelected, BaseViewHolder> {

    /** Every row the picker offers, whatever the search shows. */
    protected final List<ConversationItemWithSelected> allRows = new ArrayList<>();

    @Override
    void onListItemClick(BaseQuickAdapter<ConversationItemWithSelected, BaseViewHolder> baseQuickAdapter, View view, int i) {
        ConversationItemWithSelected row = adapter.getItem(i);
        if (row == null) {
            return;
        }
        if (!row.isSelected() && !judgeEnableAddData(1)) {
            alertExcessLimit();
            return;
        }
        row.setSelected(!row.isSelected());
        adapter.notifyItemChanged(i);
        updateSelectedNumber();
    }

    protected int selectedCount() {
        int count = 0;
        for (ConversationItemWithSelected row : allRows) {
            if (row.isSelected()) {
                count++;
            }
        }
        return count;
    }

    @Override
    void updateSelectedNumber() {
        tvSelectedBottom.setText(String.format(LanguageUtil.getTextFromId("62208", "已选 (%1$d/%2$d)"),
                selectedCount(), getExistGroupMaxNumber()));
    }

    @Override
    boolean judgeEnableAddData(int expectAddNum) {
        return selectedCount() + expectAddNum <= getExistGroupMaxNumber();
    }

    /** Shows the rows whose title holds the query (all rows for an empty one). */
    protected void filter(String query) {
        displayList.clear();
        String key = query.trim().toLowerCase();
        for (ConversationItemWithSelected row : allRows) {
            String title = row.getConversationItem().title;
            if (key.isEmpty() || (title != null && title.toLowerCase().contains(key))) {
                displayList.add(row);
            }
        }
        notifyData();
        updateSelectedNumber();
    }

    /** The search box filters the rows as the user types; its clear button empties it. */
    protected void initSearch() {
        RxBindingUtils.setViewClicks(ivSearchDelete, view -> etSearchContent.setText(""));
        etSearchContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                ivSearchDelete.setVisibility(TextUtils.isEmpty(s) ? View.GONE : View.VISIBLE);
                filter(s == null ? "" : s.toString());
            }
        });
    }
}
