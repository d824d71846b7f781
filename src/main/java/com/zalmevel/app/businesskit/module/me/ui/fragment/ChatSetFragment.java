/*
 * Builds the message settings as rows: a switch saved straight to the app cache, and two rows that
 * open SettingContainActivity on the conversation group page and the draft page.
 */
package com.zalmevel.app.businesskit.module.me.ui.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zalmevel.app.businesskit.R;
import com.zalmevel.app.businesskit.activity.PBaseFragment;
import com.zalmevel.app.businesskit.module.me.ui.activity.SettingContainActivity;
import com.zalmevel.app.util.cache.AppCacheUtils;
import com.zalmevel.app.util.language.LanguageUtil;

/**
 * Message settings: play voice messages through the loudspeaker (read by the chat's voice
 * player), the conversation groups of the home list and the message drafts.
 */
public class ChatSetFragment extends PBaseFragment {

    /** Whether voice messages play through the loudspeaker instead of the earpiece. */
    public static final String KEY_SETTING_VOICE_SPEAKER = "KEY_SETTING_VOICE_SPEAKER";

    @Override
    protected int getLayoutId() {
        return R.layout.businesskit_setting_rows;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LinearLayout rows = view.findViewById(R.id.setting_rows_container);
        // With no stored value the switch reads as off, so the earpiece is the default.
        boolean speaker = AppCacheUtils.get(KEY_SETTING_VOICE_SPEAKER, false);
        SettingRows.addSwitch(rows, getString(R.string.setting_voice_speaker), speaker,
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Saved on every toggle, so no separate save step is needed.
                        AppCacheUtils.putBoolean(KEY_SETTING_VOICE_SPEAKER, isChecked);
                    }
                });
        // The label comes from LanguageUtil by id, with the Chinese text passed as the second
        // argument.
        SettingRows.addItem(rows, LanguageUtil.getTextFromId("134847", "自定义会话分组"), "", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both rows open the same host activity; only the type constant chooses the page.
                SettingContainActivity.launch(getActivity(), SettingContainActivity.TYPE_HOME_CONVERSATION_MENU_SET);
            }
        });
        SettingRows.addItem(rows, getString(R.string.setting_draft), "", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingContainActivity.launch(getActivity(), SettingContainActivity.TYPE_DRAFT);
            }
        });
    }
}
