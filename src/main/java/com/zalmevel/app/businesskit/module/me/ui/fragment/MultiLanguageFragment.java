/*
 * Shows one row per supported language, with a check mark on the current one; a tap stores the new
 * choice and refreshes the marks. IDS, TYPES and NAMES are parallel arrays: one index gives the
 * id, locale tag and label of a single language. They must therefore keep the same order and
 * length.
 */
package com.zalmevel.app.businesskit.module.me.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zalmevel.app.businesskit.R;
import com.zalmevel.app.businesskit.activity.PBaseFragment;
import com.zalmevel.app.businesskit.module.language.model.Language;
import com.zalmevel.app.util.cache.AppCacheUtils;
import com.zalmevel.app.util.cache.utils.CacheType;
import com.zalmevel.app.util.language.LanguageUtil;
import com.zalmevel.app.util.utils.SharedPreferencesUtil;

/**
 * The app language: simplified Chinese, English or traditional Chinese. The choice is stored
 * where the start and login read it (languageID, languageType, languageTypeNew) and the labels
 * cached for that language are loaded at once.
 */
public class MultiLanguageFragment extends PBaseFragment {

    private static final String[] IDS = {Language.ID_SIMPLIFIED_CHINESE, Language.ID_ENGLISH, Language.ID_TRADITIONAL_CHINESE};
    private static final String[] TYPES = {"zh_CN", "en_US", "zh_TW"};
    private static final String[] NAMES = {"简体中文", "English", "繁體中文"};

    /**
     * Value views of the rows, indexed like IDS; showSelection writes the check mark into them.
     */
    private final TextView[] mMarks = new TextView[IDS.length];

    public static MultiLanguageFragment newInstance() {
        return new MultiLanguageFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.businesskit_setting_rows;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LinearLayout rows = view.findViewById(R.id.setting_rows_container);
        for (int i = 0; i < IDS.length; i++) {
            // Copied to a final local, so each listener keeps its own row's position.
            final int index = i;
            mMarks[i] = SettingRows.addItem(rows, NAMES[i], "", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectLanguage(index);
                }
            });
        }
        showSelection();
    }

    private void showSelection() {
        // The ids in IDS differ from each other, so at most one row is marked; none is marked if
        // the current id is not in IDS.
        String current = Language.currentLanguageID(getContext());
        for (int i = 0; i < IDS.length; i++) {
            mMarks[i].setText(IDS[i].equals(current) ? "\u2713" : "");
        }
    }

    private void selectLanguage(int index) {
        Context context = getContext();
        // Tapping the language already in use does nothing, so nothing is rewritten.
        if (context == null || IDS[index].equals(Language.currentLanguageID(context))) {
            return;
        }
        // One choice goes to three stores: languageID takes the id, while languageType and
        // languageTypeNew take the locale tag, so index 1 writes its id and en_US.
        SharedPreferencesUtil.saveData(context, "languageID", IDS[index]);
        SharedPreferencesUtil.putString(context, "languageType", TYPES[index]);
        AppCacheUtils.putString(CacheType.DEFAULT, "languageTypeNew", TYPES[index]);
        // Loads the labels cached for the new id, so later lookups return that language.
        LanguageUtil.setMultiLanguageCacheDataToHashMap(context, IDS[index]);
        showSelection();
        // The marks are refreshed before the message, so the list already shows the new choice.
        showMessage(getString(R.string.setting_language_changed));
    }
}
