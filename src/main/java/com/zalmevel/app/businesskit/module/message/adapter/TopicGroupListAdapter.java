/*
 * Fills one row of a group list from a RelInfoData item: a fixed localized label, a status icon,
 * an optional outer-group tag, a secret-mode icon, the group name and a circular avatar. All rows
 * share one layout, and convert sets each view's state on every bind so recycled rows do not keep
 * stale values.
 */
package com.zalmevel.app.businesskit.module.message.adapter;

import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.flyco.roundview.RoundTextView;
import com.zalmevel.app.basekit.util.ImgDisplayUtils;
import com.zalmevel.app.businesskit.R;
import com.zalmevel.app.businesskit.util.ChatInfoUtils;
import com.zalmevel.app.imkit.adapter.BaseAdapter;
import com.zalmevel.app.imkit.utils.GroupTagUtils;
import com.zalmevel.app.imlib.WeaverIMClient;
import com.zalmevel.app.imlib.callback.result.RelInfoData;
import com.zalmevel.app.imlib.domain.mapper.GroupMapper;
import com.zalmevel.app.util.AppCommonParams.NewAPIConst;
import com.zalmevel.app.util.language.LanguageUtil;

import java.util.List;

public class TopicGroupListAdapter extends BaseAdapter<RelInfoData, BaseViewHolder> {
    public TopicGroupListAdapter(List<RelInfoData> data) {
        super(R.layout.rel_group_list_item_layout, data);
    }

    @Override
    protected void convert(final BaseViewHolder helper, final RelInfoData item) {
        // Status defaults to 1 when item.ext is null, so such rows get the group_topic_talking
        // icon. A status of 2 gets group_topic_end, and any other value leaves the icon as it was.
        int status = 1;
        if (item.ext != null) {
            status = item.ext.status;
        }
        RoundTextView topicGroupLabel = helper.getView(R.id.et_topic_group);

        topicGroupLabel.setText(LanguageUtil.getTextFromId("57260", "话题"));
        //话题群状态展示
        if (status == 2) {
            ((ImageView) helper.getView(R.id.iv_topic_status)).setImageResource(com.zalmevel.app.imkit.R.drawable.group_topic_end);
        } else if (status == 1) {
            ((ImageView) helper.getView(R.id.iv_topic_status)).setImageResource(com.zalmevel.app.imkit.R.drawable.group_topic_talking);
        }
        RoundTextView tvOuterGroup = helper.getView(R.id.et_outer_group);
        // The outer tag is considered only when mask is exactly 20, and GroupTagUtils must also
        // allow it. Every other path sets it to GONE explicitly, because a recycled view keeps its
        // last visibility.
        if (item.mask == 20) {
            if (GroupTagUtils.isShowOutOrCrossTag(false, ChatInfoUtils.getShowOut())) {
                tvOuterGroup.setVisibility(View.VISIBLE);
                tvOuterGroup.setText(LanguageUtil.getTextFromId("52997", "外部"));
            } else {
                tvOuterGroup.setVisibility(View.GONE);
            }
        } else {
            tvOuterGroup.setVisibility(View.GONE);
        }
        boolean isSecretMode = GroupMapper.isGroupSecretMode(item.on_off);
        // setGone shows the secret icon when the flag is true and hides it otherwise, so the flag
        // read from on_off drives both states.
        helper.setGone(R.id.et_iv_secret, isSecretMode);
        ImageView ivAvatar = helper.getView(R.id.et_avatar);

        helper.setText(R.id.title_tv, item.name);
        // The avatar URL combines item.avatar with a sys-id parameter derived from the same mask.
        // The default group avatar covers both loading and load failure.
        ImgDisplayUtils.getInstance().display(
                mContext,
                ivAvatar,
                ImgDisplayUtils.map()
                        .load(NewAPIConst.getPhotoUrl(item.avatar, WeaverIMClient.getGroupSysIdParam(item.mask)))
                        .placeholder(com.zalmevel.app.imkit.R.drawable.et_ic_default_group_avatar)
                        .error(com.zalmevel.app.imkit.R.drawable.et_ic_default_group_avatar)
                        .optionalCircleCrop()
                        .build()
        );
    }
}
