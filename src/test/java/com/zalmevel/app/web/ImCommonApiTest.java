/*
 * Signs in against a StandInServer, opens a workbench page and sends imCommonJSAPI calls whose
 * param object names one or more sub-calls. Each sub-call's answer is awaited by its name as a
 * push to onImCommonJsapiDataCallback; listenChosenUser instead answers through
 * onImCommonJsapiListenerCallback. State carries across the steps of the one test. The cache
 * written first is read back at the end from a preloaded hidden web view. Group 7001, put on the
 * IM engine midway, serves the member, identity, chosen-user and locate steps. The server is
 * stopped after each test.
 */
package com.zalmevel.app.web;

import static com.zalmevel.app.web.BridgePage.awaitPushed;
import static com.zalmevel.app.web.BridgePage.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.zalmevel.app.businesskit.R;
import com.zalmevel.app.businesskit.convenientReply.fragment.ConversationDialogFragment;
import com.zalmevel.app.businesskit.util.PreLoadUrl;
import com.zalmevel.app.businesslib.module.login.client.LoginClient;
import com.zalmevel.app.imlib.domain.ChatTarget;
import com.zalmevel.app.util.activitymanager.AppActivityManager;
import com.zalmevel.app.web.webviewprocess.view.CustomWebView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import standin.imengine.ShadowIMSdkEngine;
import standin.server.MessageApi;
import standin.server.StandInServer;

/** The IM pages' imCommonJSAPI: each sub-call's answer is pushed to the page's data handler. */
@RunWith(RobolectricTestRunner.class)
public class ImCommonApiTest {
    private StandInServer server;
    private Activity page;

    @Before
    public void signInAndOpenAPage() throws Exception {
        server = new StandInServer();
        // Stored before the page opens; getPreferenceSetting later reports it as configValue "1"
        // in the first settingArray entry.
        MessageApi.of(server.sessions()).putPreference("21001", "31001", "avatarType", "1");
        page = BridgePage.openWorkbench(server);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void imPageSubCallsAnswerThroughTheDataHandler() throws Exception {
        BridgePage.send(page, "imCommonJSAPI", "{\"param\":{\"setCache\":{\"cacheKey\":\"draft-7\",\"dataStr\":\"half a sentence\"}}}");
        // Waits for setCache's push before sending again, so the getCache below cannot run ahead
        // of the write.
        awaitPushed(page, "onImCommonJsapiDataCallback", "setCache");
        // One call carries three sub-calls. Each gets its own push and is awaited by its own name
        // below.
        BridgePage.send(page, "imCommonJSAPI", "{\"param\":{\"getCache\":{\"cacheKey\":\"draft-7\"},"
                + "\"getBaseInfo\":{},\"sendRequest\":{\"api\":\"/api/hrm/employee/getById\",\"method\":\"post\","
                + "\"param\":{\"ids\":[\"31002\"]}}}}");
        assertEquals("half a sentence", awaitPushed(page, "onImCommonJsapiDataCallback", "getCache")
                .getJSONObject("data").getString("dataStr"));
        JSONObject base = awaitPushed(page, "onImCommonJsapiDataCallback", "getBaseInfo").getJSONObject("data");
        assertEquals("Demo Company", base.getString("tenantName"));
        JSONObject request = awaitPushed(page, "onImCommonJsapiDataCallback", "sendRequest").getJSONObject("data");
        // sendRequest wraps the server's reply: the outer data is the push payload and the inner
        // data is the server's body, hence data.data.userList.
        assertEquals("Alice Chen", request.getJSONObject("data").getJSONArray("userList").getJSONObject(0).getString("name"));

        // an IM page opened with route data reads it back
        assertEquals(0, call(page, "openLink", "{\"isImLocal\":true,\"router\":\"/chat/members\",\"pageType\":\"group\","
                + "\"data\":\"{\\\"groupId\\\":\\\"g1\\\"}\"}").getInt("errCode"));
        // openLink with isImLocal loads the bundled React page with the router as its hash
        // fragment. The data value is JSON escaped inside a string, so it travels as a string
        // rather than an object.
        Activity imPage = BridgePage.launchNext();
        assertEquals("file:///android_asset/react/index.html#/chat/members", shadowOf(BridgePage.webView(imPage)).getLastLoadedUrl());
        // getRouteParams is sent on the newly opened page, which returns the pageType that was
        // given to openLink.
        BridgePage.send(imPage, "imCommonJSAPI", "{\"param\":{\"getRouteParams\":{\"router\":\"/chat/members\"}}}");
        JSONObject route = awaitPushed(imPage, "onImCommonJsapiDataCallback", "getRouteParams").getJSONObject("data");
        assertEquals("group", route.getString("pageType"));

        // a group's members, the users' details and the group's identities
        ShadowIMSdkEngine.engine().server().putGroup(7001L, "Budget group", "21001", LoginClient.getLoginUid(), "21001|31002");
        // The two members expected below are the ones given when the group was put on the IM
        // engine. isLastSplice is asserted true for this two-member group.
        BridgePage.send(page, "imCommonJSAPI", "{\"param\":{\"getGroupMember\":{\"groupId\":\"7001\"},"
                + "\"getUserInfoList\":{\"userList\":[{\"cid\":\"21001\",\"uid\":\"31002\"}]}}}");
        JSONObject members = awaitPushed(page, "onImCommonJsapiDataCallback", "getGroupMember").getJSONObject("data");
        assertTrue(members.getBoolean("isLastSplice"));
        assertEquals(2, members.getJSONArray("memberArray").length());
        JSONObject users = awaitPushed(page, "onImCommonJsapiDataCallback", "getUserInfoList").getJSONObject("data");
        assertTrue(users.toString(), users.getJSONArray("userInfoList").toString().contains("Alice Chen"));
        // getIdentityInfo is a direct command, not an imCommonJSAPI sub-call, so its answer is the
        // call's own reply. Without a groupId it fails.
        JSONObject identities = call(page, "getIdentityInfo", "{\"groupId\":\"7001\"}");
        assertEquals(identities.toString(), 0, identities.getInt("errCode"));
        assertNotEquals(0, call(page, "getIdentityInfo", "{}").getInt("errCode"));

        // the other data sub-calls each push their answer
        BridgePage.send(page, "imCommonJSAPI", "{\"param\":{\"getLanguageInfo\":{},\"getThemeConfig\":{},\"getLoginResult\":{},"
                + "\"getPreferenceSetting\":{},\"getMsgInfo\":{},\"getUserIdentityInfo\":{\"groupId\":\"7001\",\"users\":[{\"cid\":\"21001\",\"uid\":\"31002\"}]}}}");
        // All of these sub-calls answer through the same data handler, so its name is kept in one
        // variable.
        String data = "onImCommonJsapiDataCallback";
        // getLanguageInfo's data holds a JSON string, which is parsed a second time before key
        // 15040 is read.
        assertEquals("Messages", new JSONObject(awaitPushed(page, data, "getLanguageInfo").getJSONObject("data").getString("data"))
                .getString("15040"));
        assertEquals("Demo Company theme", awaitPushed(page, data, "getThemeConfig").getJSONObject("data").getString("name"));
        assertEquals(LoginClient.getLoginUid(), awaitPushed(page, data, "getLoginResult").getJSONObject("data")
                .getJSONObject("user").getString("uid"));
        assertEquals("1", awaitPushed(page, data, "getPreferenceSetting").getJSONObject("data").getJSONArray("settingArray")
                .getJSONObject(0).getString("configValue"));
        assertEquals(1, awaitPushed(page, data, "getMsgInfo").getJSONObject("data").getJSONObject("chatInfo").getInt("isChat"));
        assertEquals("31002", awaitPushed(page, data, "getUserIdentityInfo").getJSONObject("data").getJSONArray("data")
                .getJSONObject(0).getJSONObject("user").getString("uid"));
        // no answer of the server or the IM engine carries the chat-name and avatar configurations: each reports an error
        BridgePage.send(page, "imCommonJSAPI", "{\"param\":{\"getChatName\":{},\"getAvatarConfig\":{}}}");
        // The error shows in the push's top-level errCode; no data object is read.
        assertNotEquals(0, awaitPushed(page, data, "getChatName").getInt("errCode"));
        assertNotEquals(0, awaitPushed(page, data, "getAvatarConfig").getInt("errCode"));

        // the member page listens for a choice; the IM page it opened returns the users removed
        BridgePage.send(page, "imCommonJSAPI", "{\"param\":{\"listenChosenUser\":{\"groupId\":\"7001\"}}}");
        BridgePage.send(imPage, "imCommonJSAPI", "{\"param\":{\"returnChosenUser\":{\"groupId\":\"7001\","
                + "\"router\":\"/chat/members\",\"removeData\":[{\"cid\":\"21001\",\"uid\":\"31002\"}]}}}");
        // The returning page gets its own data push, and it is awaited before the listener push on
        // the first page is checked.
        awaitPushed(imPage, "onImCommonJsapiDataCallback", "returnChosenUser");
        JSONObject chosen = awaitPushed(page, "onImCommonJsapiListenerCallback", "listenChosenUser").getJSONObject("data");
        assertTrue(chosen.getString("data").contains("31002"));

        // the group chat shown from the share dialog opens the IM user page of the group; that page locates a message in the chat
        ConversationDialogFragment.newInstance(ChatTarget.getGroupMsgTarget(7001L), "Budget group", null,
                "FROM_CONVERSATION_DIALOG_BY_SHARE").showDialog();
        // Lets the dialog show before its view is looked up.
        BridgePage.idle();
        // The dialog is found on whichever activity is current, by its fragment tag.
        FragmentActivity host = (FragmentActivity) AppActivityManager.getInstance().getCurrentActivity();
        ((DialogFragment) host.getSupportFragmentManager().findFragmentByTag("ConversationDialogFragment")).requireDialog()
                .findViewById(R.id.basekit_top_bar_right2).performClick();
        // The top-bar click starts the IM user page, which is built here.
        Activity userPage = BridgePage.launchNext();
        BridgePage.send(userPage, "imCommonJSAPI", "{\"param\":{\"openSessionAndLocate\":{\"msgId\":\"m-42\",\"groupId\":\"7001\"}}}");
        assertEquals(0, awaitPushed(userPage, "onImCommonJsapiDataCallback", "openSessionAndLocate").getInt("errCode"));
        // openSessionAndLocate starts the chat screen with a URI whose group and jumpId query
        // parameters carry the groupId and msgId given.
        Uri chat = BridgePage.nextStarted().getData();
        assertEquals("7001", chat.getQueryParameter("group"));
        assertEquals("m-42", chat.getQueryParameter("jumpId"));

        // a page preloaded in the hidden web view (the main screen's common-request step) gets its commands' answers
        PreLoadUrl preload = new PreLoadUrl();
        preload.load((FragmentActivity) page, "/h5/preload");
        // PreLoadUrl has no getter for its web view, so reflection reads the private field named
        // webView. Renaming that field breaks this step.
        Field hidden = PreLoadUrl.class.getDeclaredField("webView");
        hidden.setAccessible(true);
        CustomWebView preloaded = (CustomWebView) hidden.get(preload);
        // The cache written at the start of the test is still readable from the hidden web view.
        BridgePage.send(preloaded, "imCommonJSAPI", "{\"param\":{\"getCache\":{\"cacheKey\":\"draft-7\"}}}");
        assertEquals("half a sentence", awaitPushed(preloaded, "onImCommonJsapiDataCallback", "getCache")
                .getJSONObject("data").getString("dataStr"));

        // a sub-call the app does not know is refused
        assertNotEquals(0, call(page, "imCommonJSAPI", "{\"param\":{\"noSuchThing\":{}}}").getInt("errCode"));
    }
}
