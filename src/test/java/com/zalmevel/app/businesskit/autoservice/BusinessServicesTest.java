/*
 * Checks that EmobileServiceLoader.load returns this module's implementation for six service
 * interfaces, and that four of them work inside a Robolectric activity. ImService adds an emoji
 * row to a long-press menu, and IBaseKitService reports the screen width. IAppLandModeService
 * starts WebViewActivity with url and title extras. IImagePreviewService builds a watermark
 * WebView and attaches it to the content view. The tests share no state; each builds its own
 * activity.
 */
package com.zalmevel.app.businesskit.autoservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.blankj.utilcode.util.SizeUtils;
import com.zalmevel.app.basekit.autoservice.IBaseKitService;
import com.zalmevel.app.callkit.autoservice.CallKitService;
import com.zalmevel.app.imkit.autoservice.IAppLandModeService;
import com.zalmevel.app.util.AppCommonParams.NewAPIConst;
import com.zalmevel.app.util.autoservice.EmobileServiceLoader;
import com.zalmevel.app.util.autoservice.IClearCacheService;
import com.zalmevel.app.util.autoservice.IImagePreviewService;
import com.zalmevel.app.util.autoservice.ImService;
import com.zalmevel.app.util.autoservice.PopMenuEmojiViewClickListener;
import com.zalmevel.app.web.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/**
 * The business module's service implementations, as the other modules find them through
 * EmobileServiceLoader, each doing one of its jobs.
 */
@RunWith(RobolectricTestRunner.class)
public class BusinessServicesTest {

    @Test
    public void eachServiceIsFoundThroughTheLoader() {
        // The instanceof checks fail on null, so load must return a non-null instance of each
        // implementation.
        assertTrue(EmobileServiceLoader.load(CallKitService.class) instanceof CallKitServiceImp);
        assertTrue(EmobileServiceLoader.load(IAppLandModeService.class) instanceof IAppLandModeServiceImp);
        assertTrue(EmobileServiceLoader.load(IBaseKitService.class) instanceof IBaseKitServiceImp);
        assertTrue(EmobileServiceLoader.load(IClearCacheService.class) instanceof IClearCacheServiceImp);
        assertTrue(EmobileServiceLoader.load(IImagePreviewService.class) instanceof IImagePreviewServiceImp);
        assertTrue(EmobileServiceLoader.load(ImService.class) instanceof ImServiceImp);
    }

    /** The long-press menu gets the emoji row on top; expanding it hides the menu's other items. */
    @Test
    public void imServiceAddsTheEmojiRowToALongPressMenu() {
        // A 100 by 100 LinearLayout holding two TextViews stands for a long-press menu with two
        // items.
        Activity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        LinearLayout menu = new LinearLayout(activity);
        activity.setContentView(menu, new LinearLayout.LayoutParams(100, 100));
        TextView copy = new TextView(activity);
        TextView forward = new TextView(activity);
        menu.addView(copy);
        menu.addView(forward);
        final List<String> events = new ArrayList<>();
        // The listener records each callback as text, so the test can check which callbacks fired
        // and in what order.
        EmobileServiceLoader.load(ImService.class).addPopMenuEmojiView(menu, 2, false, new PopMenuEmojiViewClickListener() {
            @Override
            public void onEmojiClick(String emoji) {
                events.add("emoji " + emoji);
            }

            @Override
            public void onExpandClick(boolean expand) {
                events.add("expand " + expand);
            }
        });
        // After the call the menu has three children. The new row sits at index 0 and is neither
        // item, and the menu's width becomes 300 dp in pixels instead of the 100 px it was given.
        assertEquals(3, menu.getChildCount());
        assertEquals(SizeUtils.dp2px(300), menu.getLayoutParams().width);
        View row = menu.getChildAt(0);
        assertFalse(row == copy || row == forward);
        // the row's expand button: the menu's items give way to the emoji list
        List<View> clickable = new ArrayList<>();
        // Clickable views are gathered depth-first, parent before children. The first one is taken
        // as an emoji and the last as the expand button.
        collectClickable(row, clickable);
        assertFalse(clickable.isEmpty());
        clickable.get(0).performClick();
        assertTrue(events.toString(), events.get(0).startsWith("emoji "));
        clickable.get(clickable.size() - 1).performClick();
        // Posted work runs before the checks. Expanding must report "expand true" and hide both
        // menu items.
        ShadowLooper.idleMainLooper();
        assertTrue(events.toString(), events.contains("expand true"));
        assertEquals(View.GONE, copy.getVisibility());
        assertEquals(View.GONE, forward.getVisibility());
    }

    /** The screen width the conversation list lays its rows out with. */
    @Test
    public void baseKitServiceGivesTheScreenWidth() {
        Application app = RuntimeEnvironment.getApplication();
        IBaseKitService service = EmobileServiceLoader.load(IBaseKitService.class);
        // The width must equal widthPixels from the application's display metrics. Under the
        // test's default configuration, isLargeDevice is false.
        assertEquals(app.getResources().getDisplayMetrics().widthPixels, service.getScreenWidth(app));
        assertFalse(service.isLargeDevice());
    }

    /** A chat's link opens in the app's web page through the land-mode service. */
    @Test
    public void landModeServiceOpensAWebPage() {
        Activity chat = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        EmobileServiceLoader.load(IAppLandModeService.class).startWebView(chat, "https://example.org/notes", "Notes", true);
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(open);
        assertEquals(WebViewActivity.class.getName(), open.getComponent().getClassName());
        // The started intent carries the link and the title as the "url" and "title" extras.
        assertEquals("https://example.org/notes", open.getStringExtra("url"));
        assertEquals("Notes", open.getStringExtra("title"));
    }

    /** The image preview lays the team's watermark page over the whole screen. */
    @Test
    public void imagePreviewServiceShowsTheWatermark() {
        Activity preview = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        IImagePreviewService service = EmobileServiceLoader.load(IImagePreviewService.class);
        View watermark = service.obtainWatermarkWebView(preview);
        assertTrue(watermark instanceof android.webkit.WebView);
        // The WebView's last loaded url must end with WATERMARK_URL, so a host may come before it.
        assertTrue(shadowOf((android.webkit.WebView) watermark).getLastLoadedUrl().endsWith(NewAPIConst.WATERMARK_URL));
        service.showWatermark(preview, watermark);
        // showWatermark must add the view directly to the activity's android.R.id.content frame;
        // the check compares by identity.
        assertTrue(watermark.getParent() == preview.findViewById(android.R.id.content));
    }

    /**
     * Adds a view before its children, so the list order is depth-first.
     */
    private static void collectClickable(View view, List<View> out) {
        if (view.isClickable()) {
            out.add(view);
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                collectClickable(((android.view.ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
