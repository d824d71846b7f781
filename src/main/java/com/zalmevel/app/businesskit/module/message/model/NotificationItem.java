/*
 * Shows a system notification for one FileDownloader task, based on the library's
 * BaseNotificationItem. One NotificationCompat builder is created in the constructor, with the
 * title, the text, the app icon and a tap intent that opens MainActivity. The library calls show
 * with the download status, and that status is mapped to a localized text. Pending, started and
 * progress post or refresh the notification under the item's id. Paused, error, completed, warn
 * and retry remove it. Any other status does nothing.
 */
package com.zalmevel.app.businesskit.module.message.model;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import com.liulishuo.filedownloader.model.FileDownloadStatus;
import com.liulishuo.filedownloader.notification.BaseNotificationItem;
import com.liulishuo.filedownloader.util.FileDownloadHelper;
import com.zalmevel.app.businesskit.R;
import com.zalmevel.app.businesskit.application.AppApplication;
import com.zalmevel.app.businesskit.module.main.MainActivity;
import com.zalmevel.app.imlib.utils.ResourcesUtils;
import com.zalmevel.app.util.utils.Utils;

public class NotificationItem extends BaseNotificationItem {

    /**
     * The builder is kept for the item's lifetime, so each refresh reuses the same title, icon and
     * tap intent and changes only the text and progress.
     */
    private final NotificationCompat.Builder builder;

    @SuppressLint("UnspecifiedImmutableFlag")
    public NotificationItem(int id, String title, String desc, String channelId) {
        super(id, title, desc);
        // makeMainActivity builds a launcher-style intent for the app's main activity, so tapping
        // the notification brings the app forward.
        Intent intent = Intent.makeMainActivity(new ComponentName(AppApplication.getInstance(), MainActivity.class));
        PendingIntent pendingIntent = Utils.getPendingIntent(AppApplication.getInstance(), 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // The channelId comes from the caller and must name a channel that already exists on
        // Android 8 and later, or the notification will not be shown.
        builder = new NotificationCompat.Builder(FileDownloadHelper.getAppContext(), channelId);
        builder.setContentTitle(getTitle())
                .setContentText(desc)
                .setContentIntent(pendingIntent)
                .setSmallIcon(R.mipmap.weapp_ic_launcher);
    }

    /**
     * statusChanged and isShowProgress are ignored. Only status decides what happens, and desc is
     * rebuilt on every call.
     */
    @Override
    public void show(boolean statusChanged, int status, boolean isShowProgress) {
        String desc = "";
        switch (status) {
            case FileDownloadStatus.pending:
                desc = ResourcesUtils.getString(R.string.et_pending);
                // Before the download starts, the bar is indeterminate whatever the byte counts
                // are.
                builder.setProgress(getTotal(), getSofar(), true);
                invalidateNotification(desc);
                break;

            case FileDownloadStatus.started:
                desc = ResourcesUtils.getString(R.string.et_start);
                builder.setProgress(getTotal(), getSofar(), true);
                invalidateNotification(desc);
                break;
            case FileDownloadStatus.progress:
                desc = ResourcesUtils.getString(R.string.et_downloading);
                // The bar becomes indeterminate only when the total size is unknown. For example,
                // total 0 gives a spinner, while total 100 with sofar 40 gives a bar at 40
                // percent.
                builder.setProgress(getTotal(), getSofar(), getTotal() <= 0);
                invalidateNotification(desc);
                break;
            case FileDownloadStatus.paused:
                desc = ResourcesUtils.getString(R.string.et_pause);
                builder.setProgress(getTotal(), getSofar(), false);
                // In the terminal and interrupted states the notification is removed rather than
                // updated, so the progress and text set here are never displayed.
                cancelNotification();
                break;
            case FileDownloadStatus.error:
                desc = ResourcesUtils.getString(R.string.et_error);
                builder.setProgress(getTotal(), getSofar(), false);
                cancelNotification();
                break;
            case FileDownloadStatus.completed:
                desc = ResourcesUtils.getString(R.string.et_complete);
                builder.setProgress(getTotal(), getSofar(), false);
                cancelNotification();
                break;
            case FileDownloadStatus.warn:
                desc = ResourcesUtils.getString(R.string.et_warn);
                builder.setProgress(0, 0, true);
                cancelNotification();
                break;
            case FileDownloadStatus.retry:
                desc = ResourcesUtils.getString(R.string.et_retry);
                builder.setProgress(getTotal(), getSofar(), true);
                cancelNotification();
                break;
        }
    }

    /**
     * Notifying again with the same id replaces the existing notification instead of stacking a
     * new one.
     */
    private void invalidateNotification(final String desc) {
        builder.setContentTitle(getTitle())
                .setContentText(desc);
        getManager().notify(getId(), builder.build());
    }

    /**
     * Cancelling by the item's id removes only this download's notification.
     */
    private void cancelNotification() {
        getManager().cancel(getId());
    }
}
