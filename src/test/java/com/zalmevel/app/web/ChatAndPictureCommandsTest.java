package com.zalmevel.app.web;

import static com.zalmevel.app.web.BridgePage.call;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.util.Base64;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.zalmevel.app.businesslib.module.login.client.LoginClient;
import com.zalmevel.app.imkit.constants.IntentActions;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import standin.imengine.ImEngine;
import standin.imengine.ShadowIMSdkEngine;
import standin.server.StandInServer;

/** A page opens a chat, refreshes a colleague's work state, saves a picture and picks topic groups. */
@RunWith(RobolectricTestRunner.class)
public class ChatAndPictureCommandsTest {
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

    @Test
    public void pageOpensAChatRefreshesWorkStateSavesAPictureAndPicksTopicGroups() throws Exception {
        assertEquals(0, call(page, "openChat", "{\"type\":1,\"uid\":\"10002\",\"draft\":\"about the budget\"}").getInt("errCode"));
        Intent chat = BridgePage.nextStarted();
        assertEquals("10002", chat.getData().getQueryParameter("uid"));
        assertEquals(-2, call(page, "openChat", "{\"type\":1}").getInt("errCode"));

        assertEquals(0, call(page, "workStatusChange", "{\"cid\":\"1001\",\"uid\":\"10002\"}").getInt("errCode"));
        Intent refreshed = null;
        for (Intent sent : shadowOf((Application) RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("10002".equals(sent.getStringExtra("uid"))) {
                refreshed = sent;
            }
        }
        assertEquals(IntentActions.ACTION_CHANGE_WORK_CONDITION, refreshed.getAction());

        byte[] png = {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 0, 0, 0, 13, 'I', 'H', 'D', 'R'};
        String base64 = Base64.encodeToString(png, Base64.NO_WRAP);
        JSONObject saved = call(page, "savePicBase64ToLocal", new JSONObject().put("base64Data", base64).put("fileName", "chart.png").toString());
        File file = new File(saved.getString("successFile"));
        assertEquals("chart.png", file.getName());
        assertArrayEquals(png, Files.readAllBytes(file.toPath()));
        // a name that leaves the download folder is refused
        assertNotEquals(0, call(page, "savePicBase64ToLocal", new JSONObject().put("base64Data", base64)
                .put("fileName", "../../shared_prefs/x.png").toString()).getInt("errCode"));

        // the page picks topic groups in the group picker
        String cid = LoginClient.getLoginCid();
        String me = cid + "|" + LoginClient.getLoginUid();
        ImEngine engine = ShadowIMSdkEngine.engine();
        engine.server().putGroup(90L, "Q3 topic", cid, "10002", me).mask |= 16;
        engine.server().putGroup(91L, "Q4 topic", cid, "10002", me).mask |= 16;
        engine.server().putGroup(92L, "Budget", cid, "10002", me);
        for (long group = 90L; group <= 92L; group++) {
            engine.sendFromMember(group, cid, "10002", "welcome");
        }
        BridgePage.idle();

        String pick = BridgePage.send(page, "select_add_group", "{\"noselectids\":\"91\"}");
        Activity picker = BridgePage.launchNext();
        RecyclerView groups = picker.findViewById(com.zalmevel.app.businesskit.R.id.forward_rv_list);
        groups.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        groups.layout(0, 0, 1080, 1920);
        // only Q3: Q4 is excluded by the page, Budget is no topic group
        assertEquals(1, groups.getAdapter().getItemCount());
        groups.getChildAt(0).performClick();
        picker.findViewById(com.zalmevel.app.businesskit.R.id.forward_tv_confirm).performClick();
        assertEquals("[\"90\"]", BridgePage.reply(page, pick).getJSONArray("select_groupids").toString());
    }
}
