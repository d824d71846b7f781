/*
 * Keeps a single SQLite log of opened chats under one instance. asyncInsertLaunchChat reads the
 * chat details and the time on the caller's thread, then writes the row on a single-thread
 * executor. query builds its WHERE clause and argument list step by step from optional filters and
 * returns rows newest first. queryModules and delete work on the same table, and delete removes
 * rows by _id inside one transaction.
 */
package com.zalmevel.app.businesskit.module.me.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zalmevel.app.imlib.domain.ChatTarget;
import com.zalmevel.app.imlib.constant.ConversationType;
import com.zalmevel.app.util.log.AppLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The usage record ("foot mark") of the user: each time a chat is opened, a row with the module
 * ("chat"), the chat's kind, id and name, and the time.
 */
public class UsageLogDao {

    private static final String TAG = "UsageLogDao";
    private static final String DB_NAME = "usage_log.db";
    private static final String TABLE = "usage_log";
    /**
     * The module value written for every chat row; query and queryModules filter and list by this
     * column.
     */
    public static final String MODULE_CHAT = "chat";

    private static volatile UsageLogDao sInstance;
    private final Helper helper;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static UsageLogDao getInstance(Context context) {
        if (sInstance == null) {
            synchronized (UsageLogDao.class) {
                if (sInstance == null) {
                    sInstance = new UsageLogDao(context.getApplicationContext());
                }
            }
        }
        return sInstance;
    }

    private UsageLogDao(Context context) {
        helper = new Helper(context);
    }

    /** Records, off the calling thread, that a chat was opened. */
    public void asyncInsertLaunchChat(ChatTarget chatTarget) {
        if (chatTarget == null) {
            return;
        }
        // Group chats are keyed by group id as text, all others by user id.
        final boolean group = chatTarget.getConversationType() == ConversationType.GROUP;
        final String targetId = group ? String.valueOf(chatTarget.getGroupId()) : chatTarget.getUid();
        // The conversation type is stored as its String.valueOf text, so filters must compare
        // against that same text.
        final String type = String.valueOf(chatTarget.getConversationType());
        final String name = chatTarget.getName();
        // The time is taken when the chat is opened, not when the worker thread writes the row.
        final long time = System.currentTimeMillis();
        executor.execute(() -> {
            try {
                ContentValues values = new ContentValues();
                values.put("module", MODULE_CHAT);
                values.put("target_type", type);
                values.put("target_id", targetId);
                values.put("name", name);
                values.put("time", time);
                // Plain insert with no key besides _id, so each opening adds a new row, even for
                // the same chat.
                helper.getWritableDatabase().insert(TABLE, null, values);
            } catch (Exception e) {
                AppLog.e(TAG, "insert: " + e.getMessage());
            }
        });
    }

    /** A row of the usage record. */
    public static class UsageLog {
        public long id;
        public String module;
        public String targetType;
        public String targetId;
        public String name;
        public long time;
    }

    /**
     * The records, newest first, of the given modules (all when empty) from start to end (a bound
     * of 0 or less is open), at most limit rows.
     */
    public List<UsageLog> query(List<String> modules, long start, long end, int limit) {
        List<UsageLog> result = new ArrayList<>();
        // "1=1" lets each filter add " AND ..." without checking whether it comes first.
        StringBuilder where = new StringBuilder("1=1");
        List<String> args = new ArrayList<>();
        if (modules != null && !modules.isEmpty()) {
            where.append(" AND module IN (");
            // Modules ["chat", "x"] give "module IN (?,?)" with both names added to args in the
            // same order.
            for (int i = 0; i < modules.size(); i++) {
                where.append(i == 0 ? "?" : ",?");
                args.add(modules.get(i));
            }
            where.append(")");
        }
        // Both bounds are inclusive and skipped when 0 or less; start 1000 with end 0 adds only
        // "time >= ?" with "1000". Args are added in the same order as their placeholders.
        if (start > 0) {
            where.append(" AND time >= ?");
            args.add(String.valueOf(start));
        }
        if (end > 0) {
            where.append(" AND time <= ?");
            args.add(String.valueOf(end));
        }
        Cursor cursor = null;
        try {
            // SQLite returns no rows for LIMIT 0 and treats a negative LIMIT as no limit.
            cursor = helper.getReadableDatabase().query(TABLE,
                    new String[]{"_id", "module", "target_type", "target_id", "name", "time"},
                    where.toString(), args.toArray(new String[0]), null, null, "time DESC", String.valueOf(limit));
            while (cursor.moveToNext()) {
                UsageLog log = new UsageLog();
                log.id = cursor.getLong(0);
                log.module = cursor.getString(1);
                log.targetType = cursor.getString(2);
                log.targetId = cursor.getString(3);
                log.name = cursor.getString(4);
                log.time = cursor.getLong(5);
                result.add(log);
            }
        } catch (Exception e) {
            // On failure the rows read so far are still returned, so an early failure gives an
            // empty list.
            AppLog.e(TAG, "query: " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /** The modules that have records. */
    public List<String> queryModules() {
        List<String> result = new ArrayList<>();
        Cursor cursor = null;
        try {
            // Distinct module values, sorted by name.
            cursor = helper.getReadableDatabase().query(true, TABLE, new String[]{"module"}, null, null,
                    null, null, "module", null);
            while (cursor.moveToNext()) {
                String module = cursor.getString(0);
                // Rows with a null module are skipped.
                if (module != null) {
                    result.add(module);
                }
            }
        } catch (Exception e) {
            AppLog.e(TAG, "queryModules: " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /** Deletes the records with the given ids; returns how many were deleted. */
    public int delete(List<Long> ids) {
        if (ids == null || ids.isEmpty()) {
            return 0;
        }
        int count = 0;
        SQLiteDatabase db = helper.getWritableDatabase();
        // All deletions commit together; an exception ends the transaction without success, so
        // SQLite rolls them back.
        db.beginTransaction();
        try {
            for (Long id : ids) {
                // Each id removes at most one row, since _id is the primary key; ids with no row
                // add 0.
                count += db.delete(TABLE, "_id = ?", new String[]{String.valueOf(id)});
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            AppLog.e(TAG, "delete: " + e.getMessage());
        } finally {
            db.endTransaction();
        }
        return count;
    }

    private static class Helper extends SQLiteOpenHelper {
        Helper(Context context) {
            // Version 1 with an empty onUpgrade; a schema change here also needs upgrade code.
            super(context, DB_NAME, null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // AUTOINCREMENT gives each row an increasing _id that delete uses; no other column is
            // unique.
            db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, module TEXT, "
                    + "target_type TEXT, target_id TEXT, name TEXT, time INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
