package com.zalmevel.app.businesskit.module.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Views.find;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.zalmevel.app.basekit.base.BaseFragment;
import com.zalmevel.app.basekit.view.TopBar;
import com.zalmevel.app.businesskit.module.message.ui.ConversationActivity;
import com.zalmevel.app.businesskit.module.message.ui.fragment.ConversationContainerFragment;
import com.zalmevel.app.businesskit.module.message.ui.fragment.ConversationListFragment;
import com.zalmevel.app.businesskit.util.AppLandModeManager;
import com.zalmevel.app.businesslib.module.login.client.LoginClient;
import com.zalmevel.app.businesslib.result.LoginResult;
import com.zalmevel.app.imkit.ContainerActivity;
import com.zalmevel.app.imkit.WeaverIM;
import com.zalmevel.app.imkit.R;
import com.zalmevel.app.imkit.widget.MessageEditText;
import com.zalmevel.app.imkit.widget.chat.AbstractMessageView;
import com.zalmevel.app.imlib.callback.PageResultCallback;
import com.zalmevel.app.imlib.model.Message;
import com.zalmevel.app.imlib.sdk.param.GetMsgParam;
import com.zalmevel.app.imlib.sdk.request.SingleChatMsgClient;
import com.zalmevel.app.util.AppCommonParams.NewAPIConst;
import com.zalmevel.app.util.cache.GsonUtil;
import com.zalmevel.app.imlib.WeaverIMClient;
import com.zalmevel.app.imlib.domain.ChatTarget;
import com.zalmevel.app.imlib.domain.ConversationItem;
import com.zalmevel.app.imlib.domain.UIMessage;
import com.zalmevel.app.util.language.LanguageUtil;
import com.zalmevel.app.imlib.model.ErrorMsg;
import com.zalmevel.app.web.BridgePage;
import com.zalmevel.app.web.offlineApp.OfflineAppManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import com.zalmevel.app.util.dialog.EMobileDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.imengine.ShadowIMSdkEngine;
import standin.server.StandInServer;
import testsupport.ChatScreen;
import testsupport.ImSession;
import testsupport.StandInSignIn;

/** Opening a chat: the chat Uri leads to the chat screen; a text typed and sent there reaches the chat history;
 * a message from the other user shows in the open chat, and a long press on his avatar mentions him; the top bar's
 * chat info of a single and of a group chat; an open group chat follows a rename, members coming and going, the user's
 * remark, an ended topic and a ding, and one that its owner destroys, or leaves the user out of, tells the user and closes;
 * a group chat opened again shows its earlier messages; a chat opened to pick messages for a page hands them back. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChatScreenTest {
    private final List<String> events = new ArrayList<>();

    @Test
    public void startConversationOpensTheChatScreenAndSendsText() throws Exception {
        ShadowIMSdkEngine.reset();
        ShadowIMSdkEngine.engine().server().putUser("c1", "u1", "Alice");
        ShadowIMSdkEngine.engine().server().putUser("c1", "u2", "Bob");
        ImSession.logIn(RuntimeEnvironment.getApplication(), "c1", "u1", events);
        FragmentActivity home = Robolectric.buildActivity(FragmentActivity.class).setup().get();

        AppLandModeManager.getInstance().startConversation(home, ChatTarget.getSingleMsgTarget("c1", "u2"));

        Application app = RuntimeEnvironment.getApplication();
        Intent chat = shadowOf(app).getNextStartedActivity();
        ResolveInfo handler = app.getPackageManager().resolveActivity(chat, 0);
        assertNotNull(handler);
        assertEquals(ConversationActivity.class.getName(), handler.activityInfo.name);
        Activity screen = Robolectric.buildActivity(ConversationActivity.class, chat).setup().get();
        settle();
        assertTrue(((FragmentActivity) screen).getSupportFragmentManager().findFragmentByTag("chat").isAdded());
        assertEquals("one top bar, the chat's", 1, shownTopBars(screen.getWindow().getDecorView()));

        MessageEditText input = find(screen.getWindow().getDecorView(), MessageEditText.class);
        input.setText("hello bob");
        ViewGroup bar = (ViewGroup) input.getParent();
        bar.getChildAt(bar.indexOfChild(input) + 1).performClick();
        settle();

        List<Message> history = new ArrayList<>();
        GetMsgParam param = GsonUtil.getObject("{\"user\":{\"cid\":\"c1\",\"uid\":\"u2\"},\"cond\":{\"start\":\"\",\"end\":\"\"},\"count\":20}", GetMsgParam.class);
        SingleChatMsgClient.getInstance().GetSingleChatMsg(param, new PageResultCallback<Message>() {
            @Override public void onSuccess(List<Message> data, boolean more) { history.addAll(data); }
            @Override public void onError(ErrorMsg e) { events.add("history:err " + e.getErrorCode()); }
        });
        settle();
        assertEquals(events.toString(), 1, history.size());
        assertTrue(history.get(0).getMsg().contains("hello bob"));

        // A long press on the other user's avatar puts an @-mention of him in the empty input.
        ShadowIMSdkEngine.engine().sendFromUser("c1", "u2", "c1", "u1", "hi alice");
        settle();
        input.setText("");
        View avatar = null;
        for (AbstractMessageView row : ChatScreen.rows(screen.getWindow().getDecorView(), new ArrayList<>())) {
            if (row.getMessage() != null && "u2".equals(row.getMessage().sender.getUid())) {
                avatar = row.findViewById(R.id.et_avatar);
            }
        }
        assertNotNull(avatar);
        avatar.performLongClick();
        assertEquals("@Bob ", input.getText().toString());
        assertEquals(1, input.getAtTargetList().size());
    }

    /** A chat opened for a page to pick messages (isSelectMessage): a tapped message goes back on confirm, none on cancel or back. */
    @Test
    public void chatOpenedToSelectMessagesHandsThePickedOnesBack() throws Exception {
        ShadowIMSdkEngine.reset();
        ShadowIMSdkEngine.engine().server().putUser("c1", "u1", "Alice");
        ShadowIMSdkEngine.engine().server().putUser("c1", "u2", "Bob");
        ImSession.logIn(RuntimeEnvironment.getApplication(), "c1", "u1", events);
        Intent intent = WeaverIM.startConversationIntent(RuntimeEnvironment.getApplication(),
                ChatTarget.getSingleMsgTarget("c1", "u2"), null, null, null, null, true, null);

        FragmentActivity screen = Robolectric.buildActivity(ConversationActivity.class, intent).setup().get();
        ShadowIMSdkEngine.engine().sendFromUser("c1", "u1", "c1", "u2", "pick me"); // written on another device
        ChatScreen.settle();
        ChatScreen.row(screen, "pick me").findViewById(R.id.et_tv_summary).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400)); // a single tap waits out a double tap
        assertTrue(ChatScreen.clickText(screen.getWindow().getDecorView(), LanguageUtil.getTextFromId("40060", "确定")));
        assertTrue(screen.isFinishing());
        Intent result = shadowOf(screen).getResultIntent();
        assertEquals(1, result.getIntExtra(ConversationContainerFragment.EXTRA_SELECT_MSG_RESULT_TYPE, -1));
        List<UIMessage> picked = result.getParcelableArrayListExtra(ConversationContainerFragment.EXTRA_SELECTED_MSG);
        assertEquals(1, picked.size());
        assertEquals("pick me", picked.get(0).content);

        FragmentActivity again = Robolectric.buildActivity(ConversationActivity.class, intent).setup().get();
        ChatScreen.settle();
        assertTrue(ChatScreen.clickText(again.getWindow().getDecorView(), LanguageUtil.getTextFromId("40290", "取消")));
        assertTrue(again.isFinishing());
        assertEquals(0, shadowOf(again).getResultIntent().getIntExtra(ConversationContainerFragment.EXTRA_SELECT_MSG_RESULT_TYPE, -1));
        assertNull(shadowOf(again).getResultIntent().getParcelableArrayListExtra(ConversationContainerFragment.EXTRA_SELECTED_MSG));

        FragmentActivity back = Robolectric.buildActivity(ConversationActivity.class, intent).setup().get(); // back cancels too
        ChatScreen.settle();
        back.onBackPressed(); // the phone's back key
        assertTrue(back.isFinishing());
        assertEquals(0, shadowOf(back).getResultIntent().getIntExtra(ConversationContainerFragment.EXTRA_SELECT_MSG_RESULT_TYPE, -1));
    }

    /** Scrolling up through a chat of 70 messages loads page after page, keeping the place, up to the first one. */
    @Test
    public void scrollingUpReachesTheFirstOfSeventyMessages() throws Exception {
        firstOfSeventyShowsAfterDraggingUp();
    }

    /** On a tall screen (taller than 800x1280 dp here, as these rows are 73 dp) the newest page fits and the list
     * can't scroll: the older pages load all the same. */
    @Test
    @Config(qualifiers = "w800dp-h1800dp")
    public void onATallScreenDraggingUpReachesTheFirstOfSeventyMessages() throws Exception {
        firstOfSeventyShowsAfterDraggingUp();
    }

    private void firstOfSeventyShowsAfterDraggingUp() throws Exception {
        ShadowIMSdkEngine.reset();
        ShadowIMSdkEngine.engine().server().putUser("c1", "u1", "Alice");
        ShadowIMSdkEngine.engine().server().putUser("c1", "u2", "Bob");
        ImSession.logIn(RuntimeEnvironment.getApplication(), "c1", "u1", events);
        for (int i = 1; i <= 70; i++) {
            ShadowIMSdkEngine.engine().sendFromUser("c1", "u2", "c1", "u1", "line " + i);
        }
        FragmentActivity screen = ChatScreen.openChat(ChatTarget.getSingleMsgTarget("c1", "u2"));
        RecyclerView list = find(screen.getWindow().getDecorView(), RecyclerView.class);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < 60 && !shown.contains("line 1"); i++) {
            list.scrollBy(0, -500); // upward drags only, on the screen's own layout of the list
            ChatScreen.settle();
            shown.clear();
            for (AbstractMessageView row : ChatScreen.rows(list, new ArrayList<>())) {
                shown.add(row.getMessage().content);
            }
        }
        assertTrue(shown.toString(), shown.contains("line 1"));
    }

    /** Top-bar info of a single chat: the peer's name; do-not-disturb reaches the engine, the chat list and the
     * chat's title icon; clearing the history empties the chat. */
    @Test
    public void singleChatInfoSetsDoNotDisturbAndClearsHistory() throws Exception {
        ShadowIMSdkEngine.reset();
        ShadowIMSdkEngine.engine().server().putUser("c1", "u1", "Alice");
        ShadowIMSdkEngine.engine().server().putUser("c1", "u2", "Bob");
        ImSession.logIn(RuntimeEnvironment.getApplication(), "c1", "u1", events);
        FragmentActivity screen = ChatScreen.openChat(ChatTarget.getSingleMsgTarget("c1", "u2"));
        ChatScreen.send(screen, "hello bob");

        tapChatInfo(screen);
        View info = screen.getSupportFragmentManager().findFragmentByTag("SingleChatInfoFragment").requireView();
        assertTrue(ChatScreen.hasShownText(info, "Bob"));
        assertTrue(ChatScreen.clickText(info, "Do not disturb"));
        ChatScreen.settle();
        assertFalse(conversationWith("u2").disturb);
        assertEquals(View.VISIBLE, chatTopBar(screen).findViewById(R.id.ivDisturb).getVisibility());

        assertTrue(ChatScreen.clickText(info, "Clear chat history"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ChatScreen.settle();
        assertTrue(ChatScreen.history("c1", "u2").isEmpty());
        assertNull(ChatScreen.row(screen, "hello bob"));
    }

    /** Top-bar info of a group chat: its name and member count; its members entry opens the member list, whose
     * "Add" invites the users picked in the team's people picker and whose "Remove" removes the members picked;
     * the open chat's count follows. */
    @Test
    public void groupChatInfoShowsTheGroupAndOpensItsMembers() throws Exception {
        ShadowIMSdkEngine.reset();
        ShadowIMSdkEngine.engine().server().putUser("c1", "u1", "Alice");
        ShadowIMSdkEngine.engine().server().putUser("c1", "u2", "Bob");
        ShadowIMSdkEngine.engine().server().putUser("c1", "u3", "Carol");
        ShadowIMSdkEngine.engine().server().putUser("c1", "u4", "Dave");
        ShadowIMSdkEngine.engine().server().putGroup(7, "Team", "c1", "u1", "c1|u2", "c1|u3");
        ImSession.logIn(RuntimeEnvironment.getApplication(), "c1", "u1", events);
        LoginClient.getInstance().cacheLoginInfo(GsonUtil.getObject("{\"cid\":\"c1\",\"uid\":\"u1\"}", LoginResult.class));
        FragmentActivity screen = ChatScreen.openChat(ChatTarget.getGroupMsgTarget(7));

        tapChatInfo(screen);
        View info = screen.getSupportFragmentManager().findFragmentByTag("GroupChatInfoFragment").requireView();
        assertTrue(ChatScreen.hasShownText(info, "Team"));
        assertTrue(ChatScreen.hasShownText(info, "3"));

        assertTrue(ChatScreen.clickText(info, "Group members"));
        Intent members = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity page = Robolectric.buildActivity(ContainerActivity.class, members).setup().get();
        ChatScreen.settle();
        ChatScreen.layOut(page.getWindow().getDecorView());
        for (String name : new String[]{"Alice", "Bob", "Carol"}) {
            assertTrue(name, ChatScreen.hasShownText(page.getWindow().getDecorView(), name));
        }

        OfflineAppManager.getInstance().initBaseData(new JSONObject().put("select", new JSONObject()
                .put("id", "select").put("link_url", "http://127.0.0.1/h5/select")), RuntimeEnvironment.getApplication(), null);
        assertTrue(ChatScreen.clickText(page.getWindow().getDecorView(), "Add"));
        ChatScreen.settle();
        BridgePage.call(page, "selectCallback", "{\"selectedIds\":[\"u4\"],\"selectedEIds\":[]}");
        ChatScreen.settle();
        assertEquals("[c1|u1, c1|u2, c1|u3, c1|u4]", ShadowIMSdkEngine.engine().server().memberKeysOf(7).toString());
        ChatScreen.layOut(page.getWindow().getDecorView());
        assertTrue(ChatScreen.hasShownText(page.getWindow().getDecorView(), "Dave"));
        assertTrue("the open chat counts him", ChatScreen.hasShownText(chatTopBar(screen), "Team(4"));

        assertTrue(ChatScreen.clickText(page.getWindow().getDecorView(), "Remove"));
        Intent pick = shadowOf(page).getNextStartedActivityForResult().intent;
        Activity picker = Robolectric.buildActivity(ContainerActivity.class, pick).setup().get();
        ChatScreen.layOut(picker.getWindow().getDecorView());
        assertTrue(ChatScreen.clickText(picker.getWindow().getDecorView(), "Bob"));
        assertTrue(ChatScreen.clickText(picker.getWindow().getDecorView(), "Remove"));
        shadowOf(page).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        ChatScreen.settle();
        assertEquals("[c1|u1, c1|u3, c1|u4]", ShadowIMSdkEngine.engine().server().memberKeysOf(7).toString());
        ChatScreen.layOut(page.getWindow().getDecorView());
        assertFalse(ChatScreen.hasShownText(page.getWindow().getDecorView(), "Bob"));
        assertTrue(ChatScreen.hasShownText(chatTopBar(screen), "Team(3"));
    }

    /**
     * A colleague the IM server was never told of writes first: the chat list's row and the chat's title show the name
     * the app server's directory has, the colleague's first message and the user's reply carry the directory's names as
     * their senders'.
     */
    @Test
    public void chatWithAColleagueShowsTheDirectorysName() throws Exception {
        StandInServer server = new StandInServer();
        server.start(0);
        String host = NewAPIConst.HOST;
        try {
            StandInSignIn.signInAsDemo(server, RuntimeEnvironment.getApplication());
            ShadowIMSdkEngine.reset();
            ImSession.logIn(RuntimeEnvironment.getApplication(), "21001", "31001", events);
            ShadowIMSdkEngine.engine().sendFromUser("21001", "31002", "21001", "31001", "lunch?");
            ChatScreen.settle();
            assertEquals("Alice Chen", conversationWith("31002").title);
            FragmentActivity screen = ChatScreen.openChat(ChatTarget.getSingleMsgTarget("21001", "31002"));
            assertTrue(ChatScreen.hasShownText(chatTopBar(screen), "Alice Chen"));
            ChatScreen.send(screen, "sure");
            assertEquals("Demo User", new JSONObject(ChatScreen.history("21001", "31002").get(0).getMsg()).getString("sname"));
            assertEquals("Alice Chen", new JSONObject(ChatScreen.history("21001", "31002").get(1).getMsg()).getString("sname"));
        } finally {
            NewAPIConst.HOST = host; // the other tests log in to IM without the app server
            server.stop();
        }
    }

    /** Back from the chat-info page of a one-to-one and of a group chat, by the page's arrow and by the phone's key,
     * shows the chat again; Back in the chat then closes it. */
    @Test
    public void backFromChatInfoReturnsToTheChat() throws Exception {
        FragmentActivity group = openGroupOfBob();
        ShadowIMSdkEngine.engine().server().putUser("c1", "u2", "Bob");
        for (FragmentActivity chat : new FragmentActivity[]{ChatScreen.openChat(ChatTarget.getSingleMsgTarget("c1", "u2")), group}) {
            for (boolean arrow : new boolean[]{true, false}) {
                tapChatInfo(chat);
                if (arrow) {
                    ((BaseFragment) chat.getSupportFragmentManager().findFragmentById(android.R.id.content)).getTopBar()
                            .findViewById(com.zalmevel.app.basekit.R.id.basekit_top_bar_left).performClick();
                } else {
                    chat.onBackPressed(); // the phone's back key
                }
                ChatScreen.settle();
                assertEquals(0, chat.getSupportFragmentManager().getBackStackEntryCount());
                assertFalse(chat.isFinishing());
            }
            chat.onBackPressed();
            assertTrue(chat.isFinishing());
        }
    }

    /** Taps the info action in the chat's own top bar. */
    private static void tapChatInfo(FragmentActivity screen) throws Exception {
        chatTopBar(screen).findViewById(com.zalmevel.app.basekit.R.id.basekit_top_bar_right1).performClick();
        ChatScreen.settle();
    }

    private static View chatTopBar(FragmentActivity screen) {
        return ((BaseFragment) screen.getSupportFragmentManager().findFragmentByTag("chat")).getTopBar();
    }

    /** The login user's conversation with the user, as the chat list loads it. */
    private static ConversationItem conversationWith(String uid) throws Exception {
        List<ConversationItem> items = new ArrayList<>();
        WeaverIMClient.getInstance().getConversationList().subscribe(list -> items.addAll(list), t -> { throw new AssertionError(t); });
        ChatScreen.settle();
        for (ConversationItem item : items) {
            if (item.chatTarget != null && uid.equals(item.chatTarget.getUid())) {
                return item;
            }
        }
        throw new AssertionError("no conversation with " + uid);
    }

    /** A member renames the open group: its title follows, in the chat's own top bar, the screen's only one. */
    @Test
    public void renamedGroupShowsItsNewTitle() throws Exception {
        FragmentActivity chat = openGroupOfBob();
        assertTrue(ChatScreen.hasShownText(chatTopBar(chat), "Team"));
        ShadowIMSdkEngine.engine().renameFromMember(7, "c1", "u2", "Launch crew");
        settle();
        assertTrue(ChatScreen.hasShownText(chatTopBar(chat), "Launch crew"));
        assertEquals("one top bar, the chat's", 1, shownTopBars(chat.getWindow().getDecorView()));
    }

    private static int shownTopBars(View view) {
        if (view instanceof TopBar) {
            return view.isShown() ? 1 : 0;
        }
        int count = 0;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            count += shownTopBars(((ViewGroup) view).getChildAt(i));
        }
        return count;
    }

    /** Messages of a group, from a member and from the user, show again when its chat is closed and opened again. */
    @Test
    public void reopenedGroupChatShowsItsEarlierMessages() throws Exception {
        FragmentActivity chat = openGroupOfBob();
        ShadowIMSdkEngine.engine().sendFromMember(7, "c1", "u2", "kick-off at nine");
        ChatScreen.send(chat, "on my way");
        chat.finish();
        settle();
        FragmentActivity again = ChatScreen.openChat(ChatTarget.getGroupMsgTarget(1, 7L));
        assertNotNull(ChatScreen.row(again, "kick-off at nine"));
        assertNotNull(ChatScreen.row(again, "on my way"));
    }

    /** The owner destroys the group while it is open: the "not in chat" notice comes up, and confirming it closes the chat. */
    @Test
    public void destroyedGroupTellsTheUserAndClosesTheChat() throws Exception {
        FragmentActivity chat = openGroupOfBob();
        ShadowIMSdkEngine.engine().sendFromMember(7, "c1", "u2", "kick-off at nine");
        FragmentActivity tab = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ConversationListFragment list = ConversationListFragment.newInstance();
        tab.getSupportFragmentManager().beginTransaction().add(android.R.id.content, list).commitNow();
        settle();
        assertTrue(listShows(list, "Team"));
        ShadowIMSdkEngine.engine().destroyFromOwner(7, "c1", "u2");
        settle();
        confirmNotInChat(chat);
        settle();
        assertFalse("the conversation is gone from the list", listShows(list, "Team"));
    }

    private static boolean listShows(ConversationListFragment list, String text) {
        View rows = list.getView();
        rows.measure(0, 0);
        rows.layout(0, 0, 1080, 1920);
        return ChatScreen.hasShownText(rows, text);
    }

    /** The owner removes the user from the open group: the same notice comes up and closes the chat. */
    @Test
    public void removedMemberIsToldAndTheChatCloses() throws Exception {
        FragmentActivity chat = openGroupOfBob();
        ShadowIMSdkEngine.engine().kickFromAdmin(7, "c1", "u2", "c1", "u1");
        settle();
        confirmNotInChat(chat);
    }

    /** Members joining (invited, or let in on request) and leaving change the open group's member count; a remark
     * the user gives the group on another device leads its title. */
    @Test
    public void groupTitleFollowsMembersAndTheUsersRemark() throws Exception {
        FragmentActivity chat = openGroupOfBob();
        LoginClient.getInstance().cacheLoginInfo(GsonUtil.getObject("{\"cid\":\"c1\",\"uid\":\"u1\"}", LoginResult.class));
        View bar = chatTopBar(chat);
        assertTrue(ChatScreen.hasShownText(bar, "Team(2"));
        ShadowIMSdkEngine.engine().inviteFromMember(7, "c1", "u2", "c1", "u3");
        ChatScreen.settle();
        assertTrue(ChatScreen.hasShownText(bar, "Team(3"));
        ShadowIMSdkEngine.engine().admitFromAdmin(7, "c1", "u2", "c1", "u4");
        ChatScreen.settle();
        assertTrue(ChatScreen.hasShownText(bar, "Team(4"));
        ShadowIMSdkEngine.engine().exitFromMember(7, "c1", "u3");
        ChatScreen.settle();
        assertTrue(ChatScreen.hasShownText(bar, "Team(3"));
        ShadowIMSdkEngine.engine().remarkFromOtherDevice(7, "Launch desk");
        ChatScreen.settle();
        assertTrue(ChatScreen.hasShownText(bar, "Launch desk(3"));
    }

    /** The owner ends the topic of the open topic group: the chat can no longer be written to. */
    @Test
    public void endedTopicClosesTheInput() throws Exception {
        FragmentActivity chat = openGroupOfBob(16);
        String closed = "Messages cannot be sent in this chat";
        assertFalse(ChatScreen.hasShownText(chat.getWindow().getDecorView(), closed));
        ShadowIMSdkEngine.engine().topicStatusFromAdmin(7, "c1", "u2", 2);
        ChatScreen.settle();
        assertTrue(ChatScreen.hasShownText(chat.getWindow().getDecorView(), closed));
    }

    /** A member dings his message in the open group: the chat passes the ding on for its pages to refresh. */
    @Test
    public void dingInTheGroupIsPassedOn() throws Exception {
        FragmentActivity chat = openGroupOfBob();
        ShadowIMSdkEngine.engine().sendFromMember(7, "c1", "u2", "sign the form");
        ChatScreen.settle();
        String id = ChatScreen.row(chat, "sign the form").getMessage().id;
        ShadowIMSdkEngine.engine().dingFromMember(7, "c1", "u2", id);
        ChatScreen.settle();
        Intent refresh = null;
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            refresh = "ACTION_REFRESH_DING_MSG".equals(sent.getAction()) ? sent : refresh;
        }
        assertEquals(id, refresh.getStringExtra("EXTRA_DING_MSG_ID"));
        assertFalse(refresh.getStringExtra("EXTRA_DING_ID").isEmpty());
    }

    private FragmentActivity openGroupOfBob() throws Exception {
        return openGroupOfBob(1);
    }

    /** Alice opens group 7 (of the mask), which Bob owns, as the chat list and the "+" open a group (by its id and mask). */
    private FragmentActivity openGroupOfBob(int mask) throws Exception {
        ShadowIMSdkEngine.reset();
        ShadowIMSdkEngine.engine().server().putUser("c1", "u1", "Alice");
        ShadowIMSdkEngine.engine().server().putGroup(7, "Team", "c1", "u2", "c1|u1").mask = mask;
        ImSession.logIn(RuntimeEnvironment.getApplication(), "c1", "u1", events);
        FragmentActivity chat = ChatScreen.openChat(ChatTarget.getGroupMsgTarget(7L, mask));
        assertNull(ShadowDialog.getLatestDialog());
        return chat;
    }

    private static void confirmNotInChat(FragmentActivity chat) {
        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(notice instanceof EMobileDialog && notice.isShowing());
        assertTrue(ChatScreen.hasShownText(notice.getWindow().getDecorView(), "会话将被移除"));
        notice.findViewById(com.zalmevel.app.util.R.id.em_dialog_confirm).performClick();
        assertTrue(chat.isFinishing());
    }


    private static void settle() throws Exception {
        for (int i = 0; i < 3; i++) {
            ShadowIMSdkEngine.engine().awaitIdle();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
