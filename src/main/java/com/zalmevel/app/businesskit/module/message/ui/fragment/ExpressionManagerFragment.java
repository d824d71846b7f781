/*
 * Manages the user's collected stickers. It draws one row per sticker, taken from StickerManager,
 * into the container of the setting-rows layout, and puts a 48dp image at the front of each row.
 * Deleting asks the server first, and only a TRUE result removes the sticker from the local cache
 * and redraws the rows. NotifyUserCollectEvent also triggers a redraw. The EventBus registration
 * and the rows reference both follow the view's lifetime, so redraws after onDestroyView do
 * nothing.
 */
package com.zalmevel.app.businesskit.module.message.ui.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.blankj.utilcode.util.SizeUtils;
import com.zalmevel.app.businesskit.R;
import com.zalmevel.app.businesskit.activity.PBaseFragment;
import com.zalmevel.app.businesskit.module.me.ui.fragment.SettingRows;
import com.zalmevel.app.imkit.emoji.StickerManager;
import com.zalmevel.app.imkit.event.NotifyUserCollectEvent;
import com.zalmevel.app.imkit.model.ExpressionDatas;
import com.zalmevel.app.imlib.callback.ResultCallback;
import com.zalmevel.app.imlib.model.ErrorMsg;
import com.zalmevel.app.network.glide.GlideApp;
import com.zalmevel.app.util.AppCommonParams.NewAPIConst;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The user's collected stickers (AppLandModeManager.startExpressionManager), as StickerManager
 * holds them: one row each, whose delete entry removes it on the server and from the collection.
 * The list is redrawn when the collection changes (NotifyUserCollectEvent).
 */
public class ExpressionManagerFragment extends PBaseFragment {

    /**
     * Non-null only while a view exists. showExpressions checks it before touching the context, so
     * late callbacks are harmless.
     */
    private LinearLayout rows;

    @Override
    protected int getLayoutId() {
        return R.layout.businesskit_setting_rows;
    }

    @Override
    protected boolean showFragTopBar() {
        return true;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.setBackgroundColor(Color.WHITE);
        view.setClickable(true);
        // The top bar can be absent, in which case the title is not set.
        if (getTopBar() != null) {
            getTopBar().setTitle(getString(R.string.expression_manager));
        }
        rows = view.findViewById(R.id.setting_rows_container);
        // Paired with the unregister call in onDestroyView, so each view registers exactly once.
        EventBus.getDefault().register(this);
        showExpressions();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserCollectChanged(NotifyUserCollectEvent event) {
        showExpressions();
    }

    private void showExpressions() {
        if (rows == null) {
            return;
        }
        // All rows are cleared before redrawing, so repeated calls from events and deletions never
        // duplicate rows.
        rows.removeAllViews();
        List<ExpressionDatas.ExpressionItem> items = StickerManager.getInstance().getUserCollectExpressions();
        // A null collection leaves the page empty.
        if (items == null) {
            return;
        }
        // Loops over a copy of the manager's list rather than the list itself.
        for (final ExpressionDatas.ExpressionItem item : new ArrayList<>(items)) {
            // addItem returns the delete text, and its parent is the row. Inserting at index 0
            // places the image before the name.
            TextView delete = SettingRows.addItem(rows, item.name == null ? "" : item.name,
                    getString(R.string.expression_delete), null);
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    delete(item);
                }
            });
            ImageView image = new ImageView(requireContext());
            // 48dp converted to pixels, for example 144 px at a density of 3.0.
            int size = SizeUtils.dp2px(48);
            ((ViewGroup) delete.getParent()).addView(image, 0, new LinearLayout.LayoutParams(size, size));
            // Loading with this fragment ties the image request to the fragment's lifecycle.
            GlideApp.with(this).load(NewAPIConst.getPhotoUrl(item.fileId, null)).into(image);
        }
    }

    private void delete(final ExpressionDatas.ExpressionItem item) {
        StickerManager.getInstance().deleteExpressionDatas(Collections.singletonList(item), new ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean deleted) {
                // A false or null result leaves the cache and the rows as they are.
                if (Boolean.TRUE.equals(deleted)) {
                    StickerManager.getInstance().deleteSomeExpressionsCache(Collections.singletonList(item));
                    // Redraws from the updated cache; this does nothing if the view has been
                    // destroyed in the meantime.
                    showExpressions();
                }
            }

            @Override
            public void onError(ErrorMsg errorMsg) {
            }
        });
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        // Cleared so that a delete callback arriving after the view is destroyed skips drawing.
        rows = null;
        super.onDestroyView();
    }
}
