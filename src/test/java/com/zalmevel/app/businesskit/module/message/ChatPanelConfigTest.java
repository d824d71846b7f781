package com.zalmevel.app.businesskit.module.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.zalmevel.app.businesslib.module.message.client.result.ChatOperationMenuResult;
import com.zalmevel.app.imkit.widget.MessageEditText;
import com.zalmevel.app.imlib.domain.ChatTarget;
import com.zalmevel.app.web.BridgePage;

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

import okhttp3.OkHttpClient;
import okhttp3.Request;
import standin.imengine.ShadowIMSdkEngine;
import standin.server.MessageApi;
import testsupport.ChatScreen;
import testsupport.StandInServerRule;
import testsupport.StandInSignIn;
import testsupport.Views;

/** The team's "+" panel items, fetched with the first chat's requests (once per account, so one test here). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChatPanelConfigTest {
    @Rule
    public final StandInServerRule standIn = new StandInServerRule();
    /**
     * Collects event strings from the chat helpers that receive it.
     */
    private final List<String> events = new ArrayList<>();

    /**
     * The demo team's link opens its page, common words the server's page whose picked phrase goes into the input,
     * and burn after reading burns the next text; every item of a group's panel has a name, and its 多人消息 opens the
     * server's page of that group, naming its members as the chat does.
     */
    @Test
    public void teamPanelItemsDoTheirJobs() throws Exception {
        // Must come before openAliceChatAsDemo, which makes the requests that carry this config.
        MessageApi.of(standIn.server().sessions()).putDemoChatConfig("21001");
        Application app = RuntimeEnvironment.getApplication();
        FragmentActivity screen = ChatScreen.openAliceChatAsDemo(standIn.server(), events, ChatOperationMenuResult.class);
        ChatScreen.clickMoreItem(screen, "工作台");
        assertTrue(shadowOf(app).getNextStartedActivity().getStringExtra("url").endsWith("/h5/workbench"));
        ChatScreen.clickMoreItem(screen, "常用语");
        Activity words = BridgePage.launchNext();
        String url = shadowOf(BridgePage.webView(words)).getLastLoadedUrl();
        assertTrue(url, url.endsWith("/sp/im/commonWords"));
        // A second demo sign-in supplies the loginkey sent as the ETEAMSID cookie below.
        String sessionId = StandInSignIn.signInAsDemo(standIn.server(), app).getString("loginkey");
        Request page = new Request.Builder().url(url).header("Cookie", "ETEAMSID=" + sessionId).build();
        assertTrue(new OkHttpClient().newCall(page).execute().body().string().contains(">稍后回复您<"));
        // Acts as the page calling its commonWords bridge method; the input must then hold exactly
        // the phrase.
        BridgePage.call(words, "commonWords", "{\"content\":\"稍后回复您\"}");
        assertEquals("稍后回复您", Views.find(screen.getWindow().getDecorView(), MessageEditText.class).getText().toString());
        ChatScreen.clickMoreItem(screen, "阅后即焚");
        // The mode first shows a notice that must be dismissed before sending; asserting the click
        // makes a missing button fail here.
        assertTrue(ChatScreen.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "知道了"));
        ChatScreen.send(screen, "code 42");
        // Checks the type field of the stored message JSON rather than its text.
        assertEquals("27", new JSONObject(ChatScreen.history("21001", "31002").get(0).getMsg()).getString("type"));

        // Group 88 lives on the IM engine's server, not the app server, and lists 21001|31001 as a
        // member key.
        ShadowIMSdkEngine.engine().server().putGroup(88L, "Demo team", "21001", "31002", "21001|31001");
        FragmentActivity group = ChatScreen.openChat(ChatTarget.getGroupMsgTarget(88L));
        List<String> names = ChatScreen.moreItemNames(group);
        // The list's toString becomes the failure message; null or empty entries mean an unnamed
        // item.
        assertTrue(names.toString(), names.contains("多人消息") && !names.contains(null) && !names.contains(""));
        ChatScreen.clickMoreItem(group, "多人消息");
        String multi = shadowOf(BridgePage.webView(BridgePage.launchNext())).getLastLoadedUrl();
        // The groupId in the url must be the 88 of the group opened above.
        assertTrue(multi, multi.endsWith("/api/im/multiMsg/create?groupId=88&pageType=1"));
        String html = new OkHttpClient().newCall(new Request.Builder().url(multi).header("Cookie", "ETEAMSID=" + sessionId)
                .build()).execute().body().string();
        assertTrue(html, html.contains(">Demo team<") && html.contains(">Alice<"));
    }
}
