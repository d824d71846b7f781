/*
 * Drives a signed-in web page through VPN sign-in, log-out and automatic sign-in against the
 * server the rule provides. The page's loginSangforVpn bridge call signs the VPN in first. A
 * cached deployment record then marks the current host as VPN-gated. The open-login log-out must
 * drop the VPN session and start LoginActivity. A LoginActivity built with the account-switch
 * extras must then sign the VPN in again by itself.
 */
package com.evmerex.sangforvpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.zalmevel.app.businesskit.activity.LoginActivity;
import com.zalmevel.app.businesskit.module.me.ui.fragment.AccountManageFragment;
import com.zalmevel.app.businesskit.util.LoginOutUtil;
import com.zalmevel.app.businesskit.util.YunInfoUtil;
import com.zalmevel.app.businesslib.api.VPNFactory;
import com.zalmevel.app.util.cache.AppCacheUtils;
import com.zalmevel.app.util.cache.utils.CacheType;
import com.zalmevel.app.web.BridgePage;
import com.zalmevel.app.web.WebViewActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import standin.server.StandInServer;
import testsupport.StandInServerRule;

/** Start job 10 and the gateway log-out (start job 12): a private deployment whose VPN is signed in before the app. */
@RunWith(RobolectricTestRunner.class)
public class GatewayLoginTest {
    @Rule
    public final StandInServerRule app = new StandInServerRule();
    private StandInServer server;

    @Before
    public void setUp() {
        server = app.server();
    }

    /** A gateway account: logging out leaves the VPN and opens the gateway form; the form opened by an account switch signs in by itself. */
    @Test
    public void gatewayAccountLogOutAndAutoSignIn() throws Exception {
        Activity main = BridgePage.signIn(server, "demo", "demo123");
        WebViewActivity.launch(main, server.getBaseUrl() + "/h5/workbench");
        FragmentActivity page = (FragmentActivity) BridgePage.launchNext();
        // errCode 0 means the VPN accepted alice; the session has to be signed in here so that the
        // false getAuthState after log-out shows the log-out dropped it.
        assertEquals(0, BridgePage.call(page, "loginSangforVpn", SangforVpnTest.vpn(server, "alice", "alice123").toString()).getInt("errCode"));
        // the private deployment's information, as InitDataManager keeps it
        AppCacheUtils.putString(CacheType.DEFAULT, "host_code", "gw_host");
        // The record is stored under the same key written to host_code just above; it enables the
        // VPN, sets logoutVpnOa to "1", and points both addresses at the test server so any
        // request made during log-out reaches it.
        YunInfoUtil.saveYunInfo("gw_host", new JSONObject().put("enableVpn", "1").put("logoutVpnOa", "1").put("vpnAuthType", "0")
                .put("loginType", "0").put("vpnAddr", server.getBaseUrl()).put("serverAddr", server.getBaseUrl()).toString());

        LoginOutUtil.loginOut4OpenLogin(page);
        // idle runs the main-looper work the log-out queued, so its effects are visible to the
        // asserts below.
        BridgePage.idle();
        assertFalse(VPNFactory.getSangforVPNApi().getAuthState(page));
        boolean formOpened = false;
        // Drains the started intents in order; the form may be any of them, so the flag is OR-ed
        // rather than taken from the first one, and intents without a component are skipped.
        for (Intent next = BridgePage.nextStarted(); next != null; next = BridgePage.nextStarted()) {
            formOpened |= next.getComponent() != null && LoginActivity.class.getName().equals(next.getComponent().getClassName());
        }
        assertTrue(formOpened);

        // as AccountManageFragment switches to a saved gateway account
        Intent switchTo = new Intent(page, LoginActivity.class).putExtra(AccountManageFragment.KEY_LOGIN_ACCOUNT, "alice")
                .putExtra(AccountManageFragment.KEY_LOGIN_PWD, "alice123").putExtra(AccountManageFragment.KEY_LOGIN_IS_AUTO, true);
        // setup() moves the form to resumed; the one-second idle then runs delayed posts before
        // the VPN state is polled.
        LoginActivity form = Robolectric.buildActivity(LoginActivity.class, switchTo).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // awaitVpn gives up after 40 idles, so the assert below fails instead of hanging if the
        // automatic sign-in never completes.
        SangforVpnTest.awaitVpn(form);
        assertTrue(VPNFactory.getSangforVPNApi().getAuthState(form));
        assertTrue(form.getSharedPreferences("renhnet", 0).getBoolean("renhnet1_success", false));
    }
}
