/*
 * Covers the security settings page. setUp signs in, opens settings, then the security page, and
 * keeps that page's controller so tests can send it to the background and back. Pattern screens
 * are started for a result. Robolectric only records that start, so each test builds
 * SetPatternActivity from the recorded intent, draws on it with draw, and hands its result back
 * with finish. returnToTheApp sends the whole app to the background and resumes the page to see
 * whether it asks for the lock screen. Lock settings are read through SecurityUtils and sign-in
 * state through LoginClient. tearDown clears the activity stack and NewAPIConst.HOST.
 */
package com.zalmevel.app.businesskit.module.me;

import static com.zalmevel.app.businesskit.module.me.SettingsPath.click;
import static com.zalmevel.app.businesskit.module.me.SettingsPath.fragment;
import static com.zalmevel.app.businesskit.module.me.SettingsPath.idle;
import static com.zalmevel.app.businesskit.module.me.SettingsPath.nextStarted;
import static com.zalmevel.app.businesskit.module.me.SettingsPath.openSettings;
import static com.zalmevel.app.businesskit.module.me.SettingsPath.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.biometrics.BiometricManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.zalmevel.app.businesskit.R;
import com.zalmevel.app.businesskit.activity.H5LoginActivity;
import com.zalmevel.app.businesskit.finger.FingerConfirmDialogFragment;
import com.zalmevel.app.businesskit.module.main.MainActivity;
import com.zalmevel.app.businesskit.module.me.ui.activity.SetPatternActivity;
import com.zalmevel.app.businesskit.module.me.ui.activity.SettingContainActivity;
import com.zalmevel.app.businesskit.util.SecurityUtils;
import com.zalmevel.app.businesslib.module.login.client.LoginClient;
import com.zalmevel.app.util.AppCommonParams.NewAPIConst;
import com.zalmevel.app.util.activitymanager.AppActivityManager;
import com.zalmevel.app.web.WebViewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import standin.server.StandInServer;

/** Settings, "Security": the pattern and fingerprint locks, the re-check interval, device pages. */
@RunWith(RobolectricTestRunner.class)
public class SecurityLockTest {
    /**
     * A new server per test, started on a free port and stopped in tearDown.
     */
    private StandInServer server;
    private SettingContainActivity page;
    /**
     * Kept so tests can pause, stop, restart and resume the security page as the system would.
     */
    private ActivityController<SettingContainActivity> pageController;

    @Before
    public void setUp() throws Exception {
        server = new StandInServer();
        server.start(0);
        MainActivity main = signIn(server, "demo", "demo123");
        SettingContainActivity settings = openSettings(main);
        click(settings.findViewById(R.id.setting_security_layout));
        // The security page is built from the start that settings recorded, and added to
        // SettingsPath.SHOWN so the helpers that act on shown screens include it.
        pageController = Robolectric.buildActivity(SettingContainActivity.class, nextStarted()).setup();
        SettingsPath.SHOWN.add(pageController);
        page = pageController.get();
        idle();
    }

    @After
    public void tearDown() {
        AppActivityManager.getInstance().popAllActivity();
        NewAPIConst.HOST = "";
        server.stop();
    }

    /** Pattern: drawn twice to turn it on (too short or different is refused), drawn to turn it off. */
    @Test
    public void patternLockOnAndOff() throws Exception {
        CompoundButton pattern = page.findViewById(R.id.pattern_lock_switch_button);
        assertFalse(pattern.isChecked());
        click(page.findViewById(R.id.gestures_password));
        // Setting the pattern is a start-for-result, taken from the page's shadow.
        ShadowActivity.IntentForResult request = shadowOf(page).getNextStartedActivityForResult();
        ActivityController<SetPatternActivity> set = Robolectric.buildActivity(SetPatternActivity.class, request.intent).setup();
        TextView hint = set.get().findViewById(R.id.pattern_hint);
        draw(set.get(), 0, 1, 2);
        // Three dots are refused. The hint is the too-short text formatted with 4.
        assertEquals(set.get().getString(R.string.pattern_hint_too_short, 4), hint.getText().toString());
        // A first pattern of four dots is accepted, but a second, different one of five dots gives
        // the mismatch hint.
        draw(set.get(), 0, 1, 2, 5);
        draw(set.get(), 0, 1, 2, 5, 8);
        assertEquals(set.get().getString(R.string.pattern_hint_mismatch), hint.getText().toString());
        // The same four dots twice confirm the pattern and close the screen.
        draw(set.get(), 0, 1, 2, 5);
        draw(set.get(), 0, 1, 2, 5);
        assertTrue(set.get().isFinishing());
        finish(set, request);
        assertTrue(pattern.isChecked());
        assertTrue(SecurityUtils.isOpenPattern());
        // With the pattern on, its settings row appears.
        assertEquals(View.VISIBLE, page.findViewById(R.id.rl_pattern_setting).getVisibility());

        // turning it off asks for the pattern: a wrong one is refused, the right one turns it off
        click(page.findViewById(R.id.gestures_password));
        request = shadowOf(page).getNextStartedActivityForResult();
        // isCheck marks a screen that verifies the saved pattern instead of setting a new one.
        assertTrue(request.intent.getBooleanExtra("isCheck", false));
        ActivityController<SetPatternActivity> check = Robolectric.buildActivity(SetPatternActivity.class, request.intent).setup();
        // A wrong pattern leaves the check screen open.
        draw(check.get(), 3, 4, 5, 8);
        assertFalse(check.get().isFinishing());
        draw(check.get(), 0, 1, 2, 5);
        finish(check, request);
        assertFalse(SecurityUtils.isOpenPattern());
        assertFalse(pattern.isChecked());
    }

    /** The app's lock: back does not pass it, the right pattern does; five wrong ones sign out and the lock goes. */
    @Test
    public void lockGivesWayOnlyToThePattern() throws Exception {
        click(page.findViewById(R.id.gestures_password));
        ShadowActivity.IntentForResult request = shadowOf(page).getNextStartedActivityForResult();
        ActivityController<SetPatternActivity> set = Robolectric.buildActivity(SetPatternActivity.class, request.intent).setup();
        draw(set.get(), 0, 1, 2, 5);
        draw(set.get(), 0, 1, 2, 5);
        finish(set, request);
        assertTrue(SecurityUtils.isOpenPattern());

        // Coming back to the app must raise the lock.
        request = returnToTheApp();
        ActivityController<SetPatternActivity> lock = Robolectric.buildActivity(SetPatternActivity.class, request.intent).setup();
        // Neither system back nor the top bar's back closes the lock.
        lock.get().onBackPressed();
        lock.get().getTopBar().getLeftView().performClick();
        assertFalse(lock.get().isFinishing());
        draw(lock.get(), 0, 1, 2, 5);
        // The right pattern ends the lock with RESULT_OK, and the user stays signed in.
        assertEquals(Activity.RESULT_OK, shadowOf(lock.get()).getResultCode());
        finish(lock, request);
        assertTrue(LoginClient.hasLogin());

        request = returnToTheApp();
        lock = Robolectric.buildActivity(SetPatternActivity.class, request.intent).setup();
        // Five wrong patterns in a row end the lock and sign the user out.
        for (int i = 0; i < 5; i++) {
            draw(lock.get(), 3, 4, 5, 8);
        }
        finish(lock, request);
        assertFalse(LoginClient.hasLogin());
        Intent login = nextStarted();
        // Skips recorded starts until the login page.
        while (login != null && !H5LoginActivity.class.getName().equals(login.getComponent().getClassName())) {
            login = nextStarted();
        }
        assertNotNull(login);
        // signed in again, the app is not locked
        LoginClient.saveHasLogin(true);
        assertFalse(SecurityUtils.isOpenPattern());
    }

    /** The lock counts wrong tries across a turn of the phone: three before it and two after sign out. */
    @Test
    public void wrongTriesOnTheLockOutliveTurningThePhone() throws Exception {
        click(page.findViewById(R.id.gestures_password));
        ShadowActivity.IntentForResult request = shadowOf(page).getNextStartedActivityForResult();
        ActivityController<SetPatternActivity> set = Robolectric.buildActivity(SetPatternActivity.class, request.intent).setup();
        draw(set.get(), 0, 1, 2, 5);
        draw(set.get(), 0, 1, 2, 5);
        finish(set, request);

        request = returnToTheApp();
        ActivityController<SetPatternActivity> lock = Robolectric.buildActivity(SetPatternActivity.class, request.intent).setup();
        // Three wrong tries before the screen is recreated.
        for (int i = 0; i < 3; i++) {
            draw(lock.get(), 3, 4, 5, 8);
        }
        // recreate destroys and rebuilds the activity as a configuration change does.
        lock.recreate(); // turning the phone
        idle();
        draw(lock.get(), 3, 4, 5, 8);
        // The fourth wrong try, right after recreation, shows the wrong-pattern hint with 1. That
        // is one left of five, so the earlier three were kept.
        assertEquals(lock.get().getString(R.string.pattern_hint_wrong, 1),
                ((TextView) lock.get().findViewById(R.id.pattern_hint)).getText().toString());
        draw(lock.get(), 3, 4, 5, 8);
        // The fifth wrong try closes the lock.
        assertTrue(lock.get().isFinishing());
        finish(lock, request);
        assertFalse(LoginClient.hasLogin());
    }

    /** Fingerprint: turned on after a fingerprint is recognised in the dialog (a wrong one is not). */
    @Test
    public void fingerprintLockThroughTheFingerprintDialog() throws Exception {
        // Fakes a usable sensor: the feature is present, biometrics can authenticate, hardware is
        // detected, and one fingerprint is enrolled.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        ShadowBiometricManager biometrics = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(BiometricManager.class));
        biometrics.setCanAuthenticate(true);
        ShadowFingerprintManager fingerprints = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(FingerprintManager.class));
        fingerprints.setIsHardwareDetected(true);
        fingerprints.setDefaultFingerprints(1);
        CompoundButton finger = page.findViewById(R.id.fingerprint_lock_switch_button);

        click(page.findViewById(R.id.finger));
        // The fingerprint dialog is found among the page's fragments.
        FingerConfirmDialogFragment dialog = fragment(page, FingerConfirmDialogFragment.class);
        assertNotNull(dialog);
        // A failed scan shows the verify_error text and leaves the switch off.
        fingerprints.authenticationFails();
        idle();
        assertEquals(page.getString(R.string.verify_error),
                ((TextView) dialog.getView().findViewById(R.id.tv_message_info)).getText().toString());
        assertFalse(finger.isChecked());
        // the screen goes to the background and comes back: the dialog scans again
        pageController.pause().stop();
        idle();
        pageController.restart().resume();
        idle();
        fingerprints.authenticationSucceeds();
        idle();
        assertTrue(finger.isChecked());
        assertTrue(SecurityUtils.isOpenFinger());
        // After success the dialog is gone: either no such fragment remains or it is no longer
        // added.
        assertTrue(fragment(page, FingerConfirmDialogFragment.class) == null || !dialog.isAdded());

        // turning it off needs the fingerprint again
        click(page.findViewById(R.id.finger));
        // Turning it off opens the dialog again, and a recognised finger turns it off.
        assertNotNull(fragment(page, FingerConfirmDialogFragment.class));
        fingerprints.authenticationSucceeds();
        idle();
        assertFalse(finger.isChecked());
        assertFalse(SecurityUtils.isOpenFinger());
    }

    /** Re-check interval: picked on the wheel, saved and shown; device management pages open. */
    @Test
    public void lockIntervalAndDevicePages() throws Exception {
        // Opens the interval wheel.
        click(page.findViewById(R.id.rl_number_pick));
        NumberPicker wheel = testsupport.Views.find(page.getWindow().getDecorView(), NumberPicker.class);
        // The wheel's maximum value must be 30.
        assertEquals(31, wheel.getMaxValue() + 1);
        // Picks 5 and confirms. The saved interval becomes 5 and the row's label starts with "5".
        wheel.setValue(5);
        click(page.findViewById(R.id.tv_finish));
        assertEquals(5, SecurityUtils.getLockInterval());
        assertTrue(((TextView) page.findViewById(R.id.tv_number_pick)).getText().toString().startsWith("5"));

        // a manager of the team sees the team's device pages as well as the own one
        assertEquals(View.VISIBLE, page.findViewById(R.id.setting_login_device_two).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.setting_login_device_three).getVisibility());
        // Rows and URL paths are paired by index. Each row must open WebViewActivity with the full
        // link built from its path.
        int[] rows = {R.id.setting_login_device, R.id.setting_login_device_two, R.id.setting_login_device_three};
        String[] paths = {NewAPIConst.adviceManageOneUrl, NewAPIConst.adviceManageTwoUrl, NewAPIConst.adviceManageThreeUrl};
        for (int i = 0; i < rows.length; i++) {
            click(page.findViewById(rows[i]));
            Intent open = nextStarted();
            assertEquals(WebViewActivity.class.getName(), open.getComponent().getClassName());
            assertEquals(NewAPIConst.getLinkUrl(paths[i]), open.getStringExtra("url"));
        }

        // with a lock on, returning to the app within the interval asks nothing; after it, it asks
        SecurityUtils.saveSecurityStrategyType(SecurityUtils.VALUE_PATTERN_LOCK);
        // The clock moves 4 minutes, under the interval of 5 saved above, and coming back asks
        // nothing. Two minutes more go past the 5, and coming back asks.
        ShadowLooper.idleMainLooper(4, TimeUnit.MINUTES);
        assertFalse(returnToTheAppAsksForThePattern());
        ShadowLooper.idleMainLooper(2, TimeUnit.MINUTES);
        assertTrue(returnToTheAppAsksForThePattern());
    }

    private boolean returnToTheAppAsksForThePattern() {
        return returnToTheApp() != null;
    }

    /** The app goes to the background (every screen stopped) and the security page comes back: the lock screen asked for, or null. */
    private ShadowActivity.IntentForResult returnToTheApp() {
        // Drains earlier recorded starts, so the only starts left are those the return itself
        // causes.
        while (nextStarted() != null) {
            // earlier screens' starts are not of interest here
        }
        // Stops every shown screen, as happens when the app goes to the background.
        SettingsPath.leaveTheApp();
        pageController.restart().resume();
        // Registers the page again after its restart, so the helpers treat it as shown.
        SettingsPath.SHOWN.add(pageController);
        idle();
        // Scans every result-start the page recorded and returns the first verifying pattern
        // screen. Other starts are skipped.
        for (ShadowActivity.IntentForResult next = shadowOf(page).getNextStartedActivityForResult(); next != null;
             next = shadowOf(page).getNextStartedActivityForResult()) {
            if (next.intent.getComponent() != null && SetPatternActivity.class.getName().equals(next.intent.getComponent().getClassName())
                    && next.intent.getBooleanExtra("isCheck", false)) {
                return next;
            }
        }
        return null;
    }

    /** The pattern screen's result goes back to the security page, and the screen goes. */
    private void finish(ActivityController<SetPatternActivity> controller, ShadowActivity.IntentForResult request) {
        ShadowActivity shadow = shadowOf(controller.get());
        // Passes the pattern screen's result code and intent to the page, as the system delivers a
        // result for the original request.
        shadowOf(page).receiveResult(request.intent, shadow.getResultCode(), shadow.getResultIntent());
        // The pattern screen is run down to destroyed, and the idle lets the page act on the
        // result.
        controller.pause().stop().destroy();
        idle();
    }

    /** Drags a finger over the dots (0..8, row by row) of the pattern screen. */
    private static void draw(Activity activity, int... dots) {
        View grid = activity.findViewById(R.id.pattern_view);
        // Dots sit in a 3×3 square sized to the shorter side and centred. For a 900×1200 view,
        // cell is 300, the x offset is 0 and the y offset is 150. Dot 5 (column 2, row 1) is then
        // touched at x = 750, y = 600.
        float cell = Math.min(grid.getWidth(), grid.getHeight()) / 3f;
        // A zero cell means the grid was never laid out, and touches would miss every dot.
        assertTrue(cell > 0);
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < dots.length; i++) {
            float x = (grid.getWidth() - cell * 3) / 2f + cell * (dots[i] % 3 + 0.5f);
            float y = (grid.getHeight() - cell * 3) / 2f + cell * (dots[i] / 3 + 0.5f);
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            // All events share down time t. The first is a down and the rest are moves, 10 ms
            // apart.
            grid.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, action, x, y, 0));
            if (i == dots.length - 1) {
                // The finger lifts 5 ms after the last move, at the last dot.
                grid.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10 + 5, MotionEvent.ACTION_UP, x, y, 0));
            }
        }
        // Runs what the screen posted in reply to the pattern before the caller checks it.
        idle();
    }
}
