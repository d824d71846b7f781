package com.zalmevel.app.imkit.adapter;

import android.content.Context;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zalmevel.app.imkit.widget.avatar.UserInfoRenderTask;

import java.util.List;

/**
 * Base of the IM kit's list adapters: a row layout per item and avatar rendering.
 */
public abstract class BaseAdapter<T, K extends BaseViewHolder> extends BaseQuickAdapter<T, K> {

    private UserInfoRenderTask avatarTask;

    public BaseAdapter(int layoutResId, List<T> data) {
        super(layoutResId, data);
    }

    /** The avatar renderer of this adapter's context. */
    protected UserInfoRenderTask getAvatarTask(Context context) {
        if (avatarTask == null) {
            avatarTask = UserInfoRenderTask.with(context);
        }
        return avatarTask;
    }
}
