/*
 * Builds the rows of the group chat info page inside addRows, which is called by
 * BaseChatInfoFragment and uses its chatTarget. The header frame holds a child GroupInfoFragment
 * that is given a weaverim URI built by groupUri. A separate group fetch stores the member count
 * and role type in AppCacheUtils for the member list. The members row starts ContainerActivity
 * with another URI from the same builder.
 */
package com.zalmevel.app.businesskit.module.message.ui.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.zalmevel.app.businesskit.R;
import com.zalmevel.app.businesskit.module.me.ui.fragment.SettingRows;
import com.zalmevel.app.imkit.ContainerActivity;
import com.zalmevel.app.imkit.fragment.GroupInfoFragment;
import com.zalmevel.app.imkit.fragment.UriFragment;
import com.zalmevel.app.imlib.WeaverIMClient;
import com.zalmevel.app.imlib.domain.GroupInfo;
import com.zalmevel.app.util.cache.AppCacheUtils;
import com.zalmevel.app.util.log.AppLog;

import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * Info of a group chat (AppLandModeManager.startGroupChatInfo): the group's name and member count
 * ({@link GroupInfoFragment}, which keeps the first page of members for the member list), an entry
 * to all members (ContainerActivity TYPE_GROUP_MEMBER_LIST), pin-to-top and do-not-disturb. The
 * member count and the user's role are left for the member list (MEMBER_TOTAL_COUNT, MEMBER_ROLE_TYPE).
 */
public class GroupChatInfoFragment extends BaseChatInfoFragment {

    @Override
    protected void addRows(LinearLayout rows) {
        FrameLayout header = new FrameLayout(requireContext());
        // A fixed id lets the child fragment be placed into this frame and found there again after
        // recreation.
        header.setId(R.id.fr_group_info_header);
        rows.addView(header);
        // Adds the child only when none is attached to that id, so a child restored after
        // recreation is reused rather than duplicated.
        if (getChildFragmentManager().findFragmentById(R.id.fr_group_info_header) == null) {
            GroupInfoFragment info = new GroupInfoFragment();
            Bundle args = new Bundle();
            args.putParcelable(UriFragment.EXTRA_URI, groupUri("groupinfo"));
            info.setArguments(args);
            // commitAllowingStateLoss lets the commit go ahead even after the state has been
            // saved, instead of throwing.
            getChildFragmentManager().beginTransaction().replace(R.id.fr_group_info_header, info).commitAllowingStateLoss();
        }
        // If the fetch fails, the two cached keys keep whatever values they held before.
        WeaverIMClient.getInstance().getGroupInfo(chatTarget.getGroupId())
                .observeOn(AndroidSchedulers.mainThread())
                .as(this.<GroupInfo>autoBindLifecycle())
                .subscribe(group -> {
                    AppCacheUtils.putInt("MEMBER_TOTAL_COUNT", group.memberCount);
                    AppCacheUtils.putInt("MEMBER_ROLE_TYPE", group.roleType);
                }, t -> AppLog.e(TAG, "group: " + t.getMessage()));
        // The members row has an empty value text.
        SettingRows.addItem(rows, getString(R.string.chat_info_group_members), "", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(requireContext(), ContainerActivity.class)
                        .putExtra(ContainerActivity.EXTRA_TYPE, ContainerActivity.TYPE_GROUP_MEMBER_LIST)
                        .setData(groupUri("groupmembers")));
            }
        });
    }

    private Uri groupUri(String path) {
        return new Uri.Builder().scheme("weaverim").authority(requireContext().getPackageName()).appendPath(path)
                .appendQueryParameter("type", String.valueOf(chatTarget.getGroupType()))
                .appendQueryParameter("group_id", String.valueOf(chatTarget.getGroupId()))
                .build();
    }
}
