/*
 * Checks that KeyUtils returns a non-empty saved device id and gives the same value on a second
 * read. Before reading, the Robolectric app is set up like a device: mounted storage, a package
 * owned by its uid, and a resumed activity tracked by AppActivityManager.
 */
package com.zalmevel.app.util.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.os.Environment;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.zalmevel.app.util.activitymanager.AppActivityManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class KeyUtilsTest {

    @Test
    public void deviceIdStaysTheSame() {
        Application app = RuntimeEnvironment.getApplication();
        // As on a device: mounted external storage, and the app's uid owns its package.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Gives the shadow environment an external directory named "sdcard" to hand out.
        ShadowEnvironment.addExternalDir("sdcard");
        Shadows.shadowOf(app.getPackageManager()).setPackagesForUid(app.getApplicationInfo().uid, app.getPackageName());
        // Registered before the activity is built, so AppActivityManager receives the create,
        // start and resume callbacks that setup() drives.
        app.registerActivityLifecycleCallbacks(AppActivityManager.getInstance());
        Robolectric.buildActivity(FragmentActivity.class).setup();

        String first = KeyUtils.getSavedDeviceId();
        assertFalse(TextUtils.isEmpty(first));
        // The second read must return the first value rather than produce a new id.
        assertEquals(first, KeyUtils.getSavedDeviceId());
    }
}
