/*
 * Binds each top search history row: it parses the record's inner JSON, shows its name, and picks
 * an avatar source from the record's data type. Types 1, 2, 4, 5 and 6 build a chat target, which
 * an avatar render task draws. Type 3 shows a fixed group tag icon. Any other type, or a target
 * that could not be built, hides the avatar. Rows are recycled, so each bind first cancels the
 * render subscription stored on the item view and clears the old image.
 */
package com.zalmevel.app.businesskit.view.adapter;

import android.text.TextUtils;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zalmevel.app.businesskit.R;
import com.zalmevel.app.imkit.widget.avatar.UserInfoRenderTask;
import com.zalmevel.app.imlib.domain.ChatTarget;
import com.zalmevel.app.imlib.module.client.result.TopSearchHistoryData;
import com.zalmevel.app.imlib.utils.CommonUseSearchUtils;
import com.zalmevel.app.imlib.utils.NumberUtils;
import com.zalmevel.app.network.glide.GlideApp;
import com.zalmevel.app.util.NumberUtil;
import com.zalmevel.app.util.utils.Utils;
import com.zalmevel.app.widget.roundimageview.HeaderImageView;

import io.reactivex.disposables.Disposable;

import org.json.JSONObject;

/**
 * 常用搜索历史适配器类，展示常用搜索记录的名称和头像。
 */
public class CommonlyUsedHistoryAdapter extends BaseQuickAdapter<TopSearchHistoryData, BaseViewHolder> {

    public CommonlyUsedHistoryAdapter() {
        super(R.layout.view_search_history, null);

    }

    @Override
    protected void convert(BaseViewHolder helper, TopSearchHistoryData item) {
        // Any exception from parsing or binding is only printed, so a failing row can keep
        // whatever the earlier steps had already set.
        try {
            JSONObject data = CommonUseSearchUtils.getInnerJSONData(item.getSearchData());
            helper.setText(R.id.search_history_item, Utils.getString(data, "name"));
            HeaderImageView iv = helper.getView(R.id.search_history_avatar);
            int dataType = item.getDataType();
            // The image request, the pending render and the image are all cleared before a new
            // source is chosen, so a recycled row never shows the avatar of the item it held
            // before.
            GlideApp.with(iv.getContext()).clear(iv);
            Disposable disposable = (Disposable) helper.itemView.getTag(R.id.tag_prevent_reuse);
            if (disposable != null && !disposable.isDisposed()) {
                disposable.dispose();
            }
            iv.setImageDrawable(null);
            iv.setTag(R.id.et_id_tag_avatar, (Object) null);
            String uid = null;
            ChatTarget target = null;
            // Types 1 and 5 need both cid and uid, and types 2 and 6 need a non-empty id; when a
            // field is missing, target stays null and the avatar is hidden.
            if (dataType == 1) {
                String cidS = Utils.getString(data, "cid");
                uid = Utils.getString(data, "uid");
                if(!TextUtils.isEmpty(cidS) && !TextUtils.isEmpty(uid)) {
                    target = ChatTarget.getSingleMsgTarget(cidS, uid);
                }
            } else if (dataType == 2) {
                String id = Utils.getString(data, "id");
                if (!TextUtils.isEmpty(id)) {
                    target = ChatTarget.getGroupMsgTarget(NumberUtil.parseLong(id));
                }
            } else if (dataType == 4) {
                String cidS = null;
                if (data.has("cid") && data.has("uid")) {
                    cidS = Utils.getString(data, "cid");
                    uid = Utils.getString(data, "uid");
                }
                if (TextUtils.isEmpty(uid)) {
                    uid = Utils.getString(data, "id");
                }
                if (TextUtils.isEmpty(uid) || "0".equals(uid)) {
                    uid = item.getId();
                }
                if (ChatTarget.isMultiMsgAsst(cidS, uid)) {
                    target = ChatTarget.getSingleMsgTarget(cidS, uid);
                } else if (NumberUtils.toLong(uid, 0L) <= 20000L) {
                    target = ChatTarget.getSystemTarget(NumberUtils.toLong(uid));
                } else {
                    target = ChatTarget.getSingleMsgTarget(cidS, uid);
                }
            } else if (dataType == 5) {
                String cidS = Utils.getString(data, "cid");
                uid = Utils.getString(data, "uid");
                if (!TextUtils.isEmpty(cidS) && !TextUtils.isEmpty(uid)) {
                    target = ChatTarget.getSingleMsgTarget(cidS, uid);
                }
            } else if (dataType == 6) {
                String id = Utils.getString(data, "id");
                if (!TextUtils.isEmpty(id)) {
                    target = ChatTarget.getGroupMsgTarget(NumberUtil.parseLong(id));
                }
            }
            if (target != null) {
                iv.setVisibility(View.VISIBLE);
                // The tag joins item id and adapter position, for example "88_3" for item 88 in
                // row 3. The returned Disposable is stored on the item view so the next bind of
                // this view can dispose it.
                final String targetTag = item.getId() + "_" + helper.getAdapterPosition();
                iv.setTag(R.id.tag_prevent_reuse, targetTag);
                Disposable disp = UserInfoRenderTask.getInstance().renderPreventReuse(
                        target,
                        iv, targetTag);
                helper.itemView.setTag(R.id.tag_prevent_reuse, disp);
            } else if (dataType == 3) {
                iv.setVisibility(View.VISIBLE);
                iv.setImageResource(com.zalmevel.app.businesskit.R.drawable.group_tag_icon);
            } else {
                iv.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


}
