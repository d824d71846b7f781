/*
 * Keeps one SQLite table of message texts under a single instance. Each row is keyed by message
 * id, target id and group flag, and carries the text and a shown flag. New texts are written
 * through a single-thread executor, so writes keep their call order and never block the caller.
 * update and the queries instead run on the calling thread and return or finish there. Both
 * queries share the private query method, which adds the shown flag as a fourth condition only
 * when it is given.
 */
package com.zalmevel.app.businesskit.module.me.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zalmevel.app.util.log.AppLog;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Saved translations and voice-to-text results of chat messages, keyed by message id and chat
 * (user id of a private chat, group id of a group), with whether the text is shown under the
 * message.
 */
public class IMTranslateDao {

    private static final String TAG = "IMTranslateDao";
    private static final String DB_NAME = "im_translate.db";
    private static final String TABLE = "im_translate";
    private static final String COL_MSG_ID = "msg_id";
    private static final String COL_TARGET_ID = "target_id";
    private static final String COL_IS_GROUP = "is_group";
    private static final String COL_TEXT = "text";
    private static final String COL_IS_SHOW = "is_show";

    /**
     * Volatile, so the double-checked locking in getInstance never hands out a half-built
     * instance.
     */
    private static volatile IMTranslateDao sInstance;
    private final Helper helper;
    /**
     * One worker thread, so inserts run one at a time in the order they were queued.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static IMTranslateDao getInstance(Context context) {
        if (sInstance == null) {
            synchronized (IMTranslateDao.class) {
                if (sInstance == null) {
                    // The application context keeps the singleton from holding on to an Activity.
                    sInstance = new IMTranslateDao(context.getApplicationContext());
                }
            }
        }
        return sInstance;
    }

    private IMTranslateDao(Context context) {
        helper = new Helper(context);
    }

    /** Saves (or replaces) a message's text off the calling thread. */
    public void asyncInsertUsageRecord(String msgId, String text, String targetId, boolean isShow, boolean isGroup) {
        // Returns at once; a query made right after may not yet see the new text.
        executor.execute(() -> insert(msgId, text, targetId, isShow, isGroup));
    }

    private void insert(String msgId, String text, String targetId, boolean isShow, boolean isGroup) {
        try {
            ContentValues values = new ContentValues();
            values.put(COL_MSG_ID, msgId);
            values.put(COL_TARGET_ID, targetId);
            values.put(COL_IS_GROUP, isGroup ? 1 : 0);
            values.put(COL_TEXT, text);
            values.put(COL_IS_SHOW, isShow ? 1 : 0);
            // With CONFLICT_REPLACE, saving the same message, target and group flag again
            // overwrites the text and the shown flag instead of failing.
            helper.getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Exception e) {
            // Failures are only logged; the caller is not told.
            AppLog.e(TAG, "insert: " + e.getMessage());
        }
    }

    /** Sets whether the saved text is shown under the message. */
    public void update(String msgId, String targetId, boolean isShow, boolean isGroup) {
        try {
            ContentValues values = new ContentValues();
            values.put(COL_IS_SHOW, isShow ? 1 : 0);
            // Changes only the flag of the row with the same three-part key; if no such row exists
            // nothing is written and no row is created.
            helper.getWritableDatabase().update(TABLE, values,
                    COL_MSG_ID + "=? AND " + COL_TARGET_ID + "=? AND " + COL_IS_GROUP + "=?",
                    new String[]{msgId, targetId, isGroup ? "1" : "0"});
        } catch (Exception e) {
            AppLog.e(TAG, "update: " + e.getMessage());
        }
    }

    /** The saved text of a message, or null. */
    public String querySingle(String msgId, String targetId, boolean isGroup) {
        // Passing null for isShow leaves the shown flag out of the match.
        String[] row = query(msgId, targetId, isGroup, null);
        return row == null ? null : row[0];
    }

    /** The saved text of a message whose shown flag is isShow: {text}, or null. */
    public String[] querySingleByIshow(String msgId, String targetId, boolean isGroup, boolean isShow) {
        return query(msgId, targetId, isGroup, isShow);
    }

    private String[] query(String msgId, String targetId, boolean isGroup, Boolean isShow) {
        String selection = COL_MSG_ID + "=? AND " + COL_TARGET_ID + "=? AND " + COL_IS_GROUP + "=?";
        // Arguments follow the placeholder order, so the shown flag is always last, as its
        // condition is appended last below.
        String[] args = isShow == null
                ? new String[]{msgId, targetId, isGroup ? "1" : "0"}
                : new String[]{msgId, targetId, isGroup ? "1" : "0", isShow ? "1" : "0"};
        if (isShow != null) {
            selection += " AND " + COL_IS_SHOW + "=?";
        }
        // The limit of "1" and the primary key give at most one row; try-with-resources closes the
        // cursor on every path.
        try (Cursor cursor = helper.getReadableDatabase().query(TABLE, new String[]{COL_TEXT},
                selection, args, null, null, null, "1")) {
            if (cursor.moveToFirst()) {
                // Wrapping the text lets a caller tell a stored null text ({null}) from no row at
                // all (null).
                return new String[]{cursor.getString(0)};
            }
        } catch (Exception e) {
            AppLog.e(TAG, "query: " + e.getMessage());
        }
        return null;
    }

    private static class Helper extends SQLiteOpenHelper {
        Helper(Context context) {
            // Version 1 with an empty onUpgrade; a schema change here also needs upgrade code.
            super(context, DB_NAME, null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // The primary key makes each message text per chat unique, and is_show defaults to 1
            // when it is not given.
            db.execSQL("CREATE TABLE " + TABLE + " (" + COL_MSG_ID + " TEXT NOT NULL, "
                    + COL_TARGET_ID + " TEXT NOT NULL, " + COL_IS_GROUP + " INTEGER NOT NULL, "
                    + COL_TEXT + " TEXT, " + COL_IS_SHOW + " INTEGER NOT NULL DEFAULT 1, "
                    + "PRIMARY KEY (" + COL_MSG_ID + ", " + COL_TARGET_ID + ", " + COL_IS_GROUP + "))");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
