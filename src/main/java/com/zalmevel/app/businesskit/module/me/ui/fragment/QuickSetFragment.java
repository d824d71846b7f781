/*
 * Shows the pinned quick menus as a list of titles; tapping a row removes that menu, saves the
 * shorter list and rebuilds the launcher's dynamic shortcuts to match. The public helpers build
 * the default scan shortcut and the intents that shortcuts carry. Each intent opens the start
 * screen with the menu's id, sort id and title as extras. In this code, the in-memory list, the
 * cached JSON and the shortcuts are brought back in step by the tap handler.
 */
package com.zalmevel.app.businesskit.module.me.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.reflect.TypeToken;
import com.zalmevel.app.businesskit.R;
import com.zalmevel.app.businesskit.activity.PBaseFragment;
import com.zalmevel.app.businesskit.module.me.model.QuickMenuSetVo;
import com.zalmevel.app.businesslib.module.login.client.LoginClient;
import com.zalmevel.app.util.cache.AppCacheUtils;
import com.zalmevel.app.util.cache.GsonUtil;
import com.zalmevel.app.util.cache.utils.CacheType;
import com.zalmevel.app.util.log.AppLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The quick menu setting: the menus the user pinned as launcher shortcuts (cache key
 * {@link #KEY_QUICK_MENU_DATA} + uid). A tap removes a menu; the launcher shortcuts follow.
 */
public class QuickSetFragment extends PBaseFragment {

    /** Cache key (+ login uid) of the pinned menus, a JSON list of {@link QuickMenuSetVo}. */
    public static final String KEY_QUICK_MENU_DATA = "QUICK_MENU_SETTING_DATA";
    /** Id of the default shortcut (scan). */
    public static final String DEFAULT_SHORTCUT_ID = "quick_default_scan";
    /** Sort id of the scan menu. */
    public static final int SORT_ID_SCAN = -10;

    /** The app's start screen, which shortcuts open. */
    private static final String START_ACTIVITY = "com.zalmevel.app.businesskit.module.login.StartActivity";

    /**
     * Extras the start screen receives from a shortcut intent; buildIntent sets all four.
     */
    public static final String EXTRA_FROM_QUICK_MENU = "IS_FROM_QUICK_MENU";
    public static final String EXTRA_MENU_ID = "quick_menu_id";
    public static final String EXTRA_SORT_ID = "quick_menu_sort_id";
    public static final String EXTRA_TITLE = "quick_menu_title";

    /**
     * Menus in display order; a row's adapter position equals its index here.
     */
    private final List<QuickMenuSetVo> menus = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private TextView emptyView;

    @Override
    protected int getLayoutId() {
        return R.layout.businesskit_quick_set;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ListView listView = view.findViewById(R.id.quick_set_list);
        emptyView = view.findViewById(R.id.quick_set_empty);
        // The adapter holds only titles; showMenus rebuilds it from menus after every change.
        adapter = new ArrayAdapter<>(view.getContext(), android.R.layout.simple_list_item_1, new ArrayList<>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, v, position, id) -> {
            // Ignores positions outside the list.
            if (position >= 0 && position < menus.size()) {
                menus.remove(position);
                // The cache is written before the shortcuts are rebuilt, so both the saved list
                // and the shortcuts reflect the removal.
                saveMenus(menus);
                Activity activity = getActivity();
                if (activity != null) {
                    refreshShortcuts(activity, menus);
                }
                showMenus();
            }
        });
        // Clearing first keeps a recreated view from doubling the list; loadMenus can return an
        // immutable empty list, so its items are copied in rather than the list kept.
        menus.clear();
        menus.addAll(loadMenus());
        showMenus();
    }

    private void showMenus() {
        adapter.clear();
        for (QuickMenuSetVo menu : menus) {
            adapter.add(menu.getTitle());
        }
        adapter.notifyDataSetChanged();
        // The empty hint shows only when no menu is left.
        emptyView.setVisibility(menus.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private static String cacheKey() {
        // The uid is appended with no separator: uid 1001 gives QUICK_MENU_SETTING_DATA1001.
        return KEY_QUICK_MENU_DATA + LoginClient.getLoginUid();
    }

    private static List<QuickMenuSetVo> loadMenus() {
        String data = AppCacheUtils.get(CacheType.DEFAULT, cacheKey(), "");
        if (TextUtils.isEmpty(data)) {
            return Collections.emptyList();
        }
        List<QuickMenuSetVo> list = GsonUtil.getObject(data, new TypeToken<List<QuickMenuSetVo>>() {
        }.getType());
        // A null parse result becomes an empty list, so callers never receive null.
        return list == null ? Collections.<QuickMenuSetVo>emptyList() : list;
    }

    private static void saveMenus(List<QuickMenuSetVo> list) {
        AppCacheUtils.putString(CacheType.DEFAULT, cacheKey(), GsonUtil.toJson(list));
    }

    /**
     * @return the default launcher shortcut (scan), shown while fewer than four menus are pinned
     */
    public static ShortcutInfo getDefaultShortcut(Context context) {
        String title = context.getString(R.string.businesskit_quick_set_scan);
        // The scan shortcut carries an empty menu id and SORT_ID_SCAN, -10, as its sort id.
        Intent intent = buildIntent(context, "", SORT_ID_SCAN, title);
        // ShortcutInfo exists only from Android 7.1, so callers must check the version first, as
        // both helpers below do.
        return new ShortcutInfo.Builder(context, DEFAULT_SHORTCUT_ID)
                .setShortLabel(title)
                .setLongLabel(title)
                .setIcon(Icon.createWithResource(context, R.drawable.quick_set_scan))
                .setIntent(intent)
                .build();
    }

    /**
     * @return the intent a shortcut of the menu starts: the app's start screen with the menu's data
     */
    public static Intent getMenuItemIntent(Activity activity, QuickMenuSetVo item) {
        return buildIntent(activity, item.getMenuId(), item.getSortId(), item.getTitle());
    }

    private static Intent buildIntent(Context context, String menuId, int sortId, String title) {
        Intent intent = new Intent();
        // The start screen is named by a class name string, so this class needs no compile-time
        // reference to it.
        intent.setClassName(context, START_ACTIVITY);
        intent.setAction(Intent.ACTION_VIEW);
        // NEW_TASK is needed because the launcher starts the intent from outside the app's tasks;
        // CLEAR_TOP closes screens stacked above an existing start screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(EXTRA_FROM_QUICK_MENU, true);
        intent.putExtra(EXTRA_MENU_ID, menuId);
        intent.putExtra(EXTRA_SORT_ID, sortId);
        intent.putExtra(EXTRA_TITLE, title);
        return intent;
    }

    /**
     * Adds the default shortcut when the launcher shows no dynamic shortcut of the app yet.
     */
    public static void addDefaultShortcutInfo(Activity activity) {
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
            return;
        }
        try {
            ShortcutManager manager = activity.getSystemService(ShortcutManager.class);
            // Any dynamic shortcut already present means the list was set before, so nothing is
            // added.
            if (manager == null || !manager.getDynamicShortcuts().isEmpty()) {
                return;
            }
            // The shortcut call can throw, for instance past the launcher's limit or when rate
            // limited; the error is only logged.
            manager.addDynamicShortcuts(Collections.singletonList(getDefaultShortcut(activity)));
        } catch (Exception e) {
            AppLog.e("QuickSetFragment", "addDefaultShortcutInfo: " + e);
        }
    }

    private static void refreshShortcuts(Activity activity, List<QuickMenuSetVo> list) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
            return;
        }
        try {
            ShortcutManager manager = activity.getSystemService(ShortcutManager.class);
            if (manager == null) {
                return;
            }
            List<ShortcutInfo> infos = new ArrayList<>();
            // The scan shortcut takes a slot only while fewer than four menus are pinned: three
            // titled menus give four shortcuts, and four menus also give four.
            if (list.size() < 4) {
                infos.add(getDefaultShortcut(activity));
            }
            for (QuickMenuSetVo item : list) {
                // Null menus and menus without a title are left out, since a shortcut needs a
                // non-empty label.
                if (item == null || TextUtils.isEmpty(item.getTitle())) {
                    continue;
                }
                // The shortcut id is the sort id as text, so sort id 7 gives "7"; every menu
                // shortcut uses the scan icon.
                infos.add(new ShortcutInfo.Builder(activity, String.valueOf(item.getSortId()))
                        .setShortLabel(item.getTitle())
                        .setLongLabel(item.getTitle())
                        .setIcon(Icon.createWithResource(activity, R.drawable.quick_set_scan))
                        .setIntent(getMenuItemIntent(activity, item))
                        .build());
            }
            // Removing all first drops shortcuts of menus no longer in the list before the new set
            // is added.
            manager.removeAllDynamicShortcuts();
            manager.addDynamicShortcuts(infos);
        } catch (Exception e) {
            AppLog.e("QuickSetFragment", "refreshShortcuts: " + e);
        }
    }
}
