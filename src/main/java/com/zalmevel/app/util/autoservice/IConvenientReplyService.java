package com.zalmevel.app.util.autoservice;

import android.view.View;

/**
 * The quick-reply panel of the chat keyboard.
 */
public interface IConvenientReplyService {

    boolean isConvenientReplyVisible();

    /**
     * The view popups shown over the quick-reply panel are anchored to.
     */
    View getPopupWindowLocationView();
}
