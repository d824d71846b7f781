/*
 * Sets a SoftKeyboardSizeWatchLayout as an activity's content, records the calls to its
 * OnResizeListener, and fakes the soft keyboard by changing the default display's height and
 * dispatching a global layout. Halving the height must give exactly one pop event with a non-zero
 * height. Restoring the height must give a close event, and isSoftKeyboardPop must follow both
 * changes.
 */
package com.zalmevel.app.imkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;

import com.zalmevel.app.imkit.keyboard.widget.SoftKeyboardSizeWatchLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDisplay;

import java.util.ArrayList;
import java.util.List;

/** The keyboard-height layout tells its listeners when the soft keyboard opens (with its height) and closes. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class KeyboardHeightLayoutTest {

    @Test
    public void keyboardOpenAndCloseReachTheListeners() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SoftKeyboardSizeWatchLayout layout = new SoftKeyboardSizeWatchLayout(activity, null);
        activity.setContentView(layout);
        final List<String> events = new ArrayList<>();
        layout.addOnResizeListener(new SoftKeyboardSizeWatchLayout.OnResizeListener() {
            @Override public void OnSoftPop(int keyboardHeight) { events.add("pop " + keyboardHeight); }
            @Override public void OnSoftClose() { events.add("close"); }
        });
        // The looper is idled so the first layout runs and the decor view has a real height to
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        View decor = activity.getWindow().getDecorView();
        int screen = decor.getHeight();

        // the keyboard takes the lower half: the visible window frame ends above it
        shadowOf(ShadowDisplay.getDefaultDisplay()).setHeight(screen - screen / 2);
        // The listeners are checked right after a global layout pass, so one is dispatched by hand
        // after each display change.
        decor.getViewTreeObserver().dispatchOnGlobalLayout();
        assertEquals(1, events.size());
        assertTrue(events.get(0), events.get(0).startsWith("pop ") && !"pop 0".equals(events.get(0)));
        assertTrue(layout.isSoftKeyboardPop());

        shadowOf(ShadowDisplay.getDefaultDisplay()).setHeight(screen);
        decor.getViewTreeObserver().dispatchOnGlobalLayout();
        assertEquals(2, events.size());
        assertEquals("close", events.get(1));
        assertFalse(layout.isSoftKeyboardPop());
    }
}
