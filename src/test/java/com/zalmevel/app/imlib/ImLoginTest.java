/*
 * Every test starts from the setup. A fresh StandInServer is started on a free port, the engine's
 * server is seeded with two users, a demo sign-in is cached as the saved login, and initThird
 * starts IM. Setup then waits until the engine is logged in as 21001|31001 and the login status
 * reads "1". The tests check the engine's IM token against one fetched directly with the same
 * login key, and log-out followed by a failed re-login once the server session has ended. Others
 * check that a new push token lands in the device extends, that network callbacks reach the
 * engine's net type, and the user look-ups answered by SdkPluginImpl. waitFor interleaves engine
 * idling and main-looper idling with short sleeps.
 */
package com.zalmevel.app.imlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

import com.zalmevel.app.basekit.base.BaseApplication;
import com.zalmevel.app.businesskit.command.base.JsLoginHelper;
import com.zalmevel.app.businesskit.util.LoginOutUtil;
import com.zalmevel.app.businesskit.util.NetworkCallbackImpl;
import com.zalmevel.app.businesskit.util.ShareEventHelper;
import com.zalmevel.app.businesslib.module.login.client.LoginClient;
import com.zalmevel.app.businesslib.result.LoginResult;
import com.zalmevel.app.huawei.push.huawei.HuaweiPushService;
import com.zalmevel.app.imlib.constant.ConnectionStatus;
import com.zalmevel.app.imlib.constant.ImNetwork;
import com.zalmevel.app.imlib.sdk.SdkPluginImpl;
import com.zalmevel.app.util.AppCommonParams.NewAPIConst;
import com.zalmevel.app.util.cache.AppCacheUtils;
import com.zalmevel.app.util.cache.GsonUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import standin.imengine.ImEngine;
import standin.imengine.ShadowIMSdkEngine;
import standin.server.StandInServer;
import testsupport.StandInSignIn;

/**
 * The app starts with a saved sign-in (demo): it starts the IM engine and logs in to IM, the
 * engine fetching the IM token through the app's HTTP service; push tokens, user look-ups the
 * engine asks the app for, and log-out.
 */
@RunWith(RobolectricTestRunner.class)
public class ImLoginTest {
    private StandInServer server;
    private ImEngine engine;
    private Application app;
    private String loginKey;

    @Before
    public void appStartsSignedInAsDemo() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AppCacheUtils.initCache(app); // the cache of an earlier test's app (statics persist) is not this app's
        ShadowEnvironment.addExternalDir("sdcard"); // Robolectric lists the shared storage only for the first test
        server = new StandInServer();
        // Port 0 lets the server pick a free port; later requests read it back through getBaseUrl.
        server.start(0);
        ShadowIMSdkEngine.reset();
        engine = ShadowIMSdkEngine.engine();
        engine.server().putUser("21001", "31001", "Demo User");
        engine.server().putUser("21001", "31002", "Alice Chen");
        JSONObject data = StandInSignIn.signInAsDemo(server, app);
        // The login key is later sent as the ETEAMSID header to act within this same server
        // session.
        loginKey = data.getString("loginkey");
        LoginClient.getInstance().cacheLoginInfo(GsonUtil.getObject(data.toString(), LoginResult.class));
        // Caching the login result and the has-login flag is what makes initThird behave like a
        // start with a saved sign-in.
        LoginClient.saveHasLogin(true);

        ShareEventHelper.getInstance().setLoginStatus(""); // a status an earlier test left (statics persist)
        ((BaseApplication) app).initThird();
        waitFor(() -> "21001|31001".equals(engine.loginUser()) && "1".equals(ShareEventHelper.getInstance().getLoginStatus()));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void startLogsInWithTheTokenFetchedThroughTheAppAndLogOutEndsTheImSession() throws Exception {
        // Comparing against a token fetched directly with the same key proves that the engine got
        // its token through this session.
        assertEquals(imTokenOfSession(loginKey), engine.imToken());
        assertEquals(ConnectionStatus.CONNECTED, WeaverIMClient.getInstance().getConnectionStatus());
        JSONObject device = new JSONObject(engine.deviceExtends());
        assertEquals(1, device.getInt("bp"));
        assertTrue(device.toString(), device.getString("n").length() > 0);

        // After log-out both the engine's user and the client's connection status must clear;
        // waitFor polls because both change asynchronously.
        LoginOutUtil.loginOut(app, false);
        waitFor(() -> engine.loginUser() == null
                && WeaverIMClient.getInstance().getConnectionStatus() == ConnectionStatus.DISCONNECTED);

        // once the server ended the session it hands out no IM token: the IM login fails
        new OkHttpClient().newCall(new Request.Builder().url(server.getBaseUrl() + "/papi/passport/logout")
                .header("ETEAMSID", loginKey).post(new FormBody.Builder().build()).build()).execute().close();
        // After the server session has ended, a fresh IM login attempt must end with status "3"
        // and with no user logged in to the engine.
        JsLoginHelper.initLoginImParams("21001", "31001", false);
        waitFor(() -> "3".equals(ShareEventHelper.getInstance().getLoginStatus()));
        assertNull(engine.loginUser());
    }

    @Test
    public void aNewPushTokenReachesTheImServerWithTheDevice() throws Exception {
        HuaweiPushService push = Robolectric.buildService(HuaweiPushService.class).create().get();
        // Called directly on a Robolectric-built service, the same entry the push system would
        // use.
        push.onNewToken("hw-token-1");
        waitFor(() -> engine.deviceExtends() != null && engine.deviceExtends().contains("hw-token-1"));
        assertEquals("hw-token-1", new JSONObject(engine.deviceExtends()).getString("devToken"));
    }

    @Test
    public void theEngineHearsWhichNetworkIsInUse() throws Exception {
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        ConnectivityManager.NetworkCallback listener = null;
        // Keeps the last registered NetworkCallbackImpl; if none is registered, listener stays
        // null and the test fails at the first call on it.
        for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks()) {
            listener = callback instanceof NetworkCallbackImpl ? callback : listener;
        }
        Network network = ShadowNetwork.newInstance(7);
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        // A Wi-Fi transport must surface as ImNetwork.WIFI, and losing the same network must
        // surface as NONE.
        listener.onCapabilitiesChanged(network, wifi);
        assertEquals(ImNetwork.WIFI, engine.netType());
        listener.onLost(network);
        assertEquals(ImNetwork.NONE, engine.netType());
    }

    @Test
    public void theEngineLearnsNamesOfOrdinaryUsersOnlyFromTheApp() throws Exception {
        engine.server().putUser("30001", "7", "Bob Lee");
        // the engine asks from its own thread and waits for the answer
        FutureTask<String> ask = new FutureTask<>((Callable<String>) () -> SdkPluginImpl.getInstance().getUserInfos(
                "{\"users\":[{\"cid\":\"30001\",\"uid\":\"7\"},{\"cid\":\"10000\",\"uid\":\"10005\"}]}"));
        // A separate thread is used because getUserInfos waits for its answer, while waitFor keeps
        // the engine and main looper turning; get() below then returns without blocking.
        new Thread(ask).start();
        waitFor(ask::isDone);
        JSONObject answer = new JSONObject(ask.get());
        assertEquals(0, answer.getJSONObject("ret").getInt("ret"));
        JSONArray datas = answer.getJSONArray("datas");
        // Only the ordinary user is answered, so the 10000/10005 entry is dropped from a mixed
        // request.
        assertEquals(1, datas.length());
        assertEquals("Bob Lee", datas.getJSONObject(0).getString("name"));
        assertEquals("7", datas.getJSONObject(0).getJSONObject("user").getString("uid"));

        // system accounts (cid 1..20000, here the file assistant) only: nothing is looked up
        String none = SdkPluginImpl.getInstance().getUserInfos("{\"users\":[{\"cid\":\"10000\",\"uid\":\"10005\"}]}");
        // A request holding only system accounts returns ret 1 and is not looked up at all.
        assertEquals(1, new JSONObject(none).getJSONObject("ret").getInt("ret"));
    }

    /** The IM token the server gives this session. */
    private String imTokenOfSession(String key) throws Exception {
        // Posts {"dev":1} to the app's token endpoint with the session's ETEAMSID, then reads
        // data.token from the JSON reply.
        Request request = new Request.Builder().url(server.getBaseUrl() + NewAPIConst.getTokenAPI).header("ETEAMSID", key)
                .post(okhttp3.RequestBody.create(okhttp3.MediaType.parse("application/json"), "{\"dev\":1}")).build();
        return new JSONObject(new OkHttpClient().newCall(request).execute().body().string())
                .getJSONObject("data").getString("token");
    }

    /**
     * Unlike BooleanSupplier, it may throw checked exceptions such as those from JSON parsing.
     */
    private interface Condition {
        boolean met() throws Exception;
    }

    /** Runs the main looper while the engine and the HTTP threads work, until the condition holds. */
    private static void waitFor(Condition condition) throws Exception {
        // Up to 200 rounds of 25 ms, about five seconds plus idling; the final assertion evaluates
        // the condition once more after the last round.
        for (int i = 0; i < 200 && !condition.met(); i++) {
            ShadowIMSdkEngine.engine().awaitIdle();
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
        assertTrue("condition not met in time", condition.met());
    }
}
