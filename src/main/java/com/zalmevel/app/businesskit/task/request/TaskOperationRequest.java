package com.zalmevel.app.businesskit.task.request;

import com.zalmevel.app.businesskit.task.TaskInfoManager;

/**
 * Operations on the task reminders of the current user.
 */
public class TaskOperationRequest {

    /**
     * Cancels all timed task reminders still pending (on log-out and team switch).
     */
    public static void stopTimedTaskRemind() {
        TaskInfoManager.getInstance().cancelTimedReminds();
    }
}
