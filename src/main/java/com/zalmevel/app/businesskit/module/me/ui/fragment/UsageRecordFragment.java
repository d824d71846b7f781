/*
 * Reads the saved filter from the cache when the view is created. load copies the filter and
 * queries up to MAX_ROWS records on the disk thread, and show rebuilds the rows on the main
 * thread. filterModule lets the host replace the filter and reload. Selection state is mSelectMode
 * plus mSelected (record ids), and showMarks draws it into mMarks. A long press enters select mode
 * and tells the host; selectAll, deleteSelected and exitSelectMode return without acting outside
 * select mode.
 */
package com.zalmevel.app.businesskit.module.me.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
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
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The usage record ("foot mark"): what the user opened, newest first, filtered by module and
 * time (the filter comes from the hosting screen and is kept under KEY_USAGE_LOG_FILTER_*). A
 * long press enters select mode, where rows are ticked and the ticked ones deleted; the host
 * switches its top bar through {@link UsageRecordHost}.
 */
public class UsageRecordFragment extends PBaseFragment {

    /**
     * Upper bound on the records fetched by one load; it is passed to the query.
     */
    private static final int MAX_ROWS = 500;

    /** The screen hosting the page: told when select mode starts and ends. */
    public interface UsageRecordHost {
        /**
         * Called when a long press starts select mode; a long press while already in select mode
         * does not call it again.
         */
        void onEnterEditMode();

        /**
         * Called each time select mode ends, including after a delete.
         */
        void onExitSelectMode();
    }

    private LinearLayout mRows;
    private final List<UsageLogDao.UsageLog> mLogs = new ArrayList<>();
    /**
     * Ids of ticked records. show clears it on every rebuild, so ticks never outlive the rows they
     * belong to.
     */
    private final Set<Long> mSelected = new HashSet<>();
    /**
     * Parallel to mLogs: mMarks.get(i) is the trailing text of the row for mLogs.get(i).
     */
    private final List<TextView> mMarks = new ArrayList<>();
    private boolean mSelectMode;

    /**
     * Filter state read by load; onViewCreated and filterModule replace the list rather than
     * changing it in place.
     */
    private List<String> mModules = new ArrayList<>();
    private long mStartTime;
    private long mEndTime;

    @Override
    protected int getLayoutId() {
        return R.layout.businesskit_setting_rows;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRows = view.findViewById(R.id.setting_rows_container);
        // These are the same cache keys the filter screen reads, so the page opens with the last
        // saved filter.
        mStartTime = AppCacheUtils.get("KEY_USAGE_LOG_FILTER_START_TIME", 0L);
        mEndTime = AppCacheUtils.get("KEY_USAGE_LOG_FILTER_END_TIME", 0L);
        String types = AppCacheUtils.get("KEY_USAGE_LOG_FILTER_TYPE", "");
        if (!TextUtils.isEmpty(types)) {
            List<String> modules = GsonUtil.getObject(types, new TypeToken<List<String>>() {
            }.getType());
            if (modules != null) {
                mModules = modules;
            }
        }
        load();
    }

    /**
     * Shows the records of the given modules (all when empty) between the two times (a bound of 0
     * or less is open).
     */
    public void filterModule(ArrayList modules, long startTime, long endTime) {
        // The raw list may hold any objects; each non-null element is turned into its string, and
        // null elements are dropped.
        List<String> list = new ArrayList<>();
        if (modules != null) {
            for (Object module : modules) {
                if (module != null) {
                    list.add(String.valueOf(module));
                }
            }
        }
        mModules = list;
        mStartTime = startTime;
        mEndTime = endTime;
        load();
    }

    /** Ticks every row, or clears the ticks when all are ticked. */
    public void selectAll() {
        if (!mSelectMode) {
            return;
        }
        // Equal sizes mean every row is ticked, because mSelected is cleared whenever mLogs is
        // replaced and only receives ids from those rows. Example: with 3 rows and 3 ticked, the
        // ticks are cleared; with 2 ticked, the third is added.
        if (mSelected.size() == mLogs.size()) {
            mSelected.clear();
        } else {
            for (UsageLogDao.UsageLog log : mLogs) {
                mSelected.add(log.id);
            }
        }
        showMarks();
    }

    /** Deletes the ticked rows and leaves select mode. */
    public void deleteSelected() {
        // The context is taken now for the background delete; without one, the call is ignored.
        final Context context = getContext();
        if (!mSelectMode || context == null) {
            return;
        }
        if (mSelected.isEmpty()) {
            showMessage(getString(R.string.usage_record_nothing_selected));
            return;
        }
        // The ids are copied, so the background delete works on a fixed set while ticks may still
        // change on the main thread.
        final List<Long> ids = new ArrayList<>(mSelected);
        AppExecutors.getInstance().diskIO().execute(new Runnable() {
            @Override
            public void run() {
                UsageLogDao.getInstance(context).delete(ids);
                AppExecutors.getInstance().mainThread().execute(new Runnable() {
                    @Override
                    public void run() {
                        // Skips the screen update if the fragment was removed in the meantime; the
                        // records are still deleted in the database.
                        if (isAdded()) {
                            // Leaving select mode before reloading lets the host restore its bar;
                            // show then clears mSelected again for the new rows.
                            exitSelectMode();
                            load();
                        }
                    }
                });
            }
        });
    }

    /** Leaves select mode, dropping the ticks. */
    public void exitSelectMode() {
        if (!mSelectMode) {
            return;
        }
        mSelectMode = false;
        mSelected.clear();
        showMarks();
        // The host is optional: an activity that does not implement UsageRecordHost is simply not
        // told.
        if (getActivity() instanceof UsageRecordHost) {
            ((UsageRecordHost) getActivity()).onExitSelectMode();
        }
    }

    private void enterSelectMode() {
        // This guard keeps a second long press from notifying the host again.
        if (mSelectMode) {
            return;
        }
        mSelectMode = true;
        if (getActivity() instanceof UsageRecordHost) {
            ((UsageRecordHost) getActivity()).onEnterEditMode();
        }
    }

    private void load() {
        final Context context = getContext();
        if (context == null) {
            return;
        }
        // The filter is copied on the main thread, so a later filterModule call cannot change the
        // values a running query uses.
        final List<String> modules = new ArrayList<>(mModules);
        final long start = mStartTime;
        final long end = mEndTime;
        AppExecutors.getInstance().diskIO().execute(new Runnable() {
            @Override
            public void run() {
                final List<UsageLogDao.UsageLog> logs = UsageLogDao.getInstance(context).query(modules, start, end, MAX_ROWS);
                AppExecutors.getInstance().mainThread().execute(new Runnable() {
                    @Override
                    public void run() {
                        // Each load posts its own result, so if two loads overlap, the one that
                        // finishes last is shown.
                        if (isAdded()) {
                            show(logs);
                        }
                    }
                });
            }
        });
    }

    private void show(List<UsageLogDao.UsageLog> logs) {
        mLogs.clear();
        mLogs.addAll(logs);
        mSelected.clear();
        mMarks.clear();
        // Rebuilding the rows also drops all ticks, but mSelectMode is left unchanged.
        mRows.removeAllViews();
        if (mLogs.isEmpty()) {
            SettingRows.addText(mRows, getString(R.string.usage_record_empty));
            return;
        }
        for (final UsageLogDao.UsageLog log : mLogs) {
            // A record without a name shows its target id instead. The second line shows the time
            // in yyyy-MM-dd HH:mm form and the module's display name.
            String title = (TextUtils.isEmpty(log.name) ? log.targetId : log.name) + "\n"
                    + DateFormat.format("yyyy-MM-dd HH:mm", log.time) + "  " + UsageFilterFragment.moduleName(getContext(), log.module);
            // The long click listener is set on the mark's parent, so a long press on the row
            // enters select mode and ticks that record.
            TextView mark = SettingRows.addItem(mRows, title, "", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mSelectMode) {
                        // remove returns false when the id was not ticked, so this one step
                        // toggles the tick: it unticks a present id and ticks an absent one.
                        if (!mSelected.remove(log.id)) {
                            mSelected.add(log.id);
                        }
                        showMarks();
                    }
                }
            });
            ((View) mark.getParent()).setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    enterSelectMode();
                    mSelected.add(log.id);
                    showMarks();
                    // Returning true consumes the long press, so no click follows it.
                    return true;
                }
            });
            mMarks.add(mark);
        }
    }

    private void showMarks() {
        // Walks both lists by index and stops at the shorter one; outside select mode, every mark
        // is blanked.
        for (int i = 0; i < mMarks.size() && i < mLogs.size(); i++) {
            boolean ticked = mSelectMode && mSelected.contains(mLogs.get(i).id);
            // In select mode each mark shows a checked or an empty ballot box; otherwise it shows
            // nothing.
            mMarks.get(i).setText(mSelectMode ? (ticked ? "\u2611" : "\u2610") : "");
        }
    }
}
