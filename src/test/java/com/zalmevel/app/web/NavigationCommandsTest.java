package com.zalmevel.app.web;

import static com.zalmevel.app.web.BridgePage.call;
import static com.zalmevel.app.web.BridgePage.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebMessage;
import android.webkit.WebMessagePort;
import android.widget.TextView;

import com.zalmevel.app.basekit.view.TopBar;
import com.zalmevel.app.businesskit.R;
import com.zalmevel.app.businesskit.module.login.StartActivity;
import com.zalmevel.app.businesskit.module.main.MainActivity;
import com.zalmevel.app.util.Constants;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.StandInServer;
import testsupport.StandInServerRule;

/** A page hides the main screen's tab bar, changes the browser's top bar and closes itself. */
@RunWith(RobolectricTestRunner.class)
public class NavigationCommandsTest {
    @Rule
    public final StandInServerRule app = new StandInServerRule();
    private StandInServer server;

    @Before
    public void setUp() {
        server = app.server();
    }

    @Test
    public void pageHidesTheTabBarSetsItsTopBarAndClosesItself() throws Exception {
        MainActivity main = BridgePage.signIn(server, "demo", "demo123");
        ViewGroup tabs = main.findViewById(R.id.main_bottom_bar);
        tabs.getChildAt(1).performClick();
        idle();
        assertEquals(0, call(main, "hiddenSystemBar", "{}").getInt("errCode"));
        assertEquals(View.GONE, tabs.getVisibility());

        call(main, "openLink", "{\"url\":\"/h5/workbench/expenses\",\"openType\":\"2\"}");
        WebViewActivity page = (WebViewActivity) BridgePage.launchNext();
        TopBar topBar = page.getFragment().getTopBar();
        assertEquals(0, call(page, "resetNavigation", "{\"hideNavegation\":true}").getInt("errCode"));
        assertEquals(View.GONE, topBar.getVisibility());
        assertEquals(0, call(page, "resetNavigation", "{\"hideNavegation\":false,\"title\":\"Expenses\"}").getInt("errCode"));
        assertEquals(View.VISIBLE, topBar.getVisibility());
        assertTrue(shows(topBar, "Expenses"));

        // an app link opens the app's own screen for it, not a browser page
        BridgePage.send(page, "openLink", "{\"url\":\"emobile://module/attend?day=1\"}");
        idle();
        Intent module = BridgePage.nextStarted();
        assertEquals("emobile://module/attend?day=1", module.getDataString());
        assertEquals(StartActivity.class.getName(), page.getPackageManager().resolveActivity(module, 0).activityInfo.name);

        // a page opened by window.open closes through its own window.close()
        Constants.mWebViewTransPort = new OpenerPort();
        Constants.mWebViewMsg = new WebMessage("opened");
        page.finish();
        assertEquals("window.close()", shadowOf(BridgePage.webView(page)).getLastEvaluatedJavascript());
        assertFalse(page.isFinishing());
        page.finish();
        assertTrue(page.isFinishing());
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The message port of the page that opened this one. */
    private static class OpenerPort extends WebMessagePort {
        @Override
        public void postMessage(WebMessage message) {
        }

        @Override
        public void close() {
        }

        @Override
        public void setWebMessageCallback(WebMessageCallback callback) {
        }

        @Override
        public void setWebMessageCallback(WebMessageCallback callback, Handler handler) {
        }
    }
}
