/*
 * Keeps an in-memory window of the current day's HAR entries and rewrites that day's whole file on
 * the disk executor after every addition. Under a lock on the list, addHarEntryModel resets the
 * list when the date changes, appends the entry, trims the oldest ones past the cap and copies the
 * list. write then builds the HAR log from that copy, off the caller's thread. The single instance
 * is created lazily through the holder class.
 */
package com.zalmevel.app.util.har;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zalmevel.app.util.cache.GsonUtil;
import com.zalmevel.app.util.file.AppFileUtils;
import com.zalmevel.app.util.file.FilePathType;
import com.zalmevel.app.util.log.AppLog;
import com.zalmevel.app.util.utils.AppExecutors;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * Collects the HAR entries of network calls and keeps them as a HAR 1.2 file per day:
 * {@code <harFilePath>/<yyyy-MM-dd>/network.har}, holding the latest {@value #MAX_ENTRIES} entries
 * of the day. EmLogFileUtils.getHarZipPath zips such a folder for sending.
 */
public class HarManager {
    private static final String TAG = "HarManager";
    static final int MAX_ENTRIES = 500;

    /**
     * Oldest entry first. Guarded by synchronizing on this list, and that lock also covers
     * currentDay.
     */
    private final LinkedList<HarEntryModel> entries = new LinkedList<>();
    /**
     * Null until the first entry arrives, so the first call always clears the list and sets the
     * day.
     */
    private String currentDay;

    private static class Holder {
        private static final HarManager INSTANCE = new HarManager();
    }

    public static HarManager getInstance() {
        return Holder.INSTANCE;
    }

    private HarManager() {
    }

    public void addHarEntryModel(HarEntryModel entry) {
        if (entry == null) {
            return;
        }
        // Taken before locking, in the default time zone. The first entry after midnight starts a
        // fresh list, and the previous day's file keeps its last written contents.
        final String day = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
        final List<HarEntryModel> snapshot;
        synchronized (entries) {
            if (!day.equals(currentDay)) {
                entries.clear();
                currentDay = day;
            }
            entries.add(entry);
            // Example: with 500 entries held, the 501st add drops the oldest one, so the file
            // still lists 500.
            while (entries.size() > MAX_ENTRIES) {
                entries.removeFirst();
            }
            // The copy lets the background write iterate while later calls keep changing the list.
            snapshot = new ArrayList<>(entries);
        }
        AppExecutors.getInstance().diskIO().execute(new Runnable() {
            @Override
            public void run() {
                write(day, snapshot);
            }
        });
    }

    private void write(String day, List<HarEntryModel> list) {
        try {
            JsonObject creator = new JsonObject();
            creator.addProperty("name", com.blankj.utilcode.util.AppUtils.getAppPackageName());
            creator.addProperty("version", com.blankj.utilcode.util.AppUtils.getAppVersionName());
            JsonArray array = new JsonArray();
            for (HarEntryModel model : list) {
                array.add(GsonUtil.getGson().toJsonTree(model));
            }
            JsonObject log = new JsonObject();
            log.addProperty("version", "1.2");
            log.add("creator", creator);
            log.add("entries", array);
            JsonObject root = new JsonObject();
            root.add("log", log);
            // Nothing is inserted between harFilePath and the day, so the path relies on
            // harFilePath ending in a separator.
            String path = FilePathType.harFilePath + day + File.separator + "network.har";
            // append is false, so each write replaces the file with the full snapshot.
            AppFileUtils.writeFileFromString(path, root.toString(), false);
        } catch (Exception e) {
            AppLog.e(TAG, "write har: " + e.getMessage());
        }
    }
}
