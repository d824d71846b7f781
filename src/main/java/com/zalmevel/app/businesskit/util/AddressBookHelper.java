/*
 * Keeps one instance that downloads the whole address book and stores it as one JSON file per
 * login account, under the app's files directory. syncDataFromNet starts the request unless one is
 * already running, as tracked by the syncing flag. A reply with a data object is written by
 * saveBook on the disk executor: it writes a temporary file and renames it over the old one, then
 * records the sync time and sets KEY_BOOK_INIT_FINISH. Every failure goes through syncFailed.
 * clear resets both cache keys at once and deletes the directory's files in the background.
 */
package com.zalmevel.app.businesskit.util;

import android.text.TextUtils;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.Utils;
import com.zalmevel.app.businesskit.R;
import com.zalmevel.app.businesslib.module.login.client.LoginClient;
import com.zalmevel.app.network.EmOkHttp;
import com.zalmevel.app.network.callback.JSONCallback;
import com.zalmevel.app.network.utils.NetException;
import com.zalmevel.app.util.cache.AppCacheUtils;
import com.zalmevel.app.util.log.AppLog;
import com.zalmevel.app.util.toast.AppToast;
import com.zalmevel.app.util.utils.AppExecutors;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * The local address book (Config.and_localhrm): the team's users and departments kept in a file of
 * the app, so pages can list them without the server. {@code KEY_BOOK_INIT_FINISH} tells whether a
 * complete copy is on the device (read by the canGetLocalUserOrDep JS command).
 */
public class AddressBookHelper {

    private static final String TAG = "LocalBook";

    /** Path of the request that returns the whole address book (relative to NewAPIConst.HOST). */
    static final String LOCAL_BOOK_API = "/api/hrm/employee/localBook";

    public static final String KEY_BOOK_INIT_FINISH = "KEY_BOOK_INIT_FINISH";
    /**
     * Holds the epoch milliseconds of the last saved sync; clear sets it back to 0.
     */
    public static final String KEY_BOOK_SYNC_TIME = "KEY_BOOK_SYNC_TIME";

    private static final String BOOK_DIR = "addressbook";

    /**
     * True from the start of a request until saveBook succeeds or syncFailed runs; volatile
     * because it is set on the calling thread and cleared on the callback or disk-executor thread.
     */
    private volatile boolean syncing;

    private static class Holder {
        private static final AddressBookHelper INSTANCE = new AddressBookHelper();
    }

    public static AddressBookHelper getInstance() {
        return Holder.INSTANCE;
    }

    private AddressBookHelper() {
    }

    /** The file of the logged-in account's address book. */
    private File getBookFile() {
        // cid and uid are joined by an underscore, and every character other than a letter, digit,
        // '_' or '-' becomes '_'; for example, cid "a.b" and uid "7" give "a_b_7.json".
        String owner = LoginClient.getLoginCid() + "_" + LoginClient.getLoginUid();
        File dir = new File(Utils.getApp().getFilesDir(), BOOK_DIR);
        return new File(dir, owner.replaceAll("[^A-Za-z0-9_\\-]", "_") + ".json");
    }

    /**
     * Deletes every local address book and marks the book as not loaded.
     */
    public void clear() {
        // The cache keys are reset at once on the calling thread, while the files are deleted
        // later on the disk executor; the toast follows whether or not the deletion succeeded.
        AppCacheUtils.putBoolean(KEY_BOOK_INIT_FINISH, false);
        AppCacheUtils.putLong(KEY_BOOK_SYNC_TIME, 0L);
        final File dir = new File(Utils.getApp().getFilesDir(), BOOK_DIR);
        AppExecutors.getInstance().diskIO().execute(new Runnable() {
            @Override
            public void run() {
                boolean ok = FileUtils.deleteAllInDir(dir);
                AppLog.i(TAG, "clear local book: " + ok);
                AppExecutors.getInstance().mainThread().execute(new Runnable() {
                    @Override
                    public void run() {
                        AppToast.toastShort(Utils.getApp().getString(R.string.address_book_cleared));
                    }
                });
            }
        });
    }

    /**
     * Downloads the whole address book and replaces the local copy. The message is shown while the
     * sync runs; a second call during a sync only shows it again.
     */
    public void syncDataFromNet(String msg) {
        if (!TextUtils.isEmpty(msg)) {
            AppToast.toastShort(msg);
        }
        // A call made while a sync runs only shows the message and starts no second request.
        if (syncing) {
            return;
        }
        syncing = true;
        EmOkHttp.get().url(LOCAL_BOOK_API).build().enqueue(new JSONCallback() {
            @Override
            public void onResponse(JSONObject response, int id) {
                // A null reply or one without a data object fails the sync and leaves the stored
                // file untouched.
                final JSONObject data = response == null ? null : response.optJSONObject("data");
                if (data == null) {
                    syncFailed("no data");
                    return;
                }
                // Writing moves to the disk executor, and syncing stays true until saveBook
                // finishes.
                AppExecutors.getInstance().diskIO().execute(new Runnable() {
                    @Override
                    public void run() {
                        saveBook(data);
                    }
                });
            }

            @Override
            public void onError(NetException e) {
                syncFailed(String.valueOf(e));
            }
        });
    }

    private void saveBook(JSONObject data) {
        File file = getBookFile();
        // Writing into a .tmp file beside the target means a failed write leaves the previous book
        // in place.
        File tmp = new File(file.getPath() + ".tmp");
        boolean ok = FileUtils.createOrExistsDir(file.getParentFile());
        if (ok) {
            OutputStream out = null;
            try {
                out = new FileOutputStream(tmp);
                out.write(data.toString().getBytes(StandardCharsets.UTF_8));
                out.flush();
            } catch (Exception e) {
                AppLog.e(TAG, "write local book: " + e);
                ok = false;
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (Exception ignored) {
                    }
                }
            }
        }
        // The short-circuit order deletes the old file only after a good write, and renames only
        // if that delete worked or there was no file; any false result removes the temp file and
        // fails the sync.
        ok = ok && (!file.exists() || file.delete()) && tmp.renameTo(file);
        if (!ok) {
            FileUtils.delete(tmp);
            syncFailed("save failed");
            return;
        }
        // The users and departments arrays are only counted for the log, and a missing array
        // counts as 0.
        JSONArray users = data.optJSONArray("users");
        JSONArray departments = data.optJSONArray("departments");
        AppLog.i(TAG, "local book saved: users=" + (users == null ? 0 : users.length())
                + " departments=" + (departments == null ? 0 : departments.length()));
        // The sync time is stored before the finish flag, and syncing is cleared only after both,
        // so a new sync cannot start before the saved state is recorded.
        AppCacheUtils.putLong(KEY_BOOK_SYNC_TIME, System.currentTimeMillis());
        AppCacheUtils.putBoolean(KEY_BOOK_INIT_FINISH, true);
        syncing = false;
        AppExecutors.getInstance().mainThread().execute(new Runnable() {
            @Override
            public void run() {
                AppToast.toastShort(Utils.getApp().getString(R.string.address_book_synced));
            }
        });
    }

    /**
     * Every failed path ends here: it clears syncing so the next call can start again, and posts
     * the toast to the main thread because it may be called from the disk executor.
     */
    private void syncFailed(String reason) {
        AppLog.e(TAG, "sync local book failed: " + reason);
        syncing = false;
        AppExecutors.getInstance().mainThread().execute(new Runnable() {
            @Override
            public void run() {
                AppToast.toastShort(Utils.getApp().getString(R.string.address_book_sync_failed));
            }
        });
    }
}
