package com.zalmevel.app.web;

import static com.zalmevel.app.web.BridgePage.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;

import com.zalmevel.app.businesslib.module.login.client.LoginClient;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import standin.server.StandInServer;

/** Commands a page of the server calls in the browser once the user is signed in. */
@RunWith(RobolectricTestRunner.class)
public class PageCommandsTest {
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
    public void pageReadsTheUserAndDeviceAndSetsTheScreen() throws Exception {
        JSONObject me = call(page, "getUserInfo", "{}");
        assertEquals("Demo User", me.getJSONObject("user").getString("name"));
        assertEquals(LoginClient.getLoginUid(), me.getJSONObject("user").getString("uid"));
        JSONObject colleague = call(page, "getUserInfo", "{\"cid\":\"1001\",\"uid\":\"10002\"}");
        assertEquals("Alice Chen", colleague.getJSONObject("user").getString("name"));

        assertEquals(0, call(page, "changeOrientation", "{\"orientation\":1}").getInt("errCode"));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE, page.getRequestedOrientation());
        call(page, "changeOrientation", "{\"orientation\":-1}");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, page.getRequestedOrientation());

        assertEquals(0, call(page, "canGetLocalUserOrDep", "{}").getInt("haveData"));

        assertEquals(0, call(page, "unLock", "{}").getInt("errCode"));
        List<String> actions = new ArrayList<>();
        for (Intent sent : shadowOf((Application) RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            actions.add(sent.getAction());
        }
        assertTrue(actions.toString(), actions.contains("ACTION_REFRESH_UNLOCK_SUCCESS"));

        assertEquals(0, call(page, "setBadge", "{\"count\":5}").getInt("errCode"));
    }
}
