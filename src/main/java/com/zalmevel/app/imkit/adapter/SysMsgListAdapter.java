/*
 * Binds each UISysMessage to a SysMsgView inflated from et_list_item_sys_msg. Colors are fetched
 * once in the constructor from ImKitService. The chat target and type are read on every bind, so
 * changing them affects only rows bound afterwards. Every bound view is recorded in a list exposed
 * by getLoadView, and a long press on a row's content forwards the message and its current
 * position to the listener.
 */
package com.zalmevel.app.imkit.adapter;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zalmevel.app.imkit.R;
import com.zalmevel.app.imkit.autoservice.ImKitService;
import com.zalmevel.app.imkit.widget.SysMsgView;
import com.zalmevel.app.imlib.WeaverIMClient;
import com.zalmevel.app.imlib.domain.ChatTarget;
import com.zalmevel.app.imlib.domain.UISysMessage;
import com.zalmevel.app.util.autoservice.EmobileServiceLoader;

import java.util.ArrayList;
import java.util.List;

public class SysMsgListAdapter extends BaseQuickAdapter<UISysMessage, BaseViewHolder> {

    private final SysMsgListAdapterListener mListener;
    private int contextMenuIndex;
    /**
     * convert appends on every bind, including rebinds of recycled views, so the same view can
     * appear several times and the list keeps growing.
     */
    private ArrayList<SysMsgView> mLoadedView = new ArrayList<>();
    private ChatTarget mChatTarget;
    /**
     * Type 2 shows the handle mark; any other value, including the default 1, hides it.
     */
    private int gType = 1;
    private String sCColor;
    private String sTColor;
    private String useThemeColor;

    public SysMsgListAdapter(List<UISysMessage> data, SysMsgListAdapterListener listener) {
        super(R.layout.et_list_item_sys_msg, data);
        this.mListener = listener;
        // If no service is loaded, the three colors stay null and are passed as null to each view.
        ImKitService imKitService = EmobileServiceLoader.load(ImKitService.class);
        if (imKitService != null) {
            sCColor = imKitService.getSysCColor();
            sTColor = imKitService.getSysTColor();
            useThemeColor = imKitService.getSysThemeColor();
        }
    }

    public void setChatTarget(ChatTarget target) {
        this.mChatTarget = target;
    }

    public void setType(int type) {
        this.gType = type;
    }

    public int getContextMenuIndex() {
        return contextMenuIndex;
    }

    public ArrayList<SysMsgView> getLoadView() {
        return mLoadedView;
    }

    @Override
    protected void convert(final BaseViewHolder helper, UISysMessage item) {
        // Adds the source data to the message before the view receives it.
        WeaverIMClient.addSourceDataToUISysMessage(item);
        final SysMsgView itemLayout = helper.getView(R.id.et_sys_msg_view);
        itemLayout.setSysConfigColor(sCColor, sTColor, useThemeColor);
        itemLayout.setSysMsgViewListener(mListener);
        itemLayout.setUiSysMessage(item);
        itemLayout.setChatTarget(mChatTarget);
        mLoadedView.add(itemLayout);
        itemLayout.setIvReadStatusVisible(View.VISIBLE);

        itemLayout.setHandleMarkVisible(gType == 2 ? View.VISIBLE : View.GONE);
        final UISysMessage finalItem = item;
        itemLayout.findViewById(R.id.et_content_layout).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                try {
                    if (mListener != null) {
                        // The position is read at press time, not bind time, so it reflects later
                        // inserts or removals; returning true consumes the long press even without
                        // a listener or after an exception.
                        mListener.onLongClick(finalItem, helper.getAdapterPosition());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }
        });
    }

    /**
     * Extends SysMsgViewListener so the same object can be handed to each item view through
     * setSysMsgViewListener.
     */
    public interface SysMsgListAdapterListener extends SysMsgView.SysMsgViewListener {
        void onLongClick(UISysMessage message, int contextMenuIndex);

        void onUpFetch();
    }
}
