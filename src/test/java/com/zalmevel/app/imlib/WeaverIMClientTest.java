/*
 * Tests the IM client end to end against the engine from ShadowIMSdkEngine, which each run resets
 * and seeds with users Alice (u1) and Bob (u2) before logging in as u1. Each test acts through the
 * client singleton or through SessionClient and SingleChatMsgClient. It then calls settle() to
 * drain the engine and the main looper, and checks what the callbacks collected into lists. Every
 * callback error is written to the shared events list. That list serves as the assertion message,
 * so a failure shows which earlier step went wrong.
 */
package com.zalmevel.app.imlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.zalmevel.app.imlib.callback.Callback;
import com.zalmevel.app.imlib.callback.LoginCallback;
import com.zalmevel.app.imlib.callback.NoticeHandler;
import com.zalmevel.app.imlib.callback.PageResultCallback;
import com.zalmevel.app.imlib.callback.ResultCallback;
import com.zalmevel.app.imlib.callback.SendMessageCallback;
import com.zalmevel.app.imlib.callback.result.GroupMemberOperateResult;
import com.zalmevel.app.imlib.callback.result.GroupSquareSearchAdvanceSessionResult;
import com.zalmevel.app.imlib.callback.result.NotifyDataReceiveStatus;
import com.zalmevel.app.imlib.callback.result.RawSearchSessionResult;
import com.zalmevel.app.imlib.callback.result.SessionExtData;
import com.zalmevel.app.imlib.domain.ChatTarget;
import com.zalmevel.app.imlib.domain.ConversationItem;
import com.zalmevel.app.imlib.domain.MsgObject;
import com.zalmevel.app.imlib.domain.OtherDeviceLoginInfo;
import com.zalmevel.app.imlib.domain.UIMessage;
import com.zalmevel.app.imlib.model.ErrorMsg;
import com.zalmevel.app.imlib.model.Message;
import com.zalmevel.app.imlib.model.SearchMsgItem;
import com.zalmevel.app.imlib.model.User;
import com.zalmevel.app.imlib.sdk.param.GetMsgParam;
import com.zalmevel.app.imlib.sdk.param.SearchGroupSquareAdvanceParam;
import com.zalmevel.app.imlib.sdk.param.SearchMessageParam;
import com.zalmevel.app.imlib.sdk.param.SearchSessionParam;
import com.zalmevel.app.imlib.sdk.param.SessionParam;
import com.zalmevel.app.imlib.sdk.param.SetSessionStatusParam;
import com.zalmevel.app.imlib.sdk.request.SessionClient;
import com.zalmevel.app.imlib.sdk.request.SingleChatMsgClient;
import com.zalmevel.app.util.cache.GsonUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import standin.imengine.ImEngine;
import standin.imengine.ShadowIMSdkEngine;

/**
 * Chat through the IM client: log in, send, receive, history, unread count and badge, group rules,
 * search, the engine's failure notices.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WeaverIMClientTest {
    /**
     * Holds one "name:ok" or "name:err code" entry per callback result, in arrival order, across
     * setup and the test body.
     */
    private final List<String> events = new ArrayList<>();
    private ImEngine engine;
    private WeaverIMClient client;

    @Before
    public void logIn() throws Exception {
        // Reset comes first, so the engine fetched next and the users put into it belong to this
        // test alone.
        ShadowIMSdkEngine.reset();
        engine = ShadowIMSdkEngine.engine();
        engine.server().putUser("c1", "u1", "Alice");
        engine.server().putUser("c1", "u2", "Bob");
        client = WeaverIMClient.getInstance();
        // The init result is only recorded here; setup asserts just the login.
        client.init("1.0", "dev-1", "/tmp", 1, callback("init"), false, null, null);
        client.setLoginParams("c1", "u1", callback("params"));
        // Settling here lets the login-parameter call finish in the engine before loginIm starts
        // using it.
        settle();
        client.loginIm(false, new LoginCallback() {
            @Override public void onSuccess(User user) { events.add("login:" + user.getUid()); }
            // A warning is recorded under its own name, so it fails the check below just like an
            // error does.
            @Override public void onLoginWarning(OtherDeviceLoginInfo info) { events.add("login:warning"); }
            @Override public void onError(ErrorMsg e) { events.add("login:err " + e.getErrorCode()); }
        });
        settle();
        assertTrue(events.toString(), events.contains("login:u1"));
    }

    @Test
    public void sentAndReceivedMessagesAreInTheHistoryNewestFirst() throws Exception {
        // Receives every UIMessage the send reports; the check below needs at least two before the
        // reply is sent.
        List<UIMessage> actions = new ArrayList<>();
        client.sendMessage(ChatTarget.getSingleMsgTarget("c1", "u2"), MsgObject.getTextObject("hello bob"),
                new SendMessageCallback() {
                    @Override public void onMessageAction(UIMessage m) { actions.add(m); }
                    @Override public void onError(ErrorMsg e) { events.add("send:err " + e.getErrorCode()); }
                });
        settle();
        assertTrue(events.toString(), actions.size() >= 2);
        // Bob (c1/u2) sends to Alice (c1/u1), so the same chat now holds one outgoing and one
        // incoming message.
        engine.sendFromUser("c1", "u2", "c1", "u1", "hi alice");
        settle();

        List<Message> messages = history("c1", "u2");
        // Newest first: index 0 must be Bob's later reply and index 1 Alice's own message, from
        // u1.
        assertEquals(2, messages.size());
        assertTrue(messages.get(0).getMsg().contains("hi alice"));
        assertEquals("u1", messages.get(1).getFrom_uid());
        // blockingGet waits for the list; both messages share one conversation, and only Bob's
        // incoming one counts as unread, giving 1.
        List<ConversationItem> conversations = client.getConversationList().blockingGet();
        assertEquals(1, conversations.size());
        assertEquals(1, conversations.get(0).unreadCount);
    }

    @Test
    public void aPlainMemberCannotRemoveOthersFromAGroup() throws Exception {
        // Members are given as "cid|uid"; with c1/u9 also counted, the group has three members:
        // u9, u1 and u2.
        engine.server().putGroup(77L, "Team", "c1", "u9", "c1|u1", "c1|u2");
        assertEquals(3, client.getGroupMemberListForPage(77L, 0, 0).blockingGet().dataList.size());

        // u1 tries to remove u2 and must get error 1210 rather than onSuccess.
        client.kickGroupMember(77L, Collections.singletonList(new User("c1", "u2")), new ResultCallback<GroupMemberOperateResult>() {
            @Override public void onSuccess(GroupMemberOperateResult r) { events.add("kick:ok"); }
            @Override public void onError(ErrorMsg e) { events.add("kick:err " + e.getErrorCode()); }
        });
        settle();
        assertTrue(events.toString(), events.contains("kick:err 1210"));
    }

    @Test
    public void searchFindsChatsByNameGroupsInTheSquareAndMessagesByText() throws Exception {
        // onOff is a bit set, and |= adds this bit without clearing any others.
        engine.server().putGroup(77L, "Budget team", "c1", "u2", "c1|u2").onOff |= 1 << 11; // open in the square
        engine.sendFromUser("c1", "u2", "c1", "u1", "the budget is due");
        settle();
        // Each search appends its result here. The indexes below assume the three callbacks arrive
        // in the order the searches were made.
        List<Object> found = new ArrayList<>();
        // Lower-case "bo" is expected to find "Bob", and "budget" to find "Budget team", so these
        // matches ignore case.
        SessionClient.getInstance().SearchSession(new SearchSessionParam("bo"), result(found));
        SessionClient.getInstance().SearchGroupSquareAdvanceSession(new SearchGroupSquareAdvanceParam("budget", 1, 10), result(found));
        SessionClient.getInstance().SearchMessage(new SearchMessageParam("budget"), result(found));
        settle();

        assertEquals(events.toString(), 3, found.size());
        assertEquals("Bob", ((RawSearchSessionResult) found.get(0)).datas.get(0).name);
        assertEquals("Budget team", ((GroupSquareSearchAdvanceSessionResult) found.get(1)).datas.get(0).getName());
        // The message search yields a list of SearchMsgItem, each pairing the matching message
        // with the chat it came from.
        SearchMsgItem hit = (SearchMsgItem) ((List<?>) found.get(2)).get(0);
        assertEquals("Bob", hit.session.name);
        assertTrue(hit.msg.getMsg().contains("the budget is due"));
    }

    @Test
    public void failedGroupMessageKeptFailedMessageAndUndeliverablePassThroughReachTheNoticeHandler() throws Exception {
        // Each entry starts with its kind, so sorting puts them in the order ext, group, receive.
        List<String> noticed = new ArrayList<>();
        NoticeHandler handler = new NoticeHandler() {
            @Override
            public void onNotifyFailedGroupMsgStatus(List<Message> failed) {
                noticed.add("group failed " + failed.get(0).getMsg());
            }

            @Override
            public void onNotifySessionExt(List<SessionExtData> data) {
                noticed.add("ext " + data.get(0).session.user.getUid() + " " + data.get(0).session_ext.msg_data);
            }

            @Override
            public void onNotifyDataReceiveStatus(NotifyDataReceiveStatus status) {
                noticed.add("receive " + status.type + " " + status.failed_code);
            }
        };
        // The handler is registered on the WeaverIMClient class. It is removed before the
        // assertions so it stops collecting notices once this test's requests have settled.
        WeaverIMClient.registerNoticeHandler(handler);
        engine.server().putGroup(77L, "Team", "c1", "u2", "c1|u1").onOff |= 1 << 7; // muted by the host
        client.sendMessage(ChatTarget.getGroupMsgTarget(1, 77L), MsgObject.getTextObject("anyone?"), sendCallback());
        // u9 was never added with putUser; the notice expected for this send is a session-ext
        // entry for u9 carrying the text.
        client.sendMessage(ChatTarget.getSingleMsgTarget("c1", "u9"), MsgObject.getTextObject("hello?"), sendCallback());
        // The pass-through to u9 is expected to produce the receive-status notice "receive 1
        // 1307".
        client.sendTransportMsgToUsers(Collections.singletonList(new User("c1", "u9")), "ring", 0, 0);
        settle();
        WeaverIMClient.unregisterNoticeHandler(handler);

        Collections.sort(noticed); // the three requests' notices may come in any order
        assertEquals(noticed.toString(), 3, noticed.size());
        assertTrue(noticed.get(0), noticed.get(0).startsWith("ext u9") && noticed.get(0).contains("hello?"));
        assertTrue(noticed.get(1), noticed.get(1).startsWith("group failed") && noticed.get(1).contains("anyone?"));
        assertEquals("receive 1 1307", noticed.get(2));
    }

    @Test
    public void onlyChatsThatRemindCountInTheUnreadBadge() throws Exception {
        // Records every value passed to onUnreadSumChanged, in order.
        List<Integer> sums = new ArrayList<>();
        NoticeHandler handler = new NoticeHandler() {
            @Override
            public void onUnreadSumChanged(int num) {
                sums.add(num);
            }
        };
        WeaverIMClient.registerNoticeHandler(handler);
        engine.sendFromUser("c1", "u2", "c1", "u1", "ping");
        settle();
        // The list is loaded before the badge update, both here and after the mute.
        client.getConversationList().blockingGet();
        client.updateHwBadgeNumber();

        // The first assertion needs sums to be exactly [1, 0]: 1 while Bob's chat reminds, then 0
        // after this change.
        SetSessionStatusParam mute = new SetSessionStatusParam();
        mute.session = new SessionParam();
        mute.session.session_type = 1;
        mute.session.cid = "c1";
        mute.session.uid = "u2";
        mute.reminder = 1;
        // No callback is passed; the settle below waits for the change instead.
        SessionClient.getInstance().SetSessionStatus(mute, null);
        settle();
        ConversationItem muted = client.getConversationList().blockingGet().get(0);
        client.updateHwBadgeNumber();
        WeaverIMClient.unregisterNoticeHandler(handler);

        assertEquals(Arrays.asList(1, 0), sums);
        // The item read after the change is still expected to have disturb false.
        assertFalse(muted.disturb);
    }

    /**
     * Ignores message actions and records only send errors, which show up in assertion messages.
     */
    private SendMessageCallback sendCallback() {
        return new SendMessageCallback() {
            @Override public void onMessageAction(UIMessage m) { }
            @Override public void onError(ErrorMsg e) { events.add("send:err " + e.getErrorCode()); }
        };
    }

    /**
     * Appends any success value to out, whatever its type. Errors go to events tagged
     * "search:err".
     */
    private <T> ResultCallback<T> result(List<Object> out) {
        return new ResultCallback<T>() {
            @Override public void onSuccess(T value) { out.add(value); }
            @Override public void onError(ErrorMsg e) { events.add("search:err " + e.getErrorCode()); }
        };
    }

    private List<Message> history(String cid, String uid) throws Exception {
        List<Message> out = new ArrayList<>();
        // Parsing JSON fills the nested user and cond objects in one step. A count of 20 is more
        // than the two messages any test here expects.
        GetMsgParam param = GsonUtil.getObject("{\"user\":{\"cid\":\"" + cid + "\",\"uid\":\"" + uid
                + "\"},\"cond\":{\"start\":\"\",\"end\":\"\"},\"count\":20}", GetMsgParam.class);
        // The boolean return must be true for the request to count as sent; the page itself
        // arrives in the callback during settle, and the more flag is ignored.
        assertTrue(SingleChatMsgClient.getInstance().GetSingleChatMsg(param, new PageResultCallback<Message>() {
            @Override public void onSuccess(List<Message> data, boolean more) { out.addAll(data); }
            @Override public void onError(ErrorMsg e) { events.add("history:err " + e.getErrorCode()); }
        }));
        settle();
        return out;
    }

    /**
     * Tags each entry with the step name, e.g. "init:ok" or "params:err" followed by the code.
     */
    private Callback callback(String name) {
        return new Callback() {
            @Override public void onSuccess() { events.add(name + ":ok"); }
            @Override public void onError(ErrorMsg e) { events.add(name + ":err " + e.getErrorCode()); }
        };
    }

    /**
     * An engine reply can post work to the main looper, and that work can send a new engine
     * request. Three rounds cover chains up to that depth; anything still pending after the third
     * round is not waited for.
     */
    private static void settle() throws Exception {
        for (int i = 0; i < 3; i++) {
            ShadowIMSdkEngine.engine().awaitIdle();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
