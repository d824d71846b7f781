/*
 * Binds each entry of the chat input's more panel to a grid cell, loading its icon Uri with Glide.
 */
package com.zalmevel.app.imkit.keyboard.adpater;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zalmevel.app.imkit.R;
import com.zalmevel.app.imkit.adapter.BaseAdapter;
import com.zalmevel.app.imkit.keyboard.data.MoreMenuItem;

import java.util.List;

/**
 * Grid of the chat input's "more" panel: icon and name of each entry.
 */
public class ChatMenuItemAdapter extends BaseAdapter<MoreMenuItem, BaseViewHolder> {

    public ChatMenuItemAdapter(List<MoreMenuItem> data) {
        super(R.layout.et_item_more_menu, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, MoreMenuItem item) {
        helper.setText(R.id.et_tv_name, item.name);
        ImageView icon = helper.getView(R.id.et_iv_icon);
        if (item.icon != null) {
            Glide.with(mContext).load(item.icon).into(icon);
        } else {
            // Clears the icon so a recycled cell does not keep the previous entry's picture.
            icon.setImageDrawable(null);
        }
    }
}
