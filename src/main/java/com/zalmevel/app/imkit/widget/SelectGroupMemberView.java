/*
 * Keeps two lists: allMembers, the members given to setMembers minus null entries and the
 * logged-in user, and shown, the subset the list displays. Each change of the search text, of the
 * member list or of showAll reruns filter, which rebuilds shown and tells the adapter to redraw
 * everything. The adapter draws one avatar-and-name row per shown entry and hands the tapped
 * member to the listener.
 */
package com.zalmevel.app.imkit.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zalmevel.app.imkit.R;
import com.zalmevel.app.imkit.utils.DensityUtils;
import com.zalmevel.app.imkit.widget.avatar.UserInfoRenderTask;
import com.zalmevel.app.imlib.domain.AtTarget;
import com.zalmevel.app.imlib.domain.GroupMember;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Picks a group member (for @-mentions): a search box over the members, optionally led by the
 * "everyone" entry {@link #ALL}. A tap reports the member to the listener.
 */
public class SelectGroupMemberView extends LinearLayout {

    /** Sentinel for "everyone" (compare by identity). */
    public static final GroupMember ALL = new GroupMember(AtTarget.ID_SYSTEM, AtTarget.ID_ALL, 0);

    static {
        // Display name of the everyone entry in the list.
        ALL.setName("All");
    }

    /** Index letter of a pinyin spelling: its first letter upper-cased, "#" for anything else. */
    public static String getPinyinIndex(String pinyin) {
        // Null and empty both give "#".
        if (TextUtils.isEmpty(pinyin)) {
            return "#";
        }
        char c = Character.toUpperCase(pinyin.charAt(0));
        // For example "zhang" gives "Z", while "3d" or a non-Latin first letter gives "#".
        return c >= 'A' && c <= 'Z' ? String.valueOf(c) : "#";
    }

    private final List<GroupMember> allMembers = new ArrayList<>();
    private final List<GroupMember> shown = new ArrayList<>();
    private final MemberAdapter adapter = new MemberAdapter();
    private SelectGroupMemberWindow.Listener listener;
    /**
     * True by default, so ALL leads the unfiltered list until setShowAll(false).
     */
    private boolean showAll = true;

    public SelectGroupMemberView(Context context) {
        this(context, null);
    }

    public SelectGroupMemberView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        EditText search = new EditText(context);
        search.setHint(android.R.string.search_go);
        search.setSingleLine(true);
        addView(search, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        RecyclerView list = new RecyclerView(context);
        // This is the LinearLayoutManager of this package, which skips a layout pass instead of
        // crashing when shown changes mid-layout.
        list.setLayoutManager(new LinearLayoutManager(context));
        list.setAdapter(adapter);
        // Zero height with weight 1 lets the list take all the height left under the search box.
        addView(list, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                filter(s.toString());
            }
        });
    }

    public void setListener(SelectGroupMemberWindow.Listener listener) {
        this.listener = listener;
    }

    /** Whether the "everyone" entry leads the list. */
    public void setShowAll(boolean showAll) {
        this.showAll = showAll;
        filter("");
    }

    public void setMembers(List<GroupMember> members) {
        allMembers.clear();
        if (members != null) {
            for (GroupMember member : members) {
                // The logged-in user is never offered. Null entries are dropped so filter can read
                // each member without checks.
                if (member != null && !member.isLoginUser()) {
                    allMembers.add(member);
                }
            }
        }
        filter("");
    }

    private void filter(String keyword) {
        shown.clear();
        // Matching ignores case and surrounding spaces; for example " Li " becomes "li" and
        // matches a name "Lina" or a pinyin "lisi".
        String key = keyword == null ? "" : keyword.trim().toLowerCase(Locale.ROOT);
        // ALL appears only when there is no keyword, so a search never shows the everyone entry.
        if (key.isEmpty() && showAll) {
            shown.add(ALL);
        }
        for (GroupMember member : allMembers) {
            String name = member.getName() == null ? "" : member.getName().toLowerCase(Locale.ROOT);
            String pinyin = member.getPinyin() == null ? "" : member.getPinyin().toLowerCase(Locale.ROOT);
            if (key.isEmpty() || name.contains(key) || pinyin.contains(key)) {
                shown.add(member);
            }
        }
        // The whole list is redrawn because shown may have changed anywhere.
        adapter.notifyDataSetChanged();
    }

    private class MemberAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            Context context = parent.getContext();
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            int pad = DensityUtils.dp2px(12);
            row.setPadding(pad, pad / 2, pad, pad / 2);
            row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            ImageView avatar = new ImageView(context);
            // The ids let onBindViewHolder find the two views again in recycled rows.
            avatar.setId(R.id.et_avatar);
            row.addView(avatar, new LayoutParams(DensityUtils.dp2px(36), DensityUtils.dp2px(36)));
            TextView name = new TextView(context);
            name.setId(R.id.et_tv_name);
            name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            name.setPadding(pad, 0, 0, 0);
            row.addView(name);
            return new RecyclerView.ViewHolder(row) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            final GroupMember member = shown.get(position);
            ImageView avatar = holder.itemView.findViewById(R.id.et_avatar);
            TextView name = holder.itemView.findViewById(R.id.et_tv_name);
            name.setText(member.getName());
            // This is an identity check, so only the ALL sentinel gets the fixed drawable, even if
            // another member had equal fields.
            if (member == ALL) {
                avatar.setImageResource(R.drawable.at_all_new);
            } else {
                UserInfoRenderTask.with(holder.itemView.getContext()).render(member, avatar, false);
            }
            // The listener is set anew on each bind, so a recycled row reports the member it shows
            // now.
            holder.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onGroupMemberSelected(member);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return shown.size();
        }
    }
}
