/*
 * Hosts a WebViewFragment showing the draft list page inside this page's child container.
 */
package com.zalmevel.app.businesskit.module.me.ui.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zalmevel.app.businesskit.R;
import com.zalmevel.app.businesskit.activity.PBaseFragment;
import com.zalmevel.app.util.AppCommonParams.NewAPIConst;
import com.zalmevel.app.web.WebViewFragment;

/**
 * The message drafts: the server's draft list page (multiMsgDraftListUrl), the same page the
 * chat's draft entry opens, shown inside this settings page.
 */
public class DraftFragment extends PBaseFragment {

    private static final String TAG_WEB = "draft_web";

    @Override
    protected int getLayoutId() {
        return R.layout.businesskit_setting_child_page;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // After a configuration change the child fragment manager brings back the old web
        // fragment, so a new one is added only when none is found under TAG_WEB.
        if (getChildFragmentManager().findFragmentByTag(TAG_WEB) == null) {
            WebViewFragment web = WebViewFragment.newInstance(NewAPIConst.getLinkUrl(NewAPIConst.multiMsgDraftListUrl));
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.setting_child_container, web, TAG_WEB)
                    .commitAllowingStateLoss();
        }
    }
}
