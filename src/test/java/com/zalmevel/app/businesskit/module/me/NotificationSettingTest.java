/*
 * Checks that switching off the notification detail option on the settings page changes what
 * MessageNotificationManager posts. The test runs on the plain Application class. It launches the
 * notification settings through SettingContainActivity.launch and builds the recorded intent
 * itself. Then it flips the switch found on the page, posts a notification with id 7 and reads it
 * back from the shadow NotificationManager.
 */
package com.zalmevel.app.businesskit.module.me;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Views.find;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;

import com.zalmevel.app.businesskit.module.me.ui.activity.SettingContainActivity;
import com.zalmevel.app.imlib.notification.MessageNotificationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** The notification settings page: with "show details" off, a message's tray notice hides its text. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NotificationSettingTest {

    @Test
    public void turningOffDetailsHidesTheMessageInTheTray() {
        Application app = RuntimeEnvironment.getApplication();
        // A plain activity to launch from. The launch is only recorded, and its intent is picked
        // up from the application's shadow.
        Activity settings = Robolectric.buildActivity(Activity.class).setup().get();
        SettingContainActivity.launch(settings, SettingContainActivity.TYPE_SETTING_NOTIFICATION);
        Intent intent = shadowOf(app).getNextStartedActivity();
        Activity page = Robolectric.buildActivity(SettingContainActivity.class, intent).setup().get();
        // Lets the page finish the work it posted while being set up, so the switch is in place
        // before it is searched for.
        ShadowLooper.idleMainLooper();
        Switch showDetail = find(page.getWindow().getDecorView(), Switch.class);
        assertNotNull(showDetail);
        // One click toggles the switch from its starting state.
        showDetail.performClick();

        // Posts for id 7, the id read back below, with a message text that must not show.
        MessageNotificationManager.showNotification(app, null, 7, "Bob", "the quarterly numbers",
                PendingIntent.getActivity(app, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE));

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notice = shadowOf(manager).getNotification(7);
        assertNotNull(notice);
        // String.valueOf turns a missing text into "null", so the check cannot throw.
        String text = String.valueOf(notice.extras.getCharSequence(Notification.EXTRA_TEXT));
        assertFalse(text, text.contains("quarterly"));
    }
}
