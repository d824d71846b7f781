package com.zalmevel.app.businesskit.module.message.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.blankj.utilcode.util.SizeUtils;
import com.zalmevel.app.businesskit.R;
import com.zalmevel.app.businesskit.module.message.model.EntityConfigItem;
import com.zalmevel.app.imlib.cache.ImMultiLanguageMemoryCache;
import com.zalmevel.app.network.glide.GlideApp;
import com.zalmevel.app.util.AppCommonParams.NewAPIConst;
import com.zalmevel.app.util.NumberUtil;

import java.util.List;

import q.rorbin.badgeview.Badge;
import q.rorbin.badgeview.QBadgeView;

public class DragGridViewAdapter extends BaseAdapter {
    private List<EntityConfigItem> list;
    private int hidePos = -1;

    public DragGridViewAdapter(List<EntityConfigItem> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public EntityConfigItem getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void hideView(int pos) {
        hidePos = pos;
        notifyDataSetChanged();
    }

    public void showHideView() {
        hidePos = -1;
        notifyDataSetChanged();
    }

    public void updataView(int itemPos, int newPos) {
        //将item从itemPos移动到newPos
        if (itemPos > newPos) {
            EntityConfigItem entity = list.get(itemPos);
            list.add(newPos, entity);
            list.remove(itemPos + 1);
        } else if (itemPos < newPos) {
            EntityConfigItem entity = list.get(itemPos);
            list.add(newPos + 1, entity);
            list.remove(itemPos);
        }
        hidePos = newPos;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.drag_grid_item, null);
            holder = new ViewHolder();
            holder.icon = convertView.findViewById(R.id.iv_icon);
            holder.txv = convertView.findViewById(R.id.tv_name);
            holder.unread_layout = convertView.findViewById(R.id.unread_layout);
            holder.rl_name = convertView.findViewById(R.id.rl_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        EntityConfigItem entity = list.get(position);

        if (position != hidePos) {
            final String name18nTmpId = entity.menuNameI18n;
            if (!TextUtils.isEmpty(name18nTmpId)) {
                String name18n = ImMultiLanguageMemoryCache.getId18nTemplate(name18nTmpId);
                if (!TextUtils.isEmpty(name18n)) {
                    holder.txv.setText(name18n);
                } else {
                    holder.txv.setText(entity.menuName);
                }
            } else {
                holder.txv.setText(entity.menuName);
            }
            if (!TextUtils.isEmpty(entity.icon)) {
                GlideApp.with(convertView).load(NewAPIConst.getPhotoUrl(entity.icon, null)).error(R.drawable.project_icon).into(holder.icon);
            }
        } else {
            holder.txv.setText("");
        }
        // 手动设置宽高
        convertView.setLayoutParams(new RelativeLayout.LayoutParams(SizeUtils.dp2px((float) (26) * 3f), SizeUtils.dp2px((float) (26) * 3f)));
        renderUnreadCount(convertView.getContext(), holder, entity);
        return convertView;
    }


    class ViewHolder {
        ImageView icon;
        TextView txv;
        RelativeLayout unread_layout;
        RelativeLayout rl_name;
    }

    private void renderUnreadCount(Context context, ViewHolder holder, EntityConfigItem entity) {
        RelativeLayout llUnreadLevel = holder.unread_layout;
        if (llUnreadLevel != null) {
            llUnreadLevel.removeAllViews();
            int notChatListUnreadId = R.layout.et_list_item_unread;
            //使用未读数模式
            View unreadView = android.view.View.inflate(context, notChatListUnreadId, null);
            llUnreadLevel.addView(unreadView);

            RelativeLayout ll_msg_number_unread = unreadView.findViewById(R.id.msg_number_unread_layout);
            RelativeLayout ll_msg_point_unread = unreadView.findViewById(R.id.msg_point_unread_layout);


            ll_msg_number_unread.setVisibility(View.VISIBLE);
            ll_msg_point_unread.setVisibility(View.GONE);

            Badge badgeView = (Badge) ll_msg_number_unread.getTag(R.id.et_id_badge_view);
            if (badgeView == null) {
                badgeView = new QBadgeView(context)
                        .bindTarget(ll_msg_number_unread)
                        .setBadgeGravity(Gravity.TOP | Gravity.END)
                        .setBadgeTextSize(12, true)
                        .setShowShadow(false);
                ll_msg_number_unread.setTag(R.id.et_id_badge_view, badgeView);
            }

            int unreadNum = 0;
            if (!TextUtils.isEmpty(entity.unread_count)) {
                unreadNum = NumberUtil.parseInt(entity.unread_count, 0);
            }
            badgeView.setBadgeBackgroundColor(ContextCompat.getColor(context, R.color.et_list_badge_background));
            badgeView.setBadgeNumber(unreadNum)
                    .setBadgePadding(4, true)
                    .setGravityOffset(0, true)
                    .stroke(Color.WHITE, 2, true);

        }
    }
}
