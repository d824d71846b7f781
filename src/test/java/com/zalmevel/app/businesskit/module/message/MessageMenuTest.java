package com.zalmevel.app.businesskit.module.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Views.find;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.chad.library.adapter.base.BaseQuickAdapter;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.zalmevel.app.businesskit.R;
import com.zalmevel.app.businesskit.convenientReply.fragment.ConversationDialogFragment;
import com.zalmevel.app.businesskit.convenientReply.fragment.MessageListDialogFragment;
import com.zalmevel.app.businesskit.module.message.conversation.CreateGroupChatWithExistGroupActivity;
import com.zalmevel.app.businesskit.module.message.conversation.MessageForwardContainerFragment;
import com.zalmevel.app.businesskit.module.message.model.ConversationItemWithSelected;
import com.zalmevel.app.businesskit.module.message.conversation.TopicShareGroupSelectActivity;
import com.zalmevel.app.businesskit.module.message.ui.ConversationActivity;
import com.zalmevel.app.businesskit.module.message.ui.ShareConfirmDialog;
import com.zalmevel.app.businesskit.util.AppLandModeManager;
import com.zalmevel.app.imkit.keyboard.adpater.ChatMenuItemAdapter;
import com.zalmevel.app.imkit.widget.MessageEditText;
import com.zalmevel.app.imkit.widget.chat.AbstractMessageView;
import com.zalmevel.app.businesskit.util.ChatInfoUtils;
import com.zalmevel.app.businesskit.util.CommonRequestHelper;
import com.zalmevel.app.imlib.WeaverIMClient;
import com.zalmevel.app.imlib.callback.PageResultCallback;
import com.zalmevel.app.imlib.callback.SendMessageCallback;
import com.zalmevel.app.imlib.domain.MsgObject;
import com.zalmevel.app.imlib.domain.UIMessage;
import com.zalmevel.app.imlib.model.Message;
import com.zalmevel.app.imlib.sdk.param.GetMsgParam;
import com.zalmevel.app.imlib.sdk.request.SingleChatMsgClient;
import com.zalmevel.app.util.activitymanager.AppActivityManager;
import com.zalmevel.app.util.cache.AppCacheUtils;
import com.zalmevel.app.util.cache.GsonUtil;
import com.zalmevel.app.imlib.callback.Callback;
import com.zalmevel.app.imlib.callback.LoginCallback;
import com.zalmevel.app.imlib.domain.ChatTarget;
import com.zalmevel.app.imlib.domain.OtherDeviceLoginInfo;
import com.zalmevel.app.imlib.model.ErrorMsg;
import com.zalmevel.app.imlib.model.User;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.imengine.ImServer;
import standin.imengine.ShadowIMSdkEngine;
import standin.server.StandInServer;
import testsupport.StandInSignIn;

/**
 * A message's long-press menu in an open chat (copy, quote, revoke, delete, multi-select and combined forward,
 * pin, emoji answer), the menu of a message that failed to go out, the forward confirm's previews (message list,
 * quick-reply chat dialog) and the group pickers.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MessageMenuTest {
    private final List<String> events = new ArrayList<>();
    private StandInServer server;

    @Before
    public void logIn() throws Exception {
        ShadowIMSdkEngine.reset();
        server = new StandInServer();
        server.start(0);
        StandInSignIn.signInAsDemo(server, RuntimeEnvironment.getApplication());
        ShadowIMSdkEngine.engine().server().putUser("c1", "u1", "Alice");
        ShadowIMSdkEngine.engine().server().putUser("c1", "u2", "Bob");
        ShadowIMSdkEngine.engine().server().putUser("c1", "u3", "Carol");
        // The app tracks its screens (dialogs are shown over the top one), as AppApplication registers it.
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(AppActivityManager.getInstance());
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
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Copy, quote, revoke and delete from the long-press menu of sent messages in a private chat. */
    @Test
    public void longPressMenuCopiesQuotesRevokesAndDeletes() throws Exception {
        loadMessageConfig();
        FragmentActivity screen = openChat(ChatTarget.getSingleMsgTarget("c1", "u2"));
        send(screen, "hello bob");
        send(screen, "second thought");
        send(screen, "third");

        assertTrue(longPress(row(screen, "hello bob")));
        List<String> menu = names(ShadowDialog.getLatestDialog());
        assertTrue(menu.toString(), menu.containsAll(Arrays.asList("复制", "引用", "撤回", "删除", "多选", "翻译")));
        assertFalse(menu.toString(), menu.contains("收起译文"));
        clickItem(ShadowDialog.getLatestDialog(), "复制");
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("hello bob", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        assertTrue(longPress(row(screen, "hello bob")));
        clickItem(ShadowDialog.getLatestDialog(), "引用");
        assertTrue(hasShownText(screen.getWindow().getDecorView(), "Alice: hello bob"));

        assertTrue(longPress(row(screen, "second thought")));
        clickItem(ShadowDialog.getLatestDialog(), "撤回");
        settle();
        assertNull(row(screen, "second thought"));

        assertTrue(longPress(row(screen, "third")));
        clickItem(ShadowDialog.getLatestDialog(), "删除");
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        settle();
        assertNull(row(screen, "third"));

        List<String> texts = new ArrayList<>();
        for (Message message : history("u2")) {
            texts.add(message.getMsg());
        }
        assertEquals(texts.toString(), 1, texts.size());
        assertTrue(texts.get(0).contains("hello bob"));
    }

    /** Multi-select two messages, forward them combined; the confirm's "详情" lists them before sending. */
    @Test
    public void multiSelectForwardsMessagesCombinedAndTheConfirmPreviewsThem() throws Exception {
        chatWithCarolBefore();
        FragmentActivity screen = openChat(ChatTarget.getSingleMsgTarget("c1", "u2"));
        send(screen, "hello bob");
        send(screen, "second thought");
        ShareConfirmDialog confirm = confirmCombinedForwardToCarol(screen);

        // "详情": the messages being forwarded, in a list dialog.
        layOut(confirm.requireView().findViewById(R.id.send_target_recyclerview));
        assertTrue(clickText(confirm.requireView(), "详情"));
        settle();
        MessageListDialogFragment details = (MessageListDialogFragment) screen.getSupportFragmentManager()
                .findFragmentByTag("MessageListDialogFragment");
        assertNotNull(details);
        View list = details.getRootView();
        assertTrue(hasShownText(list, "hello bob"));
        assertTrue(hasShownText(list, "second thought"));
        details.dismissAllowingStateLoss();
        settle();

        confirm.requireView().findViewById(R.id.tv_ok).performClick();
        for (int i = 0; i < 100 && confirm.isAdded(); i++) {
            Thread.sleep(50);
            settle();
        }
        List<Message> carol = history("u3");
        assertEquals(2, carol.size());
        assertTrue(carol.get(0).getMsg(), carol.get(0).getMsg().contains("hello bob"));
        assertTrue(carol.get(0).getMsg(), carol.get(0).getMsg().contains("second thought"));
        assertFalse("1".equals(carol.get(0).getMsgO().getType()));
    }

    /** In the forward confirm a tap on the picked chat opens it in the quick-reply dialog: close it, mark it unread. */
    @Test
    public void confirmOpensThePickedChatInTheQuickReplyDialog() throws Exception {
        chatWithCarolBefore();
        FragmentActivity screen = openChat(ChatTarget.getSingleMsgTarget("c1", "u2"));
        send(screen, "hello bob");
        send(screen, "second thought");
        ShareConfirmDialog confirm = confirmCombinedForwardToCarol(screen);
        RecyclerView targets = confirm.requireView().findViewById(R.id.send_target_recyclerview);

        layOut(targets);
        targets.getChildAt(0).performClick();
        settle();
        ConversationDialogFragment quick = (ConversationDialogFragment) screen.getSupportFragmentManager()
                .findFragmentByTag("ConversationDialogFragment");
        assertNotNull(quick);
        View chat = quick.getRootView();
        assertEquals("Carol", ((TextView) chat.findViewById(R.id.tv_name)).getText().toString());
        assertNotNull(row(chat, "hi carol"));
        chat.findViewById(R.id.tv_close).performClick();
        settle();
        assertFalse(quick.isAdded());

        layOut(targets);
        targets.getChildAt(0).performClick();
        settle();
        quick = (ConversationDialogFragment) screen.getSupportFragmentManager().findFragmentByTag("ConversationDialogFragment");
        quick.getRootView().findViewById(R.id.tv_mark_unRead).performClick();
        for (int i = 0; i < 100 && quick.isAdded(); i++) {
            Thread.sleep(50);
            settle();
        }
        assertFalse(quick.isAdded());
        // Sent once the engine has marked the chat unread: the conversation list refreshes on it.
        List<String> broadcasts = new ArrayList<>();
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            broadcasts.add(sent.getAction());
        }
        assertTrue(broadcasts.toString(), broadcasts.contains("ACTION_REFRESH_MARK_UNREAD"));
    }

    /** In a group: pin and unpin a message, quote it, answer it with the "收到" emoji. */
    @Test
    public void groupMessageIsPinnedUnpinnedQuotedAndAnsweredWithAnEmoji() throws Exception {
        loadMessageConfig();
        // The emoji reply is offered once the server has turned it on for the team.
        AppCacheUtils.putBoolean("KEY_HAS_EMOJI_REPLY_FUNC", true);
        ShadowIMSdkEngine.engine().server().putGroup(77L, "Team", "c1", "u1", "c1|u2", "c1|u3");
        FragmentActivity screen = openChat(ChatTarget.getGroupMsgTarget(77L));
        send(screen, "agenda");

        assertTrue(longPress(row(screen, "agenda")));
        List<String> menu = names(ShadowDialog.getLatestDialog());
        assertTrue(menu.toString(), menu.containsAll(Arrays.asList("引用", "置顶", "收到")));
        clickItem(ShadowDialog.getLatestDialog(), "置顶");
        settle();
        assertTrue(longPress(row(screen, "agenda")));
        assertTrue(names(ShadowDialog.getLatestDialog()).contains("取消置顶"));
        clickItem(ShadowDialog.getLatestDialog(), "取消置顶");
        settle();
        assertTrue(longPress(row(screen, "agenda")));
        assertTrue(names(ShadowDialog.getLatestDialog()).contains("置顶"));
        clickItem(ShadowDialog.getLatestDialog(), "引用");
        assertTrue(hasShownText(screen.getWindow().getDecorView(), "Alice: agenda"));

        assertTrue(longPress(row(screen, "agenda")));
        clickItem(ShadowDialog.getLatestDialog(), "收到");
        settle();
        boolean answered = false;
        for (AbstractMessageView row : rows(screen.getWindow().getDecorView(), new ArrayList<>())) {
            UIMessage message = row.getMessage();
            answered |= message != null && message.content != null
                    && message.content.contains(new String(Character.toChars(0x1F44C)));
        }
        assertTrue(answered);
    }

    /** A message the engine refuses (the group was muted meanwhile) gets the failed-message menu: resend, delete. */
    @Test
    public void failedMessageIsResentOrDeleted() throws Exception {
        ImServer.GroupRec group = ShadowIMSdkEngine.engine().server().putGroup(78L, "Board", "c1", "u2", "c1|u1");
        FragmentActivity screen = openChat(ChatTarget.getGroupMsgTarget(78L));
        group.onOff |= 1 << 7; // muted by the host: members may not send
        send(screen, "minutes attached");
        send(screen, "never mind");
        assertTrue(row(screen, "minutes attached").getMessage().status.isFailed());

        assertTrue(longPress(row(screen, "minutes attached")));
        assertEquals(Arrays.asList("重发", "复制", "转发", "删除"), names(ShadowDialog.getLatestDialog()));
        group.onOff &= ~(1 << 7);
        clickItem(ShadowDialog.getLatestDialog(), "重发");
        settle();
        UIMessage resent = row(screen, "minutes attached").getMessage();
        assertTrue(resent.status.isSuccess());

        assertTrue(longPress(row(screen, "never mind")));
        clickItem(ShadowDialog.getLatestDialog(), "删除");
        settle();
        assertNull(row(screen, "never mind"));
        assertNotNull(row(screen, "minutes attached"));
    }

    /** "群聊分享" in a group chat's more panel: pick a topic group, and the chat's group goes there as a card. */
    @Test
    public void groupIsSharedIntoAPickedTopicGroup() throws Exception {
        ShadowIMSdkEngine.engine().server().putGroup(79L, "Budget", "c1", "u1", "c1|u2");
        ShadowIMSdkEngine.engine().server().putGroup(80L, "Q3 topic", "c1", "u2", "c1|u1").mask |= 16;
        // Both groups have a chat in Alice's list; only the topic group is offered.
        ShadowIMSdkEngine.engine().sendFromMember(79L, "c1", "u2", "numbers?");
        ShadowIMSdkEngine.engine().sendFromMember(80L, "c1", "u2", "welcome to the topic");
        settle();
        FragmentActivity screen = openChat(ChatTarget.getGroupMsgTarget(79L));

        assertTrue(clickText(screen.getWindow().getDecorView(), "+"));
        RecyclerView panel = null;
        for (RecyclerView list : all(screen.getWindow().getDecorView(), RecyclerView.class, new ArrayList<>())) {
            if (list.getAdapter() instanceof ChatMenuItemAdapter) {
                panel = list;
            }
        }
        for (int i = 0; i < 60 && panel.getAdapter().getItemCount() == 0; i++) {
            Thread.sleep(50);
            settle();
        }
        layOut(panel);
        assertTrue(clickText(panel, "群聊分享"));
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(TopicShareGroupSelectActivity.class.getName(), started.getComponent().getClassName());

        FragmentActivity picker = Robolectric.buildActivity(TopicShareGroupSelectActivity.class, started).setup().get();
        settle();
        RecyclerView groups = picker.findViewById(R.id.forward_rv_list);
        for (int i = 0; i < 60 && groups.getAdapter().getItemCount() == 0; i++) {
            Thread.sleep(50);
            settle();
        }
        layOut(groups);
        assertFalse(hasShownText(groups, "Budget"));
        assertTrue(clickText(groups, "Q3 topic"));
        picker.findViewById(R.id.forward_tv_confirm).performClick();
        settle();
        assertTrue(picker.isFinishing());
        List<JSONObject> topic = ShadowIMSdkEngine.engine().server().groupMessagesOf(80L);
        assertEquals(2, topic.size());
        // A group-share card (type 20) from Alice. (Which group it names is the message builder's part.)
        JSONObject card = new JSONObject(topic.get(1).getString("msg"));
        assertEquals("20", card.getString("type"));
        assertEquals("u1", card.getString("suid"));
    }

    /**
     * "选择已有群聊": no present screen opens it, so it starts from its own intent. It lists the user's group chats;
     * the picked ones go back to the caller when confirmed.
     */
    @Test
    public void existingGroupPickerReturnsThePickedGroups() throws Exception {
        ShadowIMSdkEngine.engine().server().putGroup(81L, "Design", "c1", "u2", "c1|u1");
        ShadowIMSdkEngine.engine().server().putGroup(82L, "Sales", "c1", "u2", "c1|u1");
        ShadowIMSdkEngine.engine().sendFromMember(81L, "c1", "u2", "mockups");
        ShadowIMSdkEngine.engine().sendFromMember(82L, "c1", "u2", "leads");
        settle();
        Intent intent = CreateGroupChatWithExistGroupActivity.getActivityIntent(RuntimeEnvironment.getApplication(), new ArrayList<>());
        FragmentActivity picker = Robolectric.buildActivity(CreateGroupChatWithExistGroupActivity.class, intent).setup().get();
        RecyclerView groups = picker.findViewById(R.id.forward_rv_list);
        for (int i = 0; i < 60 && groups.getAdapter().getItemCount() < 2; i++) {
            Thread.sleep(50);
            settle();
        }
        layOut(groups);
        assertTrue(hasShownText(groups, "Design"));
        assertTrue(clickText(groups, "Sales"));
        // The group's state is checked first (a muted group cannot be picked), then the row is ticked.
        BaseQuickAdapter<?, ?> rows = (BaseQuickAdapter<?, ?>) groups.getAdapter();
        boolean ticked = false;
        for (int i = 0; i < 60 && !ticked; i++) {
            Thread.sleep(50);
            settle();
            for (Object row : rows.getData()) {
                ticked |= ((ConversationItemWithSelected) row).isSelected();
            }
        }
        assertTrue(ticked);
        picker.findViewById(R.id.forward_tv_confirm).performClick();
        settle();
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals(Arrays.asList("82"), shadowOf(picker).getResultIntent().getStringArrayListExtra("EXTRA_SELECTED_GROUP"));
    }

    private static <T> List<T> all(View view, Class<T> type, List<T> out) {
        if (type.isInstance(view)) {
            out.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all(((ViewGroup) view).getChildAt(i), type, out);
            }
        }
        return out;
    }

    /** An earlier chat with Carol, so the picker lists her among the recent chats. */
    private void chatWithCarolBefore() throws Exception {
        WeaverIMClient.getInstance().sendMessage(ChatTarget.getSingleMsgTarget("c1", "u3"), MsgObject.getTextObject("hi carol"),
                new SendMessageCallback() {
                    @Override public void onMessageAction(UIMessage message) { }
                    @Override public void onError(ErrorMsg e) { events.add("send:err " + e.getErrorCode()); }
                });
        settle();
    }

    /** Long-press, multi-select a second message, forward combined, pick Carol: the confirm dialog. */
    private ShareConfirmDialog confirmCombinedForwardToCarol(FragmentActivity screen) throws Exception {
        assertTrue(longPress(row(screen, "hello bob")));
        clickItem(ShadowDialog.getLatestDialog(), "多选");
        settle();
        assertTrue(clickContent(row(screen, "second thought")));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400)); // a single tap waits out a double tap
        assertTrue(clickText(screen.getWindow().getDecorView(), "转发"));
        clickItem(ShadowDialog.getLatestDialog(), "Combine and forward");
        settle();

        Fragment picker = screen.getSupportFragmentManager().findFragmentByTag(MessageForwardContainerFragment.class.getSimpleName());
        assertNotNull(picker);
        RecyclerView list = picker.requireView().findViewById(R.id.forward_rv_list);
        View carol = null;
        for (int tries = 0; tries < 50 && carol == null; tries++) {
            settle();
            list.measure(0, 0);
            list.layout(0, 0, 1000, 2000);
            for (int i = 0; i < list.getChildCount(); i++) {
                if (hasShownText(list.getChildAt(i), "Carol")) {
                    carol = list.getChildAt(i);
                }
            }
            Thread.sleep(20);
        }
        assertNotNull(carol);
        carol.performClick();
        picker.requireView().findViewById(R.id.forward_tv_confirm).performClick();
        settle();
        ShareConfirmDialog confirm = (ShareConfirmDialog) picker.getChildFragmentManager().findFragmentByTag(ShareConfirmDialog.TAG);
        assertNotNull(confirm);
        return confirm;
    }

    /** Lays a view tree out on a phone-sized screen (lists create their rows). */
    private static void layOut(View root) {
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    private static boolean clickContent(View view) {
        if (view.getId() != R.id.et_avatar && view.isLongClickable() && view.hasOnClickListeners()) {
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (clickContent(((ViewGroup) view).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The message configuration the main screen loads after sign-in (delete allowed, pinning in groups). */
    private void loadMessageConfig() throws Exception {
        StandInSignIn.signInAsDemo(server, RuntimeEnvironment.getApplication());
        CommonRequestHelper.getHelper().getMsgInfo();
        for (int i = 0; i < 100 && !ChatInfoUtils.isChatInfoDelMsg(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(ChatInfoUtils.isChatInfoDelMsg());
    }

    private List<Message> history(String uid) throws Exception {
        List<Message> history = new ArrayList<>();
        GetMsgParam param = GsonUtil.getObject("{\"user\":{\"cid\":\"c1\",\"uid\":\"" + uid
                + "\"},\"cond\":{\"start\":\"\",\"end\":\"\"},\"count\":20}", GetMsgParam.class);
        SingleChatMsgClient.getInstance().GetSingleChatMsg(param, new PageResultCallback<Message>() {
            @Override public void onSuccess(List<Message> data, boolean more) { history.addAll(data); }
            @Override public void onError(ErrorMsg e) { events.add("history:err " + e.getErrorCode()); }
        });
        settle();
        return history;
    }

    private static AbstractMessageView row(FragmentActivity screen, String text) {
        return row(screen.getWindow().getDecorView(), text);
    }

    /** The row of the message with the text in the (laid out) message list under the view. */
    private static AbstractMessageView row(View root, String text) {
        layOut(find(root, RecyclerView.class));
        for (AbstractMessageView row : rows(root, new ArrayList<>())) {
            if (row.getMessage() != null && text.equals(row.getMessage().content)) {
                return row;
            }
        }
        return null;
    }

    private static List<AbstractMessageView> rows(View view, List<AbstractMessageView> out) {
        if (view instanceof AbstractMessageView) {
            out.add((AbstractMessageView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                rows(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }

    private static boolean hasShownText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasShownText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean clickText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()) && view.isShown()) {
            // The tap lands on the text or on the row around it that listens.
            for (View target = view; target != null; target = target.getParent() instanceof View ? (View) target.getParent() : null) {
                if (target.hasOnClickListeners()) {
                    return target.performClick();
                }
            }
            return false;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (clickText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private FragmentActivity openChat(ChatTarget target) throws Exception {
        FragmentActivity home = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        AppLandModeManager.getInstance().startConversation(home, target);
        Intent chat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        FragmentActivity screen = Robolectric.buildActivity(ConversationActivity.class, chat).setup().get();
        settle();
        return screen;
    }

    private static void send(FragmentActivity screen, String text) throws Exception {
        MessageEditText input = find(screen.getWindow().getDecorView(), MessageEditText.class);
        input.setText(text);
        ViewGroup bar = (ViewGroup) input.getParent();
        bar.getChildAt(bar.indexOfChild(input) + 1).performClick();
        settle();
    }

    private static List<String> names(Dialog dialog) {
        ListView items = ((AlertDialog) dialog).getListView();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            out.add(String.valueOf(items.getAdapter().getItem(i)));
        }
        return out;
    }

    private static void clickItem(Dialog dialog, String text) {
        ListView items = ((AlertDialog) dialog).getListView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (text.equals(String.valueOf(items.getAdapter().getItem(i)))) {
                items.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no menu item " + text + " in " + names(dialog));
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

    private Callback callback() {
        return new Callback() {
            @Override public void onSuccess() { }
            @Override public void onError(ErrorMsg e) { events.add("err " + e.getErrorCode()); }
        };
    }

    /** Lets the engine, the app's background threads and the main thread answer. */
    private static void settle() throws Exception {
        for (int i = 0; i < 5; i++) {
            ShadowIMSdkEngine.engine().awaitIdle();
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
