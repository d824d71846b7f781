package com.zalmevel.app.businesskit.module.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Views.find;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.zalmevel.app.businesskit.R;
import com.zalmevel.app.businesskit.module.message.conversation.MessageForwardContainerFragment;
import com.zalmevel.app.businesskit.module.message.ui.ConversationActivity;
import com.zalmevel.app.businesskit.module.message.ui.ShareConfirmDialog;
import com.zalmevel.app.businesskit.util.AppLandModeManager;
import com.zalmevel.app.imkit.widget.MessageEditText;
import com.zalmevel.app.imkit.widget.chat.AbstractMessageView;
import com.zalmevel.app.imlib.WeaverIMClient;
import com.zalmevel.app.imlib.callback.Callback;
import com.zalmevel.app.imlib.callback.LoginCallback;
import com.zalmevel.app.imlib.callback.PageResultCallback;
import com.zalmevel.app.imlib.callback.SendMessageCallback;
import com.zalmevel.app.imlib.domain.ChatTarget;
import com.zalmevel.app.imlib.domain.MsgObject;
import com.zalmevel.app.imlib.domain.OtherDeviceLoginInfo;
import com.zalmevel.app.imlib.domain.UIMessage;
import com.zalmevel.app.imlib.model.ErrorMsg;
import com.zalmevel.app.imlib.model.Message;
import com.zalmevel.app.imlib.model.User;
import com.zalmevel.app.imlib.sdk.param.GetMsgParam;
import com.zalmevel.app.imlib.sdk.request.SingleChatMsgClient;
import com.zalmevel.app.util.cache.GsonUtil;
import com.zalmevel.app.util.language.LanguageUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import standin.imengine.ShadowIMSdkEngine;
import standin.server.StandInServer;
import testsupport.StandInSignIn;

/** Forward: a sent message, long-pressed, forwarded to another chat through the picker and the confirm dialog. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ForwardMessageTest {
    private final List<String> events = new ArrayList<>();

    @Test
    public void forwardedMessageShowsInTheOtherChat() throws Exception {
        ShadowIMSdkEngine.reset();
        StandInServer server = new StandInServer();
        server.start(0);
        StandInSignIn.signInAsDemo(server, RuntimeEnvironment.getApplication());
        ShadowIMSdkEngine.engine().server().putUser("c1", "u1", "Alice");
        ShadowIMSdkEngine.engine().server().putUser("c1", "u2", "Bob");
        ShadowIMSdkEngine.engine().server().putUser("c1", "u3", "Carol");
        new IMContext(RuntimeEnvironment.getApplication()).init();
        WeaverIMClient client = WeaverIMClient.getInstance();
        client.init("1.0", "dev-1", "/tmp", 1, callback(), false, null, null);
        client.setLoginParams("c1", "u1", callback());
        settle();
        client.loginIm(false, new LoginCallback() {
            @Override public void onSuccess(User user) { }
            @Override public void onLoginWarning(OtherDeviceLoginInfo info) { }
            @Override public void onError(ErrorMsg e) { events.add("login:err " + e.getErrorCode()); }
        });
        settle();
        client.sendMessage(ChatTarget.getSingleMsgTarget("c1", "u3"), MsgObject.getTextObject("hi carol"), new SendMessageCallback() {
            @Override public void onMessageAction(UIMessage message) { }
            @Override public void onError(ErrorMsg e) { events.add("send:err " + e.getErrorCode()); }
        });
        settle();

        FragmentActivity home = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        AppLandModeManager.getInstance().startConversation(home, ChatTarget.getSingleMsgTarget("c1", "u2"));
        Intent chat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        FragmentActivity screen = Robolectric.buildActivity(ConversationActivity.class, chat).setup().get();
        settle();
        MessageEditText input = find(screen.getWindow().getDecorView(), MessageEditText.class);
        input.setText("hello bob");
        ViewGroup bar = (ViewGroup) input.getParent();
        bar.getChildAt(bar.indexOfChild(input) + 1).performClick();
        settle();

        // Long-press the sent message and pick "forward" in its menu.
        AbstractMessageView row = find(screen.getWindow().getDecorView(), AbstractMessageView.class);
        assertNotNull(row);
        assertTrue(longPress(row));
        clickItem(ShadowDialog.getLatestDialog(), LanguageUtil.getTextFromId("52806", "转发"));
        settle();

        // The picker: tick Carol's chat, confirm, then send in the confirm dialog.
        Fragment picker = screen.getSupportFragmentManager().findFragmentByTag(MessageForwardContainerFragment.class.getSimpleName());
        assertNotNull(picker);
        RecyclerView list = picker.requireView().findViewById(R.id.forward_rv_list);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        View carol = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            if (hasText(list.getChildAt(i), "Carol")) {
                carol = list.getChildAt(i);
            }
        }
        assertNotNull(carol);
        carol.performClick();
        picker.requireView().findViewById(R.id.forward_tv_confirm).performClick();
        settle();
        ShareConfirmDialog confirm = (ShareConfirmDialog) picker.getChildFragmentManager().findFragmentByTag(ShareConfirmDialog.TAG);
        ((TextView) confirm.requireView().findViewById(R.id.tv_leave_message)).setText("see below");
        confirm.requireView().findViewById(R.id.tv_ok).performClick();
        // A note is first checked for sensitive words by the server (the stand-in has no word list).
        for (int i = 0; i < 100 && confirm.isAdded(); i++) {
            Thread.sleep(50);
            settle();
        }
        settle();

        List<Message> history = new ArrayList<>();
        GetMsgParam param = GsonUtil.getObject("{\"user\":{\"cid\":\"c1\",\"uid\":\"u3\"},\"cond\":{\"start\":\"\",\"end\":\"\"},\"count\":20}", GetMsgParam.class);
        SingleChatMsgClient.getInstance().GetSingleChatMsg(param, new PageResultCallback<Message>() {
            @Override public void onSuccess(List<Message> data, boolean more) { history.addAll(data); }
            @Override public void onError(ErrorMsg e) { events.add("history:err " + e.getErrorCode()); }
        });
        settle();
        // Newest first: the note typed in the confirm dialog follows the forwarded message.
        assertEquals(events.toString(), 3, history.size());
        assertTrue(history.get(0).getMsg(), history.get(0).getMsg().contains("see below"));
        Message forwarded = history.get(1);
        Message earlier = history.get(2);
        assertTrue(forwarded.getMsg(), forwarded.getMsg().contains("hello bob"));
        // Forwarded one by one: a text message like the chat's earlier one, not a chat record.
        assertEquals(earlier.getMsgO().getType(), forwarded.getMsgO().getType());
    }

    private static void clickItem(Dialog dialog, String text) {
        ListView items = ((androidx.appcompat.app.AlertDialog) dialog).getListView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (text.equals(String.valueOf(items.getAdapter().getItem(i)))) {
                items.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no menu item " + text);
    }

    private static boolean longPress(View view) {
        if (view.getId() != R.id.et_avatar && view.isLongClickable() && view.performLongClick()) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (longPress(((ViewGroup) view).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean hasText(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private Callback callback() {
        return new Callback() {
            @Override public void onSuccess() { }
            @Override public void onError(ErrorMsg e) { events.add("err " + e.getErrorCode()); }
        };
    }

    private static void settle() throws Exception {
        for (int i = 0; i < 3; i++) {
            ShadowIMSdkEngine.engine().awaitIdle();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
