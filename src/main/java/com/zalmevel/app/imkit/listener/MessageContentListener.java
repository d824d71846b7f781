/*
 * Callbacks for taps inside message content: a link with its URL, or an @-mention with its target,
 * role, group id and a business value.
 */
package com.zalmevel.app.imkit.listener;

import android.content.Context;

import com.zalmevel.app.imlib.domain.AtTarget;

public interface MessageContentListener {
    void onUrlClick(Context context, String url);

    /**
     *
     * @param isCompanion 判断某个角色是否为AI角色
     * @param func: 业务使用的参数
     */
    void onAtTargetClick(Context context, boolean isCompanion, AtTarget atTarget, int role, long func, String groupId);
}
