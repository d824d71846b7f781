package com.zalmevel.app.imlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.zalmevel.app.imlib.callback.Callback;
import com.zalmevel.app.imlib.callback.LoginCallback;
import com.zalmevel.app.imlib.callback.PageResultCallback;
import com.zalmevel.app.imlib.callback.ResultCallback;
import com.zalmevel.app.imlib.callback.SendMessageCallback;
import com.zalmevel.app.imlib.callback.result.GroupMemberOperateResult;
import com.zalmevel.app.imlib.domain.ChatTarget;
import com.zalmevel.app.imlib.domain.ConversationItem;
import com.zalmevel.app.imlib.domain.MsgObject;
import com.zalmevel.app.imlib.domain.OtherDeviceLoginInfo;
import com.zalmevel.app.imlib.domain.UIMessage;
import com.zalmevel.app.imlib.model.ErrorMsg;
import com.zalmevel.app.imlib.model.Message;
import com.zalmevel.app.imlib.model.User;
import com.zalmevel.app.imlib.sdk.param.GetMsgParam;
import com.zalmevel.app.imlib.sdk.request.SingleChatMsgClient;
import com.zalmevel.app.util.cache.GsonUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import standin.imengine.ImEngine;
import standin.imengine.ShadowIMSdkEngine;

/** Chat through the IM client: log in, send, receive, history, unread count, group rules. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WeaverIMClientTest {
    private final List<String> events = new ArrayList<>();
    private ImEngine engine;
    private WeaverIMClient client;

    @Before
    public void logIn() throws Exception {
        ShadowIMSdkEngine.reset();
        engine = ShadowIMSdkEngine.engine();
        engine.server().putUser("c1", "u1", "Alice");
        engine.server().putUser("c1", "u2", "Bob");
        client = WeaverIMClient.getInstance();
        client.init("1.0", "dev-1", "/tmp", 1, callback("init"), false, null, null);
        client.setLoginParams("c1", "u1", callback("params"));
        settle();
        client.loginIm(false, new LoginCallback() {
            @Override public void onSuccess(User user) { events.add("login:" + user.getUid()); }
            @Override public void onLoginWarning(OtherDeviceLoginInfo info) { events.add("login:warning"); }
            @Override public void onError(ErrorMsg e) { events.add("login:err " + e.getErrorCode()); }
        });
        settle();
        assertTrue(events.toString(), events.contains("login:u1"));
    }

    @Test
    public void sentAndReceivedMessagesAreInTheHistoryNewestFirst() throws Exception {
        List<UIMessage> actions = new ArrayList<>();
        client.sendMessage(ChatTarget.getSingleMsgTarget("c1", "u2"), MsgObject.getTextObject("hello bob"),
                new SendMessageCallback() {
                    @Override public void onMessageAction(UIMessage m) { actions.add(m); }
                    @Override public void onError(ErrorMsg e) { events.add("send:err " + e.getErrorCode()); }
                });
        settle();
        assertTrue(events.toString(), actions.size() >= 2);
        engine.sendFromUser("c1", "u2", "c1", "u1", "hi alice");
        settle();

        List<Message> messages = history("c1", "u2");
        assertEquals(2, messages.size());
        assertTrue(messages.get(0).getMsg().contains("hi alice"));
        assertEquals("u1", messages.get(1).getFrom_uid());
        List<ConversationItem> conversations = client.getConversationList().blockingGet();
        assertEquals(1, conversations.size());
        assertEquals(1, conversations.get(0).unreadCount);
    }

    @Test
    public void aPlainMemberCannotRemoveOthersFromAGroup() throws Exception {
        engine.server().putGroup(77L, "Team", "c1", "u9", "c1|u1", "c1|u2");
        assertEquals(3, client.getGroupMemberListForPage(77L, 0, 0).blockingGet().dataList.size());

        client.kickGroupMember(77L, Collections.singletonList(new User("c1", "u2")), new ResultCallback<GroupMemberOperateResult>() {
            @Override public void onSuccess(GroupMemberOperateResult r) { events.add("kick:ok"); }
            @Override public void onError(ErrorMsg e) { events.add("kick:err " + e.getErrorCode()); }
        });
        settle();
        assertTrue(events.toString(), events.contains("kick:err 1210"));
    }

    private List<Message> history(String cid, String uid) throws Exception {
        List<Message> out = new ArrayList<>();
        GetMsgParam param = GsonUtil.getObject("{\"user\":{\"cid\":\"" + cid + "\",\"uid\":\"" + uid
                + "\"},\"cond\":{\"start\":\"\",\"end\":\"\"},\"count\":20}", GetMsgParam.class);
        assertTrue(SingleChatMsgClient.getInstance().GetSingleChatMsg(param, new PageResultCallback<Message>() {
            @Override public void onSuccess(List<Message> data, boolean more) { out.addAll(data); }
            @Override public void onError(ErrorMsg e) { events.add("history:err " + e.getErrorCode()); }
        }));
        settle();
        return out;
    }

    private Callback callback(String name) {
        return new Callback() {
            @Override public void onSuccess() { events.add(name + ":ok"); }
            @Override public void onError(ErrorMsg e) { events.add(name + ":err " + e.getErrorCode()); }
        };
    }

    private static void settle() throws Exception {
        for (int i = 0; i < 3; i++) {
            ShadowIMSdkEngine.engine().awaitIdle();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
