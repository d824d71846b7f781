/*
 * Reads the current filter from the cache, then loads the module list from UsageLogDao on the disk
 * thread and builds the rows on the main thread. The rows are a switch per module, four time range
 * rows with a tick, and a confirm button. Module switches edit mSelectedModules and range rows set
 * mRangeIndex; confirm turns both into the result extras. The fragment itself writes nothing to
 * the cache.
 */
package com.zalmevel.app.businesskit.module.me.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.reflect.TypeToken;
import com.zalmevel.app.businesskit.R;
import com.zalmevel.app.businesskit.activity.PBaseFragment;
import com.zalmevel.app.businesskit.module.me.db.UsageLogDao;
import com.zalmevel.app.util.cache.AppCacheUtils;
import com.zalmevel.app.util.cache.GsonUtil;
import com.zalmevel.app.util.utils.AppExecutors;

import java.util.ArrayList;
import java.util.List;

/**
 * The filter of the usage record: the modules to show and the time range. Confirming finishes the
 * screen with RESULT_OK and the extras FILT_MODULE_TYPE (the module names), START_TIME_TYPE and
 * END_TIME_TYPE (milliseconds, 0 for an open bound). The current filter is preselected.
 */
public class UsageFilterFragment extends PBaseFragment {

    /**
     * One day in milliseconds. It is a long, so RANGE_DAYS[i] * DAY is computed in long: 30 days
     * is 2,592,000,000 ms, which is beyond int.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;
    /**
     * Days back for each time range row, in the order of the names in render: all time, today, 7
     * days, 30 days. Index 0 means no start bound. Index 1 is used only when matching a stored
     * start, because confirm computes today from midnight.
     */
    private static final int[] RANGE_DAYS = {0, 1, 7, 30};

    private LinearLayout mRows;
    /**
     * Module names currently ticked. The list holds no duplicates, because the switch handler
     * removes a module before it adds it.
     */
    private final ArrayList<String> mSelectedModules = new ArrayList<>();
    private final List<TextView> mRangeMarks = new ArrayList<>();
    /**
     * Index into RANGE_DAYS of the ticked time range row; it also indexes mRangeMarks.
     */
    private int mRangeIndex;

    public static UsageFilterFragment newInstance() {
        return new UsageFilterFragment();
    }

    /** The name shown for a module of the usage record. */
    public static String moduleName(Context context, String module) {
        // Only the chat module has a localized name; any other module shows its raw name, and null
        // shows as empty.
        if (context != null && UsageLogDao.MODULE_CHAT.equals(module)) {
            return context.getString(R.string.usage_module_chat);
        }
        return module == null ? "" : module;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.businesskit_setting_rows;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRows = view.findViewById(R.id.setting_rows_container);
        // The filter is stored as a JSON list of module names. An empty value, or a null parse
        // result, leaves no module preselected.
        String types = AppCacheUtils.get("KEY_USAGE_LOG_FILTER_TYPE", "");
        if (!TextUtils.isEmpty(types)) {
            List<String> modules = GsonUtil.getObject(types, new TypeToken<List<String>>() {
            }.getType());
            if (modules != null) {
                mSelectedModules.addAll(modules);
            }
        }
        long start = AppCacheUtils.get("KEY_USAGE_LOG_FILTER_START_TIME", 0L);
        long end = AppCacheUtils.get("KEY_USAGE_LOG_FILTER_END_TIME", 0L);
        mRangeIndex = 0;
        // A stored range is mapped back to a row only when it has a start and an open end, which
        // is the form confirm produces; otherwise "all time" stays ticked.
        if (start > 0 && end <= 0) {
            // Picks the row whose day count lies nearest the age of the start. Example: a start
            // 6.5 days old gives distances 5.5, 0.5 and 23.5 for rows 1 to 3, so row 2 (7 days)
            // wins. The mRangeIndex == 0 test makes row 1 the first candidate, so row 0 never
            // competes.
            double days = (System.currentTimeMillis() - start) / (double) DAY;
            for (int i = 1; i < RANGE_DAYS.length; i++) {
                if (mRangeIndex == 0
                        || Math.abs(RANGE_DAYS[i] - days) < Math.abs(RANGE_DAYS[mRangeIndex] - days)) {
                    mRangeIndex = i;
                }
            }
        }
        // The context is taken here on the main thread before the query runs; requireContext would
        // throw if it were called after the fragment was detached.
        final Context context = requireContext().getApplicationContext();
        AppExecutors.getInstance().diskIO().execute(new Runnable() {
            @Override
            public void run() {
                final List<String> modules = UsageLogDao.getInstance(context).queryModules();
                // Chat is always offered, and at the top, even when the record has no chat entry
                // yet.
                if (!modules.contains(UsageLogDao.MODULE_CHAT)) {
                    modules.add(0, UsageLogDao.MODULE_CHAT);
                }
                AppExecutors.getInstance().mainThread().execute(new Runnable() {
                    @Override
                    public void run() {
                        // The fragment may have been removed while the query ran; render needs it
                        // attached for getString and getContext.
                        if (isAdded()) {
                            render(modules);
                        }
                    }
                });
            }
        });
    }

    /**
     * Clears everything first, so a second call rebuilds the rows without duplicating rows or
     * marks.
     */
    private void render(List<String> modules) {
        mRows.removeAllViews();
        mRangeMarks.clear();
        SettingRows.addSection(mRows, getString(R.string.usage_filter_modules));
        for (final String module : modules) {
            SettingRows.addSwitch(mRows, moduleName(getContext(), module), mSelectedModules.contains(module),
                    new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            // Removing first keeps a module from being listed twice if a switch
                            // reports checked again.
                            mSelectedModules.remove(module);
                            if (isChecked) {
                                mSelectedModules.add(module);
                            }
                        }
                    });
        }
        SettingRows.addSection(mRows, getString(R.string.usage_filter_time));
        String[] names = {getString(R.string.usage_filter_all_time), getString(R.string.usage_filter_today),
                getString(R.string.usage_filter_7_days), getString(R.string.usage_filter_30_days)};
        for (int i = 0; i < names.length; i++) {
            final int index = i;
            // Each range row's trailing text is added to mRangeMarks in the order of names, so its
            // index matches RANGE_DAYS and mRangeIndex.
            mRangeMarks.add(SettingRows.addItem(mRows, names[i], "", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mRangeIndex = index;
                    showRange();
                }
            }));
        }
        showRange();
        // The confirm button is created in code and added below the rows at full width.
        Button confirm = new Button(getContext());
        confirm.setText(getString(R.string.usage_filter_confirm));
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm();
            }
        });
        mRows.addView(confirm, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private void showRange() {
        for (int i = 0; i < mRangeMarks.size(); i++) {
            mRangeMarks.get(i).setText(i == mRangeIndex ? "\u2713" : "");
        }
    }

    private void confirm() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        long start = 0L;
        // "Today" starts at local midnight of the current day rather than 24 hours back.
        if (mRangeIndex == 1) {
            java.util.Calendar calendar = java.util.Calendar.getInstance();
            calendar.set(java.util.Calendar.HOUR_OF_DAY, 0);
            calendar.set(java.util.Calendar.MINUTE, 0);
            calendar.set(java.util.Calendar.SECOND, 0);
            calendar.set(java.util.Calendar.MILLISECOND, 0);
            start = calendar.getTimeInMillis();
        } else if (mRangeIndex > 1) {
            // 7 and 30 days count back from the current moment; for example, row 2 starts 7 * DAY
            // = 604,800,000 ms before now.
            start = System.currentTimeMillis() - RANGE_DAYS[mRangeIndex] * DAY;
        }
        Intent data = new Intent();
        // A copy of the ticked modules is passed, so the extra does not share the fragment's list.
        data.putExtra("FILT_MODULE_TYPE", new ArrayList<>(mSelectedModules));
        data.putExtra("START_TIME_TYPE", start);
        // The end is always 0, an open bound, so every range runs up to the present.
        data.putExtra("END_TIME_TYPE", 0L);
        activity.setResult(Activity.RESULT_OK, data);
        activity.finish();
    }
}
