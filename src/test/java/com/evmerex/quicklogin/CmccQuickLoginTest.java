package com.evmerex.quicklogin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;

import com.zalmevel.app.util.bean.QuickLoginBean;
import com.zalmevel.app.util.cache.CacheAPI;
import com.zalmevel.app.util.cache.utils.CacheType;
import com.zalmevel.app.util.cache.GsonUtil;
import com.zalmevel.app.web.BridgePage;
import com.zalmevel.app.web.WebViewActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.atomic.AtomicReference;

import standin.server.StandInServer;
import testsupport.StandInServerRule;

/** Job 15: with the server's one-tap login keys the page is told it is supported, and the operator auth page is asked for with them. */
@RunWith(RobolectricTestRunner.class)
public class CmccQuickLoginTest {
    @Rule
    public final StandInServerRule app = new StandInServerRule();
    private StandInServer server;

    @Before
    public void setUp() {
        server = app.server();
    }

    @Test
    public void supportedAnswerThenOperatorAuthIsAskedWithTheKeys() throws Exception {
        Activity main = BridgePage.signIn(server, "demo", "demo123");
        CacheAPI.save(CacheType.SERVER_KEY, "quickLoginInfo", GsonUtil.getObject(
                "{\"enable\":1,\"opentype\":\"1\",\"popout\":\"1\",\"yjdlai\":\"300011\",\"yjdlak\":\"KEY\"}", QuickLoginBean.class));
        WebViewActivity.launch(main, server.getBaseUrl() + "/h5/workbench");
        Activity page = BridgePage.launchNext();
        JSONObject support = BridgePage.call(page, "supportCmccQuickLogin", "{}");
        assertEquals(1, support.getInt("support"));
        assertEquals("1", support.getString("popout"));

        AtomicReference<JSONObject> token = new AtomicReference<>();
        int[] code = new int[1];
        CmccQuickLoginHelper helper = new CmccQuickLoginHelper(page, (requestCode, result) -> {
            code[0] = requestCode;
            token.set(result);
        });
        // at once, before the cache's answer to the helper has come
        helper.initSdk();
        helper.displayLogin();
        ShadowLooper.idleMainLooper();
        assertEquals(CmccQuickLoginHelper.CMCC_QUICK_LOGIN_REQUESTCODE, code[0]);
        // no SIM of the operator here: the operator's service answers, and not with a token
        assertNotNull(token.get());
        assertEquals(false, "103000".equals(token.get().optString("resultCode")));
        helper.clearCach();
    }
}
