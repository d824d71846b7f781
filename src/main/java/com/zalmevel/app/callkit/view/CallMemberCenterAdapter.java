package com.zalmevel.app.callkit.view;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zalmevel.app.callkit.R;
import com.zalmevel.app.callkit.model.MemberInfo;
import com.zalmevel.app.callkit.utils.AgoraApi;
import com.zalmevel.app.callkit.utils.MeetingHelper;
import com.zalmevel.app.imkit.widget.avatar.UserInfoRenderTask;

import java.util.List;

/**
 * The row of member avatars in the middle of a group call screen. While ringing (smallSize) only
 * avatar and name are shown; otherwise members not in the call get a mask. The placeholder member
 * "1"/"1" stands for "more".
 */
public class CallMemberCenterAdapter extends BaseQuickAdapter<MemberInfo, BaseViewHolder> {
    private final boolean smallSize;

    public CallMemberCenterAdapter(boolean smallSize, List<MemberInfo> data) {
        super(R.layout.list_item_av_call_member_62, data);
        this.smallSize = smallSize;
    }

    @Override
    protected void convert(BaseViewHolder helper, MemberInfo item) {
        boolean more = "1".equals(item.getCid()) && "1".equals(item.getUid());
        String name = item.name;
        if (name == null || name.isEmpty()) {
            name = MeetingHelper.getUserName(item);
        }
        helper.setText(R.id.tv_name, name);
        boolean maskVisible = !more && !smallSize && item.status != 2;
        helper.setVisible(R.id.avatar_mask, maskVisible);
        if (maskVisible) {
            helper.setImageResource(R.id.avatar_mask, AgoraApi.removeMember(item.status)
                    ? R.drawable.ic_av_chat_avatar_mask_disconnect_round : R.drawable.ic_av_chat_avatar_mask_round);
        }
        helper.getView(R.id.iv_volume).setVisibility(View.GONE);
        if (more) {
            helper.setImageResource(R.id.icon, R.drawable.ic_video_chat_avatar_default);
        } else {
            UserInfoRenderTask.with(mContext).render(item, helper.getView(R.id.icon));
        }
    }
}
