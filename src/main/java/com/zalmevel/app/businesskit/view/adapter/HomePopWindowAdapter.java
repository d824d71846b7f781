/*
 * Feeds the home pop-up menu list. Each row shows a menu item's name and an optional icon tinted
 * dark grey. For two item types, the row also shows a red badge whose content comes from counts
 * kept in the app cache. Taps on a row go to the listener given to setOnItemClick. That listener
 * is read only when a click happens, so it can be set or replaced at any time.
 */
package com.zalmevel.app.businesskit.view.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalmevel.app.businesskit.R;
import com.zalmevel.app.businesskit.module.main.model.TopBarMenuItem;
import com.zalmevel.app.glide.AppGlide;
import com.zalmevel.app.util.cache.AppCacheUtils;
import com.zalmevel.app.util.rx.RxBindingUtils;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

/**
 * HomePopWindow的列表数据适配器
 */
public class HomePopWindowAdapter extends RecyclerView.Adapter<HomePopWindowAdapter.ViewHolder> {

    private List<TopBarMenuItem> mDatas;
    private Context mContext;
    private List<ViewHolder> mViewHolderList = new ArrayList<>();
    private OnItemClick mOnItemClick;

    public HomePopWindowAdapter(Context mContext, List<TopBarMenuItem> mDatas) {
        this.mContext = mContext;
        this.mDatas = mDatas;
    }

    public void setOnItemClick(OnItemClick onItemClick){
        this.mOnItemClick = onItemClick;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.home_pop_window_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final TopBarMenuItem topBarMenuItem = mDatas.get(position);

        holder.name.setText(topBarMenuItem.name);
        // When icon is null the icon and color filter are cleared so a recycled holder shows none.
        if (topBarMenuItem.icon != null) {
            AppGlide.loadImage(mContext, topBarMenuItem.icon.toString(), holder.icon, true,
                    android.R.color.transparent, null, null);
            holder.icon.setColorFilter(Color.parseColor("#333333"), PorterDuff.Mode.SRC_IN);
        } else {
            holder.icon.setImageDrawable(null);
            holder.icon.clearColorFilter();
        }
        holder.line.setVisibility(View.GONE);
        // 刷新Ding数字
        if (topBarMenuItem.type == -5) {
            // Type -5 shows the cached DING_DING_NUMBER. Above 99 it reads "99+" on the wider
            // ellipse background, so 120 gives "99+". Counts from 1 to 99 show the number on the
            // round background, and zero or less hides the badge.
            int dingNumber = AppCacheUtils.get("DING_DING_NUMBER", 0);
            if (dingNumber > 0) {
                holder.dingLayout.setVisibility(View.VISIBLE);
                holder.dingLayout.setBackground(dingNumber > 99 ? mContext.getResources().getDrawable(R.drawable.ellipse_sharp_red_ding) : mContext.getResources().getDrawable(R.drawable.round_sharp_red_ding));
                holder.dingTv.setVisibility(View.VISIBLE);
                ViewGroup.LayoutParams dingParams = holder.dingTv.getLayoutParams();
                // The width goes back to the layout width saved in the holder, which undoes any
                // squaring from an earlier bind of this recycled holder.
                dingParams.width = holder.dingTvWidth;
                holder.dingTv.setLayoutParams(dingParams);
                // The runnable is posted, so it runs after this bind has set the text below. If
                // the text is a single character, or the view is taller than it is wide, the width
                // is set to the height so the badge is as wide as it is tall.
                holder.dingTv.post(new Runnable() {
                    @Override
                    public void run() {
                        if (holder.dingTv != null && holder.dingTv.getVisibility() == View.VISIBLE &&
                                (holder.dingTv.getText().length() == 1 || holder.dingTv.getHeight() > holder.dingTv.getWidth())) {
                            ViewGroup.LayoutParams layoutParams = holder.dingTv.getLayoutParams();
                            layoutParams.width = holder.dingTv.getHeight();
                            holder.dingTv.setLayoutParams(layoutParams);
                        }
                    }
                });
                holder.dingTv.setText(dingNumber > 99 ? "99+" : "" + dingNumber);
            } else {
                holder.dingLayout.setVisibility(View.GONE);
            }
        } else if (topBarMenuItem.type == -8) {
            // Type -8 reads DEAL_LATER_COUNT and shows the badge only when that count is above
            // zero.
            int dealLaterCount = AppCacheUtils.get("DEAL_LATER_COUNT", 0);
            if (dealLaterCount > 0) {
                holder.dingLayout.setVisibility(View.VISIBLE);
                holder.dingLayout.setBackground(mContext.getResources().getDrawable(R.drawable.round_sharp_red_ding));
                // This type shows only a red dot, with no number; type -5 makes dingTv visible
                // again when it shows a count.
                holder.dingTv.setVisibility(View.GONE);
            } else {
                holder.dingLayout.setVisibility(View.GONE);
            }
        } else {
            holder.dingLayout.setVisibility(View.GONE);
        }

        // A click handler is set on every bind. It captures this position's item and does nothing
        // while no listener is set.
        RxBindingUtils.setViewClicks(holder.itemLayout, new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                if (mOnItemClick != null) {
                    mOnItemClick.onClickItem(topBarMenuItem);
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be built with null data.
        if (mDatas == null) {
            return 0;
        }
        return mDatas.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout itemLayout;
        ImageView icon;
        TextView name;
        View line;
        TextView dingTv;
        LinearLayout dingLayout;
        /**
         * Width of the badge text view as given in the row layout, read once when the holder is
         * made and used to restore that width on each bind.
         */
        int dingTvWidth;
        public ViewHolder(View itemView) {
            super(itemView);
            dingTv = itemView.findViewById(R.id.ding_number_tv);
            dingTvWidth = dingTv.getLayoutParams().width;
            dingLayout = itemView.findViewById(R.id.ding_number_layout);
            itemLayout = itemView.findViewById(R.id.id_ll_root);
            icon = itemView.findViewById(R.id.pop_item_icon);
            name = itemView.findViewById(R.id.pop_item_name);
            line = itemView.findViewById(R.id.pop_item_line);
        }
    }

}
