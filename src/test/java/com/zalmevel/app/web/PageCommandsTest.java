/*
 * Drives bridge commands on one signed-in workbench page through BridgePage and checks both their
 * answers and what they change on the Android side: the requested orientation, the broadcasts
 * sent, the badge counts and the call screen started. The @Before method gives each test a fresh
 * StandInServer and page, and the @After method stops that server. BridgePage.call sends a command
 * and returns its answer in one step. send and reply split that in two, so the joinMeeting answer
 * can be read after another page has acted. Messages are fed straight into the IM engine shadow,
 * so the badge counts follow from known chats.
 */
package com.zalmevel.app.web;

import static com.zalmevel.app.web.BridgePage.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.zalmevel.app.businesslib.module.login.client.LoginClient;
import com.zalmevel.app.callkit.view.PreCallActivity;
import com.zalmevel.app.imlib.model.User;
import com.zalmevel.app.web.webviewprocess.view.CustomWebView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import standin.imengine.ImEngine;
import standin.imengine.ShadowIMSdkEngine;
import standin.server.StandInServer;

/** Commands a page of the server calls in the browser once the user is signed in. */
@RunWith(RobolectricTestRunner.class)
public class PageCommandsTest {
    /**
     * Created for each test and stopped in tearDown.
     */
    private StandInServer server;
    /**
     * The activity whose page every command in the test is sent to.
     */
    private Activity page;

    @Before
    public void signInAndOpenAPage() throws Exception {
        server = new StandInServer();
        // Signs in against this server and returns the activity showing the workbench page.
        page = BridgePage.openWorkbench(server);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void pageReadsTheUserDeviceAndBadgeSetsTheScreenAndCallsPickedPeople() throws Exception {
        // An empty argument object asks for the signed-in user, so the uid must equal
        // LoginClient's.
        JSONObject me = call(page, "getUserInfo", "{}");
        assertEquals("Demo User", me.getJSONObject("user").getString("name"));
        assertEquals(LoginClient.getLoginUid(), me.getJSONObject("user").getString("uid"));
        // With both cid and uid, the named colleague is answered instead of the signed-in user.
        JSONObject colleague = call(page, "getUserInfo", "{\"cid\":\"21001\",\"uid\":\"31002\"}");
        assertEquals("Alice Chen", colleague.getJSONObject("user").getString("name"));
        // a colleague asked for by uid alone is looked up in the user's own team
        JSONObject byUid = call(page, "getUserInfo", "{\"uid\":\"31002\"}");
        assertEquals("Alice Chen", byUid.getJSONObject("user").getString("name"));

        // Orientation 1 maps to user-controlled landscape. The activity's requested orientation is
        // checked, not only the answer.
        assertEquals(0, call(page, "changeOrientation", "{\"orientation\":1}").getInt("errCode"));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE, page.getRequestedOrientation());
        // Orientation -1 clears the request back to UNSPECIFIED. Its answer is not checked.
        call(page, "changeOrientation", "{\"orientation\":-1}");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, page.getRequestedOrientation());

        assertEquals(0, call(page, "canGetLocalUserOrDep", "{}").getInt("haveData"));

        // Besides its zero errCode, unLock sends an app-wide broadcast.
        assertEquals(0, call(page, "unLock", "{}").getInt("errCode"));
        List<String> actions = new ArrayList<>();
        // Every broadcast action sent so far is collected. The list doubles as the failure
        // message, so a miss shows what was sent instead.
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            actions.add(sent.getAction());
        }
        assertTrue(actions.toString(), actions.contains("ACTION_REFRESH_UNLOCK_SUCCESS"));

        // Only the errCode is checked here: the counts getBadge reports below come from the
        // messages, not from this 5.
        assertEquals(0, call(page, "setBadge", "{\"count\":5}").getInt("errCode"));

        // the badge counts the unread messages of the chats that remind
        String cid = LoginClient.getLoginCid();
        String uid = LoginClient.getLoginUid();
        ImEngine engine = ShadowIMSdkEngine.engine();
        // Bob is added in the signed-in user's own company.
        engine.server().putUser(cid, "31003", "Bob Li");
        // setReminder takes company and uid for each side of the chat, the signed-in user first
        // and Bob second.
        engine.server().setReminder(cid, uid, cid, "31003", 1);
        // Two messages from Alice and one from Bob, all to the signed-in user, give 2 counted and
        // 1 muted.
        engine.sendFromUser(cid, "31002", cid, uid, "budget?");
        engine.sendFromUser(cid, "31002", cid, uid, "the numbers are in");
        engine.sendFromUser(cid, "31003", cid, uid, "lunch?");
        // Lets the engine deliver the three messages before the badge is asked for.
        BridgePage.idle();
        // Bob's chat is muted: his message is not counted
        assertEquals(2, call(page, "getBadge", "{\"isNet\":1}").getInt("count"));
        // without isNet: the count the message tab last counted
        assertEquals(2, call(page, "getBadge", "{}").getInt("count"));

        // an audio call from the page: the people picker page opens, and its choice is called
        String join = BridgePage.send(page, "joinMeeting", "{\"sdkType\":\"4\",\"joinType\":\"1\"}");
        // send returns an id under which the joinMeeting answer is read later. Idling lets the
        // picker fragment be added before the fragment list is read.
        BridgePage.idle();
        List<Fragment> shown = ((FragmentActivity) page).getSupportFragmentManager().getFragments();
        // The newest fragment on the page's fragment manager is taken as the picker.
        WebViewFragment picker = (WebViewFragment) shown.get(shown.size() - 1);
        CustomWebView pickerPage = picker.getWebView();
        assertTrue(shadowOf(pickerPage).getLastLoadedUrl().contains("/h5/select?"));

        // The picker page reports its choice through its own bridge: one uid selected and no
        // external ids.
        String picked = BridgePage.send(pickerPage, "selectCallback", "{\"selectedIds\":[\"31002\"],\"selectedEIds\":[]}");
        assertEquals(0, BridgePage.reply(pickerPage, picked).getInt("errCode"));
        // The joinMeeting answer is read only after the choice, and by then the picker has been
        // removed.
        assertEquals(0, BridgePage.reply(page, join).getInt("errCode"));
        assertFalse(picker.isAdded());
        // The chosen person is passed to PreCallActivity as the only entry of EXTRA_USERS.
        Intent call = BridgePage.nextStarted();
        assertEquals(PreCallActivity.class.getName(), call.getComponent().getClassName());
        ArrayList<User> callees = call.getParcelableArrayListExtra("EXTRA_USERS");
        assertEquals(1, callees.size());
        assertEquals("31002", callees.get(0).getUid());
    }
}
