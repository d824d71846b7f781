package com.zalmevel.app.businesskit.module.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.ChatScreen.*;
import static testsupport.Views.find;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Switch;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.zalmevel.app.businesskit.R;
import com.zalmevel.app.businesskit.module.message.ui.fragment.ConversationContainerFragment;
import com.zalmevel.app.businesskit.module.message.ui.fragment.SwitchTeamFragment;
import com.zalmevel.app.businesskit.search.view.CommonUseSearchView;
import com.zalmevel.app.businesskit.util.InstHelper;
import com.zalmevel.app.businesslib.module.message.client.MessageClient;
import com.zalmevel.app.businesslib.module.message.client.result.GetTopConversationResult;
import com.zalmevel.app.imlib.WeaverIMClient;
import com.zalmevel.app.imlib.domain.ChatTarget;
import com.zalmevel.app.imlib.domain.UIMessage;
import com.zalmevel.app.imlib.module.client.result.TopSearchHistoryData;
import com.zalmevel.app.util.activitymanager.AppActivityManager;
import com.zalmevel.app.util.cache.GsonUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import standin.imengine.ImServer;
import standin.imengine.ShadowIMSdkEngine;
import standin.server.MessageApi;
import standin.server.StandInServer;
import testsupport.ImSession;
import testsupport.StandInSignIn;

/** The pages that the message screens open by name: pinned-app settings, a message's topic groups, group cards, a group's type. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MessageSubScreensTest {
    /**
     * Filled by ImSession.logIn and by subscription errors in firstMenuState; its text becomes the
     * failure message in the pinned-app test.
     */
    private final List<String> events = new ArrayList<>();

    @Test
    public void displaySettingsOfTheTeamPanelSwitchAPinnedAppOff() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandInServer server = new StandInServer();
        server.start(0);
        try {
            StandInSignIn.signInAsDemo(server, app);
            // Reset comes before putUser, so the engine holds only this test's user.
            ShadowIMSdkEngine.reset();
            ShadowIMSdkEngine.engine().server().putUser("21001", "31001", "Demo User");
            ImSession.logIn(app, "21001", "31001", events);
            // Puts the pinned menu entry with id 5 on the server; waitForPage below waits until
            // the settings page shows its label, "Approvals".
            MessageApi.of(server.sessions()).putTopMenu(5, "Approvals", "https://127.0.0.1/approvals");
            FragmentActivity home = Robolectric.buildActivity(FragmentActivity.class).setup().get();
            SwitchTeamFragment panel = SwitchTeamFragment.newInstance();
            // commitNow attaches the fragment synchronously, so getView on the next line is not
            // null.
            home.getSupportFragmentManager().beginTransaction().add(android.R.id.content, panel).commitNow();
            panel.getView().findViewById(R.id.rel_show_setting).performClick();
            View page = waitForPage(home, "TopConversationFragment", "Approvals");

            // find returns the first Switch on the page, which is the only pinned entry's.
            Switch approvals = find(page, Switch.class);
            assertTrue(approvals.isChecked());
            approvals.setChecked(false);
            // Starts at 0, the value firstMenuState returns when no answer came. The loop asks the
            // server up to 20 times until it reports 1 for the entry after the switch change. Each
            // ask already idles up to 100 rounds.
            int state = 0;
            for (int i = 0; i < 20 && state != 1; i++) {
                state = firstMenuState();
            }
            assertEquals(events.toString(), 1, state);
        } finally {
            server.stop();
        }
    }

    @Test
    public void aMessagesTopicIconListsItsTopicGroupsAndOpensOne() throws Exception {
        logInAsAliceWithGroups();
        ShadowIMSdkEngine.engine().sendFromUser("c1", "u2", "c1", "u1", "the launch plan");
        FragmentActivity screen = openChat(ChatTarget.getSingleMsgTarget("c1", "u2"));
        UIMessage message = row(screen, "the launch plan").getMessage();
        // Links the message to topic group 77, created in logInAsAliceWithGroups. onTopicIconClick
        // is then called directly on the fragment tagged "chat", with a null view.
        message.setRelTopicGroups("77");

        ((ConversationContainerFragment) screen.getSupportFragmentManager().findFragmentByTag("chat"))
                .onTopicIconClick(null, message);
        View page = waitForPage(screen, "AssociatedTopicGroupListFragment", "Launch topic");

        assertTrue(clickText(page, "Launch topic"));
        // Clicking a topic group starts an activity, which the shadow application records. Its
        // data URI carries group=77.
        Intent chat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(chat);
        assertEquals("77", chat.getData().getQueryParameter("group"));
    }

    @Test
    public void anOpenCardLinkOfAGroupNotJoinedShowsItsCard() throws Exception {
        logInAsAliceWithGroups();
        FragmentActivity home = Robolectric.buildActivity(FragmentActivity.class).setup().get();

        // The card link names group 88, which the logged-in user was not put in.
        InstHelper.openWebViewByInst("openCard://gc?gid=88", false, null);
        View page = waitForPage(home, "GroupCardFragment", "Design crew");

        // Both texts come from group 88 as seeded: its members and its announce field.
        assertTrue(hasShownText(page, "2人"));
        assertTrue(hasShownText(page, "weekly review on Friday"));
    }

    @Test
    public void aGroupApplicationChipShowsTheGroupUnderItsTitle() throws Exception {
        logInAsAliceWithGroups();
        FragmentActivity home = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        CommonUseSearchView chips = new CommonUseSearchView(home);
        home.setContentView(chips);
        // searchData is itself a JSON string, hence the double escaping. The inner object carries
        // id 88 and name "Design", which the chip shows.
        chips.setData(Collections.singletonList(GsonUtil.getObject(
                "{\"dataType\":6,\"searchData\":\"{\\\"data\\\":{\\\"id\\\":\\\"88\\\",\\\"name\\\":\\\"Design\\\"}}\"}",
                TopSearchHistoryData.class)));
        layOut(chips);
        // The chip's page is expected to show group 88's full name, "Design crew".
        assertTrue(clickText(chips, "Design"));
        View page = waitForPage(home, "GroupShareMsgFragment", "Design crew");

        assertTrue(hasShownText(page, "群申请"));
    }

    @Test
    public void theTypeTagOfAGroupChatTitleOpensThePageOfTheGroupsType() throws Exception {
        // 1 << 10 = 1024 sets a single bit of the engine's funcOnOff.
        logInAsAliceWithGroups(1 << 10); // FunctionSwitchOnOff.GROUP_MARK
        ImServer server = ShadowIMSdkEngine.engine().server();
        // Custom type "5" labelled "Project". Setting crew.gtId to "5" ties group 66 to it, and
        // moduleName "Contracts" is the text the type page must show.
        server.putCustomGroupType(new JSONObject().put("id", "5").put("show", "Project").put("color", "#FF8800"));
        ImServer.GroupRec crew = server.putGroup(66, "Build crew", "c1", "u1", "c1|u2");
        crew.gtId = "5";
        crew.ext = new JSONObject().put("entity_info", new JSONObject().put("moduleName", "Contracts"));
        FragmentActivity screen = openChat(ChatTarget.getGroupMsgTarget(66));

        // The type tag in the chat title shows the type's label, "Project".
        assertTrue(clickText(screen.getWindow().getDecorView(), "Project"));
        View page = waitForPage(screen, "GroupMarkDetailFragment", "Project");

        assertTrue(hasShownText(page, "Contracts"));
    }

    private void logInAsAliceWithGroups() throws Exception {
        // funcOnOff 0 means no function switch bits are set.
        logInAsAliceWithGroups(0);
    }

    /** Alice logged in (with the function switches); she is in topic group 77 with Bob, not in group 88 of Bob and Carol. */
    private void logInAsAliceWithGroups(long funcOnOff) throws Exception {
        ShadowIMSdkEngine.reset();
        // Set right after reset, so the state that reset clears does not wipe it.
        ShadowIMSdkEngine.engine().server().funcOnOff = funcOnOff;
        ShadowIMSdkEngine.engine().server().putUser("c1", "u1", "Alice");
        ShadowIMSdkEngine.engine().server().putUser("c1", "u2", "Bob");
        ShadowIMSdkEngine.engine().server().putUser("c1", "u3", "Carol");
        ShadowIMSdkEngine.engine().server().putGroup(77, "Launch topic", "c1", "u1", "c1|u2");
        ShadowIMSdkEngine.engine().server().putGroup(88, "Design crew", "c1", "u2", "c1|u3").announce = "weekly review on Friday";
        ImSession.logIn(RuntimeEnvironment.getApplication(), "c1", "u1", events);
        // Lets the app's activity tracker follow the activities that tests build after login.
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(AppActivityManager.getInstance());
    }

    /** The page opened over the activity, laid out, once it shows the text. */
    private static View waitForPage(FragmentActivity activity, String tag, String text) throws Exception {
        // Checks at most 100 times, each after a 20 ms sleep and a looper drain, so the wait lasts
        // at least about 2 s before failing. The fragment may be added before its view exists or
        // before its data arrives, so the view and the text are checked again on each round.
        for (int i = 0; i < 100; i++) {
            idle();
            Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(tag);
            if (fragment != null && fragment.getView() != null) {
                // Measures and lays out the view before hasShownText, so the check sees a laid-out
                // view.
                layOut(fragment.getView());
                if (hasShownText(fragment.getView(), text)) {
                    return fragment.getView();
                }
            }
        }
        throw new AssertionError(tag + " shows no " + text);
    }

    /** isenable of the first pinnable app as the server now answers it. */
    private int firstMenuState() throws Exception {
        List<GetTopConversationResult> out = new ArrayList<>();
        // A result is added to out. An error goes to events and leaves out empty.
        MessageClient.getInstance().getTopConversation(WeaverIMClient.ImSystemType.MENU_SYSTEM_TYPE)
                .subscribe(out::add, e -> events.add("error " + e));
        // Up to 100 idle rounds, stopping as soon as an answer lands.
        for (int i = 0; i < 100 && out.isEmpty(); i++) {
            idle();
        }
        // Reads isenable of the first item of the first answer, or 0 if none arrived.
        return out.isEmpty() ? 0 : out.get(0).getData().get(0).getIsenable();
    }

    private static void idle() throws Exception {
        // The sleep gives background threads time to post their results before idle runs the
        // queued main-looper tasks.
        Thread.sleep(20);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
