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

import standin.server.StandInServer;

/** A page opens a chat, refreshes a colleague's work state and saves a picture. */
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
    public void pageOpensAChatRefreshesWorkStateAndSavesAPicture() throws Exception {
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
    }
}
