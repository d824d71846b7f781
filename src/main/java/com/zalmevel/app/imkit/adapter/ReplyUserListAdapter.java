/*
 * Binds each RepeatMsgUserInfo into a row with an avatar, a name and a repeat-count badge. When
 * user info is present, its avatar and name are rendered. Otherwise the user's cid is shown beside
 * the default avatar, or an empty name when the user is null too. The badge's prefix and number
 * are restyled in the theme colour on each bind and shown only for counts above one.
 */
package com.zalmevel.app.imkit.adapter;

import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.zalmevel.app.imkit.R;
import com.zalmevel.app.imkit.utils.ImThemeUtils;
import com.zalmevel.app.imkit.widget.NumberView;
import com.zalmevel.app.imkit.widget.avatar.UserInfoRenderTask;
import com.zalmevel.app.imlib.callback.result.RepeatMsgUserInfo;
import com.zalmevel.app.widget.roundimageview.RoundedImageView;

import java.util.List;

public class ReplyUserListAdapter extends BaseAdapter<RepeatMsgUserInfo, BaseViewHolder> {

    public ReplyUserListAdapter(List<RepeatMsgUserInfo> data) {
        super(R.layout.et_list_item_reply_user, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, RepeatMsgUserInfo item) {
        RoundedImageView userImg = helper.getView(R.id.qr_user_img);
        NumberView numberView = helper.getView(R.id.number_view);
        TextView timesPrefix = numberView.getPrefixTv();
        TextView timesTv = numberView.getNumberTv();
        timesPrefix.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        timesPrefix.setTextColor(ImThemeUtils.getPrimaryColor(mContext));
        timesTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        timesTv.setTextColor(ImThemeUtils.getPrimaryColor(mContext));
        timesTv.setTypeface(timesTv.getTypeface(), Typeface.BOLD);
        timesTv.setSingleLine(true);
        if (item.getUserInfo() != null) {
            UserInfoRenderTask.getInstance().render(item.getUserInfo().getAvatarInfo(), userImg, false);
            helper.setText(R.id.qr_user_name_tv, item.getUserInfo().getName());
        } else {
            helper.setText(R.id.qr_user_name_tv, item.getUser() != null ? item.getUser().getCid() : "");
            userImg.setImageResource(R.drawable.et_ic_default_avatar);
        }
        // A count of 1 or less makes the badge INVISIBLE rather than GONE, so it still holds its
        // space in the row; a count of 3 shows "3".
        if (item.getCount() > 1) {
            timesTv.setText(item.getCount() + "");
            numberView.setVisibility(View.VISIBLE);
        } else {
            numberView.setVisibility(View.INVISIBLE);
        }
    }
}
