package com.zalmevel.app.businesskit.module.me.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zalmevel.app.imlib.domain.ChatTarget;
import com.zalmevel.app.imlib.constant.ConversationType;
import com.zalmevel.app.util.log.AppLog;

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
        final boolean group = chatTarget.getConversationType() == ConversationType.GROUP;
        final String targetId = group ? String.valueOf(chatTarget.getGroupId()) : chatTarget.getUid();
        final String type = String.valueOf(chatTarget.getConversationType());
        final String name = chatTarget.getName();
        final long time = System.currentTimeMillis();
        executor.execute(() -> {
            try {
                ContentValues values = new ContentValues();
                values.put("module", MODULE_CHAT);
                values.put("target_type", type);
                values.put("target_id", targetId);
                values.put("name", name);
                values.put("time", time);
                helper.getWritableDatabase().insert(TABLE, null, values);
            } catch (Exception e) {
                AppLog.e(TAG, "insert: " + e.getMessage());
            }
        });
    }

    private static class Helper extends SQLiteOpenHelper {
        Helper(Context context) {
            super(context, DB_NAME, null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, module TEXT, "
                    + "target_type TEXT, target_id TEXT, name TEXT, time INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
