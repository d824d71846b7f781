package com.zalmevel.app.businesskit.module.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.zalmevel.app.businesslib.module.login.client.LoginClient;
import com.zalmevel.app.businesslib.module.message.client.result.ChatOperationMenuResult;
import com.zalmevel.app.businesslib.result.LoginResult;
import com.zalmevel.app.imlib.domain.ChatTarget;
import com.zalmevel.app.util.activitymanager.AppActivityManager;
import com.zalmevel.app.util.cache.CacheAPI;
import com.zalmevel.app.util.cache.GsonUtil;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import standin.imengine.ShadowIMSdkEngine;
import standin.server.MessageApi;
import testsupport.ChatScreen;
import testsupport.ImSession;
import testsupport.StandInServerRule;
import testsupport.StandInSignIn;

/** The team's "+" panel items, fetched with the first chat's requests (once per account, so one test here). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChatPanelConfigTest {
    @Rule
    public final StandInServerRule standIn = new StandInServerRule();
    private final List<String> events = new ArrayList<>();

    /** The demo team's link opens its page, common words their page, and burn after reading burns the next text. */
    @Test
    public void teamPanelItemsDoTheirJobs() throws Exception {
        MessageApi.of(standIn.server().sessions()).putDemoChatConfig("21001");
        Application app = RuntimeEnvironment.getApplication();
        LoginClient.getInstance().cacheLoginInfo(GsonUtil.getObject(
                StandInSignIn.signInAsDemo(standIn.server(), app).toString(), LoginResult.class));
        app.registerActivityLifecycleCallbacks(AppActivityManager.getInstance());
        ChatScreen.loadTeamMessageSettings();
        ShadowIMSdkEngine.engine().server().putUser("21001", "31001", "Demo User");
        ShadowIMSdkEngine.engine().server().putUser("21001", "31002", "Alice");
        ImSession.logIn(app, "21001", "31001", events);

        FragmentActivity screen = ChatScreen.openChat(ChatTarget.getSingleMsgTarget("21001", "31002"));
        for (int i = 0; i < 60 && CacheAPI.getSyn(ChatOperationMenuResult.class) == null; i++) {
            Thread.sleep(50); // the panel's items come with the first chat's requests
            ChatScreen.settle();
        }
        ChatScreen.clickMoreItem(screen, "工作台");
        assertTrue(shadowOf(app).getNextStartedActivity().getStringExtra("url").endsWith("/h5/workbench"));
        ChatScreen.clickMoreItem(screen, "常用语");
        assertTrue(shadowOf(app).getNextStartedActivity().getStringExtra("url").endsWith("/sp/im/commonWords"));
        ChatScreen.clickMoreItem(screen, "阅后即焚");
        assertTrue(ChatScreen.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "知道了"));
        ChatScreen.send(screen, "code 42");
        assertEquals("27", new JSONObject(ChatScreen.history("21001", "31002").get(0).getMsg()).getString("type"));
    }
}
