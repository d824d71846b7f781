/*
 * Exercises the IM library's requests to the app's HTTP server against a new StandInServer for
 * each test, after signing in as Demo and logging in to the IM engine through ImSession. The
 * requests return RxJava streams whose answers come on the main thread, so await and upload
 * subscribe and then waitFor pumps the main looper until a value arrives. Results are checked both
 * in the replies and on the server side through MessageApi and FileStore. Subscription errors go
 * to the events list, which waitFor prints when it times out.
 */
package com.zalmevel.app.imlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.google.gson.JsonObject;
import com.zalmevel.app.businesslib.module.message.client.MessageClient;
import com.zalmevel.app.businesslib.module.message.client.result.GetTopConversationResult;
import com.zalmevel.app.businesslib.module.message.client.result.UploadResult;
import com.zalmevel.app.businesslib.result.BaseResult2;
import com.zalmevel.app.imlib.cache.ImMultiLanguageMemoryCache;
import com.zalmevel.app.imlib.module.client.PreferenceClient;
import com.zalmevel.app.network.callback.ProgressResult;
import com.zalmevel.app.util.file.download.FileDownLoadConfig.DownLoadPermissionType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import io.reactivex.Single;

import standin.imengine.ShadowIMSdkEngine;
import standin.server.FileStore;
import standin.server.MessageApi;
import standin.server.StandInServer;
import testsupport.ImSession;
import testsupport.StandInSignIn;

/**
 * The IM library's requests to the app's HTTP server, signed in and logged in to IM as demo:
 * shares to chats, pinned apps, preference settings, uploads after the pre-check, text templates.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ImServerClientsTest {
    /**
     * Errors and stream endings, printed in waitFor's failure message.
     */
    private final List<String> events = new ArrayList<>();
    private StandInServer server;
    private Application app;

    @Before
    public void signIn() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = new StandInServer();
        server.start(0);
        StandInSignIn.signInAsDemo(server, app);
        ShadowIMSdkEngine.reset();
        // The sysId oa-7 on Demo is the weaOaId that the share test expects on every share Demo
        // makes.
        ShadowIMSdkEngine.engine().server().putUser("21001", "31001", "Demo User").sysId = "oa-7";
        ImSession.logIn(app, "21001", "31001", events);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Five shares are made, but only four are stored. The third call names a file id that
     * FileStore lacks, fails and leaves no record, so the two other-organisation shares sit at
     * indexes 2 and 3.
     */
    @Test
    public void sharesToChatsCarryTheSharersOaIdAndOnlyStoredFilesAreShared() throws Exception {
        BaseResult2 entities = await(MessageClient.getInstance().addShare(null, "doc", Arrays.asList("d1", "d2"), null,
                Collections.singletonList("31002"), null, null, null, null, null));
        BaseResult2 file = await(MessageClient.getInstance().addFileShare(null, Collections.singletonList("demo-note"),
                null, Collections.singletonList("77"), null, null));
        BaseResult2 missing = await(MessageClient.getInstance().addFileShare(null, Collections.singletonList("no-such-file"),
                Collections.singletonList("31002"), null, null, null));
        // receivers in another organisation go by their system ids
        BaseResult2 otherOrg = await(MessageClient.getInstance().addShare(null, "doc", Collections.singletonList("d3"), null,
                null, null, null, Collections.singletonList("oa-9"), null, null));
        BaseResult2 otherOrgFile = await(MessageClient.getInstance().addFileShare(null, Collections.singletonList("demo-note"),
                null, null, null, Collections.singletonList("oa-9")));

        assertTrue(entities.isSuccess() && file.isSuccess() && otherOrg.isSuccess() && otherOrgFile.isSuccess());
        assertFalse(missing.isSuccess());
        List<JsonObject> shares = MessageApi.of(server.sessions()).shares();
        assertEquals(4, shares.size());
        assertEquals("oa-9", shares.get(2).get("weaOaIds").getAsString());
        assertEquals("oa-9", shares.get(3).get("weaOaIds").getAsString());
        assertEquals("d1,d2", shares.get(0).get("entityIds").getAsString());
        // The sharer's sysId, set in setup.
        assertEquals("oa-7", shares.get(0).get("weaOaId").getAsString());
        assertEquals("demo-note", shares.get(1).get("fids").getAsString());
        assertEquals("oa-7", shares.get(1).get("weaOaId").getAsString());
    }

    @Test
    public void aPinnedAppSwitchedOffStaysListedAsOff() throws Exception {
        // A top menu with id 5, which setTopConversation below refers to as "5".
        MessageApi.of(server.sessions()).putTopMenu(5, "Approvals", "https://127.0.0.1/approvals");
        GetTopConversationResult before = await(MessageClient.getInstance()
                .getTopConversation(WeaverIMClient.ImSystemType.MENU_SYSTEM_TYPE));
        BaseResult2 off = await(MessageClient.getInstance().setTopConversation("5", false));
        GetTopConversationResult after = await(MessageClient.getInstance()
                .getTopConversation(WeaverIMClient.ImSystemType.MENU_SYSTEM_TYPE));

        assertEquals("Approvals", before.getData().get(0).getName());
        // Before the switch the item reads isenable 2, and after setTopConversation("5", false) it
        // reads 1. The test's name treats 1 as off.
        assertEquals(2, before.getData().get(0).getIsenable());
        assertTrue(off.isSuccess());
        assertEquals(1, after.getData().get(0).getIsenable());
    }

    @Test
    public void aSavedPreferenceIsReadBack() throws Exception {
        String before = await(PreferenceClient.getInstance().getInnerAddExternalSetting());
        await(PreferenceClient.getInstance().saveInnerAddExternal(0));
        String after = await(PreferenceClient.getInstance().getInnerAddExternalSetting());

        assertEquals("not set: inner and external users may add each other", "1", before);
        // Saving 0 is read back as "0" from the server.
        assertEquals("0", after);
    }

    @Test
    public void aLargeFileIsUploadedInPiecesAndTheSameFileAgainAtOnce() throws Exception {
        File file = new File(app.getCacheDir(), "scan.bin");
        byte[] content = new byte[1536 * 1024]; // above the server's 1 MB piece size
        // A fixed seed keeps the content the same on every run.
        new Random(7).nextBytes(content);
        Files.write(file.toPath(), content);

        String first = upload(file);
        String second = upload(file);

        assertEquals(content.length, FileStore.of(server.sessions()).get(first).size());
        // The second upload of the same bytes returns the first file's id, and the stored size
        // equals the 1536 KB that were written.
        assertEquals("the server already has it", first, second);
    }

    @Test
    public void aTextTemplateMissingInMemoryIsFetchedFromTheServer() throws Exception {
        // On the first call the template is not in memory and an empty string comes back. The
        // polls below expect the server's text to appear once it has been fetched.
        assertEquals("", ImMultiLanguageMemoryCache.getTemplate("", "68250"));
        waitFor(() -> "Could not sign in to the message service".equals(ImMultiLanguageMemoryCache.getTemplate("", "68250")));
    }

    /**
     * Uploads under type PERMISSION_DOWNLOAD and module "im", keeps only complete progress
     * results, and returns the file object id of the single complete one. The wait also ends when
     * the stream completes, so a stream that finishes without a complete result fails on the size
     * check instead of timing out.
     */
    private String upload(File file) throws Exception {
        List<ProgressResult<UploadResult>> done = new ArrayList<>();
        MessageClient.getInstance().upload(DownLoadPermissionType.PERMISSION_DOWNLOAD, "im", file, null, null, null,
                false, null, "1").filter(ProgressResult::isComplete)
                .subscribe(done::add, e -> events.add("upload " + e), () -> events.add("upload ended"));
        waitFor(() -> !done.isEmpty() || events.contains("upload ended"));
        assertEquals(events.toString(), 1, done.size());
        return done.get(0).getData().getData().getFileObj().getId();
    }

    /** The value of a request whose answer comes on the main thread. */
    private <T> T await(Single<T> single) throws Exception {
        // On error, out stays empty and the error is recorded in events, so waitFor fails with it
        // in the message.
        List<T> out = new ArrayList<>();
        single.subscribe(out::add, e -> events.add("error " + e));
        waitFor(() -> !out.isEmpty());
        return out.get(0);
    }

    private interface Condition {
        boolean met() throws Exception;
    }

    /** Runs the main looper while the HTTP threads work, until the condition holds. */
    private void waitFor(Condition condition) throws Exception {
        // Unlike the chat tests, this waitFor does not drain the IM engine; only the main looper
        // and time advance the HTTP replies.
        for (int i = 0; i < 200 && !condition.met(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
        assertTrue("condition not met in time: " + events, condition.met());
    }
}
