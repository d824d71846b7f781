package com.zalmevel.app.businesskit.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.zalmevel.app.businesskit.R;
import com.zalmevel.app.businesskit.activity.H5LoginActivity;
import com.zalmevel.app.businesskit.activity.ServerActivity;
import com.zalmevel.app.businesskit.module.main.MainActivity;
import com.zalmevel.app.businesskit.module.message.ui.ConversationActivity;
import com.zalmevel.app.businesslib.module.login.client.LoginClient;
import com.zalmevel.app.imlib.domain.ConversationItem;
import com.zalmevel.app.util.AppCommonParams.NewAPIConst;
import com.zalmevel.app.util.activitymanager.AppActivityManager;
import com.zalmevel.app.web.webviewprocess.view.CustomWebView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import standin.imengine.ShadowIMSdkEngine;
import standin.server.StandInServer;
import testsupport.ChatScreen;

/**
 * The team panel of the main screen (top bar's left button): the account's teams with the other
 * teams' unread messages, and switching to another team from it.
 */
@RunWith(RobolectricTestRunner.class)
public class SwitchTeamTest {
    private StandInServer server;
    private String hostBefore;

    @Before
    public void setUp() throws Exception {
        // a device has shared storage (the device id is kept there)
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.addExternalDir("sdcard");
        ShadowIMSdkEngine.reset();
        hostBefore = NewAPIConst.HOST;
        server = new StandInServer();
        server.start(0);
    }

    @After
    public void tearDown() {
        // the user signs out and the screens go, so the next start begins signed out
        Activity current = AppActivityManager.getInstance().getCurrentActivity();
        if (current != null && LoginClient.hasLogin()) {
            LoginOutUtil.quitLogin(current);
            idle();
        }
        AppActivityManager.getInstance().popAllActivity();
        // the server address outlives the app in this JVM: the next start asks for one again
        NewAPIConst.HOST = hostBefore;
        server.stop();
    }

    /**
     * One sign-in per JVM-wide app state: the panel's unread badge (job 14), a switch the server
     * refuses, then the switch to the other team (job 13).
     */
    @Test
    public void teamPanelShowsOtherTeamUnreadAndSwitchesToPartnerStudio() throws Exception {
        ShadowIMSdkEngine.engine().server().putUser("21002", "20002", "Partner Colleague");
        ShadowIMSdkEngine.engine().sendFromUser("21002", "20002", "21002", "20001", "see you at 3");
        ShadowIMSdkEngine.engine().sendFromUser("21002", "20002", "21002", "20001", "room B");
        ShadowIMSdkEngine.engine().awaitIdle();
        MainActivity main = signIn("demo", "demo123");
        assertEquals("21001|31001", ShadowIMSdkEngine.engine().loginUser());
        assertEquals("#FF0560A3", main.getTopBar().getBackgroundColor()); // the team's colour

        // the team panel: its header names the user and department as the server's directory has them; both teams,
        // the other one with its unread messages, also on the top bar
        openTeamPanel(main);
        View header = main.findViewById(R.id.main_side_menu);
        assertEquals("Demo User", ((TextView) header.findViewById(R.id.et_tv_title)).getText().toString());
        assertEquals("Product", ((TextView) header.findViewById(R.id.et_tv_department)).getText().toString());
        assertEquals("2", ((TextView) row(main, "Partner Studio").findViewById(R.id.tv_unread_count)).getText().toString());
        assertEquals(View.GONE, row(main, "Demo Company").findViewById(R.id.tv_unread_count).getVisibility());
        TextView badge = main.getTopBar().getBackNumtext();
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("2", badge.getText().toString());

        // the team one is in: the server refuses, nothing changes
        row(main, "Demo Company").performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.em_dialog_confirm).performClick();
        idle();
        assertEquals("You are already in this team", ShadowToast.getTextOfLatestToast());
        assertEquals("21001", LoginClient.getLoginCid());

        // the other team: confirm, and the app is signed in there, IM included, main screen reloaded
        row(main, "Partner Studio").performClick();
        idle();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) confirm.findViewById(R.id.em_dialog_content)).getText().toString().contains("Partner Studio"));
        confirm.findViewById(R.id.em_dialog_confirm).performClick();
        idle();
        assertTrue(LoginClient.hasLogin());
        assertEquals("21002", LoginClient.getLoginCid());
        assertEquals("20001", LoginClient.getLoginUid());
        assertEquals("21002|20001", ShadowIMSdkEngine.engine().loginUser());
        assertTrue(main.isOncreate);
        assertEquals("#FFFFFFFF", main.getTopBar().getBackgroundColor()); // Partner Studio's white bar, dark title
        assertEquals("#FF000000", main.getTopBar().getTitleColor());
        ViewGroup tabs = main.findViewById(R.id.main_bottom_bar);
        assertEquals(3, tabs.getChildCount());

        // signing out from a web tab still works after the switch
        tabs.getChildAt(tabs.getChildCount() - 1).performClick();
        idle();
        sendFromPage(main, "logout", "{}");
        assertFalse(LoginClient.hasLogin());
    }

    /**
     * After a switch from the main screen's panel, the panel shows the team signed into
     * (header, current team) and the message tab that team's chats, which open; switching back works the same.
     * The team button counts the other teams' unread messages from the start and after each switch.
     */
    @Test
    public void teamPanelAndMessageTabFollowSwitchAndSwitchBack() throws Exception {
        ShadowIMSdkEngine.engine().server().putUser("21002", "20002", "Partner Colleague");
        ShadowIMSdkEngine.engine().sendFromUser("21001", "31002", "21001", "31001", "lunch?");
        ShadowIMSdkEngine.engine().sendFromUser("21002", "20002", "21002", "20001", "see you at 3");
        ShadowIMSdkEngine.engine().sendFromUser("21002", "20002", "21002", "20001", "room B");
        ShadowIMSdkEngine.engine().server().putUser("21002", "20003", "Quinn Lee");
        ShadowIMSdkEngine.engine().sendFromUser("21002", "20003", "21002", "20001", "minutes attached");
        ShadowIMSdkEngine.engine().awaitIdle();
        MainActivity main = signIn("demo", "demo123");
        assertEquals(Collections.singletonList("Alice Chen"), chats(main));
        assertEquals("3", badge(main)); // before the panel opens
        openTeamPanel(main);
        switchTo(main, "Partner Studio");
        assertEquals("21002", LoginClient.getLoginCid());
        assertEquals("1", badge(main)); // Alice's message in Demo Company
        assertPanel(main, "Projects", "Partner Studio");
        assertEquals(Arrays.asList("Quinn Lee", "Partner Colleague"), chats(main));
        assertTrue(ChatScreen.clickText(main.findViewById(R.id.main_content), "Partner Colleague"));
        idle();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<ConversationActivity> chat = Robolectric.buildActivity(ConversationActivity.class, next).setup();
        idle();
        assertNotNull(ChatScreen.row(chat.get(), "room B"));
        chat.pause().stop().destroy();
        idle();

        switchTo(main, "Demo Company");
        assertEquals("21001|31001", ShadowIMSdkEngine.engine().loginUser());
        assertEquals("1", badge(main)); // Quinn's chat in Partner Studio was left unread
        assertPanel(main, "Product", "Demo Company");
        assertEquals(Collections.singletonList("Alice Chen"), chats(main));
    }

    /**
     * From the start as the README has it (the server holds demo's two identities): the team button
     * counts a message waiting in Partner Studio after sign-in, after signing out and in, on a new main screen
     * (which prints no exception), and messages that reach Partner Studio while demo stays in Demo Company.
     */
    @Test
    public void teamButtonCountsOtherTeamsMessagesOnEveryMainScreenAndAsTheyCome() throws Exception {
        ShadowIMSdkEngine.engine().sendFromUser("21002", "20002", "21002", "20001", "hello");
        ShadowIMSdkEngine.engine().awaitIdle();
        MainActivity main = signIn("demo", "demo123");
        assertEquals("1", badge(main));
        ViewGroup tabs = main.findViewById(R.id.main_bottom_bar);
        tabs.getChildAt(tabs.getChildCount() - 1).performClick(); // Me
        idle();
        sendFromPage(main, "logout", "{}");
        assertEquals("1", badge(signIn("demo", "demo123")));

        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        PrintStream err = System.err;
        System.setErr(new PrintStream(printed, true));
        try {
            ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
            idle();
            assertEquals("1", badge(screen.get()));
            main = screen.recreate().get(); // turning the phone
            idle();
        } finally {
            System.setErr(err);
        }
        assertFalse(printed.toString(), printed.toString().contains("SwitchTeamFragment.getOtherTeamSessionList"));
        assertEquals("1", badge(main));

        ShadowIMSdkEngine.engine().sendFromUser("21002", "20003", "21002", "20001", "minutes attached");
        ShadowIMSdkEngine.engine().sendFromUser("21002", "20002", "21002", "20001", "and the slides");
        ShadowIMSdkEngine.engine().awaitIdle();
        idle();
        assertEquals("3", badge(main));
        openTeamPanel(main);
        assertEquals("3", ((TextView) row(main, "Partner Studio").findViewById(R.id.tv_unread_count)).getText().toString());
    }

    /** The other teams' unread count on the team button ("" when none shows). */
    private static String badge(MainActivity main) {
        TextView badge = main.getTopBar().getBackNumtext();
        return badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : "";
    }

    /** The titles of the message tab's chat rows. */
    private static List<String> chats(MainActivity main) {
        View tab = main.findViewById(R.id.main_content);
        ChatScreen.layOut(tab);
        List<TextView> views = new ArrayList<>();
        collect(tab, TextView.class, views);
        List<String> titles = new ArrayList<>();
        for (TextView view : views) {
            if (view.getId() == R.id.et_tv_title) {
                titles.add(view.getText().toString());
            }
        }
        return titles;
    }

    private void switchTo(MainActivity main, String team) {
        row(main, team).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.em_dialog_confirm).performClick();
        idle();
    }

    /** Opens the panel and checks its header's department and the team it marks as current. */
    private void assertPanel(MainActivity main, String department, String currentTeam) {
        openTeamPanel(main);
        assertEquals("Demo User", ((TextView) main.findViewById(R.id.main_side_menu).findViewById(R.id.et_tv_title)).getText().toString());
        assertEquals(department, ((TextView) main.findViewById(R.id.main_side_menu).findViewById(R.id.et_tv_department)).getText().toString());
        List<RecyclerView> lists = new ArrayList<>();
        collect(main.findViewById(R.id.fr_subConversationList), RecyclerView.class, lists);
        String current = null;
        for (Object item : ((BaseQuickAdapter<?, ?>) lists.get(0).getAdapter()).getData()) {
            current = ((ConversationItem) item).isCurrentTeam ? ((ConversationItem) item).title : current;
        }
        assertEquals(currentTeam, current);
    }

    private void openTeamPanel(MainActivity main) {
        main.getTopBar().getLeftView().performClick();
        idle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_side_menu).getVisibility());
    }

    /** The row of the team panel whose title is the team's name. */
    private static View row(Activity activity, String team) {
        ViewGroup list = activity.findViewById(R.id.fr_subConversationList);
        List<TextView> titles = new ArrayList<>();
        collect(list, TextView.class, titles);
        for (TextView title : titles) {
            if (title.getId() == R.id.et_tv_title && team.equals(title.getText().toString())) {
                View row = title;
                while (row.getParent() != null && !(row.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) {
                    row = (View) row.getParent();
                }
                return row;
            }
        }
        throw new AssertionError("no row " + team);
    }

    // ------------------------------------------------------------------ signing in, as StartPathTest

    private MainActivity signIn(String user, String password) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup();
        idle();
        Dialog privacy = ShadowDialog.getLatestDialog();
        if (privacy != null && privacy.isShowing()) {
            privacy.findViewById(R.id.tv_agree).performClick();
            idle();
        }
        Activity login = null;
        for (int step = 0; step < 4 && login == null; step++) {
            Activity next = launchNext();
            if (next instanceof H5LoginActivity) {
                login = next;
            } else if (next instanceof ServerActivity) {
                ((EditText) next.findViewById(R.id.server_address)).setText(server.getBaseUrl());
                next.findViewById(R.id.server_confirm).performClick();
                idle();
            }
        }
        assertNotNull(login);
        Request request = new Request.Builder().url(server.getBaseUrl() + "/papi/passport/login")
                .post(new FormBody.Builder().add("username", user).add("password", password).build()).build();
        JSONObject answer = new JSONObject(new OkHttpClient().newCall(request).execute().body().string());
        JSONObject data = answer.getJSONObject("data").put("username", user).put("password", password);
        sendFromPage(login, "login", data.toString());
        return (MainActivity) launchNext();
    }

    /** The page's script calling a bridge command through the web view's JavaScript object. */
    private static void sendFromPage(Activity activity, String command, String json) throws Exception {
        CustomWebView web = find(activity.getWindow().getDecorView(), CustomWebView.class);
        assertNotNull(web);
        Object bridge = shadowOf(web).getJavascriptInterface("WebViewJavascriptBridgeNative");
        Method send = bridge.getClass().getMethod("send", String.class, String.class, String.class);
        send.setAccessible(true);
        send.invoke(bridge, command, json, "cb1");
        idle();
    }

    private Activity launchNext() throws Exception {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(next);
        Activity activity = Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        idle();
        return activity;
    }

    /** Lets the app's network and engine threads answer, running what they post to the main thread. */
    private static void idle() {
        for (int i = 0; i < 15; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        ShadowLooper.idleMainLooper();
    }

    private static <T> T find(View view, Class<T> type) {
        List<T> found = new ArrayList<>();
        collect(view, type, found);
        for (T t : found) {
            if (((View) t).isShown()) {
                return t;
            }
        }
        return null;
    }

    private static <T> void collect(View view, Class<T> type, List<T> out) {
        if (type.isInstance(view)) {
            out.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), type, out);
            }
        }
    }
}
