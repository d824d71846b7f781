/*
 * Signs in through the login page's "login" bridge call and checks that MainActivity follows. It
 * checks that a page from the server carries the app's user agent and the login key as a cookie.
 * "logout" is refused with -2 after the page moves to another site, and answered once with 0 on
 * the server's own host. After that the login flag and cookie are gone and H5LoginActivity opens,
 * where the page gets the last account and no quick-login support. The server comes from
 * StandInServerRule, which runs around the test.
 */
package com.zalmevel.app.businesskit.command.base;

import static com.zalmevel.app.web.BridgePage.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.webkit.CookieManager;

import com.zalmevel.app.businesskit.activity.H5LoginActivity;
import com.zalmevel.app.businesskit.module.main.MainActivity;
import com.zalmevel.app.businesslib.module.login.client.LoginClient;
import com.zalmevel.app.web.BridgePage;
import com.zalmevel.app.web.WebViewActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.StandInServer;
import testsupport.StandInServerRule;

/**
 * The login page's "login" and a page's "logout" (each call gets one answer), the app's user agent and login
 * cookie in the browser while signed in, and the login page's own questions.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInOutCommandsTest {
    @Rule
    public final StandInServerRule app = new StandInServerRule();
    private StandInServer server;

    @Before
    public void setUp() {
        server = app.server();
    }

    @Test
    public void loginAnswersThePageAndLogoutAnswersOnce() throws Exception {
        // The user agent suffix is given as a server policy; it must later end the browser's user
        // agent string.
        server.content().setPolicy("and_custom_userAgent", "CorpGate/2");
        Activity login = BridgePage.openLoginPage(server);
        // loginAnswer builds the login data the page hands over. The reply's errCode must be 0,
        // and the user must then be signed in.
        String call = BridgePage.send(login, "login", BridgePage.loginAnswer(server, "demo", "demo123").toString());
        assertEquals(0, BridgePage.reply(login, call).getInt("errCode"));
        assertTrue(LoginClient.hasLogin());
        assertTrue(BridgePage.launchNext() instanceof MainActivity);

        // a page of the server's host in the browser
        WebViewActivity.launch(login, server.getBaseUrl() + "/h5/workbench");
        Activity page = BridgePage.launchNext();
        String userAgent = BridgePage.webView(page).getSettings().getUserAgentString();
        // The user agent must contain " weapp/" and end with "/", the package name, "/" and the
        // policy value.
        assertTrue(userAgent, userAgent.contains(" weapp/") && userAgent.endsWith("/" + page.getPackageName() + "/CorpGate/2"));
        String cookies = CookieManager.getInstance().getCookie(server.getBaseUrl());
        // The cookie for the server's base url must contain the current login key.
        assertTrue(cookies, cookies.contains("ETEAMSID=" + LoginClient.getLoginKey()));

        // another site's page may not sign the user out
        BridgePage.call(page, "openLink", "{\"url\":\"https://other.example/logout\",\"openType\":\"1\"}");
        assertEquals(-2, BridgePage.call(page, "logout", "{}").getInt("errCode"));
        assertTrue(LoginClient.hasLogin());

        // Moves the page back to the server's host, where logout is allowed.
        BridgePage.call(page, "openLink", new JSONObject().put("url", server.getBaseUrl() + "/h5/workbench").put("openType", "1").toString());
        String logout = BridgePage.send(page, "logout", "{}");
        JSONObject answer = BridgePage.reply(page, logout);
        // Idling after the reply lets the logout's remaining work run. The check that only one
        // answer came then covers any late second reply.
        idle();
        assertEquals(0, answer.getInt("errCode"));
        assertEquals(1, BridgePage.replies(page, logout).size());
        assertFalse(LoginClient.hasLogin());
        assertNull(CookieManager.getInstance().getCookie(server.getBaseUrl()));
        Activity loginAgain = BridgePage.launchNext();
        assertTrue(loginAgain instanceof H5LoginActivity);

        // the login page offers the account last signed in
        JSONObject last = BridgePage.call(loginAgain, "getLastLoginInfo", "{}");
        assertEquals("demo", last.getString("username"));
        assertEquals("demo123", last.getString("password"));
        assertEquals(0, BridgePage.call(loginAgain, "supportCmccQuickLogin", "{}").getInt("support"));
    }
}
