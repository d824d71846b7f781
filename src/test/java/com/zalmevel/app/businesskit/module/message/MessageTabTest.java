package com.zalmevel.app.businesskit.module.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalmevel.app.businesskit.activity.EmptyActivity;
import com.zalmevel.app.businesskit.application.AppApplication;
import com.zalmevel.app.businesskit.command.base.JsLoginHelper;
import com.zalmevel.app.businesskit.module.main.MainActivity;
import com.zalmevel.app.businesslib.module.login.client.LoginClient;
import com.zalmevel.app.businesslib.result.LoginResult;
import com.zalmevel.app.businesskit.module.message.ui.ConversationActivity;
import com.zalmevel.app.imkit.R;
import com.zalmevel.app.imkit.widget.MessageEditText;
import com.zalmevel.app.imlib.WeaverIMClient;
import com.zalmevel.app.imlib.callback.SendMessageCallback;
import com.zalmevel.app.imlib.constant.ConversationType;
import com.zalmevel.app.imlib.domain.ChatTarget;
import com.zalmevel.app.imlib.domain.MsgObject;
import com.zalmevel.app.imlib.domain.UIMessage;
import com.zalmevel.app.imlib.model.ErrorMsg;
import com.zalmevel.app.util.AppCommonParams.NewAPIConst;
import com.zalmevel.app.util.activitymanager.AppActivityManager;
import com.zalmevel.app.util.cache.AppCacheUtils;
import com.zalmevel.app.util.cache.utils.CacheType;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.imengine.ImEngine;
import standin.imengine.ShadowIMSdkEngine;
import standin.server.StandInServer;
import testsupport.ChatScreen;

/**
 * The message tab of the main screen lists the IM conversations and opens a chat on a tap; a
 * message that comes while the app is in the background puts a notification in the tray, as do a strong remind
 * and a system message.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageTabTest {
    private ImEngine engine;

    /** The privacy terms were agreed at the start; Alice logs in to IM the way the login command does. */
    @Before
    public void logInToIm() throws Exception {
        forgetScreensOfEarlierTests();
        ShadowIMSdkEngine.reset();
        AppApplication.getInstance().initThird();
        settle();
        engine = ShadowIMSdkEngine.engine();
        engine.server().putUser("c1", "u1", "Alice");
        engine.server().putUser("c1", "u2", "Bob");
        JsLoginHelper.initLoginImParams("c1", "u1", false);
        settle();
        assertEquals("c1|u1", engine.loginUser());
    }

    @Test
    public void messageTabListsChatsWithUnreadCountAndOpensTheChat() throws Exception {
        engine.sendFromUser("c1", "u2", "c1", "u1", "are you there?");
        settle();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Activity main = controller.get();
        settle();

        engine.sendFromUser("c1", "u2", "c1", "u1", "the numbers are in");
        settle();
        RecyclerView list = find(main.getWindow().getDecorView(), RecyclerView.class);
        assertNotNull(list);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        assertEquals(1, list.getChildCount());
        View row = list.getChildAt(0);
        assertEquals("Bob", ((TextView) row.findViewById(R.id.et_tv_title)).getText().toString());
        TextView unread = row.findViewById(R.id.tv_unread_count);
        assertEquals(View.VISIBLE, unread.getVisibility());
        assertEquals("2", unread.getText().toString());

        row.performClick();
        Application app = RuntimeEnvironment.getApplication();
        Intent chat = shadowOf(app).getNextStartedActivity();
        assertNotNull(chat);
        ResolveInfo handler = app.getPackageManager().resolveActivity(chat, 0);
        assertEquals(ConversationActivity.class.getName(), handler.activityInfo.name);
        assertEquals("u2", chat.getData().getQueryParameter("uid"));
        controller.pause().stop().destroy();
    }

    /** Each chat's row shows its last message's line: a text and a picture received, a text and a call record sent. */
    @Test
    public void eachChatRowShowsItsLastMessage() throws Exception {
        engine.server().putUser("c1", "u3", "Carol");
        engine.server().putUser("c1", "u4", "Dan");
        engine.sendFromUser("c1", "u2", "c1", "u1", "the numbers are in");
        engine.sendBodyFromUser("c1", "u3", "c1", "u1", "{\"type\":\"2\",\"dt\":[{\"img\":{\"src\":\"img-9\",\"w\":\"40\",\"h\":\"30\"}}]}");
        ChatTarget dan = ChatTarget.getSingleMsgTarget("c1", "u4");
        for (MsgObject sent : Arrays.asList(MsgObject.getTextObject("see you at 5"), MsgObject.getAudioChatObjectWithDuration(65000))) {
            WeaverIMClient.getInstance().sendMessage(dan, sent, new SendMessageCallback() {
                @Override public void onMessageAction(UIMessage message) { }
                @Override public void onError(ErrorMsg e) { throw new AssertionError("send: " + e.getErrorCode()); }
            });
            settle();
        }
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        RecyclerView list = find(controller.get().getWindow().getDecorView(), RecyclerView.class);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        Map<String, String> lines = new HashMap<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            lines.put(((TextView) row.findViewById(R.id.et_tv_title)).getText().toString(),
                    ((TextView) row.findViewById(R.id.et_tv_content)).getText().toString());
        }
        assertEquals("the numbers are in", lines.get("Bob"));
        assertEquals("[Image]", lines.get("Carol"));
        assertEquals("[Voice call]", lines.get("Dan"));
        controller.pause().stop().destroy();
    }

    /** A group a member renames shows its new name in its row. */
    @Test
    public void renamedGroupsRowShowsTheNewName() throws Exception {
        engine.server().putGroup(7L, "Project X", "c1", "u2", "c1|u1");
        engine.sendFromMember(7L, "c1", "u2", "budget due friday");
        settle();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        assertEquals("Project X", firstRowTitle(controller.get()));
        engine.renameFromMember(7L, "c1", "u2", "Launch Week");
        settle();
        assertEquals("Launch Week", firstRowTitle(controller.get()));
        controller.pause().stop().destroy();
    }

    private static String firstRowTitle(Activity main) {
        RecyclerView list = find(main.getWindow().getDecorView(), RecyclerView.class);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return ((TextView) list.getChildAt(0).findViewById(R.id.et_tv_title)).getText().toString();
    }

    @Test
    public void messageInTheBackgroundPutsANotificationWithTheSenderInTheTray() throws Exception {
        engine.sendFromUser("c1", "u2", "c1", "u1", "lunch at noon?");
        settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        List<String> titles = trayTitles();
        assertTrue(titles.toString(), titles.contains("Bob"));
    }

    /** With the main screen in the background, a tap on a chat's notification (a person's, then a group's) opens that chat. */
    @Test
    public void tappedChatNotificationOpensTheChat() throws Exception {
        engine.server().putGroup(41L, "Ops", "c1", "u2", "c1|u1");
        LoginClient.saveHasLogin(true); // signed in to the app
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        controller.pause().stop();

        engine.sendFromUser("c1", "u2", "c1", "u1", "lunch at noon?");
        Intent chat = tapNotification(controller);
        assertEquals(ConversationActivity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(chat, 0).activityInfo.name);
        assertEquals("u2", chat.getData().getQueryParameter("uid"));

        controller.pause().stop();
        engine.sendFromMember(41L, "c1", "u2", "standup moved");
        chat = tapNotification(controller);
        assertEquals("41", chat.getData().getQueryParameter("group"));
        controller.pause().stop().destroy();
    }

    /**
     * With the main screen in the background, a tap on a system message's notification opens its system group: it lists
     * the group's messages in their cards, with no input, and one that comes while it is open.
     */
    @Test
    public void tappedSystemMessageNotificationOpensItsGroup() throws Exception {
        engine.server().putSysGroup(new JSONObject().put("groupId", 7001).put("groupName", "Approvals")
                .put("url", "file:///nonexistent/approvals.png"));
        LoginClient.saveHasLogin(true);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        controller.pause().stop();

        engine.sysMessageToUser(7001, "c1", "u1", "task-9", "Leave request", "Bob asks for Friday off");
        Intent group = tapNotification(controller);
        assertEquals("7001", group.getData().getQueryParameter("sid"));
        assertEquals("Approvals", group.getData().getQueryParameter("title"));
        Activity chat = Robolectric.buildActivity(ConversationActivity.class, group).setup().get();
        settle();
        View screen = chat.getWindow().getDecorView();
        ChatScreen.layOut(screen);
        assertTrue(ChatScreen.hasShownText(screen, "Approvals"));
        assertTrue(ChatScreen.hasShownText(screen, "Leave request"));
        assertTrue(ChatScreen.hasShownText(screen, "Bob asks for Friday off"));
        assertNull("nothing is sent to a system group", find(screen, MessageEditText.class));

        engine.sysMessageToUser(7001, "c1", "u1", "task-10", "Expense report", "Bob filed his taxi fare");
        settle();
        ChatScreen.layOut(screen);
        assertTrue(ChatScreen.hasShownText(screen, "Expense report"));
        assertTrue(ChatScreen.hasShownText(screen, "Leave request"));
        controller.pause().stop().destroy();
    }

    /**
     * With the main screen in the background, a member of a group dings his message: the tray shows the ding
     * with the message's text, and its tap opens the ding's page, which the server serves.
     */
    @Test
    public void dingFromAnotherMemberPutsItInTheTrayAndATapOpensItsPage() throws Exception {
        StandInServer server = new StandInServer();
        server.start(0);
        try {
            NewAPIConst.HOST = server.getBaseUrl();
            engine.server().putGroup(41L, "Ops", "c1", "u2", "c1|u1");
            LoginClient.saveHasLogin(true);
            ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
            settle();
            controller.pause().stop();
            engine.sendFromMember(41L, "c1", "u2", "sign the form");
            settle();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            ((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();

            engine.dingFromMember(41L, "c1", "u2", engine.server().groupMessagesOf(41L).get(0).getString("ser_msgid"));
            settle();
            assertEquals(Arrays.asList("Bob"), trayTitles());
            String dingId = new JSONObject(engine.server().groupMessagesOf(41L).get(0).getString("msg"))
                    .getJSONObject("tk").getString("id");
            String url = tapNotification(controller).getStringExtra("url");
            assertEquals(server.getBaseUrl() + "/sp/im/ding/detail?id=" + dingId, url);
            String page = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute().body().string();
            assertTrue(page, page.contains("Ding " + dingId));
            controller.pause().stop().destroy();
        } finally {
            NewAPIConst.HOST = "";
            server.stop();
        }
    }

    /** Taps the notification in the tray (the system starts its target, EmptyActivity), as the main screen comes back: the screen it opens. */
    private static Intent tapNotification(ActivityController<MainActivity> main) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = null;
        for (int i = 0; i < 50 && shown == null; i++) {
            // a notice with a picture shows once the picture is loaded, on a background thread
            Thread.sleep(50);
            settle();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            for (Notification notification : shadowOf(manager).getAllNotifications()) {
                shown = notification;
            }
        }
        assertNotNull(shown);
        shadowOf(app).clearNextStartedActivities();
        // the empty screen finishes at once
        Robolectric.buildActivity(EmptyActivity.class, shadowOf(shown.contentIntent).getSavedIntent()).setup().pause().stop().destroy();
        main.newIntent(new Intent(app, MainActivity.class)).restart().resume();
        settle();
        // the empty screen brings the main screen back, which opens the chat
        Intent back = null;
        Intent opened = null;
        for (Intent started = shadowOf(app).getNextStartedActivity(); started != null; started = shadowOf(app).getNextStartedActivity()) {
            if (started.getComponent() != null && MainActivity.class.getName().equals(started.getComponent().getClassName())) {
                back = started;
            } else if (started.getData() != null || started.hasExtra("url")) {
                opened = started;
            }
        }
        assertNotNull(back);
        assertNotNull(opened);
        manager.cancelAll();
        return opened;
    }

    /** A strong remind (the engine's strong-remind notice) puts its title and text in the tray. */
    @Test
    public void strongRemindFromAnotherUserPutsItsTitleAndTextInTheTray() throws Exception {
        engine.strongRemindFromUser("c1", "u2", "c1", "u1",
                "{\"dt\":[{\"push\":{\"t\":{\"v\":\"Urgent\"},\"d\":{\"v\":\"Server room is on fire\"}}}]}");
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        for (int i = 0; i < 200 && shadowOf(manager).getAllNotifications().isEmpty(); i++) {
            // the sender's details are looked up on a background thread first
            settle();
            Thread.sleep(50);
        }
        List<String> shown = new ArrayList<>();
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            shown.add(notification.extras.getCharSequence(Notification.EXTRA_TITLE) + ": "
                    + notification.extras.getCharSequence(Notification.EXTRA_TEXT));
        }
        assertTrue(shown.toString(), shown.contains("Urgent: Server room is on fire"));
    }

    /**
     * A system message of a known system group (the engine's system-message notice) puts its title
     * and text in the tray; a tap opens the empty screen aimed at that system group.
     */
    @Test
    public void systemMessagePutsItsTitleAndTextInTheTrayAndATapTargetsItsGroup() throws Exception {
        engine.server().putSysGroup(new JSONObject().put("groupId", 7001).put("groupName", "Approvals")
                .put("url", "file:///nonexistent/approvals.png"));
        engine.sysMessageToUser(7001, "c1", "u1", "task-9", "Leave request", "Bob asks for Friday off");
        for (int i = 0; i < 20; i++) {
            // the system group is fetched first, then its picture is loaded for the notice
            settle();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(50);
        }

        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = null;
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            if ("Leave request".equals(String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TITLE)))) {
                shown = notification;
            }
        }
        assertNotNull(shadowOf(manager).getAllNotifications().toString(), shown);
        assertEquals("Bob asks for Friday off", String.valueOf(shown.extras.getCharSequence(Notification.EXTRA_TEXT)));
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(EmptyActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(2, tap.getIntExtra("EMPTY_TYPE", 0));
        assertTrue(tap.getBooleanExtra("IS_SYSTEM_MSG", false));
        ChatTarget target = tap.getParcelableExtra("EMPTY_CHAT_TARGET");
        assertEquals(ConversationType.SYSTEM, target.getConversationType());
        assertEquals(7001, target.getSysGroupId());
        assertEquals("Approvals", target.getName());
    }

    /**
     * With the private-chat switch on and the @me, @all and reply switches off (the user's switches as the
     * app keeps them for the signed-in account), a mention of the user, an @all and a reply put nothing in the tray;
     * a plain message does.
     */
    @Test
    public void mentionsAndRepliesFollowTheUsersNotificationSwitches() throws Exception {
        LoginResult session = new LoginResult();
        session.cid = "c1";
        session.uid = "u1";
        LoginClient.getInstance().cacheLoginInfo(session);
        AppCacheUtils.putString(CacheType.DEFAULT, "KEY_NOTIFICATION_CONFIG_c1_u1",
                "{\"private\":1,\"callMe\":0,\"callAll\":0,\"reply\":0,\"system\":1,\"entity\":1}");
        engine.server().putUser("c1", "u3", "Carol");
        engine.server().putUser("c1", "u4", "Dave");
        engine.server().putUser("c1", "u5", "Erin");
        engine.sendBodyFromUser("c1", "u3", "c1", "u1", "{\"type\":\"1\",\"dt\":[{\"txt\":{\"v\":\":@u1; look\","
                + "\"aus\":[{\"t\":\"1\",\"cid\":\"c1\",\"id\":\"u1\",\"nm\":\"Alice\"}]}}]}");
        engine.sendBodyFromUser("c1", "u4", "c1", "u1", "{\"type\":\"1\",\"dt\":[{\"txt\":{\"v\":\":@88; all\","
                + "\"aus\":[{\"t\":\"2\",\"cid\":\"10000\",\"id\":\"88\",\"nm\":\"all\"}]}}]}");
        engine.sendBodyFromUser("c1", "u5", "c1", "u1",
                "{\"type\":\"1\",\"rmsg\":{},\"dt\":[{\"txt\":{\"v\":\"agreed\"}}]}");
        engine.sendFromUser("c1", "u2", "c1", "u1", "lunch at noon?");
        settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        List<String> titles = trayTitles();
        assertEquals(titles.toString(), 1, titles.size());
        assertEquals("Bob", titles.get(0));
    }

    /**
     * Screens of earlier tests in this JVM still count in the app's activity tracker (statics
     * persist), some no longer in its stack: they are gone, and the app starts in the background.
     */
    private static void forgetScreensOfEarlierTests() {
        AppActivityManager tracker = AppActivityManager.getInstance();
        for (Activity old : new ArrayList<>(tracker.getActivityStack())) {
            tracker.onActivityDestroyed(old);
        }
        Activity gone = Robolectric.buildActivity(Activity.class).get();
        while (tracker.isForeground()) {
            tracker.onActivityStopped(gone);
        }
    }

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

    private static void settle() throws Exception {
        for (int i = 0; i < 3; i++) {
            ShadowIMSdkEngine.engine().awaitIdle();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The titles of the notifications in the tray. */
    private static List<String> trayTitles() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        List<String> titles = new ArrayList<>();
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            titles.add(String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TITLE)));
        }
        return titles;
    }
}
