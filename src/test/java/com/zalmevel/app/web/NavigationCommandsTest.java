/*
 * Has two tests. The first goes through the signed-in app's screens: the main screen's second tab,
 * then a browser page opened by openLink. It checks hiddenSystemBar, resetNavigation, app-scheme
 * links and the window.close path. The second calls WebViewActivity's launch entries directly for
 * attendance and offline pages, prints through the PrintJobs shadow, and walks back through the
 * web view's history. StandInServerRule supplies the server for each test.
 */
package com.zalmevel.app.web;

import static com.zalmevel.app.web.BridgePage.call;
import static com.zalmevel.app.web.BridgePage.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebMessage;
import android.webkit.WebMessagePort;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.zalmevel.app.basekit.view.TopBar;
import com.zalmevel.app.businesskit.R;
import com.zalmevel.app.businesskit.module.login.StartActivity;
import com.zalmevel.app.businesskit.module.main.MainActivity;
import com.zalmevel.app.util.AppCommonParams.NewAPIConst;
import com.zalmevel.app.util.Constants;
import com.zalmevel.app.web.webviewprocess.view.CustomWebView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

import standin.server.StandInServer;
import testsupport.StandInServerRule;

/**
 * A page hides the main screen's tab bar, changes the browser's top bar and closes itself; the browser
 * opens the attendance pages and offline apps, walks back through the page's history and prints the page.
 */
@RunWith(RobolectricTestRunner.class)
public class NavigationCommandsTest {
    /**
     * The rule owns the server's lifecycle; setUp only takes a reference to it.
     */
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
        // hiddenSystemBar is sent only after switching to the second tab and letting the main
        // looper run.
        tabs.getChildAt(1).performClick();
        idle();
        assertEquals(0, call(main, "hiddenSystemBar", "{}").getInt("errCode"));
        assertEquals(View.GONE, tabs.getVisibility());

        call(main, "openLink", "{\"url\":\"/h5/workbench/expenses\",\"openType\":\"2\"}");
        WebViewActivity page = (WebViewActivity) BridgePage.launchNext();
        TopBar topBar = page.getFragment().getTopBar();
        // true hides the top bar. false shows it again and sets the title, which shows() finds as
        // a TextView anywhere under the bar.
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
        // With the opener's port and message set in Constants, the first finish() evaluates
        // window.close() in the page instead of finishing.
        Constants.mWebViewMsg = new WebMessage("opened");
        page.finish();
        assertEquals("window.close()", shadowOf(BridgePage.webView(page)).getLastEvaluatedJavascript());
        assertFalse(page.isFinishing());
        // The second finish() goes through, so the close is handed to the page only once.
        page.finish();
        assertTrue(page.isFinishing());
    }

    /** No screen of the app opens attendance pages or offline apps, or prints: the browser's entries are driven directly. */
    @Test
    @Config(shadows = PrintJobs.class)
    public void browserOpensAttendanceAndOfflinePagesGoesBackThroughTheHistoryAndPrints() throws Exception {
        // A bare FragmentActivity is the launching context for every launch below.
        Activity caller = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Each pair holds a URL_KEY value and the NewAPIConst path the loaded URL must end with,
        // followed by URL_KEY_PARAM after a '?'. For attendRuleUrl with groupId=7, the URL ends in
        // NewAPIConst.attendRuleUrl + "?groupId=7".
        String[][] pages = {{"attendRuleUrl", NewAPIConst.attendRuleUrl}, {"attendUrl", NewAPIConst.attendUrl}};
        for (String[] attendance : pages) {
            Bundle extras = new Bundle();
            extras.putString("url", "/h5/workbench");
            extras.putString("URL_KEY", attendance[0]);
            extras.putString("URL_KEY_PARAM", "groupId=7");
            WebViewActivity.launch(caller, extras);
            String loaded = shadowOf(BridgePage.webView(BridgePage.launchNext())).getLastLoadedUrl();
            assertTrue(loaded, loaded.endsWith(attendance[1] + "?groupId=7"));
        }

        String offline = "file:///android_asset/offline/expense/index.html";
        // The JSON form of launch takes the address from link_url, which here is loaded exactly as
        // given.
        WebViewActivity.launch(caller, new JSONObject().put("id", "expense").put("link_url", offline));
        WebViewActivity page = (WebViewActivity) BridgePage.launchNext();
        CustomWebView web = BridgePage.webView(page);
        assertEquals(offline, shadowOf(web).getLastLoadedUrl());

        // printH5 gives the print manager a job named printWebview, which the PrintJobs shadow
        // records.
        page.printH5();
        assertEquals(1, PrintJobs.NAMES.size());
        assertEquals("printWebview", PrintJobs.NAMES.get(0));

        // the page went on to a second address: back returns to the first, then closes the page
        shadowOf(web).pushEntryToHistory(offline);
        // With two history entries, the first back is consumed and goes to the first entry. The
        // next back, with one entry left, finishes the page.
        shadowOf(web).pushEntryToHistory(offline + "#/claims");
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        assertTrue(page.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals(offline, web.getOriginalUrl());
        assertFalse(page.isFinishing());
        page.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(page.isFinishing());
    }

    /** The system's print service, keeping the names of the jobs it is given. */
    @Implements(PrintManager.class)
    public static class PrintJobs {
        /**
         * Static, so every shadowed PrintManager in the run adds to this one list.
         */
        static final List<String> NAMES = new ArrayList<>();

        @Implementation
        protected PrintJob print(String name, PrintDocumentAdapter adapter, PrintAttributes attributes) {
            // The caller gets no PrintJob object back.
            NAMES.add(name);
            return null;
        }
    }

    /**
     * Depth-first search of the view tree for a TextView whose text equals the given text exactly.
     * A leaf that is not a TextView, or an empty group, yields false.
     */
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
        /**
         * Each override has an empty body. Messages posted here go nowhere; the test only needs a
         * port object to place in Constants.mWebViewTransPort.
         */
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
