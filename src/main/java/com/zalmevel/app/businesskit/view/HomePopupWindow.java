/*
 * A full-screen, transparent PopupWindow whose inflated overlay holds a RecyclerView menu. The
 * menu is as wide as its longest item label, within fixed bounds. The constructor computes that
 * width before initView applies it to the list. show() places the list just below an anchor view.
 * Tapping an item dismisses the popup and then forwards the item to OnItemClick, and tapping the
 * overlay outside the list dismisses the popup.
 */
package com.zalmevel.app.businesskit.view;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.SizeUtils;
import com.zalmevel.app.businesskit.R;
import com.zalmevel.app.businesskit.module.main.model.TopBarMenuItem;
import com.zalmevel.app.businesskit.view.adapter.HomePopWindowAdapter;
import com.zalmevel.app.businesskit.view.adapter.OnItemClick;

import java.util.List;

/**
 * 带透明蒙层的弹出菜单
 */
public class HomePopupWindow extends PopupWindow {
    private List<TopBarMenuItem> mList;
    private Context mContext;
    private View mView;
    private int mMenuWidth;

    private OnItemClick mOnItemClick;

    private OnLaterHandleRequestListener mOnLaterHandleRequestListener;

    public Object setOnLaterHandleRequestListener;

    public HomePopupWindow(Context context, List<TopBarMenuItem> list) {
        mList = list;
        mContext = context;
        // Computed before initView runs, because initView reads mMenuWidth when sizing the list.
        mMenuWidth = calculateMenuWidth();
        // 设置宽高为全屏
        HomePopupWindow.this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        HomePopupWindow.this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // Lets the full-screen window extend beyond the screen bounds instead of being clamped
        // inside them.
        HomePopupWindow.this.setClippingEnabled(false);
        mView =  LayoutInflater.from(context).inflate(R.layout.home_pop_window_overlay, null);
        HomePopupWindow.this.setContentView(mView);
        HomePopupWindow.this.setAnimationStyle(R.style.newHomePopupWindowAnim);
        // A focusable PopupWindow takes key input, so the back key dismisses it.
        HomePopupWindow.this.setFocusable(true);
        HomePopupWindow.this.setOutsideTouchable(true);

        // 透明背景，用于响应外部点击
        ColorDrawable dw = new ColorDrawable(0x00000000);
        HomePopupWindow.this.setBackgroundDrawable(dw);

        HomePopupWindow.this.update();

        initView();
    }

    /**
     * Measures each non-null name at 14sp, adds 60dp to the widest, and clamps the result to
     * 148–220dp. For example, at density 3 a 330 px label gives 330 + 180 = 510 px, which lies
     * within 444–660 px. Any exception falls back to 148dp.
     */
    private int calculateMenuWidth() {
        try {
            Paint paint = new Paint();
            paint.setTextSize(SizeUtils.sp2px(14));
            float maxWidth = 0;
            
            if (mList != null) {
                for (TopBarMenuItem item : mList) {
                    if (item != null && item.name != null) {
                        float textWidth = paint.measureText(item.name);
                        maxWidth = Math.max(maxWidth, textWidth);
                    }
                }
            }
            
            // 最长文字宽度 + 60dp
            int width = (int) (maxWidth + SizeUtils.dp2px(60));
            
            // 限制最小和最大宽度
            if (width > SizeUtils.dp2px(220)) {
                width = SizeUtils.dp2px(220);
            } else if (width < SizeUtils.dp2px(148)) {
                width = SizeUtils.dp2px(148);
            }
            
            return width;
        } catch (Exception e) {
            return SizeUtils.dp2px(148);
        }
    }

    public void initView() {
        HomePopWindowAdapter adapter = new HomePopWindowAdapter(mContext, mList);
        adapter.setOnItemClick(new OnItemClick() {
            @Override
            public void onClickItem(TopBarMenuItem topBarMenuItem) {
                // Dismisses first so the menu is gone before the caller handles the selection.
                HomePopupWindow.this.dismiss();
                if (mOnItemClick != null) {
                    mOnItemClick.onClickItem(topBarMenuItem);
                }
            }
        });

        // 菜单列表框
        RecyclerView folderList = mView.findViewById(R.id.folder_list);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) folderList.getLayoutParams();
        layoutParams.width = mMenuWidth;
        folderList.setLayoutParams(layoutParams);
        folderList.setLayoutManager(new LinearLayoutManager(mContext));
        folderList.setAdapter(adapter);
        // 点击菜单框时保留菜单
        folderList.setOnClickListener(view -> {
        });

        refreshLaterHandle(adapter);

        // 点击空白区域关闭菜单
        mView.findViewById(R.id.pop_overlay_root).setOnClickListener(view -> {
            HomePopupWindow.this.dismiss();
        });
    }

    /**
     * The list's top margin is the anchor's screen y plus its height plus 8dp. For example, an
     * anchor at y=100 that is 150 px tall at density 3 gives 274 px. The window itself is shown at
     * 0,0 covering the whole screen.
     */
    public void show(View viewAnchor) {
        RecyclerView folderList = mView.findViewById(R.id.folder_list);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) folderList.getLayoutParams();
        int[] location = new int[2];
        viewAnchor.getLocationOnScreen(location);
        layoutParams.topMargin = location[1] + viewAnchor.getHeight() + SizeUtils.dp2px(8);
        layoutParams.setMarginEnd(SizeUtils.dp2px(12));
        folderList.setLayoutParams(layoutParams);
        HomePopupWindow.this.showAtLocation(viewAnchor, Gravity.NO_GRAVITY, 0, 0);
    }

    /**
     * 菜单项选中回调
     *
     * @param listener 回调
     */
    public void setOnItemClick(OnItemClick listener) {
        this.mOnItemClick = listener;
    }

    /**
     * 是否显示稍后处理选中回调
     *
     * @param listener 回调
     */
    public void setOnLaterHandleRequestListener(OnLaterHandleRequestListener listener) {
        this.mOnLaterHandleRequestListener = listener;
    }

    private void refreshLaterHandle(HomePopWindowAdapter adapter) {
    }

    /**
     * 是否显示稍后处理选项的回调接口
     */
    public interface OnLaterHandleRequestListener {
        void onSuccess();
    }
}
