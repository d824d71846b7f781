/*
 * Loads the clear-cache service, then builds a size row and three clearing rows; each clearing row
 * does nothing while the service is null. The fragment registers on the EventBus so each
 * CacheClearedEvent recomputes the size shown. It registers in onViewCreated and unregisters in
 * onDestroyView, so it listens only while its view exists. When created with clearDirectly, it
 * clears the file cache once on first creation, but not when restored from saved state.
 */
package com.zalmevel.app.businesskit.module.me.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.FileUtils;
import com.bumptech.glide.Glide;
import com.zalmevel.app.businesskit.R;
import com.zalmevel.app.businesskit.activity.PBaseFragment;
import com.zalmevel.app.businesskit.event.CacheClearedEvent;
import com.zalmevel.app.util.autoservice.EmobileServiceLoader;
import com.zalmevel.app.util.autoservice.IClearCacheService;
import com.zalmevel.app.util.file.FilePathType;
import com.zalmevel.app.util.language.LanguageUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;


/**
 * Clear cache: the size of the app's caches and files, clearing the file cache (employees, images,
 * downloads), the web cache (offline pages, WebView data) or all app data (after a
 * confirmation). Opened with clearDirectly, the file cache is cleared at once.
 */
public class SettingClearCacheFragment extends PBaseFragment {

    /**
     * Argument key written by newInstance and read once in onViewCreated.
     */
    private static final String ARG_CLEAR_DIRECTLY = "clearDirectly";

    private TextView mSizeView;
    /**
     * Checked for null before every use; without it, none of the clearing rows act.
     */
    private IClearCacheService mService;

    public static SettingClearCacheFragment newInstance(boolean clearDirectly) {
        SettingClearCacheFragment fragment = new SettingClearCacheFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_CLEAR_DIRECTLY, clearDirectly);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.businesskit_setting_rows;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mService = EmobileServiceLoader.load(IClearCacheService.class);
        LinearLayout rows = view.findViewById(R.id.setting_rows_container);
        // The returned view is kept so that showSize can write the computed size into it.
        mSizeView = SettingRows.addItem(rows, getString(R.string.setting_cache_size), "", null);
        SettingRows.addItem(rows, getString(R.string.setting_clear_file_cache), "", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearFileCache();
            }
        });
        SettingRows.addItem(rows, getString(R.string.setting_clear_web_cache), "", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mService != null) {
                    mService.clearWebCache(getContext(), true, LanguageUtil.getTextFromId("56580", "缓存清除完成！"));
                }
            }
        });
        SettingRows.addItem(rows, getString(R.string.setting_clear_all_data), "", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mService != null) {
                    mService.clearAllCache(getContext(), true, LanguageUtil.getTextFromId("56580", "缓存清除完成！"), false);
                }
            }
        });
        // Registered only after mSizeView exists, so an early CacheClearedEvent finds a view to
        // update.
        EventBus.getDefault().register(this);
        // Initial size, shown before any clearing has run.
        showSize();
        // The savedInstanceState null test keeps a recreated fragment, for example after rotation,
        // from clearing the file cache a second time.
        if (savedInstanceState == null && getArguments() != null && getArguments().getBoolean(ARG_CLEAR_DIRECTLY, false)) {
            clearFileCache();
        }
    }

    private void clearFileCache() {
        if (mService == null) {
            return;
        }
        mService.clearFileCache(getContext(), true, LanguageUtil.getTextFromId("56580", "缓存清除完成！"));
    }

    /** A clearing has finished: the new size. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCacheCleared(CacheClearedEvent event) {
        // ThreadMode.MAIN delivers the event on the main thread, so the TextView can be set
        // directly.
        showSize();
    }

    @Override
    public void onDestroyView() {
        // Pairs with the register call in onViewCreated; the view can be destroyed and rebuilt
        // while the fragment lives on, so each creation registers once.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    private void showSize() {
        Context context = getContext();
        // The context is null once the fragment is detached, and mSizeView is null before the rows
        // are built; in both cases nothing is shown.
        if (context == null || mSizeView == null) {
            return;
        }
        // where clearing the file cache works: Glide's images, the external cache and the app's files (downloads, ...)
        long size = FileUtils.getLength(Glide.getPhotoCacheDir(context)) + FileUtils.getLength(FilePathType.AppExCachePath)
                + FileUtils.getLength(FilePathType.AppExFilePath);
        // Formats the total with one decimal in a fitting unit; for example, 1,572,864 bytes shows
        // as about 1.5 MB.
        mSizeView.setText(ConvertUtils.byte2FitMemorySize(size, 1));
    }
}
