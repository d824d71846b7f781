package com.zalmevel.app.businesskit.account.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.zalmevel.app.businesskit.module.me.model.AccountVo;
import com.zalmevel.app.businesslib.module.login.client.LoginClient;
import com.zalmevel.app.businesslib.result.LoginResult;
import com.zalmevel.app.util.AppCommonParams.NewAPIConst;
import com.zalmevel.app.util.log.AppLog;

import java.util.ArrayList;

/**
 * Login history of this device: one row per account that logged in (server, login name,
 * password and the session of the account), listed on the account switch page.
 */
public class AccountHistorySqlHelper {

    private static final String TAG = "AccountHistorySqlHelper";
    private static final String DB_NAME = "account_history.db";
    private static final int DB_VERSION = 1;
    static final String TABLE = "account_history";

    static final String COL_HOST = "host";
    static final String COL_REAL_HOST = "real_host";
    static final String COL_ACCOUNT = "account";
    static final String COL_PWD = "ttt";
    static final String COL_CID = "cid";
    static final String COL_UID = "uid";
    static final String COL_ETEAM_SID = "eteam_sid";
    static final String COL_TENANT_KEY = "tenant_key";
    static final String COL_TIME = "time";

    private DbOpenHelper mOpenHelper;

    private AccountHistorySqlHelper() {
    }

    private static class Holder {
        private static final AccountHistorySqlHelper INSTANCE = new AccountHistorySqlHelper();
    }

    public static AccountHistorySqlHelper getHelper() {
        return Holder.INSTANCE;
    }

    private synchronized SQLiteDatabase getDatabase(Context context) {
        if (mOpenHelper == null) {
            mOpenHelper = new DbOpenHelper(context.getApplicationContext());
        }
        return mOpenHelper.getWritableDatabase();
    }

    /**
     * Stores (or refreshes) the account that is logging in now. The cid, uid, session and tenant
     * are those of the current login (LoginClient); the real host is the current server address.
     * Another saved account (not the one of the current login) is only moved to the top.
     */
    public void insertAccountHistory(Context context, String host, String account, String password) {
        if (context == null || TextUtils.isEmpty(account)) {
            return;
        }
        String cid = nullToEmpty(LoginClient.getLoginCid());
        String uid = nullToEmpty(LoginClient.getLoginUid());
        String realHost = nullToEmpty(NewAPIConst.HOST);
        try {
            SQLiteDatabase db = getDatabase(context);
            LoginResult current = LoginClient.getLoginInfo();
            if (current == null || !account.equals(current.username)) {
                // a saved account that is about to sign in (account page) only moves to the top:
                // the login of now is another account's
                ContentValues touched = new ContentValues();
                touched.put(COL_TIME, System.currentTimeMillis());
                if (db.update(TABLE, touched, COL_HOST + "=? AND " + COL_ACCOUNT + "=?",
                        new String[]{nullToEmpty(host), account}) > 0) {
                    return;
                }
            }
            db.beginTransaction();
            try {
                db.delete(TABLE, COL_HOST + "=? AND " + COL_ACCOUNT + "=?",
                        new String[]{nullToEmpty(host), account});
                if (!TextUtils.isEmpty(cid) && !TextUtils.isEmpty(uid)) {
                    db.delete(TABLE, COL_REAL_HOST + "=? AND " + COL_CID + "=? AND " + COL_UID + "=?",
                            new String[]{realHost, cid, uid});
                }
                ContentValues values = new ContentValues();
                values.put(COL_HOST, nullToEmpty(host));
                values.put(COL_REAL_HOST, realHost);
                values.put(COL_ACCOUNT, account);
                values.put(COL_PWD, nullToEmpty(password));
                values.put(COL_CID, cid);
                values.put(COL_UID, uid);
                values.put(COL_ETEAM_SID, nullToEmpty(LoginClient.getLoginKey()));
                values.put(COL_TENANT_KEY, nullToEmpty(LoginClient.getTenantKey()));
                values.put(COL_TIME, System.currentTimeMillis());
                db.insert(TABLE, null, values);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } catch (Exception e) {
            AppLog.e(TAG, "insertAccountHistory failed: " + e.getMessage());
        }
    }

    /** All stored accounts, latest login first. */
    public ArrayList<AccountVo> queryAll(Context context) {
        ArrayList<AccountVo> list = new ArrayList<>();
        if (context == null) {
            return list;
        }
        Cursor cursor = null;
        try {
            cursor = getDatabase(context).query(TABLE, null, null, null, null, null, COL_TIME + " DESC");
            while (cursor.moveToNext()) {
                AccountVo vo = new AccountVo();
                vo.setHost(cursor.getString(cursor.getColumnIndexOrThrow(COL_HOST)));
                vo.setRealHost(cursor.getString(cursor.getColumnIndexOrThrow(COL_REAL_HOST)));
                vo.setAccount(cursor.getString(cursor.getColumnIndexOrThrow(COL_ACCOUNT)));
                vo.setTtt(cursor.getString(cursor.getColumnIndexOrThrow(COL_PWD)));
                vo.setCid(cursor.getString(cursor.getColumnIndexOrThrow(COL_CID)));
                vo.setUid(cursor.getString(cursor.getColumnIndexOrThrow(COL_UID)));
                vo.setEteamSid(cursor.getString(cursor.getColumnIndexOrThrow(COL_ETEAM_SID)));
                vo.setTenantkey(cursor.getString(cursor.getColumnIndexOrThrow(COL_TENANT_KEY)));
                vo.setTime(cursor.getLong(cursor.getColumnIndexOrThrow(COL_TIME)));
                list.add(vo);
            }
        } catch (Exception e) {
            AppLog.e(TAG, "queryAll failed: " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /** Removes the rows of one account (same real host, cid and uid). */
    public void delete(Context context, AccountVo vo) {
        if (context == null || vo == null) {
            return;
        }
        try {
            getDatabase(context).delete(TABLE,
                    COL_REAL_HOST + "=? AND " + COL_CID + "=? AND " + COL_UID + "=?",
                    new String[]{nullToEmpty(vo.getRealHost()), nullToEmpty(vo.getCid()), nullToEmpty(vo.getUid())});
        } catch (Exception e) {
            AppLog.e(TAG, "delete failed: " + e.getMessage());
        }
    }

    private static String nullToEmpty(String s) {
        return s == null ? "" : s;
    }

    private static class DbOpenHelper extends SQLiteOpenHelper {

        DbOpenHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + COL_HOST + " TEXT, "
                    + COL_REAL_HOST + " TEXT, "
                    + COL_ACCOUNT + " TEXT, "
                    + COL_PWD + " TEXT, "
                    + COL_CID + " TEXT, "
                    + COL_UID + " TEXT, "
                    + COL_ETEAM_SID + " TEXT, "
                    + COL_TENANT_KEY + " TEXT, "
                    + COL_TIME + " INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL("DROP TABLE IF EXISTS " + TABLE);
            onCreate(db);
        }
    }
}
