/*
 * Lists the main screen's bottom tabs as numbered rows and lets the user move a tab up one place
 * per tap. Each tab is held as a JSONObject in mNavList. showConfig fills that list from a config
 * result, render draws it, and moveUp reorders it. save then posts the whole list. The cached
 * configuration is drawn first, and a fresh one from HomePageManager replaces it through the same
 * showConfig path.
 */
package com.zalmevel.app.businesskit.module.main.setting;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zalmevel.app.businesskit.R;
import com.zalmevel.app.businesskit.activity.PBaseFragment;
import com.zalmevel.app.businesskit.module.main.HomePageManager;
import com.zalmevel.app.businesskit.module.me.ui.fragment.SettingRows;
import com.zalmevel.app.businesslib.module.home.client.result.GetHomePageMenuConfigResult;
import com.zalmevel.app.businesslib.module.home.client.result.HomePageMenuConfigData;
import com.zalmevel.app.network.EmOkHttp;
import com.zalmevel.app.network.callback.JSONCallback;
import com.zalmevel.app.network.utils.NetException;
import com.zalmevel.app.util.cache.GsonUtil;
import com.zalmevel.app.util.language.LanguageUtil;
import com.zalmevel.app.util.log.AppLog;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.functions.Consumer;

/**
 * The bottom menu: the tabs of the main screen in their order. A tab is moved up by tapping it;
 * the new order is sent to the server, and the configuration is fetched again so that the main
 * screen shows it.
 */
public class HomePageConfigFragment extends PBaseFragment {

    /** Path of saving the bottom menu order (relative to NewAPIConst.HOST). */
    static final String SAVE_HOME_PAGE_MENU_CONFIG_API = "/api/app/home/menuConfig/save";

    /**
     * Null until onViewCreated, so render does nothing before the view exists.
     */
    private LinearLayout mRows;
    /**
     * Tabs in display order, index 0 first, kept as JSON so that they can be posted back
     * unchanged; rebuilt by showConfig, reordered by moveUp, read by render and save.
     */
    private final List<JSONObject> mNavList = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.businesskit_setting_rows;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRows = view.findViewById(R.id.setting_rows_container);
        // Drawing the cache first keeps the screen filled while the request runs; a null cache
        // shows the empty text until the fresh result comes.
        showConfig(HomePageManager.getInstance().getCachedHomePageConfig());
        // A fresh result redraws over the cached rows; on error it is only logged and the cached
        // rows stay.
        HomePageManager.getInstance().getHomePageConfig().as(this.<GetHomePageMenuConfigResult>autoBindLifecycle())
                .subscribe(new Consumer<GetHomePageMenuConfigResult>() {
                    @Override
                    public void accept(GetHomePageMenuConfigResult result) {
                        showConfig(result);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        AppLog.e(TAG, "getHomePageConfig: " + throwable.getMessage());
                    }
                });
    }

    private void showConfig(GetHomePageMenuConfigResult result) {
        mNavList.clear();
        // A null result, null data or null nav list each leave mNavList empty, so render shows the
        // empty text.
        List<HomePageMenuConfigData> navList = result == null || result.getData() == null ? null : result.getData().getNavList();
        if (navList != null) {
            for (HomePageMenuConfigData data : navList) {
                // Null entries, and entries that GsonUtil turns into a null JSONObject, are
                // dropped, so later tabs move up a position.
                JSONObject json = data == null ? null : GsonUtil.toJSONObject(data);
                if (json != null) {
                    mNavList.add(json);
                }
            }
        }
        render();
    }

    private static String nameOf(JSONObject json) {
        // Tries "name", then "title", then an empty string; for example {"title":"Work"} gives
        // "Work".
        String name = json.optString("name", json.optString("title", ""));
        // Only a nameless tab with func -1 gets a localized fallback label; other nameless tabs
        // show an empty label.
        if (TextUtils.isEmpty(name) && json.optInt("func", 0) == -1) {
            name = LanguageUtil.getTextFromId("15040", "消息");
        }
        return name;
    }

    private void render() {
        if (mRows == null) {
            return;
        }
        // Every call rebuilds all rows from mNavList, so the rows always match the list order.
        mRows.removeAllViews();
        if (mNavList.isEmpty()) {
            SettingRows.addText(mRows, getString(R.string.setting_bottom_menu_empty));
            return;
        }
        SettingRows.addSection(mRows, getString(R.string.setting_bottom_menu_hint));
        for (int i = 0; i < mNavList.size(); i++) {
            final int index = i;
            // The right-hand text is the 1-based position; the first row gets no listener because
            // it cannot move further up.
            SettingRows.addItem(mRows, nameOf(mNavList.get(i)), String.valueOf(i + 1), index == 0 ? null : new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    moveUp(index);
                }
            });
        }
    }

    private void moveUp(int index) {
        // Ignores the first row and any index outside the list.
        if (index <= 0 || index >= mNavList.size()) {
            return;
        }
        // Removing at index and inserting at index - 1 swaps the tab with the one above it: [A, B,
        // C] with index 1 becomes [B, A, C].
        JSONObject item = mNavList.remove(index);
        mNavList.add(index - 1, item);
        // The new order is drawn before the request, so the rows change at once whatever the
        // server replies.
        render();
        save();
    }

    private void save() {
        // The body is {"navList": [...]}, holding every entry as it was received, in the new
        // order.
        JSONObject body = new JSONObject();
        try {
            JSONArray array = new JSONArray();
            for (JSONObject json : mNavList) {
                array.put(json);
            }
            body.put("navList", array);
        } catch (Exception e) {
            // If the JSON cannot be built, nothing is sent.
            AppLog.e(TAG, "save: " + e.getMessage());
            return;
        }
        EmOkHttp.postJson().url(SAVE_HOME_PAGE_MENU_CONFIG_API).content(body.toString()).build().enqueue(new JSONCallback() {
            @Override
            public void onResponse(JSONObject response, int id) {
                // Fetched again so that the cache the main screen reads holds the new order.
                HomePageManager.getInstance().getHomePageConfig().subscribe(new Consumer<GetHomePageMenuConfigResult>() {
                    @Override
                    public void accept(GetHomePageMenuConfigResult result) {
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        AppLog.e(TAG, "refresh: " + throwable.getMessage());
                    }
                });
            }

            @Override
            public void onError(NetException e) {
                // The reply can come after the fragment is detached; getString needs it attached.
                if (isAdded()) {
                    showMessage(getString(R.string.setting_save_failed));
                }
            }
        });
    }
}
