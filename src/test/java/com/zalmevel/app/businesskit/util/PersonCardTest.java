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

    /** A tap on a colleague's avatar in a chat opens his card page from the server, as does an openCard://pc link
     * naming him. */
    @Test
    public void avatarTapAndCardLinkOpenThePersonsCardPage() throws Exception {
        server.directory().addTeam("30001", "tk30001", "Far Team", "#0560A3", "#0560A3");
        server.directory().addUser("carol", "carol123", "Carol Wu", "carol@example.com", "13800000003", "03-03");
        server.directory().addEmployee("30002", "30001", "carol", "Designer", "Design");
        ShadowIMSdkEngine.engine().server().putUser("30001", "30002", "Carol Wu");
        AppLandModeManager.getInstance().startConversation(page, ChatTarget.getSingleMsgTarget("30001", "30002"));
        Activity chat = Robolectric.buildActivity(ConversationActivity.class, BridgePage.nextStarted()).setup().get();
        ShadowIMSdkEngine.engine().sendFromUser("30001", "30002", LoginClient.getLoginCid(), LoginClient.getLoginUid(), "hi");
        BridgePage.idle();
        View avatar = null;
        for (AbstractMessageView row : ChatScreen.rows(chat.getWindow().getDecorView(), new ArrayList<>())) {
            if (row.getMessage() != null && "30002".equals(row.getMessage().sender.getUid())) {
                avatar = row.findViewById(R.id.et_avatar);
            }
        }
        avatar.performClick();
        BridgePage.idle();
        String card = server.getBaseUrl() + "/h5/card?uid=30002";
        assertEquals(card, BridgePage.nextStarted().getStringExtra("url"));

        InstHelper.openWebViewByInst("openCard://pc?cid=30001&uid=30002", false, null);
        BridgePage.idle();
        assertEquals(card, BridgePage.nextStarted().getStringExtra("url"));
    }
}
