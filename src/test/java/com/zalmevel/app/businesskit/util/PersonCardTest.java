package com.zalmevel.app.businesskit.util;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import com.zalmevel.app.businesskit.module.message.ui.ConversationActivity;
import com.zalmevel.app.businesslib.module.login.client.LoginClient;
import com.zalmevel.app.imkit.R;
import com.zalmevel.app.imkit.widget.chat.AbstractMessageView;
import com.zalmevel.app.imlib.domain.ChatTarget;
import com.zalmevel.app.web.BridgePage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import standin.imengine.ShadowIMSdkEngine;
import standin.server.StandInServer;
import testsupport.ChatScreen;

/** Person cards (OfflineAppHelper.openCard): the server's card page of the person tapped. */
@RunWith(RobolectricTestRunner.class)
public class PersonCardTest {
    /**
     * A new server is created before every test, so nothing stored on it carries over between
     * tests.
     */
    private StandInServer server;
    private Activity page;

    @Before
    public void signInAndOpenAPage() throws Exception {
        server = new StandInServer();
        page = BridgePage.openWorkbench(server);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** A tap on a colleague's avatar in a chat opens her card page from the server, as do a tap on a name card of
     * her and an openCard://pc link naming her: Alice, the server's own colleague of demo (a normal team and person,
     * above 20000). */
    @Test
    public void avatarTapNameCardAndCardLinkOpenThePersonsCardPage() throws Exception {
        String cid = LoginClient.getLoginCid();
        // Takes the first directory entry matching "alice" and uses its id as her uid.
        String alice = server.directory().employeesOf("alice").get(0).id;
        AppLandModeManager.getInstance().startConversation(page, ChatTarget.getSingleMsgTarget(cid, alice));
        // startConversation only records a started intent under Robolectric, so the test builds
        // ConversationActivity from that intent itself.
        Activity chat = Robolectric.buildActivity(ConversationActivity.class, BridgePage.nextStarted()).setup().get();
        // An incoming message from alice gives the chat a row with her avatar to tap.
        ShadowIMSdkEngine.engine().sendFromUser(cid, alice, cid, LoginClient.getLoginUid(), "hi");
        BridgePage.idle();
        View avatar = null;
        // If several rows come from alice, the last one's avatar is used. If none does, avatar
        // stays null and the click below fails the test with a NullPointerException.
        for (AbstractMessageView row : ChatScreen.rows(chat.getWindow().getDecorView(), new ArrayList<>())) {
            if (row.getMessage() != null && alice.equals(row.getMessage().sender.getUid())) {
                avatar = row.findViewById(R.id.et_avatar);
            }
        }
        avatar.performClick();
        BridgePage.idle();
        // The same expected URL is checked for all three entry points.
        String card = server.getBaseUrl() + "/h5/card?uid=" + alice;
        assertEquals(card, BridgePage.nextStarted().getStringExtra("url"));

        // The message body is of type 20, and its kvs carry share_cid and share_uid naming alice,
        // which is what the card row is built from.
        ShadowIMSdkEngine.engine().sendBodyFromUser(cid, alice, cid, LoginClient.getLoginUid(),
                "{\"type\":\"20\",\"dt\":[{\"txt\":{\"v\":\"Alice\",\"kvs\":{\"share_type\":\"1\",\"share_cid\":\""
                        + cid + "\",\"share_uid\":\"" + alice + "\",\"share_name\":\"Alice\"}}}]}");
        BridgePage.idle();
        for (AbstractMessageView row : ChatScreen.rows(chat.getWindow().getDecorView(), new ArrayList<>())) {
            // Only rows whose message type is 20 are clicked, so the earlier "hi" row is skipped.
            if (row.getMessage() != null && row.getMessage().messageType == 20) {
                row.findViewById(R.id.et_card_content).performClick();
            }
        }
        BridgePage.idle();
        assertEquals(card, BridgePage.nextStarted().getStringExtra("url"));

        InstHelper.openWebViewByInst("openCard://pc?cid=" + cid + "&uid=" + alice, false, null);
        BridgePage.idle();
        assertEquals(card, BridgePage.nextStarted().getStringExtra("url"));
    }
}
