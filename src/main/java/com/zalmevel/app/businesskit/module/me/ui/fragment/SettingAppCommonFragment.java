/*
 * Titles the top bar and fills the shared rows layout with five entries; each entry opens one
 * SettingContainActivity page selected by its type constant.
 */
package com.zalmevel.app.businesskit.module.me.ui.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zalmevel.app.businesskit.R;
import com.zalmevel.app.businesskit.activity.PBaseFragment;
import com.zalmevel.app.businesskit.module.me.ui.activity.SettingContainActivity;
import com.zalmevel.app.util.language.LanguageUtil;

/**
 * General settings ("通用设置" on the settings page): the entries to the common settings, the
 * usage record, the drafts, the background running permissions and the conversation groups.
 */
public class SettingAppCommonFragment extends PBaseFragment {

    public static SettingAppCommonFragment newInstance() {
        return new SettingAppCommonFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.businesskit_setting_rows;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The title is set only when the fragment has a top bar.
        if (getTopBar() != null) {
            // Localized text looked up by id, with the Chinese text as the fallback.
            getTopBar().setTitle(LanguageUtil.getTextFromId(getActivity(), "66324", "通用设置"));
        }
        LinearLayout rows = view.findViewById(R.id.setting_rows_container);
        addEntry(rows, getString(R.string.setting_page_common), SettingContainActivity.TYPE_SETTING_COMMON);
        addEntry(rows, getString(R.string.setting_usage_record), SettingContainActivity.TYPE_FOOT_MARK);
        addEntry(rows, getString(R.string.setting_draft), SettingContainActivity.TYPE_DRAFT);
        addEntry(rows, getString(R.string.running_permission_setup), SettingContainActivity.TYPE_RUN_PERMISSON);
        addEntry(rows, LanguageUtil.getTextFromId("134847", "自定义会话分组"), SettingContainActivity.TYPE_HOME_CONVERSATION_MENU_SET);
    }

    /**
     * The type is final so the anonymous listener can capture it; each row launches only its own
     * page.
     */
    private void addEntry(LinearLayout rows, String title, final String type) {
        SettingRows.addItem(rows, title, "", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity is read when the row is clicked, not when the row is built.
                SettingContainActivity.launch(getActivity(), type);
            }
        });
    }
}
