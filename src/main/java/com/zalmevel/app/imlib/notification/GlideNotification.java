package com.zalmevel.app.imlib.notification;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

/**
 * Loads the sender icon of a notification (content.getIcon(), a URL) and then shows the
 * notification with it: as the in-app banner when the app is in the foreground, else in the tray.
 * If the icon cannot be loaded the notification is shown with the bitmap already in the content.
 */
public class GlideNotification {

    private final Context context;
    private final int notificationId;
    private final MessageNotificationContent content;
    private final boolean foreground;

    public GlideNotification(Context context, int notificationId, MessageNotificationContent content) {
        this(context, notificationId, content, false);
    }

    public GlideNotification(Context context, int notificationId, MessageNotificationContent content, boolean isForeground) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.notificationId = notificationId;
        this.content = content;
        this.foreground = isForeground;
    }

    /** type selects the vivo channel (0 system messages, else the message type). */
    public void renderIcon(final int type) {
        Glide.with(context)
                .asBitmap()
                .load(content.getIcon())
                .into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        show(resource, type);
                    }

                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {
                        show(content.getBitmap(), type);
                    }

                    @Override
                    public void onLoadCleared(Drawable placeholder) {
                    }
                });
    }

    private String category() {
        if (content.getType() == 2) {
            return "reminder";
        } else if (content.getType() == 3) {
            return "call";
        }
        return "msg";
    }

    private void show(Bitmap bitmap, int type) {
        if (foreground) {
            MessageNotificationManager.showNewCustomOnlineNotification(context, bitmap, notificationId,
                    content.getTitle(), content.getContent(), content.getIntent(), category());
        } else {
            MessageNotificationManager.showNotification(context, bitmap, notificationId,
                    content.getTitle(), content.getContent(), content.getPendingIntent(), category(), type);
        }
    }
}
