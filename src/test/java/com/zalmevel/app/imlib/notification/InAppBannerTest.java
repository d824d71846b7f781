/*
 * Tests the message banner shown while a screen of the app is open. Each test logs in through
 * ImSession and registers AppActivityManager for lifecycle events before opening a
 * FragmentActivity. The engine then delivers a message and the main-looper clock is advanced. The
 * test finds the banner among the window roots from WindowManagerGlobal by its title view and
 * sends it synthetic touches. The swipe test expects the banner to detach after a sideways drag.
 * The tap test expects the banner to take on a second chat's sender and then open that chat.
 */
package com.zalmevel.app.imlib.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.zalmevel.app.imlib.R;
import com.zalmevel.app.imlib.domain.ChatTarget;
import com.zalmevel.app.util.activitymanager.AppActivityManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.imengine.ShadowIMSdkEngine;
import testsupport.ImSession;

/** A message while the app is open shows a banner at the top of the screen; swiping it sideways dismisses it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class InAppBannerTest {
    /**
     * Passed to ImSession.logIn, which adds its callback results here.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * Kept in a field so closeScreen can destroy it; it stays null if a test fails before opening
     * a screen.
     */
    private ActivityController<FragmentActivity> screen;

    /** The screen goes when the test ends, so the next test's banner is not put over it. */
    @After
    public void closeScreen() {
        if (screen != null) {
            screen.pause().stop().destroy();
        }
    }

    @Test
    public void aMessageInTheForegroundShowsABannerThatASidewaysSwipeDismisses() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        logIn(app);
        // Registered before the screen is built, so the manager sees that activity's lifecycle
        // events from creation on.
        app.registerActivityLifecycleCallbacks(AppActivityManager.getInstance());
        openScreen();

        ShadowIMSdkEngine.engine().sendFromUser("c1", "u2", "c1", "u1", "lunch at noon?");
        settle();
        // Advances the main-looper clock by 3 s, so delayed posts due within that time run and the
        // banner has appeared.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        View banner = banner();
        assertNotNull("banner shown", banner);
        assertEquals("Bob", ((TextView) banner.findViewById(R.id.overlay_msg_title)).getText().toString());
        assertTrue(((TextView) banner.findViewById(R.id.overlay_msg_content)).getText().toString().contains("lunch at noon?"));

        View card = banner.findViewById(R.id.overlay_rl_layout);
        long t = SystemClock.uptimeMillis();
        // x goes from 600 to 300 to 20 and then up, a 580-pixel leftward drag in 150 ms with y
        // fixed at 100.
        card.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 600, 100, 0));
        card.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 300, 100, 0));
        card.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 20, 100, 0));
        card.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 20, 100, 0));
        // At most 3 + 1 = 4 s have passed since the banner appeared, under its 5 s timeout, so
        // only the swipe can have removed it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse("banner gone after the swipe, before its 5 s timeout", banner.isAttachedToWindow());
    }

    /**
     * A message from a second chat while the banner is up replaces the banner's text, and a tap on the
     * banner then opens that second chat, not the first one.
     */
    @Test
    public void aTapOnABannerUpdatedByAnotherChatOpensThatChat() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        logIn(app);
        // Added after logIn, because logIn resets the engine and would drop a user put in before
        // it.
        ShadowIMSdkEngine.engine().server().putUser("c1", "u3", "Carol");
        app.registerActivityLifecycleCallbacks(AppActivityManager.getInstance());
        // Kept so the chat the tap starts can be read from its shadow.
        FragmentActivity page = openScreen();

        ShadowIMSdkEngine.engine().sendFromUser("c1", "u2", "c1", "u1", "lunch at noon?");
        settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNotNull("banner shown", banner());
        ShadowIMSdkEngine.engine().sendFromUser("c1", "u3", "c1", "u1", "meeting moved to 3pm");
        settle();
        // The second message lands while the first banner is still up, 3 s after it appeared.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        View banner = banner();
        assertNotNull("banner still shown", banner);
        assertEquals("Carol", ((TextView) banner.findViewById(R.id.overlay_msg_title)).getText().toString());
        View card = banner.findViewById(R.id.overlay_rl_layout);
        long t = SystemClock.uptimeMillis();
        // Down and up at the same point 80 ms apart make a tap with no movement.
        card.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 100, 0));
        card.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, 300, 100, 0));
        // Runs the posted click work without advancing the clock.
        shadowOf(Looper.getMainLooper()).idle();

        Intent opened = shadowOf(page).getNextStartedActivity();
        assertNotNull("a tap opens a chat", opened);
        // The started chat's target travels as a parcelable extra; uid u3 means Carol's chat, not
        // Bob's.
        ChatTarget target = opened.getParcelableExtra("EMPTY_CHAT_TARGET");
        assertEquals("the chat of the message the banner shows", "u3", target.getUid());
    }

    private FragmentActivity openScreen() {
        screen = Robolectric.buildActivity(FragmentActivity.class).setup();
        return screen.get();
    }

    /** The banner's window (a popup over the screen), or null. */
    private static View banner() {
        // Scans every window root and returns the first attached one holding the banner title, so
        // detached roots from dismissed banners are skipped.
        for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
            View title = root.findViewById(R.id.overlay_msg_title);
            if (title != null && root.isAttachedToWindow()) {
                return root;
            }
        }
        return null;
    }

    /**
     * Resets the engine, seeds Alice and Bob, then logs in as u1.
     */
    private void logIn(Application app) throws Exception {
        ShadowIMSdkEngine.reset();
        ShadowIMSdkEngine.engine().server().putUser("c1", "u1", "Alice");
        ShadowIMSdkEngine.engine().server().putUser("c1", "u2", "Bob");
        ImSession.logIn(app, "c1", "u1", events);
    }

    private static void settle() throws Exception {
        for (int i = 0; i < 3; i++) {
            ShadowIMSdkEngine.engine().awaitIdle();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
