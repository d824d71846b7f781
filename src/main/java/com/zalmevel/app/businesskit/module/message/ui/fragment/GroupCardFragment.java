/*
 * Shows a group card by inflating fragment_group_card and filling it from the "groupInfo" argument
 * through the static showGroup. GroupShareMsgFragment fills the same layout with showGroup, so the
 * view ids used there must exist in that layout.
 */
package com.zalmevel.app.businesskit.module.message.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.zalmevel.app.basekit.util.ImgDisplayUtils;
import com.zalmevel.app.businesskit.R;
import com.zalmevel.app.imlib.domain.GroupInfo;
import com.zalmevel.app.util.language.LanguageUtil;

/**
 * The card of a group the user has not joined (InstHelper.openGroupCard): its avatar, name, member
 * count and announcement. Argument: "groupInfo".
 */
public class GroupCardFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_group_card, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // With no arguments or no group, showGroup returns early and the card stays as inflated.
        GroupInfo groupInfo = getArguments() == null ? null : getArguments().getParcelable("groupInfo");
        showGroup(view, groupInfo);
    }

    /** Fills the card views under {@code view} with the group. */
    static void showGroup(View view, GroupInfo groupInfo) {
        // Either value being null leaves the views untouched. Otherwise the member count is
        // followed by a localized suffix (text id "53462", falling back to "人"), so 12 members
        // shows as "12人" in the fallback. A null or empty announcement shows an empty string.
        if (view == null || groupInfo == null) {
            return;
        }
        ((TextView) view.findViewById(R.id.group_card_name)).setText(groupInfo.groupName);
        ((TextView) view.findViewById(R.id.group_card_count)).setText(
                groupInfo.memberCount + LanguageUtil.getTextFromId("53462", "人"));
        ((TextView) view.findViewById(R.id.group_card_announce)).setText(TextUtils.isEmpty(groupInfo.announce) ? "" : groupInfo.announce);
        // A null avatar is passed to the loader as null; the default group avatar serves as both
        // placeholder and error image.
        ImgDisplayUtils.getInstance().display(view.getContext(), (ImageView) view.findViewById(R.id.group_card_avatar),
                ImgDisplayUtils.map()
                        .load(groupInfo.avatar == null ? null : groupInfo.avatar.toString())
                        .placeholder(com.zalmevel.app.imkit.R.drawable.et_ic_default_group_avatar)
                        .error(com.zalmevel.app.imkit.R.drawable.et_ic_default_group_avatar)
                        .optionalCircleCrop()
                        .build());
    }
}
