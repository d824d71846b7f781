/*
 * Drives the IM library end to end under Robolectric, against a StandInServer and the engine from
 * ShadowIMSdkEngine. Setup signs in as Demo, caches the login result and runs the app's initThird,
 * then waits until IM is logged in. Each test then sends, pages, opens chats or uploads through
 * WeaverIMClient and its request clients. Callbacks append to the shared events and actions lists,
 * and waitFor polls those lists while pumping the engine and the main looper. The history,
 * failedOf and page helpers read back what the engine stored, and openChat starts
 * ConversationActivity through the app's own startConversation path.
 */
package com.zalmevel.app.imlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Views.find;

import android.app.Application;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.ScopeProvider;
import com.zalmevel.app.basekit.base.BaseApplication;
import com.zalmevel.app.businesskit.command.base.JsLoginHelper;
import com.zalmevel.app.businesskit.module.message.ui.ConversationActivity;
import com.zalmevel.app.businesskit.util.AppLandModeManager;
import com.zalmevel.app.businesskit.util.ShareEventHelper;
import com.zalmevel.app.businesslib.module.login.client.LoginClient;
import com.zalmevel.app.businesslib.result.LoginResult;
import com.zalmevel.app.imkit.widget.MessageEditText;
import com.zalmevel.app.imlib.callback.Callback;
import com.zalmevel.app.imlib.callback.NoticeHandler;
import com.zalmevel.app.imlib.callback.PageResultCallback;
import com.zalmevel.app.imlib.callback.ResendFailMsgCallback;
import com.zalmevel.app.imlib.callback.SendMessageCallback;
import com.zalmevel.app.imlib.domain.ChatTarget;
import com.zalmevel.app.imlib.domain.ConversationItem;
import com.zalmevel.app.imlib.domain.MsgObject;
import com.zalmevel.app.imlib.domain.UIMessage;
import com.zalmevel.app.imlib.model.ErrorMsg;
import com.zalmevel.app.imlib.model.IMSession;
import com.zalmevel.app.imlib.model.Message;
import com.zalmevel.app.imlib.model.User;
import com.zalmevel.app.imlib.sdk.param.GetMsgParam;
import com.zalmevel.app.imlib.sdk.param.OpSingleMsgParam;
import com.zalmevel.app.imlib.sdk.param.SessionParam;
import com.zalmevel.app.imlib.constant.RetryChatMsgState;
import com.zalmevel.app.imlib.sdk.param.SetSessionStatusParam;
import com.zalmevel.app.imlib.sdk.request.SessionClient;
import com.zalmevel.app.imlib.sdk.request.SingleChatMsgClient;
import com.zalmevel.app.util.AppCommonParams.NewAPIConst;
import com.zalmevel.app.util.cache.AppCacheUtils;
import com.zalmevel.app.util.cache.GsonUtil;
import com.zalmevel.app.util.file.download.FileDownLoadConfig.DownLoadPermissionType;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import standin.imengine.ImEngine;
import standin.imengine.ShadowIMSdkEngine;
import standin.server.FileStore;
import standin.server.StandInServer;
import testsupport.StandInSignIn;

/**
 * Demo, signed in and logged in to IM at the app's start, chats: a message to Alice reaches her
 * session unread; failed messages, drafts and older history in the chat screen, conversation list
 * operations, files and their deletion.
 */
@RunWith(RobolectricTestRunner.class)
public class ImMessagingTest {
    /**
     * Alice Chen is user 31002 under cid 21001, as registered in setup; Demo, the signed-in
     * account, is 31001 under the same cid.
     */
    private static final ChatTarget ALICE = ChatTarget.getSingleMsgTarget("21001", "31002");

    /**
     * Outcome strings such as "send:err 1307" or "cancel:ok". The waitFor conditions search this
     * list by exact text, so the formats built in the callback helpers must match those checks.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * Every UIMessage a send callback reports, in arrival order. sentOk takes the first successful
     * entry, and the failed-message test takes the last entry as the failed one.
     */
    private final List<UIMessage> actions = new ArrayList<>();
    private StandInServer server;
    private ImEngine engine;
    private Application app;
    /**
     * The sign-in's loginkey, which download sends as the ETEAMSID header.
     */
    private String loginKey;
    private WeaverIMClient client;

    @Before
    public void appStartsSignedInAsDemo() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AppCacheUtils.initCache(app); // the cache of an earlier test's app (statics persist) is not this app's
        ShadowEnvironment.addExternalDir("sdcard"); // Robolectric lists the shared storage only for the first test
        // A new server per test, stopped in tearDown.
        server = new StandInServer();
        server.start(0);
        // The reset comes before the users are added, so they land in the engine that the field
        // below holds.
        ShadowIMSdkEngine.reset();
        engine = ShadowIMSdkEngine.engine();
        // Only registered users can receive. Sends to ids never put here, such as 99999 or 31009
        // before Dan joins, fail in the tests.
        engine.server().putUser("21001", "31001", "Demo User");
        engine.server().putUser("21001", "31002", "Alice Chen");
        JSONObject data = StandInSignIn.signInAsDemo(server, app);
        loginKey = data.getString("loginkey");
        // The login result and the logged-in flag are stored before initThird runs. The wait below
        // expects initThird to log IM in as 21001|31001.
        LoginClient.getInstance().cacheLoginInfo(GsonUtil.getObject(data.toString(), LoginResult.class));
        LoginClient.saveHasLogin(true);

        ShareEventHelper.getInstance().setLoginStatus(""); // a status an earlier test left (statics persist)
        ((BaseApplication) app).initThird();
        // Both parts must hold: the engine's login user and the share helper's status "1". The
        // status was cleared just above, so a leftover "1" cannot satisfy this.
        waitFor(() -> "21001|31001".equals(engine.loginUser()) && "1".equals(ShareEventHelper.getInstance().getLoginStatus()));
        // The client is fetched only after IM login has completed.
        client = WeaverIMClient.getInstance();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void messageToAliceIsUnreadInHerSessionUntilSheOpensTheChatAndToAnUnknownUserFails() throws Exception {
        // The send callback adds each UIMessage to actions, and the wait ends when one of them
        // reaches a success status.
        client.sendMessage(ALICE, MsgObject.getTextObject("hello alice"), sendCallback());
        waitFor(() -> sentOk() != null);
        // history is newest first, so index 0 is the message just sent.
        assertTrue(history("21001", "31002").get(0).getMsg().contains("hello alice"));

        // User 99999 was never registered, so this send reports error 1307 through onError.
        client.sendMessage(ChatTarget.getSingleMsgTarget("21001", "99999"), MsgObject.getTextObject("anyone?"), sendCallback());
        waitFor(() -> events.contains("send:err 1307"));

        // Alice logs in on this device through the app's login path
        JsLoginHelper.initLoginImParams("21001", "31002", false);
        // The engine's login user switching to Alice shows that the app's login path has finished.
        waitFor(() -> "21001|31002".equals(engine.loginUser()));
        // Seen from Alice, the conversation with Demo holds the one message sent above, still
        // unread.
        assertEquals(1, conversationWith("31001").unreadCount);

        openChat(ChatTarget.getSingleMsgTarget("21001", "31001"));
        // conversationWith rereads the list on each round, so the wait sees the count drop after
        // the chat opens.
        waitFor(() -> conversationWith("31001").unreadCount == 0);
    }

    @Test
    public void failedMessageIsReportedKeptAndResentOrCancelledAndHistoryClears() throws Exception {
        List<Message> noticed = new ArrayList<>();
        NoticeHandler handler = new NoticeHandler() {
            @Override
            public void onNotifyFailedSingleMsgStatus(List<Message> failedMessages) {
                noticed.addAll(failedMessages);
            }
        };
        // The handler is registered only around the failing send, and removed once the notice has
        // arrived.
        WeaverIMClient.registerNoticeHandler(handler);
        ChatTarget dan = ChatTarget.getSingleMsgTarget("21001", "31009");
        client.sendMessage(dan, MsgObject.getTextObject("welcome dan"), sendCallback());
        // Both the callback's error and the handler's failed-message notice are awaited, since
        // either may arrive first.
        waitFor(() -> events.contains("send:err 1307") && !noticed.isEmpty());
        WeaverIMClient.unregisterNoticeHandler(handler);
        assertNotNull(noticed.get(0).getMsgO());
        // The last reported action is the failed state of the only send made so far in this test.
        UIMessage failed = actions.get(actions.size() - 1);
        assertTrue(failed.status.isFailed());
        // failedOf keeps only messages whose client status equals RetryChatMsgState.Failed, so
        // exactly one kept copy is expected.
        assertEquals(1, failedOf("21001", "31009").size());

        engine.server().putUser("21001", "31009", "Dan Ho"); // Dan joins: the resend goes through
        // The resend reuses the same failed UIMessage. Its success moves the message into the
        // normal history and out of the failed set, as checked below.
        client.resendFailedMessage(dan, failed, new ResendFailMsgCallback<UIMessage>() {
            @Override public void onSuccess(UIMessage m) { events.add("resend:ok"); }
            @Override public void onError(UIMessage m) { events.add("resend:err"); }
        });
        waitFor(() -> events.contains("resend:ok"));
        assertTrue(history("21001", "31009").get(0).getMsg().contains("welcome dan"));
        assertTrue(failedOf("21001", "31009").isEmpty());

        ChatTarget eve = ChatTarget.getSingleMsgTarget("21001", "31008");
        client.sendMessage(eve, MsgObject.getTextObject("hi eve"), sendCallback());
        // The wait is on the stored failed copy rather than on the send error, because the cancel
        // needs that copy's cli_msgid.
        waitFor(() -> failedOf("21001", "31008").size() == 1);
        SingleChatMsgClient.getInstance().CancleSendSingleMsg(new OpSingleMsgParam(new User("21001", "31008"),
                failedOf("21001", "31008").get(0).getCli_msgid()), callback("cancel"));
        waitFor(() -> events.contains("cancel:ok"));
        assertTrue(failedOf("21001", "31008").isEmpty());

        // Clears the local history kept for the chat with Dan, which held the resent message.
        SingleChatMsgClient.getInstance().ClearLocalHistorySingleMsg(new User("21001", "31009"), callback("clear"));
        waitFor(() -> events.contains("clear:ok"));
        assertTrue(history("21001", "31009").isEmpty());
    }

    @Test
    public void aTextLeftUnsentInTheChatIsThereAgainWhenTheChatReopens() throws Exception {
        ActivityController<ConversationActivity> chat = openChat(ALICE);
        find(chat.get().getWindow().getDecorView(), MessageEditText.class).setText("half a thought");
        // The screen is torn down fully before the same chat is opened again.
        chat.pause().stop().destroy();

        ActivityController<ConversationActivity> again = openChat(ALICE);
        assertEquals("half a thought", find(again.get().getWindow().getDecorView(), MessageEditText.class).getText().toString());
        // The restored text was never sent, so Alice's history stays empty.
        assertTrue(history("21001", "31002").isEmpty());
    }

    @Test
    public void olderMessagesComeWhenTheChatIsScrolledToTheTop() throws Exception {
        // Twenty-five incoming messages from Alice to Demo, five more than the twenty the screen
        // shows at first.
        for (int i = 1; i <= 25; i++) {
            engine.sendFromUser("21001", "31002", "21001", "31001", "note " + i);
        }
        engine.awaitIdle();
        ActivityController<ConversationActivity> chat = openChat(ALICE);
        RecyclerView list = messageList(chat.get().getWindow().getDecorView());
        // A fixed size of 1080 by 600 lets the list lay out its rows before it is scrolled.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 600);
        // The first history page holds 20 of the 25 messages.
        assertEquals(20, list.getAdapter().getItemCount());

        // A scroll far past the top reaches the start of the list. The wait then expects the older
        // 5 messages to be added, for a total of 25.
        list.scrollBy(0, -100000);
        waitFor(() -> list.getAdapter().getItemCount() == 25);
    }

    @Test
    public void conversationListPagesPinsMarksReadAndDeletes() throws Exception {
        // Carol sends last, so her session is the newest of the three.
        engine.server().putUser("21001", "31003", "Bob Li");
        engine.server().putUser("21001", "31004", "Carol Wu");
        engine.sendFromUser("21001", "31002", "21001", "31001", "from alice");
        engine.sendFromUser("21001", "31003", "21001", "31001", "from bob");
        engine.sendFromUser("21001", "31004", "21001", "31001", "from carol");
        engine.awaitIdle();

        List<IMSession> first = new ArrayList<>();
        List<IMSession> second = new ArrayList<>();
        boolean[] more = new boolean[2];
        // The first page starts from 0 and an empty message id, with 2 sessions per page. more[0]
        // records its hasNext.
        SessionClient.getInstance().GetPageSessionList(0, "", 2, page(first, more, 0));
        waitFor(() -> first.size() == 2);
        assertTrue(more[0]);
        assertEquals("Carol Wu", first.get(0).name);
        // The next page continues from the last message id of the first page's second session
        // (Bob). Only Alice is left, so more[1] becomes false.
        SessionClient.getInstance().GetPageSessionList(0, first.get(1).info.last_msgid, 2, page(second, more, 1));
        waitFor(() -> second.size() == 1);
        assertFalse(more[1]);
        assertEquals("Alice Chen", second.get(0).name);

        SetSessionStatusParam pin = new SetSessionStatusParam();
        pin.session = single("31002");
        pin.top_status = 1;
        // A null callback is passed here. The ordering checked below waits until after the later
        // calls.
        SessionClient.getInstance().SetSessionStatus(pin, null);
        // blockingAwait holds this thread until the read mark on Bob's session completes.
        client.setConversationReadStatus(ChatTarget.getSingleMsgTarget("21001", "31003"), true).blockingAwait();
        SessionClient.getInstance().DeleteSession(single("31004"), callback("delete"));
        waitFor(() -> events.contains("delete:ok"));

        List<ConversationItem> list = client.getConversationList().blockingGet();
        // Deleting Carol leaves two items. Pinned Alice comes first with top 1, and Bob has no
        // unread messages after the read mark.
        assertEquals(2, list.size());
        assertEquals("31002", list.get(0).chatTarget.getUid());
        assertEquals(1, list.get(0).top);
        assertEquals(0, conversationWith("31003").unreadCount);
    }

    @Test
    public void aFileIsUploadedToTheServerThenSentAndItsDeletionIsMarked() throws Exception {
        File file = new File(app.getCacheDir(), "notes.txt");
        Files.write(file.toPath(), "budget draft v2".getBytes(StandardCharsets.UTF_8));
        DownLoadPermissionType.PERMISSION_DOWNLOAD.setStaticRes(true); // as an uploaded sticker leaves the shared type
        client.sendMessage(ALICE, MsgObject.getFileObject(file, "notes.txt"), sendCallback());
        waitFor(() -> sentOk() != null);
        UIMessage sent = sentOk();
        // The id comes from the successful UIMessage and keys both FileStore and download.
        String fileId = sent.fileId;
        assertEquals("notes.txt", FileStore.of(server.sessions()).get(fileId).fileName);
        assertEquals("budget draft v2", download(fileId));
        assertFalse("a chat file is not public", FileStore.of(server.sessions()).isPublic(fileId));
        String sentMsg = history("21001", "31002").get(0).getMsg();
        // The sent message body must carry the file id; the assertion message shows both when it
        // does not.
        assertTrue(sentMsg + " / " + fileId, sentMsg.contains(fileId));

        // Marks the file deleted on the engine's server, which the refresh below is expected to
        // pick up.
        engine.server().markFileDeleted(fileId);
        List<UIMessage> refreshed = new ArrayList<>();
        // The sent message is passed with an unbound AutoDispose scope. The wait ends when the
        // first refreshed messages arrive.
        FileStatusClient.getInstance().getDeletedFiles(Collections.singletonList(sent),
                AutoDispose.autoDisposable(ScopeProvider.UNBOUND), false, refreshed::addAll);
        waitFor(() -> !refreshed.isEmpty());
        assertTrue(FileStatusClient.getInstance().isFileDeleted(fileId));
        // demo-note was never marked deleted, so the client must report it as present.
        assertFalse(FileStatusClient.getInstance().isFileDeleted("demo-note"));
    }

    /**
     * Depth-first search for the first RecyclerView whose adapter's simple class name is
     * MessageListAdapter; returns null if there is none. A RecyclerView with another adapter, or
     * with none, is still searched as a ViewGroup.
     */
    private static RecyclerView messageList(View view) {
        if (view instanceof RecyclerView && ((RecyclerView) view).getAdapter() != null
                && ((RecyclerView) view).getAdapter().getClass().getSimpleName().equals("MessageListAdapter")) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = messageList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Opens a chat the way the app does. startConversation, called from a bare host activity,
     * starts an intent, and that intent is used to build ConversationActivity. Each of the three
     * rounds drains the engine and then the main looper that receives its replies.
     */
    private ActivityController<ConversationActivity> openChat(ChatTarget target) throws Exception {
        FragmentActivity home = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        AppLandModeManager.getInstance().startConversation(home, target);
        ActivityController<ConversationActivity> chat = Robolectric.buildActivity(ConversationActivity.class,
                shadowOf(app).getNextStartedActivity()).setup();
        for (int i = 0; i < 3; i++) { // the screen's first history page
            engine.awaitIdle();
            ShadowLooper.idleMainLooper();
        }
        return chat;
    }

    /**
     * Fetches downloadAPI plus the id from this server, authenticated with the sign-in's loginkey,
     * and returns the whole body as a string.
     */
    private String download(String fileId) throws Exception {
        Request request = new Request.Builder().url(server.getBaseUrl() + NewAPIConst.downloadAPI + fileId)
                .header("ETEAMSID", loginKey).build();
        return new OkHttpClient().newCall(request).execute().body().string();
    }

    /**
     * Session parameters with session_type 1 for the user uid under cid 21001, as used to pin and
     * delete sessions.
     */
    private static SessionParam single(String uid) {
        SessionParam param = new SessionParam();
        param.session_type = 1;
        param.cid = "21001";
        param.uid = uid;
        return param;
    }

    /**
     * hasNext is stored in more[index] before the sessions are added, so once a wait on out's size
     * passes, the flag is already set.
     */
    private PageResultCallback<IMSession> page(List<IMSession> out, boolean[] more, int index) {
        return new PageResultCallback<IMSession>() {
            @Override public void onSuccess(List<IMSession> data, boolean hasNext) { more[index] = hasNext; out.addAll(data); }
            @Override public void onError(ErrorMsg e) { events.add("page:err " + e.getErrorCode()); }
        };
    }

    /**
     * Calls getConversationList anew on every call, so polled counts are current. With no match it
     * throws AssertionError, which ends waitFor at once rather than letting it retry.
     */
    private ConversationItem conversationWith(String uid) {
        for (ConversationItem item : client.getConversationList().blockingGet()) {
            if (item.chatTarget != null && uid.equals(item.chatTarget.getUid())) {
                return item;
            }
        }
        throw new AssertionError("no conversation with " + uid);
    }

    /**
     * The first successful message in actions, or null while none has succeeded yet.
     */
    private UIMessage sentOk() {
        for (UIMessage message : actions) {
            if (message.status.isSuccess()) {
                return message;
            }
        }
        return null;
    }

    private SendMessageCallback sendCallback() {
        return new SendMessageCallback() {
            @Override public void onMessageAction(UIMessage m) { actions.add(m); }
            @Override public void onError(ErrorMsg e) { events.add("send:err " + e.getErrorCode()); }
        };
    }

    /**
     * Records "name:ok", or "name:err" followed by the error code.
     */
    private Callback callback(String name) {
        return new Callback() {
            @Override public void onSuccess() { events.add(name + ":ok"); }
            @Override public void onError(ErrorMsg e) { events.add(name + ":err " + e.getErrorCode()); }
        };
    }

    /** One page of the history with a user, newest first. */
    private List<Message> history(String cid, String uid) throws Exception {
        return page(cid, uid, false);
    }

    /** The failed messages kept for the chat with a user. */
    private List<Message> failedOf(String cid, String uid) throws Exception {
        return page(cid, uid, true);
    }

    /**
     * Reads one page of up to 20 messages for the user, with empty start and end bounds, by
     * parsing GetMsgParam from JSON through Gson. Success and error both set done, so the wait
     * ends either way, and errors are also recorded in events. For example, with failedOnly true
     * only messages whose cli_msg_status equals RetryChatMsgState.Failed.state are kept; with
     * false only the others are kept.
     */
    private List<Message> page(String cid, String uid, boolean failedOnly) throws Exception {
        List<Message> out = new ArrayList<>();
        boolean[] done = new boolean[1];
        GetMsgParam param = GsonUtil.getObject("{\"user\":{\"cid\":\"" + cid + "\",\"uid\":\"" + uid
                + "\"},\"cond\":{\"start\":\"\",\"end\":\"\"},\"count\":20}", GetMsgParam.class);
        SingleChatMsgClient.getInstance().GetSingleChatMsg(param, new PageResultCallback<Message>() {
            @Override public void onSuccess(List<Message> data, boolean more) { out.addAll(data); done[0] = true; }
            @Override public void onError(ErrorMsg e) { events.add("history:err " + e.getErrorCode()); done[0] = true; }
        });
        waitFor(() -> done[0]);
        List<Message> result = new ArrayList<>();
        for (Message message : out) {
            if (failedOnly == (message.getCli_msg_status() == RetryChatMsgState.Failed.state)) {
                result.add(message);
            }
        }
        return result;
    }

    /**
     * Lets conditions throw checked exceptions, such as those from the history helpers.
     */
    private interface Condition {
        boolean met() throws Exception;
    }

    /** Runs the main looper while the engine and the HTTP threads work, until the condition holds. */
    private static void waitFor(Condition condition) throws Exception {
        // At most 200 rounds with a 25 ms sleep each, about 5 seconds plus work time. Each round
        // drains the engine and then the main looper, so callbacks posted there run before the
        // next check.
        for (int i = 0; i < 200 && !condition.met(); i++) {
            ShadowIMSdkEngine.engine().awaitIdle();
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
        // A final check after the loop turns a timeout into a test failure.
        assertTrue("condition not met in time", condition.met());
    }
}
