/*
 * Builds the theme settings screen by hand into one row container. First comes a row for the theme
 * now in use; once the list request answers, one section follows per category and one row per
 * theme, with a tick beside the current one. mMarks and mIds grow together as rows are added, so
 * showSelection can move the tick by index. Tapping a theme posts its id, refetches the
 * configuration through ThemeManager and, if still attached, recreates the activity.
 */
package com.zalmevel.app.businesskit.module.theme;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zalmevel.app.businesskit.R;
import com.zalmevel.app.businesskit.activity.PBaseFragment;
import com.zalmevel.app.businesskit.module.me.ui.fragment.SettingRows;
import com.zalmevel.app.businesskit.module.theme.model.ThemeCategory;
import com.zalmevel.app.businesskit.module.theme.model.ThemeConfigInfo;
import com.zalmevel.app.businesslib.module.theme.client.result.ThemeCateData;
import com.zalmevel.app.network.EmOkHttp;
import com.zalmevel.app.network.callback.JSONCallback;
import com.zalmevel.app.network.utils.NetException;
import com.zalmevel.app.util.cache.GsonUtil;
import com.zalmevel.app.util.log.AppLog;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.functions.Consumer;

/**
 * Theme settings: the themes the team offers, by category, with the current one ticked. Choosing
 * one sends it to the server, fetches the theme configuration again (ThemeManager) and redraws
 * the screen in it.
 */
public class ThemeFragment extends PBaseFragment {

    /** Paths of the theme list and of choosing a theme (relative to NewAPIConst.HOST). */
    static final String THEME_LIST_API = "/api/app/theme/list";
    static final String THEME_SET_API = "/api/app/theme/set";

    /**
     * Index i of mMarks is the tick view for the theme whose id is at index i of mIds; both lists
     * change only together in showThemes.
     */
    private LinearLayout mRows;
    private final List<TextView> mMarks = new ArrayList<>();
    private final List<String> mIds = new ArrayList<>();

    public static ThemeFragment newInstance() {
        return new ThemeFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.businesskit_setting_rows;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRows = view.findViewById(R.id.setting_rows_container);
        ThemeConfigInfo current = ThemeManager.getThemeConfigInstance();
        // Drawn from the cached or default theme before the list arrives, so this row shows even
        // when the request fails.
        SettingRows.addItem(mRows, getString(R.string.theme_current),
                TextUtils.isEmpty(current.name) ? getString(R.string.theme_default) : current.name, null);
        EmOkHttp.get().url(THEME_LIST_API).build().enqueue(new JSONCallback() {
            @Override
            public void onResponse(JSONObject response, int id) {
                JSONArray data = response == null ? null : response.optJSONArray("data");
                List<ThemeCateData> list = data == null ? null : GsonUtil.getObjects(data.toString(), ThemeCateData.class);
                // The answer can come after the fragment has left its activity, where getString
                // would throw; in that case the result is dropped.
                if (isAdded()) {
                    showThemes(ThemeMapper.transformThemeCateData(list));
                }
            }

            @Override
            public void onError(NetException e) {
                AppLog.e(TAG, "theme list: " + e);
                if (isAdded()) {
                    showThemes(null);
                }
            }
        });
    }

    private void showThemes(List<ThemeCategory> categories) {
        mMarks.clear();
        mIds.clear();
        // A null, empty or failed list shows a single text row instead.
        if (categories == null || categories.isEmpty()) {
            SettingRows.addText(mRows, getString(R.string.theme_list_empty));
            return;
        }
        for (ThemeCategory category : categories) {
            if (category == null || category.themeList == null || category.themeList.isEmpty()) {
                continue;
            }
            SettingRows.addSection(mRows, TextUtils.isEmpty(category.name) ? getString(R.string.theme_section) : category.name);
            for (final ThemeConfigInfo theme : category.themeList) {
                // Themes without an id are skipped before anything is added, which keeps mIds free
                // of empty ids and in step with mMarks.
                if (theme == null || TextUtils.isEmpty(theme.id)) {
                    continue;
                }
                mIds.add(theme.id);
                // A theme with no name is labelled by its id.
                mMarks.add(SettingRows.addItem(mRows, TextUtils.isEmpty(theme.name) ? theme.id : theme.name, "",
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                chooseTheme(theme.id);
                            }
                        }));
            }
        }
        showSelection(ThemeManager.getThemeConfigInstance().id);
    }

    private void showSelection(String currentId) {
        for (int i = 0; i < mMarks.size(); i++) {
            // equals is called on the stored id, so a null currentId (a default ThemeConfigInfo
            // has no id) clears every tick.
            mMarks.get(i).setText(mIds.get(i).equals(currentId) ? "\u2713" : "");
        }
    }

    private void chooseTheme(final String themeId) {
        // Choosing the theme already in use sends nothing; themeId is never null here because
        // showThemes skipped themes without one.
        if (themeId.equals(ThemeManager.getThemeConfigInstance().id)) {
            return;
        }
        JSONObject body = new JSONObject();
        // put can throw the checked JSONException; if it does, the tap is ignored before any
        // progress shows.
        try {
            body.put("themeId", themeId);
        } catch (Exception e) {
            return;
        }
        showDelayProgressDialog();
        EmOkHttp.postJson().url(THEME_SET_API).content(body.toString()).build().enqueue(new JSONCallback() {
            @Override
            public void onResponse(JSONObject response, int id) {
                // The reply body is not read: any response counts, and the new theme is whatever
                // getThemeConfig then fetches, or the current one if that fetch fails.
                ThemeManager.getInstance().getThemeConfig().subscribe(new Consumer<ThemeConfigInfo>() {
                    @Override
                    public void accept(ThemeConfigInfo info) {
                        // The dialog is dismissed before the isAdded check, so it closes even when
                        // the fragment has gone.
                        dismissDelayProgressDialog();
                        if (!isAdded()) {
                            return;
                        }
                        showSelection(info.id);
                        Activity activity = getActivity();
                        if (activity != null) {
                            // recreate rebuilds the activity and this fragment, so the new colours
                            // reach every view, not just the tick.
                            activity.recreate();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        dismissDelayProgressDialog();
                        AppLog.e(TAG, "getThemeConfig: " + throwable.getMessage());
                    }
                });
            }

            @Override
            public void onError(NetException e) {
                // The tick never moved, so it stays on the old theme while the failure message
                // shows.
                dismissDelayProgressDialog();
                if (isAdded()) {
                    showMessage(getString(R.string.setting_save_failed));
                }
            }
        });
    }
}
