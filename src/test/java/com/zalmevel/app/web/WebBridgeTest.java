/*
 * Follows a user from sign-in through the workbench tab into WebViewActivity, then sends that
 * page's bridge commands and reads their answers through BridgePage. call returns an answer
 * directly. send plus awaitPushed or pushed read answers that the app pushes back to page
 * callbacks, as imCommonJSAPI and the upload progress do. The uploads are checked end to end:
 * files written into the app's files directory are sent, then downloaded again from the
 * StandInServer with the login key and compared byte for byte. content, write and download are the
 * helpers for that round trip.
 */
package com.zalmevel.app.web;

import static com.zalmevel.app.web.BridgePage.awaitPushed;
import static com.zalmevel.app.web.BridgePage.call;
import static com.zalmevel.app.web.BridgePage.idle;
import static com.zalmevel.app.web.BridgePage.launchNext;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Process;
import android.view.ViewGroup;

import com.zalmevel.app.businesskit.R;
import com.zalmevel.app.businesskit.module.main.MainActivity;
import com.zalmevel.app.businesslib.module.login.client.LoginClient;
import com.zalmevel.app.imlib.sdk.SdkOpCode;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import standin.imengine.ShadowIMSdkEngine;
import standin.server.StandInServer;
import testsupport.StandInServerRule;

/**
 * The in-app browser as a user reaches it: signed in, the main screen's web tab links to a page
 * that opens in WebViewActivity, and that page's script calls bridge commands and gets their
 * answers.
 */
@RunWith(RobolectricTestRunner.class)
public class WebBridgeTest {
    /**
     * Provides the running StandInServer for each test.
     */
    @Rule
    public final StandInServerRule app = new StandInServerRule();
    private StandInServer server;

    @Before
    public void setUp() {
        server = app.server();
    }

    @Test
    public void aLinkFromTheWorkbenchTabOpensTheBrowserWhosePageCallsCommands() throws Exception {
        // Registers user 31002 in company 21001 with the IM engine, so the later requestSdk lookup
        // answers with this name.
        ShadowIMSdkEngine.engine().server().putUser("21001", "31002", "Carol Chen");
        MainActivity main = BridgePage.signIn(server, "demo", "demo123");
        ViewGroup tabs = main.findViewById(R.id.main_bottom_bar);
        // The bottom bar's second child is the workbench tab. Idling lets its page load before
        // openLink is sent.
        tabs.getChildAt(1).performClick();
        idle();

        // the workbench page links to a report: it opens in the in-app browser
        JSONObject opened = call(main, "openLink", "{\"url\":\"/h5/workbench/report\",\"title\":\"Report\",\"openType\":\"2\"}");
        assertEquals(0, opened.getInt("errCode"));
        // openType 2 starts a new activity, which launchNext builds and returns.
        Activity page = launchNext();
        assertTrue(page instanceof WebViewActivity);
        // The relative URL is resolved against the server's base URL.
        assertEquals(server.getBaseUrl() + "/h5/workbench/report", shadowOf(BridgePage.webView(page)).getLastLoadedUrl());

        JSONObject user = call(page, "getDeviceCurrentUser", "{}");
        assertEquals(0, user.getInt("errCode"));
        // Android's user id is the app uid divided by the per-user uid range of 100000. For
        // example, a uid of 10123 gives user 0.
        assertEquals(String.valueOf(Process.myUid() / 100000), user.getString("deviceCurrentUser"));

        // An empty argument string is accepted for getOrientation. The orientation reported is 0.
        JSONObject orientation = call(page, "getOrientation", "");
        assertEquals(0, orientation.getInt("errCode"));
        assertEquals(0, orientation.getInt("orientation"));

        // a link the page opens in its own view, relative to the page's host
        assertEquals(0, call(page, "openLink", "{\"url\":\"/h5/workbench/detail?id=7\",\"openType\":\"1\"}").getInt("errCode"));
        // With openType 1 the page's own web view loads the link, so no new activity is started.
        assertEquals(server.getBaseUrl() + "/h5/workbench/detail?id=7", shadowOf(BridgePage.webView(page)).getLastLoadedUrl());

        // two sub-calls in one: the signed-in user, and a request to the IM engine
        BridgePage.send(page, "imCommonJSAPI", new JSONObject().put("param", new JSONObject()
                .put("getLoginInfo", new JSONObject())
                .put("requestSdk", new JSONObject().put("opCode", SdkOpCode.kOPGetUserInfo.getCode()).put("seq", 9)
                        .put("users", new JSONArray().put(new JSONObject().put("cid", "21001").put("uid", "31002"))))).toString());
        JSONObject login = awaitPushed(page, "onImCommonJsapiDataCallback", "getLoginInfo");
        assertEquals("21001", login.getJSONObject("data").getString("cid"));
        // The pushed login data carries no password.
        assertTrue(login.getJSONObject("data").isNull("password"));
        // The requestSdk push nests the engine's answer under data. It echoes the request as
        // originParams, so seq 9 lets the page match answer to request.
        JSONObject sdk = awaitPushed(page, "onImCommonJsapiDataCallback", "requestSdk").getJSONObject("data");
        assertEquals("Carol Chen", sdk.getJSONObject("data").getJSONArray("datas").getJSONObject(0).getString("name"));
        assertEquals(9, sdk.getJSONObject("originParams").getInt("seq"));

        // two files, one big enough to go in pieces: both reach the server whole
        byte[] big = content(2_500_000);
        byte[] small = content(40_000);
        File bigFile = write(page, "scan.pdf", big);
        File smallFile = write(page, "note.txt", small);
        // localId may list several paths. callbackParam comes back merged into the answer, as
        // formId shows.
        JSONObject uploaded = call(page, "uploadFile", new JSONObject()
                .put("localId", new JSONArray().put(bigFile.getPath()).put(smallFile.getPath()))
                .put("uploadParam", new JSONObject().put("module", "doc"))
                .put("callbackParam", new JSONObject().put("formId", "f-12")).toString());
        assertEquals(uploaded.toString(), 0, uploaded.getInt("errCode"));
        assertEquals("f-12", uploaded.getString("formId"));
        // failedFiles is absent or null when every file uploaded.
        assertTrue(uploaded.toString(), uploaded.isNull("failedFiles"));
        JSONArray result = uploaded.getJSONArray("result");
        assertEquals(2, result.length());
        List<String> localIds = new ArrayList<>();
        // Result order is not assumed. Each entry is matched to its source file through
        // localFileId, then downloaded by fileid and compared.
        for (int i = 0; i < result.length(); i++) {
            JSONObject one = result.getJSONObject(i);
            localIds.add(one.getString("localFileId"));
            byte[] expected = one.getString("localFileId").equals(bigFile.getPath()) ? big : small;
            assertArrayEquals(expected, download(one.getJSONObject("data").getString("fileid")));
        }
        assertTrue(localIds.contains(bigFile.getPath()) && localIds.contains(smallFile.getPath()));
        List<JSONObject> progress = BridgePage.pushed(page, "onProgress");
        // More than one onProgress push shows progress was reported along the way, and no fraction
        // exceeds 1.0.
        assertTrue(progress.toString(), progress.size() > 1);
        for (JSONObject step : progress) {
            assertTrue(step.toString(), step.getDouble("progress") <= 1.0);
        }

        // a file that is not on the device is reported as failed
        File gone = new File(page.getFilesDir(), "deleted.pdf");
        // localId given as a single string rather than an array.
        JSONObject missing = call(page, "uploadFile", new JSONObject().put("localId", gone.getPath()).toString());
        assertEquals(0, missing.getJSONArray("result").length());
        assertEquals(gone.getPath(), missing.getJSONArray("failedFiles").getJSONObject(0).getString("localFileId"));
        // no file picked: answered with nothing uploaded
        JSONObject none = call(page, "uploadFile", new JSONObject().put("localId", new JSONArray()).toString());
        assertEquals(none.toString(), 0, none.getJSONArray("result").length());

        // the page's errors: a command the app does not have, arguments that are not JSON
        JSONObject unknown = call(page, "noSuchCommand", "{}");
        assertNotEquals(0, unknown.getInt("errCode"));
        assertTrue(unknown.getString("errMsg").contains("noSuchCommand"));
        // The arguments are not valid JSON, so the answer carries a non-zero errCode.
        JSONObject malformed = call(page, "getOrientation", "{orientation:");
        assertNotEquals(0, malformed.getInt("errCode"));
    }

    /**
     * Fills size bytes with a position-dependent pattern, so a piece that is misplaced or lost
     * changes the bytes. For example, index 1 gives 31, and index 1024 gives 31744 + 1, which is 1
     * after the byte cast.
     */
    private static byte[] content(int size) {
        byte[] bytes = new byte[size];
        for (int i = 0; i < size; i++) {
            bytes[i] = (byte) (i * 31 + i / 1024);
        }
        return bytes;
    }

    /**
     * Writes the bytes to name inside the activity's files directory, replacing any earlier file,
     * and returns that file.
     */
    private static File write(Activity activity, String name, byte[] bytes) throws Exception {
        File file = new File(activity.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        return file;
    }

    /**
     * Fetches a stored file from the server's download endpoint by its fileid. The ETEAMSID header
     * carries the signed-in login key, and the whole body is returned as bytes.
     */
    private byte[] download(String fileId) throws Exception {
        Request request = new Request.Builder().url(server.getBaseUrl() + "/api/file/download?fileId=" + fileId)
                .header("ETEAMSID", LoginClient.getLoginKey()).build();
        return new OkHttpClient().newCall(request).execute().body().bytes();
    }
}
