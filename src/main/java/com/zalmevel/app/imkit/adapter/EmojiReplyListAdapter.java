/*
 * Lists the users who replied with an emoji, each row showing an avatar rendered from the user's
 * avatar info and the user's name, with a divider above every row except the first.
 */
package com.zalmevel.app.imkit.adapter;

import android.view.View;

import com.chad.library.adapter.base.BaseViewHolder;
import com.zalmevel.app.imkit.R;
import com.zalmevel.app.imkit.widget.avatar.UserInfoRenderTask;
import com.zalmevel.app.imlib.domain.UserInfo;
import com.zalmevel.app.widget.roundimageview.RoundedImageView;

import java.util.List;

public class EmojiReplyListAdapter extends BaseAdapter<UserInfo, BaseViewHolder> {

    public EmojiReplyListAdapter(List<UserInfo> data) {
        super(R.layout.et_list_item_emoji_reply, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, UserInfo item) {
        RoundedImageView faceIv = helper.getView(R.id.er_user_img);
        UserInfoRenderTask.with(mContext).render(item.getAvatarInfo(), faceIv, false);

        helper.setText(R.id.er_user_name_tv,item.getName());

        // INVISIBLE rather than GONE keeps the first row the same height as the others.
        helper.getView(R.id.emoji_reply_item_divide).setVisibility(
                (helper.getAbsoluteAdapterPosition() == 0 ?  View.INVISIBLE : View.VISIBLE)
        );
    }
}
