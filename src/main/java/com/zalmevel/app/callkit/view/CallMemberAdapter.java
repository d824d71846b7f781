/*
 * Binds each MemberInfo of a call's member list to a row with a display name, avatar, status mask
 * and a volume icon. convert fills the whole row, and convertPayloads handles partial refreshes
 * whose first payload is "volume" by updating only that icon. Both paths store the current icon
 * resource under the volume_icon tag and return early when the newly computed icon matches it, so
 * hideDelay and setImageResource run only when the level changes. Rows without a mask get a click
 * handler that lets the host open the operation menu for other members.
 */
package com.zalmevel.app.callkit.view;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zalmevel.app.callkit.CallService;
import com.zalmevel.app.callkit.R;
import com.zalmevel.app.callkit.model.MemberInfo;
import com.zalmevel.app.callkit.utils.AgoraApi;
import com.zalmevel.app.callkit.utils.MeetingHelper;
import com.zalmevel.app.callkit.widget.FleetingImageView;
import com.zalmevel.app.imkit.widget.avatar.UserInfoRenderTask;
import com.zalmevel.app.util.language.LanguageUtil;
import com.zalmevel.app.util.log.AppLog;

import java.util.List;

/**
 * Also acts as a View.OnClickListener that reads an Integer position from the clicked view's tag
 * and forwards it to the listener given to setItemClickListener.
 */
public class CallMemberAdapter extends BaseQuickAdapter<MemberInfo, BaseViewHolder> implements View.OnClickListener {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * When true, no row shows the avatar mask and every row gets the host click handler; nothing
     * in this class assigns it, so it stays false unless set elsewhere.
     */
    private boolean smallSize;
    private Activity activity;

    public CallMemberAdapter(Activity activity, List<MemberInfo> data) {
        super(R.layout.list_item_av_call_member_62, data);
        this.activity = activity;
    }

    @Override
    protected void convert(BaseViewHolder helper, final MemberInfo item) {
        // 名字
        String name = item.name;
        // An empty name falls back to the helper's lookup, even for the current user; a non-empty
        // name is replaced by the localized "me" label when the row is the current user.
        if (TextUtils.isEmpty(name)) {
            name = MeetingHelper.getUserName(item);
        } else {
            if (MeetingHelper.isOperationMe(item)) {
                name = LanguageUtil.getTextFromId("1861", "我");
            }
        }
        // Example: with smallSize false, a member with status 2 has no mask and is clickable,
        // while any other status shows the mask and gets no handler.
        boolean maskVisible = !smallSize && item.status != 2;
        helper.setText(R.id.tv_name, name).setVisible(R.id.avatar_mask, maskVisible);

        if (maskVisible) {
            int maskId = AgoraApi.removeMember(item.status) ? R.drawable.ic_av_chat_avatar_mask_disconnect_round : R.drawable.ic_av_chat_avatar_mask_round;
            helper.setImageResource(R.id.avatar_mask, maskId);
            // Clearing the listener matters because rows are recycled, and a view bound earlier to
            // an unmasked member would otherwise keep that member's click handler.
            helper.itemView.setOnClickListener(null);
        } else {
            helper.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AppLog.e("sw10","helper.itemView.setOnClickListener");
                    // Only the host gets the menu, and never for their own row; the menu is built
                    // from voiceOperationList, the current channelId and the value 1.
                    if (MeetingHelper.isHost()) {
                        if (!MeetingHelper.isOperationMe(item)) {
                            CallService.getInstance().showOperationMenuCLickPerson(MeetingHelper.voiceOperationList,activity,item,1,CallService.channelId);
                        }
                    }
                }
            });
        }

        // 头像
        ImageView ivAvatar = helper.getView(R.id.icon);
        UserInfoRenderTask.with(mContext).render(item, ivAvatar);

        // 音量
        FleetingImageView ivVolume = helper.getView(R.id.iv_volume);

        // A zero or negative volume hides the icon and clears the stored icon id before returning,
        // so a recycled view does not keep the previous member's level.
        if (item.volume <= 0) {
            ivVolume.setVisibility(View.INVISIBLE);
            ivVolume.setTag(R.id.volume_icon, null);
            return;
        }
        // On a fresh or previously silenced view the tag is null, so the equals check fails and
        // the icon is shown.
        int icon = MultiUserCallView.getVolumeIcon(item.volume);
        Object tag = ivVolume.getTag(R.id.volume_icon);

        if (Integer.valueOf(icon).equals(tag)) {
            // 图标不变，不进行操作
            return;
        }
        ivVolume.setVisibility(View.VISIBLE);
        ivVolume.hideDelay();
        ivVolume.setImageResource(icon);
        ivVolume.setTag(R.id.volume_icon, icon);
    }

    @Override
    protected void convertPayloads(BaseViewHolder helper, MemberInfo item, List<Object> payloads) {
        // Only the first payload is inspected, so other payloads or an empty list leave the row as
        // it is; unlike convert, this path does not hide the icon for a volume of zero or less.
        if (!payloads.isEmpty()) {
            Object object = payloads.get(0);
            if ("volume".equals((String) object)) {
                FleetingImageView ivVolume = helper.getView(R.id.iv_volume);
                int icon = MultiUserCallView.getVolumeIcon(item.volume);
                Object tag = ivVolume.getTag(R.id.volume_icon);
                if (Integer.valueOf(icon).equals(tag)) {
                    // 图标不变，不进行操作
                    return;
                }
                ivVolume.setVisibility(View.VISIBLE);
                ivVolume.hideDelay();
                ivVolume.setImageResource(icon);
                ivVolume.setTag(R.id.volume_icon, icon);
            }
        }
    }

    private VideoMeetingViewAdapter.OnItemClickListener mItemClickListener;

    @Override
    public void onClick(View v) {
        if (mItemClickListener != null) {
            // The clicked view's tag must hold an Integer position, or the cast or unboxing
            // throws.
            mItemClickListener.onItemClick(v, ((Integer) v.getTag()));
        }
    }

    public void setItemClickListener(VideoMeetingViewAdapter.OnItemClickListener itemClickListener) {
        this.mItemClickListener = itemClickListener;
    }

}
