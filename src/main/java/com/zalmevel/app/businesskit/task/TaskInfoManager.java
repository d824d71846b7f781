/*
 * Keeps one instance that fetches the user's pending tasks and turns each future reminder into a
 * delayed toast. requestTaskList posts the request and passes the reply to scheduleReminds.
 * scheduleReminds cancels every earlier reminder, then posts one Runnable per valid task and keeps
 * each in timedReminds so cancelTimedReminds can remove it. Every access to timedReminds holds
 * this instance's lock, including the removal a reminder does when it fires.
 */
package com.zalmevel.app.businesskit.task;

import android.os.Handler;
import android.os.Looper;

import com.zalmevel.app.network.EmOkHttp;
import com.zalmevel.app.network.callback.JSONCallback;
import com.zalmevel.app.network.utils.NetException;
import com.zalmevel.app.util.callback.CommonCallback;
import com.zalmevel.app.util.log.AppLog;
import com.zalmevel.app.util.toast.AppToast;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The current user's pending tasks and their timed reminders.
 */
public class TaskInfoManager {

    private static final String TAG = "TaskInfoManager";

    /** Pending tasks of the current user; answer {data: [{id, title, remindTime (ms)}]}. */
    public static final String TASK_LIST_API = "/api/app/task/list";

    /**
     * The handler runs on the main looper, so each reminder runs on the UI thread, where the toast
     * is shown.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Holds the Runnables posted and not yet run; it is always read or changed under this
     * instance's lock.
     */
    private final List<Runnable> timedReminds = new ArrayList<>();

    private static class Holder {
        private static final TaskInfoManager INSTANCE = new TaskInfoManager();
    }

    public static TaskInfoManager getInstance() {
        return Holder.INSTANCE;
    }

    private TaskInfoManager() {
    }

    /**
     * Loads the pending tasks and (re)schedules their reminders.
     *
     * @param from     what triggers the request (2 startup workflow, 3 back to foreground)
     * @param callback told whether the list was loaded; may be null
     */
    public void requestTaskList(int from, final CommonCallback<Boolean, Throwable> callback) {
        EmOkHttp.get().url(TASK_LIST_API).addParams("from", String.valueOf(from)).build().enqueue(new JSONCallback() {
            @Override
            public void onResponse(JSONObject response, int id) {
                // A null reply, or one without a data array, cancels all reminders and reports
                // false; any array, even an empty one, reports true.
                JSONArray tasks = response == null ? null : response.optJSONArray("data");
                scheduleReminds(tasks);
                if (callback != null) {
                    callback.onSuccess(tasks != null);
                }
            }

            @Override
            public void onError(NetException e) {
                AppLog.e(TAG, "requestTaskList: " + e);
                if (callback != null) {
                    callback.onFail(e);
                }
            }
        });
    }

    private synchronized void scheduleReminds(JSONArray tasks) {
        // Cancelling first makes each reply replace the schedule rather than add to it, so a
        // repeated request does not leave an earlier reply's reminders pending.
        cancelTimedReminds();
        if (tasks == null) {
            return;
        }
        long now = System.currentTimeMillis();
        for (int i = 0; i < tasks.length(); i++) {
            JSONObject task = tasks.optJSONObject(i);
            if (task == null) {
                continue;
            }
            long remindTime = task.optLong("remindTime", 0L);
            final String title = task.optString("title");
            // Tasks with no title, or whose remindTime is missing (0) or not after now, are
            // skipped; for example, with now at 1000 and remindTime at 61000, the toast is posted
            // 60000 ms later.
            if (remindTime <= now || title.isEmpty()) {
                continue;
            }
            Runnable remind = new Runnable() {
                @Override
                public void run() {
                    synchronized (TaskInfoManager.this) {
                        // The fired reminder removes itself, so the list only holds reminders
                        // still waiting.
                        timedReminds.remove(this);
                    }
                    AppToast.toastLong(title);
                }
            };
            timedReminds.add(remind);
            handler.postDelayed(remind, remindTime - now);
        }
    }

    /**
     * Cancels every timed reminder still pending.
     */
    public synchronized void cancelTimedReminds() {
        for (Runnable remind : timedReminds) {
            handler.removeCallbacks(remind);
        }
        timedReminds.clear();
    }
}
