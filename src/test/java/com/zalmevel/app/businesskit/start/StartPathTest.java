/*
 * Runs the app's first start end to end under Robolectric, against a local HTTP server started on
 * a free port for each test. The path is the launcher activity from the manifest, the privacy
 * dialog, the server address screen and then the web login page. The test plays the login page's
 * part: it posts the form with OkHttp and invokes the web view's JavaScript bridge send method by
 * reflection with the server's answer. After log-in it checks the main screen's tabs, the IM
 * connection, the top bar's "+" popup and its three actions, Back handling, a share intent and
 * log-out. Each screen is followed by taking the next started intent from the application shadow
 * and building that activity, while idle pumps the main looper as background threads answer.
 */
package com.zalmevel.app.businesskit.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalmevel.app.businesskit.R;
import com.zalmevel.app.businesskit.activity.H5LoginActivity;
import com.zalmevel.app.businesskit.activity.ServerActivity;
import com.zalmevel.app.businesskit.module.main.MainActivity;
import com.zalmevel.app.businesskit.module.message.conversation.MessageForwardContainerFragment;
import com.zalmevel.app.businesskit.module.message.ui.ShareActivity;
import com.zalmevel.app.businesskit.module.scan.ui.ScanResultActivity;
import com.zalmevel.app.businesslib.module.login.client.LoginClient;
import com.zalmevel.app.imlib.WeaverIMClient;
import com.zalmevel.app.imlib.constant.ConnectionStatus;
import com.zalmevel.app.util.cache.AppCacheUtils;
import com.zalmevel.app.util.cache.utils.CacheType;
import com.zalmevel.app.web.SecurityWebViewActivity;
import com.zalmevel.app.web.WebViewActivity;
import com.zalmevel.app.util.AppCommonParams.NewAPIConst;
import com.zalmevel.app.web.webviewprocess.view.CustomWebView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import standin.imengine.ImServer;
import standin.imengine.ShadowIMSdkEngine;
import standin.server.StandInServer;
import testsupport.ChatScreen;
import testsupport.QrCamera;

/**
 * The start as a user runs it: the launcher from the manifest, the privacy dialog, the server
 * address, the server's login page (the test does the page's part: it posts the form and hands the
 * answer to the bridge's "login" command), the main screen (IM signed in, the top bar's "+" menu, Back), log-out.
 */
@RunWith(RobolectricTestRunner.class)
public class StartPathTest {
    /**
     * Started fresh in setUp and stopped in tearDown, and its base URL is what the server address
     * screen is given.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        NewAPIConst.HOST = ""; // a first start knows no server yet (other tests in this JVM may have set one)
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // a phone's shared storage
        ShadowEnvironment.addExternalDir("sdcard");
        server = new StandInServer();
        // Port 0 lets the system pick a free port, so getBaseUrl is only meaningful after start.
        server.start(0);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void userSignsInReachesTheMainTabsAndLogsOut() throws Exception {
        // The cast holds because openLoginPage returns the H5LoginActivity, whose fragment manager
        // is read below.
        FragmentActivity login = (FragmentActivity) openLoginPage();
        // With a wrong password the server answers status false; nothing is handed to the bridge.
        assertFalse(postLoginForm("demo", "wrong").getBoolean("status"));

        JSONObject withoutKey = signedIn("demo", "demo123");
        // An answer stripped of loginkey must not sign in: hasLogin stays false and a dialog
        // fragment appears on the login page.
        withoutKey.remove("loginkey");
        sendFromPage(login, "login", withoutKey.toString());
        assertFalse(LoginClient.hasLogin());
        boolean dialogShown = false;
        for (Fragment fragment : login.getSupportFragmentManager().getFragments()) {
            // Any DialogFragment among the page's fragments counts, since the check is OR-ed over
            // all of them.
            dialogShown |= fragment instanceof DialogFragment;
        }
        assertTrue(dialogShown);

        sendFromPage(login, "login", signedIn("demo", "demo123").toString());
        assertTrue(LoginClient.hasLogin());
        // Log-in must start MainActivity next, and launchNext fails if a different activity is
        // queued first.
        Activity main = launchNext(MainActivity.class);
        List<String> tabs = new ArrayList<>();
        ViewGroup bar = main.findViewById(R.id.main_bottom_bar);
        for (int i = 0; i < bar.getChildCount(); i++) {
            // The tab labels are read as each child's text, so every child of the bottom bar must
            // be a TextView. There are three tabs, one of them Messages.
            tabs.add(((TextView) bar.getChildAt(i)).getText().toString());
        }
        assertEquals(3, tabs.size());
        assertTrue(tabs.contains("Messages"));
        // Waits up to 30 idle rounds, each sleeping about 1.5 s, for the IM client to connect, and
        // stops early once it is connected.
        for (int i = 0; i < 30 && WeaverIMClient.getInstance().getConnectionStatus() != ConnectionStatus.CONNECTED; i++) {
            idle();
        }
        assertEquals(ConnectionStatus.CONNECTED, WeaverIMClient.getInstance().getConnectionStatus());
        plusMenuStartsAGroupChatOpensDingAndScans(main);
        // after the picker and every tab the bar is still the main screen's: its title, "+", the team panel
        assertEquals(tabs.get(0), ((TextView) main.findViewById(R.id.basekit_top_bar_title)).getText().toString());
        // Clicks the tabs from last to first, so the loop ends on the first tab, whose label is
        // then expected as the title again.
        for (int i = bar.getChildCount() - 1; i >= 0; i--) {
            bar.getChildAt(i).performClick();
            idle();
        }
        assertEquals(tabs.get(0), ((TextView) main.findViewById(R.id.basekit_top_bar_title)).getText().toString());
        assertEquals(Arrays.asList("Group chat", "Ding", "Scan"), plusMenu(main));
        // The menu left open by plusMenu is dismissed before the top bar's left button is tapped.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();
        ((MainActivity) main).getTopBar().getLeftView().performClick();
        idle();
        // The left button shows the side menu, and the activity must not finish.
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_side_menu).getVisibility());
        assertFalse(main.isFinishing());
        main.onBackPressed(); // closes the team panel
        // text shared from another app: the conversation picker opens over the main screen; Back closes it
        Robolectric.buildActivity(ShareActivity.class, new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "minutes")).create();
        // The share activity is only created, and the picker is expected on main's fragment
        // manager under the forward fragment's simple class name.
        idle();
        backClosesThePage(main, MessageForwardContainerFragment.class.getSimpleName());
        // Drops every intent queued so far, so the check after log-out sees only what log-out
        // starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        main.onBackPressed(); // on a bare tab the app goes to the background
        assertTrue(shadowOf(main).isTaskMovedToBack());
        assertFalse(main.isFinishing());

        // Opens the last tab, whose page holds the shown web view that receives the logout command
        // below.
        bar.getChildAt(bar.getChildCount() - 1).performClick();
        idle();
        sendFromPage(main, "logout", "{}");
        assertFalse(LoginClient.hasLogin());
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Log-out must start the web login activity again.
        assertEquals(H5LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    /** The main screen's "+": group chat (pick colleagues, the group named after them, its chat opens), Ding's page, scan. */
    private void plusMenuStartsAGroupChatOpensDingAndScans(Activity main) throws Exception {
        // Each item click closes the popup, so plusMenu is called again before every further item.
        assertEquals(Arrays.asList("Group chat", "Ding", "Scan"), plusMenu(main));
        clickMenuItem("Ding");
        Intent ding = nextStarted();
        assertEquals(WebViewActivity.class.getName(), ding.getComponent().getClassName());
        // The Ding item starts a WebViewActivity whose url extra is exactly the createDingAPI
        // constant.
        assertEquals(NewAPIConst.createDingAPI, ding.getStringExtra("url"));

        // The camera is pointed at a URL before Scan is tapped, so the scan has a result and
        // ScanResultActivity starts.
        QrCamera.pointAt("https://meet.example/room/42");
        plusMenu(main);
        clickMenuItem("Scan");
        assertEquals(ScanResultActivity.class.getName(), nextStarted().getComponent().getClassName());

        plusMenu(main);
        clickMenuItem("Group chat");
        // This first picker is opened only to check that Back closes it; a second one is opened
        // for the actual group.
        idle();
        // the picker page opens over the main screen; Back closes it, the main screen stays
        backClosesThePage(main, "WebViewFragment");
        plusMenu(main);
        clickMenuItem("Group chat");
        idle();
        // the picker page opens over the main screen, for a group chat started from the top bar
        Fragment picker = ((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag("WebViewFragment");
        // The picker URL must contain the select path with maxCount and selectType=1. The first
        // assert uses the URL itself as its failure message.
        assertTrue(picker.getArguments().getString("url"), picker.getArguments().getString("url").contains("/h5/select?maxCount="));
        assertTrue(picker.getArguments().getString("url").contains("&selectType=1"));
        // The page's selectCallback with two selected ids makes the app create a group on the
        // engine's server. groupsOf then returns the groups that hold both 21001 and 31002, and
        // exactly one must exist.
        sendFromPage(picker.getView(), "selectCallback", "{\"selectedIds\":[\"31001\",\"31002\"],\"selectedEIds\":[]}");
        List<ImServer.GroupRec> groups = ShadowIMSdkEngine.engine().server().groupsOf("21001", "31002");
        assertEquals(1, groups.size());
        // named after its members, as the server's directory names them
        assertEquals("Demo User、Alice Chen", groups.get(0).name);
        idle();
        // the new group's chat opens (by its address)
        Intent chat = nextStarted();
        // Skips started intents that carry no data Uri. The chat is the first one that has a Uri,
        // and its group parameter must be the new group's id.
        while (chat != null && chat.getData() == null) {
            chat = nextStarted();
        }
        assertEquals(String.valueOf(groups.get(0).id), chat.getData().getQueryParameter("group"));
    }

    /** The phone's Back on a page open over the main screen: the page closes, the app stays in front. */
    private static void backClosesThePage(Activity main, String tag) {
        FragmentManager fm = ((FragmentActivity) main).getSupportFragmentManager();
        // The page must be present before Back and gone after it, and the task must not move to
        // the back, which is what Back does on a bare tab.
        assertNotNull(fm.findFragmentByTag(tag));
        main.onBackPressed();
        idle();
        assertNull(fm.findFragmentByTag(tag));
        assertFalse(shadowOf(main).isTaskMovedToBack());
    }

    /** Taps the top bar's "+" and returns the names of the menu's items. */
    private static List<String> plusMenu(Activity main) {
        // The looper runs after the tap so the popup is showing before it is fetched from the
        // shadow.
        main.findViewById(R.id.basekit_top_bar_right1).performClick();
        ShadowLooper.idleMainLooper();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        // Laying out the content makes the RecyclerView bind its rows, and only the bound children
        // are read for their names.
        ChatScreen.layOut(menu.getContentView());
        List<String> names = new ArrayList<>();
        RecyclerView list = menu.getContentView().findViewById(R.id.folder_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.pop_item_name)).getText().toString());
        }
        return names;
    }

    /**
     * Taps the item whose text matches in the latest popup, and requires the popup to be closed
     * afterwards.
     */
    private static void clickMenuItem(String name) {
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(ChatScreen.clickText(menu.getContentView(), name));
        ShadowLooper.idleMainLooper();
        assertFalse(menu.isShowing());
    }

    private static Intent nextStarted() {
        // Consumes the next started intent and returns null when none is left.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Launcher, privacy dialog "Agree", server address (when the app asks for one), then the login page. */
    private Activity openLoginPage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The launcher intent comes from the manifest, so the test starts whichever activity the
        // app declares as its launcher.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup();
        idle();
        Dialog privacy = ShadowDialog.getLatestDialog();
        // The privacy steps run only when a dialog is showing; otherwise the flow goes straight to
        // the server and login steps.
        if (privacy != null && privacy.isShowing()) {
            // The dialog's text is found as the TextView containing 《, and it must begin with the
            // welcome sentence.
            TextView content = find(privacy.getWindow().getDecorView(), TextView.class, "《");
            assertTrue(content.getText().toString(), content.getText().toString().startsWith("Welcome to eMobile，"));
            // The first clickable span in that text is the policy link, and clicking it must start
            // SecurityWebViewActivity.
            ClickableSpan policy = ((Spanned) content.getText()).getSpans(0, content.length(), ClickableSpan.class)[0];
            policy.onClick(content);
            // no server known yet: the policy shipped with the app
            Activity page = launchNext(SecurityWebViewActivity.class);
            String url = shadowOf((WebView) page.findViewById(R.id.security_web)).getLastLoadedUrl();
            assertTrue(url, url.startsWith("file:///android_asset/"));
            try (InputStream in = page.getAssets().open(url.substring("file:///android_asset/".length()))) {
                assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("Privacy Policy"));
            }
            page.finish();
            privacy.findViewById(R.id.tv_agree).performClick();
            idle();
            // agreeing lets the vendor push services start
            assertTrue(AppCacheUtils.get(CacheType.DEFAULT, "hw_push_init", false));
        }
        // Follows at most four started activities. The login page ends the search. The server
        // screen gets the base URL and is confirmed. Any other activity is built and passed over.
        // If no login page appears within four, the test fails.
        for (int step = 0; step < 4; step++) {
            Activity next = launchNext(null);
            if (next instanceof H5LoginActivity) {
                return next;
            }
            if (next instanceof ServerActivity) {
                ((EditText) next.findViewById(R.id.server_address)).setText(server.getBaseUrl());
                next.findViewById(R.id.server_confirm).performClick();
                idle();
            }
        }
        throw new AssertionError("no login page");
    }

    private JSONObject postLoginForm(String user, String password) throws Exception {
        // Posts username and password as a form to /papi/passport/login and parses the body as
        // JSON, blocking the test thread until the server answers.
        Request request = new Request.Builder().url(server.getBaseUrl() + "/papi/passport/login")
                .post(new FormBody.Builder().add("username", user).add("password", password).build()).build();
        return new JSONObject(new OkHttpClient().newCall(request).execute().body().string());
    }

    /** What the login page hands to the bridge after the server accepted the form. */
    private JSONObject signedIn(String user, String password) throws Exception {
        JSONObject answer = postLoginForm(user, password);
        assertTrue(answer.getBoolean("status"));
        // The answer's data object, with username and password added, is the JSON the login
        // command receives; put returns the same object, so the calls chain.
        return answer.getJSONObject("data").put("username", user).put("password", password);
    }

    /** The page's script calling a bridge command through the web view's JavaScript object. */
    private void sendFromPage(Activity activity, String command, String json) throws Exception {
        sendFromPage(activity.getWindow().getDecorView(), command, json);
    }

    private void sendFromPage(View page, String command, String json) throws Exception {
        // Finds the first shown CustomWebView under the view and fails if there is none.
        CustomWebView web = find(page, CustomWebView.class);
        assertNotNull(web);
        // Takes the object registered under WebViewJavascriptBridgeNative and calls its
        // send(command, json, callbackId) by reflection with callback id cb1. setAccessible lets
        // the call through even when the class is not public.
        Object bridge = shadowOf(web).getJavascriptInterface("WebViewJavascriptBridgeNative");
        Method send = bridge.getClass().getMethod("send", String.class, String.class, String.class);
        send.setAccessible(true);
        send.invoke(bridge, command, json, "cb1");
        idle();
    }

    private Activity launchNext(Class<?> expected) throws Exception {
        // Builds and sets up the activity named by the next started intent. A non-null expected
        // class must match it, and null accepts any activity.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(next);
        Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        if (expected != null) {
            assertEquals(expected, type);
        }
        Activity activity = Robolectric.buildActivity(type, next).setup().get();
        idle();
        return activity;
    }

    /** Lets the app's network and engine threads answer, running what they post to the main thread. */
    private static void idle() {
        // Fifteen rounds of running the main looper and then sleeping 100 ms give background
        // threads about 1.5 s to post results. A final run handles what arrived during the last
        // sleep. An interrupt only restores the flag, and the loop goes on.
        for (int i = 0; i < 15; i++) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        ShadowLooper.idleMainLooper();
    }

    /**
     * Depth-first search for the first TextView of the given type whose text contains the string.
     * Visibility is not checked, and the method returns null when nothing matches.
     */
    private static <T extends TextView> T find(View view, Class<T> type, String containing) {
        if (type.isInstance(view) && ((TextView) view).getText().toString().contains(containing)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type, containing);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Depth-first search for the first view of the type that isShown reports as visible, which
     * needs every ancestor visible too; returns null when none is found.
     */
    private static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view) && view.isShown()) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
