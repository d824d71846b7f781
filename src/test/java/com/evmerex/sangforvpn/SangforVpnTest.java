/*
 * Checks VPN sign-in from three entry points against the server the rule provides: the login
 * page's gatewayLogin bridge call, the signed-in page's loginSangforVpn call, and the
 * SanForVPNLoginActivity form. It then simulates a new app start through StartActivity and expects
 * the VPN to sign in again with the account the form kept. The single test is order-dependent,
 * because each step reads state written by the one before: the cached deployment record, the
 * renhnet preferences and the VPN session. The static helpers awaitVpn and vpn are
 * package-visible, and GatewayLoginTest calls them too.
 */
package com.evmerex.sangforvpn;

import static com.zalmevel.app.web.BridgePage.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.evmerex.sangforvpn.activity.SanForVPNLoginActivity;
import com.zalmevel.app.businesskit.module.login.StartActivity;
import com.zalmevel.app.businesskit.module.main.MainActivity;
import com.zalmevel.app.businesskit.util.YunInfoUtil;
import com.zalmevel.app.businesslib.api.VPNFactory;
import com.zalmevel.app.util.YunInfo;
import com.zalmevel.app.util.activitymanager.AppActivityManager;
import com.zalmevel.app.util.cache.AppCacheUtils;
import com.zalmevel.app.util.cache.GsonUtil;
import com.zalmevel.app.util.cache.utils.CacheType;
import com.zalmevel.app.util.encrpty.AppEncrptyUtils;
import com.zalmevel.app.web.BridgePage;
import com.zalmevel.app.web.WebViewActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import standin.server.StandInServer;
import testsupport.StandInServerRule;
import testsupport.Views;

/**
 * Job 16: the VPN signs in at the gateway with an account it knows and refuses a wrong password;
 * the login page's gateway sign-in, and its login through the VPN the server asks for; the next
 * start signs in again with the account the login screen kept.
 */
@RunWith(RobolectricTestRunner.class)
public class SangforVpnTest {
    @Rule
    public final StandInServerRule app = new StandInServerRule();
    private StandInServer server;

    @Before
    public void setUp() {
        server = app.server();
    }

    @Test
    public void pageCommandAndLoginScreenSignInAtTheGateway() throws Exception {
        Activity login = BridgePage.openLoginPage(server);
        // the server asks for a Sangfor VPN sign-in with the app's account before the app login
        YunInfo yun = new YunInfo();
        yun.enableVpn = "1";
        yun.whiteMode = "1";
        yun.vpnAuthType = "1";
        yun.vpnAddr = server.getBaseUrl();
        // The record is keyed by the cached host_code, falling back to the given default when none
        // is cached, so it belongs to whatever deployment the login page was opened for.
        YunInfoUtil.saveYunInfo(AppCacheUtils.get(CacheType.DEFAULT, "host_code", ""), GsonUtil.toJson(yun));
        // the login page's gateway sign-in
        assertEquals(0, BridgePage.call(login, "gatewayLogin", "{\"accout\":\"alice\",\"password\":\"alice123\"}").getInt("errCode"));
        // A bridge answer of errCode 0 does not mean the session is up; idle runs the queued
        // sign-in before getAuthState is checked.
        idle();
        assertTrue(VPNFactory.getSangforVPNApi().getAuthState((androidx.fragment.app.FragmentActivity) login));
        // renhnet13 holds the account name in encrypted form; after the gateway sign-in it must
        // decrypt to alice.
        assertEquals("alice", AppEncrptyUtils.getDecrypty(login.getSharedPreferences("renhnet", Context.MODE_PRIVATE).getString("renhnet13", "")));
        // the app login goes through the VPN first
        BridgePage.send(login, "login", BridgePage.loginAnswer(server, "demo", "demo123").toString());
        // After the app login is delivered with send and the looper is idled, renhnet13 must
        // decrypt to demo, showing the login replaced the account kept by the gateway sign-in.
        idle();
        assertEquals("demo", AppEncrptyUtils.getDecrypty(login.getSharedPreferences("renhnet", Context.MODE_PRIVATE).getString("renhnet13", "")));
        // launchNext starts the activity the login queued, which must be the main screen.
        Activity main = BridgePage.launchNext();
        assertTrue(main instanceof MainActivity);

        WebViewActivity.launch(main, server.getBaseUrl() + "/h5/workbench");
        Activity page = BridgePage.launchNext();

        JSONObject wrong = BridgePage.call(page, "loginSangforVpn", vpn(server, "alice", "nope").toString());
        // 50040 is the errCode this bridge call returns for a refused VPN password, and the
        // session must stay signed out.
        assertEquals(50040, wrong.getInt("errCode"));
        assertFalse(VPNFactory.getSangforVPNApi().getAuthState((androidx.fragment.app.FragmentActivity) page));

        JSONObject right = BridgePage.call(page, "loginSangforVpn", vpn(server, "alice", "alice123").toString());
        // On the same page the right password gives errCode 0 and a signed-in session.
        assertEquals(0, right.getInt("errCode"));
        assertTrue(VPNFactory.getSangforVPNApi().getAuthState((androidx.fragment.app.FragmentActivity) page));

        // the settings row's VPN login screen (opened with no bundle)
        SanForVPNLoginActivity screen = Robolectric.buildActivity(SanForVPNLoginActivity.class,
                new Intent(page, SanForVPNLoginActivity.class)).setup().get();
        // all() returns direct EditText children in layout order, so indexes 0, 1 and 2 are used
        // as address, user and password; nesting or reordering the fields would break these
        // indexes.
        List<EditText> fields = all(screen);
        fields.get(0).setText(server.getBaseUrl());
        fields.get(1).setText("demo");
        fields.get(2).setText("wrong");
        Views.find(screen.getWindow().getDecorView(), Button.class).performClick();
        idle();
        // With the wrong password the screen must stay open and show the refusal in its last
        // child, the status line.
        assertFalse(screen.isFinishing());
        assertTrue(statusText(screen).contains("Wrong VPN user name or password"));
        fields.get(2).setText("demo123");
        Views.find(screen.getWindow().getDecorView(), Button.class).performClick();
        idle();
        // Finishing is this screen's success signal.
        assertTrue(screen.isFinishing());

        // the screen kept the account: the next start of the app (screens closed, VPN signed out) signs in again with it
        VPNFactory.getSangforVPNApi().logoutVPN(screen);
        AppActivityManager.getInstance().popAllActivity();
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(StartActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        awaitVpn(screen);
        assertTrue(VPNFactory.getSangforVPNApi().getAuthState(screen));
    }

    /**
     * Idles the main looper at most 40 times and stops early once the VPN reports signed in; on
     * timeout it returns quietly and leaves the failure to the caller's assert.
     */
    static void awaitVpn(FragmentActivity activity) {
        for (int i = 0; i < 40 && !VPNFactory.getSangforVPNApi().getAuthState(activity); i++) {
            idle();
        }
    }

    /**
     * Builds the loginSangforVpn argument: the VPN address at the test server, plus the user and
     * password.
     */
    static JSONObject vpn(StandInServer server, String user, String password) throws Exception {
        return new JSONObject().put("vpnUrl", server.getBaseUrl()).put("vpnUser", user).put("vpnPassword", password);
    }

    /**
     * Looks only at the direct children of the content view's first child, so nested fields are
     * missed; if none are found the list is empty and the callers' get(0) throws.
     */
    private static List<EditText> all(Activity activity) {
        List<EditText> out = new ArrayList<>();
        android.view.ViewGroup root = (android.view.ViewGroup) ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < root.getChildCount(); i++) {
            if (root.getChildAt(i) instanceof EditText) {
                out.add((EditText) root.getChildAt(i));
            }
        }
        return out;
    }

    /**
     * Takes the last child of the same root as the status line; the cast throws if that child is
     * not a TextView.
     */
    private static String statusText(Activity activity) {
        android.view.ViewGroup root = (android.view.ViewGroup) ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        return ((TextView) root.getChildAt(root.getChildCount() - 1)).getText().toString();
    }
}
