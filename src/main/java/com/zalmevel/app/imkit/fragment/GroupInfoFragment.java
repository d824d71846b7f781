/*
 * Shows a group's name, taken from the local group cache, and its member count, taken from the
 * first page of members loaded through the IM client. initFragment runs once the Uri is known and
 * starts that load. The subscription is held in the inherited compositeDisposable, which is
 * cleared with the view, so its callback cannot write to tvMembers after the view is gone. The
 * loaded page, minus the statistics assistant, is copied into the static mFirstPageData, which
 * outlives the fragment and is shared by every instance.
 */
package com.zalmevel.app.imkit.fragment;

import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zalmevel.app.imkit.utils.DensityUtils;
import com.zalmevel.app.imlib.WeaverIMClient;
import com.zalmevel.app.imlib.cache.AppCache;
import com.zalmevel.app.imlib.domain.GroupInfo;
import com.zalmevel.app.imlib.domain.GroupMember;
import com.zalmevel.app.imlib.domain.PageListResult;
import com.zalmevel.app.util.log.AppLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

/**
 * Group info page (Uri query "group_id"): the group's name and member count, and the first page
 * of its members. That first page is kept in {@link #mFirstPageData}, so the full member list
 * opened from here can show it at once.
 */
public class GroupInfoFragment extends UriFragment {

    /**
     * Only page 0 is ever requested, with this size.
     */
    public static final int FIRST_PAGE_SIZE = 50;

    /** The first page of members of the group whose info page was opened last. */
    public static List<GroupMember> mFirstPageData;

    private TextView tvName;
    private TextView tvMembers;

    /** Removes the statistics assistant (a robot member) from a page of members. */
    public static void filterStatisticsAssistant(PageListResult<GroupMember> result) {
        // A null result or null list is left as it is.
        if (result == null || result.dataList == null) {
            return;
        }
        // Removes in place through the iterator, so the caller's own list changes and must allow
        // removal. Null members are kept.
        for (Iterator<GroupMember> it = result.dataList.iterator(); it.hasNext(); ) {
            GroupMember member = it.next();
            if (member != null && member.isStatisticsAssistant()) {
                it.remove();
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(requireContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        int pad = DensityUtils.dp2px(16);
        root.setPadding(pad, pad, pad, pad);
        tvName = new TextView(requireContext());
        tvName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        tvMembers = new TextView(requireContext());
        tvMembers.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        root.addView(tvName);
        root.addView(tvMembers);
        return root;
    }

    @Override
    protected void initFragment(Uri uri) {
        String id = uri.getQueryParameter("group_id");
        // An empty or non-digit id ends setup with nothing shown. A digit string beyond the long
        // range still makes parseLong throw.
        if (TextUtils.isEmpty(id) || !TextUtils.isDigitsOnly(id)) {
            return;
        }
        long groupId = Long.parseLong(id);
        // Only a cached group supplies the name; otherwise the name view stays empty.
        GroupInfo info = AppCache.getCachedGroup(groupId);
        if (info != null) {
            tvName.setText(info.groupName);
        }
        // The result is moved to the main thread because the callback writes to views.
        compositeDisposable.add(WeaverIMClient.getInstance().getGroupMemberListForPage(groupId, 0, FIRST_PAGE_SIZE)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<PageListResult<GroupMember>>() {
                    @Override
                    public void accept(PageListResult<GroupMember> result) {
                        filterStatisticsAssistant(result);
                        // The copy is taken after filtering, so the static list leaves out the
                        // assistant and does not share the result's list. A null result gives an
                        // empty list.
                        mFirstPageData = result == null || result.dataList == null
                                ? new ArrayList<GroupMember>() : new ArrayList<>(result.dataList);
                        // The count is never below the members actually received. For example,
                        // total 0 with 3 members kept shows 3, and a null result shows 0.
                        int total = result == null ? 0 : Math.max(result.total, mFirstPageData.size());
                        tvMembers.setText(String.valueOf(total));
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        // On error only a log line is written: tvMembers keeps its text and
                        // mFirstPageData keeps whatever it held before.
                        AppLog.e("GroupInfoFragment", "members not loaded: " + throwable.getMessage());
                    }
                }));
    }
}
