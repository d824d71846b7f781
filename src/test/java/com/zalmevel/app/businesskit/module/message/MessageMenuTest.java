/*
 * Exercises a message's long-press menu and what its items open, in chats run under Robolectric
 * with a StandInServer and ShadowIMSdkEngine. logIn runs before each test: it resets the engine,
 * starts a new server, signs in the demo account, registers Alice, Bob and Carol in company c1,
 * registers AppActivityManager and logs in as Alice (u1). stopServer stops the server afterwards.
 * Tests that rely on server settings call loadMessageConfig or loadTeamChatConfig before opening a
 * chat. Asynchronous results are awaited by polling with 50 ms sleeps and settle calls, up to a
 * fixed count, and only then asserted.
 */
package com.zalmevel.app.businesskit.module.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.ChatScreen.*;
import static testsupport.Views.find;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.chad.library.adapter.base.BaseQuickAdapter;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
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
import com.zalmevel.app.imkit.widget.MessageEditText;
import com.zalmevel.app.imkit.autoservice.IAppLandModeService;
import com.zalmevel.app.imkit.emoji.EmotionLayout;
import com.zalmevel.app.imkit.emoji.StickerManager;
import com.zalmevel.app.imkit.model.ExpressionDatas;
import com.zalmevel.app.imkit.model.MessageOperationMenuResult;
import com.zalmevel.app.imkit.widget.chat.AbstractMessageView;
import com.zalmevel.app.imkit.widget.chat.VoiceMessageView;
import com.zalmevel.app.imlib.utils.AppUtils;
import com.zalmevel.app.businesskit.util.ChatInfoUtils;
import com.zalmevel.app.businesslib.module.login.client.LoginClient;
import com.zalmevel.app.imlib.WeaverIMClient;
import com.zalmevel.app.imlib.callback.PageResultCallback;
import com.zalmevel.app.imlib.callback.SendMessageCallback;
import com.zalmevel.app.imlib.domain.MsgObject;
import com.zalmevel.app.imlib.domain.UIMessage;
import com.zalmevel.app.imlib.model.Message;
import com.zalmevel.app.imlib.sdk.SdkOpCode;
import com.zalmevel.app.imlib.sdk.param.GetMsgParam;
import com.zalmevel.app.imlib.sdk.request.SingleChatMsgClient;
import com.zalmevel.app.util.activitymanager.AppActivityManager;
import com.zalmevel.app.util.autoservice.EmobileServiceLoader;
import com.zalmevel.app.util.cache.CacheAPI;
import com.zalmevel.app.businesskit.view.WatermarkWebView;
import com.zalmevel.app.util.toast.AppToast;
import com.zalmevel.app.util.utils.FileSizeUtils;
import com.zalmevel.app.util.cache.GsonUtil;
import com.zalmevel.app.imlib.callback.Callback;
import com.zalmevel.app.imlib.callback.LoginCallback;
import com.zalmevel.app.basekit.base.BaseFragment;
import com.zalmevel.app.imlib.constant.ConversationType;
import com.zalmevel.app.imlib.domain.ChatTarget;
import com.zalmevel.app.imlib.domain.OtherDeviceLoginInfo;
import com.zalmevel.app.imlib.model.ErrorMsg;
import com.zalmevel.app.imlib.model.User;

import com.zalmevel.app.web.BridgePage;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;
import org.junit.After;
import org.junit.Before;
import com.zalmevel.app.util.AppCommonParams.NewAPIConst;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import standin.imengine.ImServer;
import standin.imengine.ShadowIMSdkEngine;
import standin.server.FileStore;
import standin.server.MessageApi;
import standin.server.StandInServer;
import testsupport.ChatScreen;
import testsupport.ImSession;
import testsupport.StandInSignIn;

/**
 * A message's long-press menu in an open chat (copy, quote, revoke, delete, ding, multi-select and combined forward,
 * pin, emoji reply, to-do/mass-send/FAQ pages, share, save to album, collaborative document, admin revoke/delete), the menu of a message that failed to go out, the forward confirm's previews (message list,
 * quick-reply chat dialog), the group pickers and the collected stickers' manager.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MessageMenuTest {
    /**
     * Gets the IM session's events and send errors; it is only read as the message of failing
     * assertions, such as in sentPictureRow.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * The test's own server, started in logIn and stopped in stopServer; tests reach its content
     * switches and its MessageApi and FileStore views through it.
     */
    private StandInServer server;

    @Before
    public void logIn() throws Exception {
        // reset() first so no users, groups or messages from an earlier test remain in the engine.
        ShadowIMSdkEngine.reset();
        server = new StandInServer();
        // Port 0 lets the system choose a free port for each test's server.
        server.start(0);
        // The demo sign-in gives the app a session with this server before anything else runs.
        StandInSignIn.signInAsDemo(server, RuntimeEnvironment.getApplication());
        ShadowIMSdkEngine.engine().server().putUser("c1", "u1", "Alice");
        ShadowIMSdkEngine.engine().server().putUser("c1", "u2", "Bob");
        ShadowIMSdkEngine.engine().server().putUser("c1", "u3", "Carol");
        // The app tracks its screens (dialogs are shown over the top one), as AppApplication registers it.
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(AppActivityManager.getInstance());
        // Logs in last, once the users exist and the activity tracker is registered.
        ImSession.logIn(RuntimeEnvironment.getApplication(), "c1", "u1", events);
    }

    @After
    public void stopServer() {
        // Stopped after every test, since each test starts a new server in logIn.
        server.stop();
    }

    /** Copy, quote, revoke and delete from the long-press menu of sent messages in a private chat. */
    @Test
    public void longPressMenuCopiesQuotesRevokesAndDeletes() throws Exception {
        // Loads the team's message settings before the chat opens; loadMessageConfig also asserts
        // that deleting messages is allowed.
        loadMessageConfig();
        FragmentActivity screen = openChat(ChatTarget.getSingleMsgTarget("c1", "u2"));
        // Three sends with distinct texts, so each row can be found by the text it shows.
        send(screen, "hello bob");
        send(screen, "second thought");
        send(screen, "third");

        assertTrue(longPress(row(screen, "hello bob")));
        // names returns the item labels of the latest dialog, which is the menu the long press
        // just opened.
        List<String> menu = names(ShadowDialog.getLatestDialog());
        assertTrue(menu.toString(), menu.containsAll(Arrays.asList("复制", "引用", "撤回", "删除", "多选", "翻译")));
        assertFalse(menu.toString(), menu.contains("收起译文"));
        clickItem(ShadowDialog.getLatestDialog(), "复制");
        // Read back from the system clipboard service to prove "复制" copied exactly the message
        // text.
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("hello bob", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        assertTrue(longPress(row(screen, "hello bob")));
        clickItem(ShadowDialog.getLatestDialog(), "引用");
        // The quote shows in the screen as the sender's name, a colon and the text.
        assertTrue(hasShownText(screen.getWindow().getDecorView(), "Alice: hello bob"));

        assertTrue(longPress(row(screen, "second thought")));
        clickItem(ShadowDialog.getLatestDialog(), "撤回");
        // After the revoke, row returns null because no row shows "second thought" any more.
        settle();
        assertNull(row(screen, "second thought"));

        assertTrue(longPress(row(screen, "third")));
        clickItem(ShadowDialog.getLatestDialog(), "删除");
        // Delete asks again in a new dialog; "确定" in it confirms.
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        settle();
        assertNull(row(screen, "third"));

        // The engine's history tells what was removed at the server side, not only from the
        // screen.
        List<String> texts = new ArrayList<>();
        for (Message message : history("c1", "u2")) {
            texts.add(message.getMsg());
        }
        // Only "hello bob" is left: the revoked and the deleted messages are both gone from the
        // history.
        assertEquals(texts.toString(), 1, texts.size());
        assertTrue(texts.get(0).contains("hello bob"));
    }

    /** "必达" on a whole message opens the ding page for it, told that the whole text was picked (newDing 0). */
    @Test
    public void dingOpensTheDingPageForTheMessage() throws Exception {
        // Settings first, so the menu offers "必达".
        loadMessageConfig();
        FragmentActivity screen = openChat(ChatTarget.getSingleMsgTarget("c1", "u2"));
        send(screen, "meet at three");
        // Drops earlier intents, so the next started activity is the ding page.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();

        assertTrue(longPress(row(screen, "meet at three")));
        clickItem(ShadowDialog.getLatestDialog(), "必达");
        // The ding page is a web page; its address travels in the "url" extra.
        Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(page);
        Uri url = Uri.parse(page.getStringExtra("url"));
        // The path must equal the ding API constant; the message id follows as "mid".
        assertEquals(NewAPIConst.createDingAPI, url.getPath());
        assertEquals(row(screen, "meet at three").getMessage().id, url.getQueryParameter("mid"));
        // newDing "0" stands for the whole text having been picked, as the test's description
        // says.
        assertEquals("0", url.getQueryParameter("newDing"));
    }

    /** "关注" puts the message on the user's watch list at the server, and the chat says so. */
    @Test
    public void watchPutsTheMessageOnTheWatchList() throws Exception {
        // Gives AppToast its context, as the app does at start, so the toast polled below can be
        // shown.
        AppToast.init(RuntimeEnvironment.getApplication()); // as AppApplication does
        loadMessageConfig();
        FragmentActivity screen = openChat(ChatTarget.getSingleMsgTarget("c1", "u2"));
        send(screen, "keep an eye on this");
        // The id is taken before the long press so the watch list can be compared with it.
        String id = row(screen, "keep an eye on this").getMessage().id;

        assertTrue(longPress(row(screen, "keep an eye on this")));
        clickItem(ShadowDialog.getLatestDialog(), "关注");
        // MessageApi reads and writes the server's message state for its sessions.
        MessageApi api = MessageApi.of(server.sessions());
        // String.valueOf turns the latest toast text, or null before any toast, into a String; the
        // loop waits up to 100 × 50 ms.
        for (int i = 0; i < 100 && !"关注成功".equals(String.valueOf(ShadowToast.getTextOfLatestToast())); i++) {
            Thread.sleep(50);
            settle();
        }
        // The watch list is asked for with the ids 21001 and 31001, the same pair putDing uses
        // below; it must hold exactly this message.
        assertEquals(Arrays.asList(id), api.watchedBy("21001", "31001"));
        assertEquals("关注成功", ShadowToast.getTextOfLatestToast());
    }

    /** "稍后处理" asks for the automatic reply: its edit action takes a common word, confirm adds the message and sends it. */
    @Test
    public void dealLaterSendsTheCommonWordPickedAsItsAutomaticReply() throws Exception {
        AppToast.init(RuntimeEnvironment.getApplication());
        // The team chat configuration is what offers "稍后处理" in the menu.
        loadTeamChatConfig();
        FragmentActivity screen = openChat(ChatTarget.getSingleMsgTarget("c1", "u2"));
        send(screen, "report due friday");
        assertTrue(longPress(row(screen, "report due friday")));
        clickItem(ShadowDialog.getLatestDialog(), "稍后处理");
        // Waits until the latest dialog is the auto-reply one, that is, one that holds the
        // auto_reply_edit view; any earlier dialog does not count.
        for (int i = 0; i < 100 && !(ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(com.zalmevel.app.util.R.id.auto_reply_edit) != null); i++) {
            Thread.sleep(50);
            settle();
        }
        // Read once the wait is over; the later lookups all go through this dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(com.zalmevel.app.util.R.id.auto_reply_edit).performClick();
        // Answers the page the edit action launched by calling its "commonWords" bridge handler
        // with the picked word; the dialog shows the answer in auto_reply_text.
        BridgePage.call(BridgePage.launchNext(), "commonWords", "{\"content\":\"稍后回复您\"}");
        TextView reply = dialog.findViewById(com.zalmevel.app.util.R.id.auto_reply_text);
        assertEquals("稍后回复您", reply.getText().toString());
        ((android.widget.CheckBox) dialog.findViewById(com.zalmevel.app.util.R.id.auto_reply_enable)).setChecked(true);
        // The enable box is ticked before confirm, so confirm both adds the message and sends the
        // reply.
        dialog.findViewById(com.zalmevel.app.util.R.id.auto_reply_sure).performClick();
        for (int i = 0; i < 100 && !"添加成功".equals(String.valueOf(ShadowToast.getTextOfLatestToast())); i++) {
            Thread.sleep(50);
            settle();
        }
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        // The newest entry in Bob's chat is the automatic reply holding the picked word.
        assertTrue(history("c1", "u2").get(0).getMsg().contains("稍后回复您"));
    }

    /** Revoking one's ding message asks the server about the ding: its maker may delete the ding along ("删除必达"). */
    @Test
    public void revokingADingMessageDeletesTheDingToo() throws Exception {
        loadMessageConfig();
        // Registers ding-1 at the server with maker 21001 and 31001, so the revoke finds a ding
        // the user made.
        MessageApi.of(server.sessions()).putDing("ding-1", "21001", "31001");
        // the ding page sent the ding message from Alice's account
        ShadowIMSdkEngine.engine().sendBodyFromUser("c1", "u1", "c1", "u2",
                "{\"type\":\"1\",\"dt\":[{\"txt\":{\"v\":\"report by five\"}}],\"tk\":{\"id\":\"ding-1\"}}");
        // Lets the ding message arrive before the chat opens and loads it.
        settle();
        FragmentActivity screen = openChat(ChatTarget.getSingleMsgTarget("c1", "u2"));

        assertTrue(longPress(row(screen, "report by five")));
        clickItem(ShadowDialog.getLatestDialog(), "撤回");
        // Revoking a ding message first asks the server and then shows a choice; the dialog
        // showing "仅撤回消息" is the one to answer.
        for (int i = 0; i < 100 && !hasShownText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "仅撤回消息"); i++) {
            Thread.sleep(50);
            settle();
        }
        // "删除必达" revokes the message and deletes the ding along with it.
        assertTrue(clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "删除必达"));
        // Polls the server until the ding is marked deleted, at most 100 × 50 ms.
        for (int i = 0; i < 100 && !MessageApi.of(server.sessions()).isDingDeleted("ding-1"); i++) {
            Thread.sleep(50);
            settle();
        }
        assertTrue(MessageApi.of(server.sessions()).isDingDeleted("ding-1"));
        // The message row is gone too, so the revoke went through as well as the ding deletion.
        assertNull(row(screen, "report by five"));
    }

    /** Multi-select two messages, forward them combined; the confirm's "详情" lists them before sending. */
    @Test
    public void multiSelectForwardsMessagesCombinedAndTheConfirmPreviewsThem() throws Exception {
        // Carol needs an earlier chat before the picker opens, or the picker does not list her.
        chatWithCarolBefore();
        FragmentActivity screen = openChat(ChatTarget.getSingleMsgTarget("c1", "u2"));
        send(screen, "hello bob");
        send(screen, "second thought");
        // The helper returns the confirm dialog with the two messages selected and Carol picked.
        ShareConfirmDialog confirm = confirmCombinedForwardToCarol(screen);

        // "详情": the messages being forwarded, in a list dialog.
        layOut(confirm.requireView().findViewById(R.id.send_target_recyclerview));
        // "详情" is only clickable once the target list above has been laid out.
        assertTrue(clickText(confirm.requireView(), "详情"));
        settle();
        // The details list opens in the activity's fragment manager under the tag
        // "MessageListDialogFragment", not in the confirm dialog's.
        MessageListDialogFragment details = (MessageListDialogFragment) screen.getSupportFragmentManager()
                .findFragmentByTag("MessageListDialogFragment");
        assertNotNull(details);
        View list = details.getRootView();
        assertTrue(hasShownText(list, "hello bob"));
        assertTrue(hasShownText(list, "second thought"));
        // Dismissed before OK so the confirm dialog is the one that takes the click.
        details.dismissAllowingStateLoss();
        settle();

        // OK sends the combined forward; the loop below waits for the dialog to go.
        confirm.requireView().findViewById(R.id.tv_ok).performClick();
        for (int i = 0; i < 100 && confirm.isAdded(); i++) {
            Thread.sleep(50);
            settle();
        }
        // Two entries in Carol's chat: "hi carol" from chatWithCarolBefore and one combined
        // message.
        List<Message> carol = history("c1", "u3");
        assertEquals(2, carol.size());
        assertTrue(carol.get(0).getMsg(), carol.get(0).getMsg().contains("hello bob"));
        assertTrue(carol.get(0).getMsg(), carol.get(0).getMsg().contains("second thought"));
        // The combined message holds both texts and is not of type "1", the type of a plain text.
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
        // The confirm dialog's list of picked chats; Carol is the only one.
        RecyclerView targets = confirm.requireView().findViewById(R.id.send_target_recyclerview);

        // Laid out so getChildAt(0) returns Carol's row.
        layOut(targets);
        // A tap on the picked chat opens it in the quick-reply dialog.
        targets.getChildAt(0).performClick();
        settle();
        ConversationDialogFragment quick = (ConversationDialogFragment) screen.getSupportFragmentManager()
                .findFragmentByTag("ConversationDialogFragment");
        assertNotNull(quick);
        View chat = quick.getRootView();
        // The quick-reply dialog shows Carol's name and her chat, including "hi carol".
        assertEquals("Carol", ((TextView) chat.findViewById(R.id.tv_name)).getText().toString());
        assertNotNull(row(chat, "hi carol"));
        // tv_close dismisses the dialog right away, checked by isAdded below.
        chat.findViewById(R.id.tv_close).performClick();
        settle();
        assertFalse(quick.isAdded());

        // Laid out again before the second tap so the child read is a current view.
        layOut(targets);
        targets.getChildAt(0).performClick();
        settle();
        quick = (ConversationDialogFragment) screen.getSupportFragmentManager().findFragmentByTag("ConversationDialogFragment");
        // Marking unread dismisses the dialog once the engine has done it; the loop waits for
        // that.
        quick.getRootView().findViewById(R.id.tv_mark_unRead).performClick();
        for (int i = 0; i < 100 && quick.isAdded(); i++) {
            Thread.sleep(50);
            settle();
        }
        assertFalse(quick.isAdded());
        // Sent once the engine has marked the chat unread: the conversation list refreshes on it.
        List<String> broadcasts = new ArrayList<>();
        // Robolectric records every broadcast the app sent; only their actions are kept for the
        // check.
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            broadcasts.add(sent.getAction());
        }
        // The unread mark must have sent ACTION_REFRESH_MARK_UNREAD.
        assertTrue(broadcasts.toString(), broadcasts.contains("ACTION_REFRESH_MARK_UNREAD"));
    }

    /** In a group: pin and unpin a message, quote it, react to it with "收到" and the emoji row. */
    @Test
    public void groupMessageIsPinnedUnpinnedQuotedAndGetsEmojiReplies() throws Exception {
        // The emoji reply is offered once the server has turned it on for the team.
        loadTeamChatConfig();
        // putGroup takes the id, the name, the owner's company and user, then members as
        // "company|user" keys; Alice owns group 77.
        ShadowIMSdkEngine.engine().server().putGroup(77L, "Team", "c1", "u1", "c1|u2", "c1|u3");
        FragmentActivity screen = openChat(ChatTarget.getGroupMsgTarget(77L));
        send(screen, "agenda");

        assertTrue(longPress(row(screen, "agenda")));
        List<String> menu = names(ShadowDialog.getLatestDialog());
        // In a group the menu offers "引用", "置顶" and "收到".
        assertTrue(menu.toString(), menu.containsAll(Arrays.asList("引用", "置顶", "收到")));
        clickItem(ShadowDialog.getLatestDialog(), "置顶");
        // Lets the pin reach the engine and the row redraw before the next long press.
        settle();
        assertTrue(longPress(row(screen, "agenda")));
        // Once pinned, the same menu offers "取消置顶" instead of "置顶".
        assertTrue(names(ShadowDialog.getLatestDialog()).contains("取消置顶"));
        clickItem(ShadowDialog.getLatestDialog(), "取消置顶");
        settle();
        assertTrue(longPress(row(screen, "agenda")));
        assertTrue(names(ShadowDialog.getLatestDialog()).contains("置顶"));
        clickItem(ShadowDialog.getLatestDialog(), "引用");
        assertTrue(hasShownText(screen.getWindow().getDecorView(), "Alice: agenda"));

        // "收到" sets the 👌 reply on the message: the engine keeps it, the bubble shows it (notice 452)
        String okHand = new String(Character.toChars(0x1F44C));
        // okHand is built from code point 0x1F44C, the 👌 named in the comment above.
        assertTrue(longPress(row(screen, "agenda")));
        clickItem(ShadowDialog.getLatestDialog(), "收到");
        settle();
        // get(0) is group 77's only message, "agenda"; its emoji_reply maps each emoji to the
        // member keys that set it.
        JSONObject kept = ShadowIMSdkEngine.engine().server().groupMessagesOf(77L).get(0);
        // Only Alice's key "c1|u1" is under 👌.
        assertEquals("[\"c1|u1\"]", kept.getJSONObject("emoji_reply").getJSONArray(okHand).toString());
        // The bubble shows the emoji with its count, 1 after Alice's reply.
        assertTrue(hasShownText(row(screen, "agenda"), okHand + " 1"));
        // another member's 👌 arrives through notice 452
        ShadowIMSdkEngine.engine().emojiReplyFromMember(77L, "c1", "u2", row(screen, "agenda").getMessage().id, okHand);
        // Lets Bob's reaction reach the open chat.
        settle();
        // Bob's reaction makes the count 2.
        assertTrue(hasShownText(row(screen, "agenda"), okHand + " 2"));
        // the emoji row heading the menu sets 👍
        assertTrue(longPress(row(screen, "agenda")));
        assertTrue(clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "\uD83D\uDC4D"));
        settle();
        // A new emoji starts its own count at 1, next to the 👌 one.
        assertTrue(hasShownText(row(screen, "agenda"), "\uD83D\uDC4D 1"));
    }

    /**
     * The team's message menus: its link opens the chat partner's card page for the message, its instruction (open
     * mode 8) runs on the message and its answer shows as the message's appended card.
     */
    @Test
    public void teamMenusOpenTheirLinkAndAppendTheInstructionsAnswer() throws Exception {
        // The team configuration adds the "对方名片" and "引用卡片" items to the menu.
        loadTeamChatConfig();
        FragmentActivity screen = openChat(ChatTarget.getSingleMsgTarget("c1", "u2"));
        send(screen, "budget is 5k");
        assertTrue(longPress(row(screen, "budget is 5k")));
        List<String> menu = names(ShadowDialog.getLatestDialog());
        // The team's items show next to the built-in "复制".
        assertTrue(menu.toString(), menu.containsAll(Arrays.asList("复制", "对方名片", "引用卡片")));
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        clickItem(ShadowDialog.getLatestDialog(), "对方名片");
        // The card page is a web page; its address comes in the "url" extra.
        Uri url = Uri.parse(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("url"));
        assertEquals("/h5/card", url.getPath());
        // uid is the chat partner, u2.
        assertEquals("u2", url.getQueryParameter("uid"));

        assertTrue(longPress(row(screen, "budget is 5k")));
        clickItem(ShadowDialog.getLatestDialog(), "引用卡片");
        settle();
        // The appended card is a TextView under the id rl_append_layout in the message's row.
        TextView card = row(screen, "budget is 5k").findViewById(com.zalmevel.app.imkit.R.id.rl_append_layout);
        assertEquals(View.VISIBLE, card.getVisibility());
        // Its text is the instruction's answer, which here repeats the message text.
        assertEquals("budget is 5k", card.getText().toString());
    }

    /** A reaction in a private chat is still shown when the chat is opened again; a tap on it lists who reacted. */
    @Test
    public void emojiReplyOutlastsReopeningAndListsItsUsers() throws Exception {
        // The team configuration is what offers "收到" in a private chat.
        loadTeamChatConfig();
        // The same 👌 code point as in the group test.
        String okHand = new String(Character.toChars(0x1F44C));
        FragmentActivity first = openChat(ChatTarget.getSingleMsgTarget("c1", "u2"));
        send(first, "lunch?");
        assertTrue(longPress(row(first, "lunch?")));
        clickItem(ShadowDialog.getLatestDialog(), "收到");
        settle();
        // Finishing the first screen makes the second open a new one that loads the message again.
        first.finish();

        // The count on the new screen comes from what was stored, not from the old screen's view.
        FragmentActivity screen = openChat(ChatTarget.getSingleMsgTarget("c1", "u2"));
        assertTrue(hasShownText(row(screen, "lunch?"), okHand + " 1"));
        // A tap on the count opens the list of users who reacted.
        assertTrue(clickText(row(screen, "lunch?"), okHand + " 1"));
        settle();
        // The list fragment sits in the chat activity's manager under the tag
        // "EmojiReplyListFragment".
        View list = screen.getSupportFragmentManager().findFragmentByTag("EmojiReplyListFragment").requireView();
        // Laid out so its rows exist before the name is looked for.
        layOut(list);
        assertTrue(hasShownText(list, "Alice"));
    }

    /**
     * "转话题" on a group message: a topic group owned by Alice is made, the message is forwarded into it and related
     * to it, and its chat opens.
     */
    @Test
    public void messageIsTurnedIntoATopicGroup() throws Exception {
        // Turns on the server's "isTopic" group switch before the settings load, so the menu
        // offers "转话题".
        server.content().setGroupSwitch("isTopic", 1);
        loadMessageConfig();
        ShadowIMSdkEngine.engine().server().putGroup(84L, "Plans", "c1", "u1", "c1|u2");
        FragmentActivity screen = openChat(ChatTarget.getGroupMsgTarget(84L));
        send(screen, "launch in May");
        // The source message is kept to check its link to the topic group.
        UIMessage source = row(screen, "launch in May").getMessage();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();

        assertTrue(longPress(row(screen, "launch in May")));
        clickItem(ShadowDialog.getLatestDialog(), "转话题");
        // This local ImServer hides the server field for the rest of the method.
        ImServer server = ShadowIMSdkEngine.engine().server();
        List<ImServer.GroupRec> groups = server.groupsOf("c1", "u1");
        // Waits until Alice is in a second group and that group holds a message: the topic group
        // is made first, then the message is forwarded into it.
        for (int i = 0; i < 100 && (groups.size() < 2 || server.groupMessagesOf(groups.get(1).id).isEmpty()); i++) {
            Thread.sleep(50);
            settle();
            groups = server.groupsOf("c1", "u1");
        }
        assertEquals(2, groups.size());
        ImServer.GroupRec topic = groups.get(1);
        // mask 16 marks a topic group, the same bit groupIsSharedIntoAPickedTopicGroup sets.
        assertEquals(16, topic.mask);
        // Alice is the topic group's only member.
        assertEquals(Arrays.asList("c1|u1"), server.memberKeysOf(topic.id));
        List<JSONObject> forwarded = server.groupMessagesOf(topic.id);
        assertEquals(1, forwarded.size());
        assertTrue(forwarded.get(0).getString("msg"), forwarded.get(0).getString("msg").contains("launch in May"));
        // The source message is related to exactly the new topic group.
        assertEquals(Collections.singleton(topic.id), server.relGroupsOf(source.id));
        // Advances the main looper by 400 ms so the delayed start of the topic chat runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        Intent chat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(chat);
        // The started chat is addressed to the topic group's id in its "group" query parameter.
        assertEquals(String.valueOf(topic.id), chat.getData().getQueryParameter("group"));
    }

    /**
     * Another member's message shows in the open group chat (and is marked read); "回复" sends the answer linked
     * to it, which shows it above the answer; a tap on that quote opens the chat at the original.
     */
    @Test
    public void memberMessageReachesTheOpenGroupChatAndIsRepliedTo() throws Exception {
        // Alice owns group 83 with Bob as member.
        ShadowIMSdkEngine.engine().server().putGroup(83L, "Ops", "c1", "u1", "c1|u2");
        FragmentActivity screen = openChat(ChatTarget.getGroupMsgTarget(83L));
        // Bob's message arrives while the chat is open.
        ShadowIMSdkEngine.engine().sendFromMember(83L, "c1", "u2", "deploy at five?");
        // Eight more messages follow it, so the original is no longer the newest row.
        for (int i = 0; i < 8; i++) {
            ShadowIMSdkEngine.engine().sendFromMember(83L, "c1", "u2", "note " + i);
        }
        settle();
        // The open chat reported read status: at least one kOPSetGroupMsgReadStatus request
        // reached the engine.
        assertTrue(ShadowIMSdkEngine.engine().requestCount(SdkOpCode.kOPSetGroupMsgReadStatus) > 0);

        // The original's id, compared later with the reply's link and the jump target.
        String original = row(screen, "deploy at five?").getMessage().id;
        assertTrue(longPress(row(screen, "deploy at five?")));
        // "回复" links the next sent message to this one.
        clickItem(ShadowDialog.getLatestDialog(), "回复");
        send(screen, "fine by me");
        List<JSONObject> sent = ShadowIMSdkEngine.engine().server().groupMessagesOf(83L);
        // The reply is the group's last message; its "msg" field is itself JSON text, parsed
        // again.
        JSONObject reply = new JSONObject(sent.get(sent.size() - 1).getString("msg"));
        assertEquals("fine by me", reply.getJSONArray("dt").getJSONObject(0).getJSONObject("txt").getString("v"));
        // rmsg.msgid links the reply to the original's id.
        assertEquals(original, reply.getJSONObject("rmsg").getString("msgid"));

        // The reply's row shows the quote in et_tv_reply_content.
        View quote = row(screen, "fine by me").findViewById(R.id.et_tv_reply_content);
        assertTrue(hasShownText(quote, "Bob: deploy at five?"));
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        quote.performClick();
        Intent jump = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The jump intent carries the original's id as "jumpId".
        assertEquals(original, jump.getData().getQueryParameter("jumpId"));
        // A second chat screen is built from that intent, which opens it at the original.
        FragmentActivity atOriginal = Robolectric.buildActivity(ConversationActivity.class, jump).setup().get();
        settle();
        RecyclerView list = find(atOriginal.getWindow().getDecorView(), RecyclerView.class);
        // The first visible row must be the original message.
        int first = ((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition();
        assertEquals("deploy at five?", ((AbstractMessageView) list.getLayoutManager().findViewByPosition(first)).getMessage().content);
    }

    /** A tap on the quote of Bob's reply opens the chat at its original, 27 messages back (older than the newest page). */
    @Test
    public void replyQuoteOpensTheChatAtAnOriginalOlderThanTheNewestPage() throws Exception {
        FragmentActivity screen = openChat(ChatTarget.getSingleMsgTarget("c1", "u2"));
        send(screen, "deploy at five?");
        // getSer_msgid is the server's id of the just-sent message, the newest and so get(0).
        String original = history("c1", "u2").get(0).getSer_msgid();
        // 26 notes from Bob plus his reply put the original 27 messages back, older than the
        // newest page the chat loads.
        for (int i = 0; i < 26; i++) {
            ShadowIMSdkEngine.engine().sendFromUser("c1", "u2", "c1", "u1", "note " + i);
        }
        // Bob's reply carries an rmsg that quotes the original's server id, text and sender.
        ShadowIMSdkEngine.engine().sendBodyFromUser("c1", "u2", "c1", "u1", "{\"type\":\"1\",\"dt\":[{\"txt\":{\"v\":\"fine by me\"}}],"
                + "\"rmsg\":{\"msgid\":\"" + original + "\",\"type\":\"1\",\"v\":\"deploy at five?\",\"scid\":\"c1\",\"suid\":\"u1\",\"sname\":\"Alice\"}}");
        // Lets all 27 messages arrive before the quote is tapped.
        settle();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // A tap on the quote starts the jump to the original.
        row(screen, "fine by me").findViewById(R.id.et_tv_reply_content).performClick();
        Intent jump = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        FragmentActivity atOriginal = Robolectric.buildActivity(ConversationActivity.class, jump).setup().get();
        settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the list lays out on the screen
        RecyclerView list = find(atOriginal.getWindow().getDecorView(), RecyclerView.class);
        int first = ((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition();
        assertEquals("deploy at five?", ((AbstractMessageView) list.getLayoutManager().findViewByPosition(first)).getMessage().content);
    }

    /** "翻译" shows a text's translation under it; "转文字" downloads a voice message and shows what it says. */
    @Test
    public void textIsTranslatedAndVoiceIsTurnedIntoText() throws Exception {
        // Registers a pass-through AAC decoder: each input buffer is copied unchanged to the
        // output, so the decoded samples are the bytes written below.
        ShadowMediaCodec.addDecoder("audio/mp4a-latm", new ShadowMediaCodec.CodecConfig(16 * 1024, 16 * 1024,
                (in, out) -> out.put(in)));
        // Room for 5010 16-bit little-endian samples: 5000 zeros, then the 7 characters of "call
        // me", 5007 samples in all.
        ByteBuffer pcm = ByteBuffer.allocate(2 * 5010).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < 5000; i++) {
            pcm.putShort((short) 0);
        }
        // The characters follow the silence as 16-bit samples; "转文字" is expected to show that
        // text.
        for (char c : "call me".toCharArray()) {
            pcm.putShort((short) c);
        }
        // Puts the bytes at the server under the file id voice-1, from which the voice message
        // downloads it.
        FileStore.of(server.sessions()).put("voice-1", "voice-1.aac", pcm.array());
        // The extractor serves the same bytes as a 16 kHz mono AAC track at the path in the voice
        // directory where the download is written.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(new File(AppUtils.getVoiceDirectory(), "voice-1.aac").getPath()),
                MediaFormat.createAudioFormat("audio/mp4a-latm", 16000, 1), pcm.array());
        FragmentActivity screen = openChat(ChatTarget.getSingleMsgTarget("c1", "u2"));
        // A type 1 text from Bob, the one "翻译" is used on.
        ShadowIMSdkEngine.engine().sendBodyFromUser("c1", "u2", "c1", "u1",
                "{\"type\":\"1\",\"dt\":[{\"txt\":{\"v\":\"明天开会\"}}]}");
        // A type 3 body whose "video" part names voice-1 as id and src, with d "2".
        ShadowIMSdkEngine.engine().sendBodyFromUser("c1", "u2", "c1", "u1",
                "{\"type\":\"3\",\"dt\":[{\"video\":{\"id\":\"voice-1\",\"src\":\"voice-1\",\"d\":\"2\"}}]}");
        settle();
        View root = screen.getWindow().getDecorView();

        assertTrue(longPress(row(screen, "明天开会")));
        clickItem(ShadowDialog.getLatestDialog(), "翻译");
        // Polls until the translation shows anywhere on screen, at most 100 × 50 ms; the assert
        // then checks it is under the text's row.
        for (int i = 0; i < 100 && !hasShownText(root, "tomorrow meet"); i++) {
            Thread.sleep(50);
            settle();
        }
        assertTrue(hasShownText(row(screen, "明天开会"), "tomorrow meet"));

        AbstractMessageView voice = null;
        // Keeps the last row that is a VoiceMessageView.
        for (AbstractMessageView row : rows(root, new ArrayList<>())) {
            voice = row instanceof VoiceMessageView ? row : voice;
        }
        // If no voice row was found, voice stays null and the long press fails the test.
        assertTrue(longPress(voice));
        clickItem(ShadowDialog.getLatestDialog(), "转文字");
        // Up to 200 × 50 ms = 10 s, since the download and the decoding come before the text.
        for (int i = 0; i < 200 && !hasShownText(root, "call me"); i++) {
            Thread.sleep(50);
            settle();
        }
        assertTrue(hasShownText(root, "call me"));
    }

    /** "添加" on a received sticker puts it among the user's collected stickers. */
    @Test
    public void receivedStickerIsAddedToTheCollection() throws Exception {
        // The chat is open before Bob sends the sticker, so its row appears in it.
        FragmentActivity screen = openChat(ChatTarget.getSingleMsgTarget("c1", "u2"));
        // A type 21 sticker with the file id "sticker-7" as src.
        ShadowIMSdkEngine.engine().sendBodyFromUser("c1", "u2", "c1", "u1",
                "{\"type\":\"21\",\"dt\":[{\"img\":{\"src\":\"sticker-7\",\"w\":\"120\",\"h\":\"120\"}}]}");
        settle();
        AbstractMessageView sticker = null;
        for (AbstractMessageView row : rows(screen.getWindow().getDecorView(), new ArrayList<>())) {
            // Keeps the last row whose message is of type 21.
            sticker = row.getMessage() != null && row.getMessage().messageType == 21 ? row : sticker;
        }
        assertTrue(longPress(sticker));
        clickItem(ShadowDialog.getLatestDialog(), "添加");
        List<String> collected = new ArrayList<>();
        // Polls until the collection lists at least one file id, reading it again on each round.
        for (int i = 0; i < 100 && collected.isEmpty(); i++) {
            Thread.sleep(50);
            settle();
            // The collection may be null before it is loaded; the inner loop then adds nothing and
            // polling goes on.
            List<ExpressionDatas.ExpressionItem> items = StickerManager.getInstance().getUserCollectExpressions();
            for (int j = 0; items != null && j < items.size(); j++) {
                collected.add(items.get(j).fileId);
            }
        }
        // Exactly the received sticker, by file id.
        assertEquals(Arrays.asList("sticker-7"), collected);
    }

    /** The IM kit's sticker manager page lists the collected stickers; "Delete" removes one from the collection. */
    @Test
    public void stickerManagerListsAndDeletesCollectedStickers() throws Exception {
        // A collected sticker needs only its file id here.
        ExpressionDatas.ExpressionItem sticker = new ExpressionDatas.ExpressionItem();
        sticker.fileId = "sticker-9";
        // Adds the sticker to the user's collection before the manager page opens.
        StickerManager.getInstance().addExpressionDatas(Arrays.asList(sticker), false);
        // Waits until the collection counts exactly one.
        for (int i = 0; i < 100 && StickerManager.getInstance().getUserCollectExpressionCount() != 1; i++) {
            Thread.sleep(50);
            settle();
        }
        // A bare FragmentActivity hosts the manager page.
        FragmentActivity home = Robolectric.buildActivity(FragmentActivity.class).setup().get();

        // EmobileServiceLoader provides the IAppLandModeService, which opens the manager page in
        // the host.
        EmobileServiceLoader.load(IAppLandModeService.class).startExpressionManagerView(home);
        settle();
        // The page is the fragment tagged "ExpressionManagerFragment".
        View page = home.getSupportFragmentManager().findFragmentByTag("ExpressionManagerFragment").requireView();
        assertTrue(clickText(page, "Delete"));
        // Waits until the collection is empty again.
        for (int i = 0; i < 100 && StickerManager.getInstance().getUserCollectExpressionCount() != 0; i++) {
            Thread.sleep(50);
            settle();
        }
        assertEquals(0, StickerManager.getInstance().getUserCollectExpressionCount());
        // The page has no "Delete" left, so it no longer lists the sticker.
        assertFalse(hasShownText(page, "Delete"));
    }

    /** The chat's emoji panel shows the collected stickers: a tap sends one; its settings entry opens the sticker manager. */
    @Test
    public void emojiPanelSendsCollectedStickerAndOpensStickerManager() throws Exception {
        ExpressionDatas.ExpressionItem collected = new ExpressionDatas.ExpressionItem();
        collected.fileId = "sticker-5";
        // Collects "sticker-5" so the panel has one sticker to show.
        StickerManager.getInstance().addExpressionDatas(Arrays.asList(collected), false);
        for (int i = 0; i < 100 && StickerManager.getInstance().getUserCollectExpressionCount() != 1; i++) {
            Thread.sleep(50);
            settle();
        }
        FragmentActivity screen = openChat(ChatTarget.getSingleMsgTarget("c1", "u2"));
        // "Emoji" opens the emoji panel, an EmotionLayout.
        assertTrue(clickText(screen.getWindow().getDecorView(), "Emoji"));
        EmotionLayout panel = find(screen.getWindow().getDecorView(), EmotionLayout.class);
        // The panel's first ImageView is the collected sticker; a tap sends it.
        find(panel, ImageView.class).performClick();
        settle();
        // The newest message in Bob's chat is the sent sticker.
        JSONObject sent = new JSONObject(history("c1", "u2").get(0).getMsg());
        assertEquals("21", sent.getString("type"));
        assertEquals("sticker-5", sent.getJSONArray("dt").getJSONObject(0).getJSONObject("img").getString("src"));

        // "+": a picked picture is uploaded and joins the collection shown in the panel
        File picture = new File(screen.getCacheDir(), "smile.png");
        // A small PNG in the cache serves as the picked picture.
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // "+" starts a picture pick for result.
        assertTrue(clickText(panel, "+"));
        // The pick intent the chat screen started for a result.
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        // Answers the pick with RESULT_OK and the picture's file URI.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // Waits until the upload has added it: two stickers in the collection.
        for (int i = 0; i < 100 && StickerManager.getInstance().getUserCollectExpressionCount() != 2; i++) {
            Thread.sleep(50);
            settle();
        }
        // The parent of the panel's sticker images holds two children: the first sticker and the
        // new one.
        assertEquals(2, ((ViewGroup) find(panel, ImageView.class).getParent()).getChildCount());

        assertTrue(clickText(panel, "\u2699"));
        settle();
        assertNotNull(screen.getSupportFragmentManager().findFragmentByTag("ExpressionManagerFragment"));
    }

    /** A message the engine refuses (the group was muted meanwhile) gets the failed-message menu: resend, delete. */
    @Test
    public void failedMessageIsResentOrDeleted() throws Exception {
        // Bob (u2) owns group 78, Alice is a member; the returned record's onOff is changed below.
        ImServer.GroupRec group = ShadowIMSdkEngine.engine().server().putGroup(78L, "Board", "c1", "u2", "c1|u1");
        FragmentActivity screen = openChat(ChatTarget.getGroupMsgTarget(78L));
        group.onOff |= 1 << 7; // muted by the host: members may not send
        // Both sends are refused while the group is muted.
        send(screen, "minutes attached");
        send(screen, "never mind");
        // The refused message is marked failed in its row.
        assertTrue(row(screen, "minutes attached").getMessage().status.isFailed());

        assertTrue(longPress(row(screen, "minutes attached")));
        // A failed message's menu has exactly these four items, in this order.
        assertEquals(Arrays.asList("重发", "复制", "转发", "删除"), names(ShadowDialog.getLatestDialog()));
        // Unmutes before the resend, so it can get through.
        group.onOff &= ~(1 << 7);
        clickItem(ShadowDialog.getLatestDialog(), "重发");
        settle();
        UIMessage resent = row(screen, "minutes attached").getMessage();
        // The resent message now shows success.
        assertTrue(resent.status.isSuccess());

        assertTrue(longPress(row(screen, "never mind")));
        clickItem(ShadowDialog.getLatestDialog(), "删除");
        settle();
        // Deleting the other failed message removes only its row.
        assertNull(row(screen, "never mind"));
        assertNotNull(row(screen, "minutes attached"));
    }

    /** "群聊分享" in a group chat's more panel: pick a topic group, and the chat's group goes there as a card. */
    @Test
    public void groupIsSharedIntoAPickedTopicGroup() throws Exception {
        // Alice owns group 79, "Budget", a plain group.
        ShadowIMSdkEngine.engine().server().putGroup(79L, "Budget", "c1", "u1", "c1|u2");
        // Bob owns group 80, set as a topic group by mask bit 16.
        ShadowIMSdkEngine.engine().server().putGroup(80L, "Q3 topic", "c1", "u2", "c1|u1").mask |= 16;
        // Both groups have a chat in Alice's list; only the topic group is offered.
        ShadowIMSdkEngine.engine().sendFromMember(79L, "c1", "u2", "numbers?");
        // A message in each group puts both chats in Alice's list.
        ShadowIMSdkEngine.engine().sendFromMember(80L, "c1", "u2", "welcome to the topic");
        settle();
        FragmentActivity screen = openChat(ChatTarget.getGroupMsgTarget(79L));

        // "群聊分享" is an item of the chat's more panel.
        clickMoreItem(screen, "群聊分享");
        // The picker is the activity the item starts.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(TopicShareGroupSelectActivity.class.getName(), started.getComponent().getClassName());

        // Built from the started intent so it gets the group to share.
        FragmentActivity picker = Robolectric.buildActivity(TopicShareGroupSelectActivity.class, started).setup().get();
        settle();
        RecyclerView groups = picker.findViewById(R.id.forward_rv_list);
        // Waits until the picker's list has any rows, at most 60 × 50 ms.
        for (int i = 0; i < 60 && groups.getAdapter().getItemCount() == 0; i++) {
            Thread.sleep(50);
            settle();
        }
        layOut(groups);
        // The plain group is not offered.
        assertFalse(hasShownText(groups, "Budget"));
        assertTrue(clickText(groups, "Q3 topic"));
        picker.findViewById(R.id.forward_tv_confirm).performClick();
        settle();
        // Confirm finishes the picker.
        assertTrue(picker.isFinishing());
        List<JSONObject> topic = ShadowIMSdkEngine.engine().server().groupMessagesOf(80L);
        // The topic group now holds two messages: Bob's welcome and the card.
        assertEquals(2, topic.size());
        // A group-share card (type 20) from Alice. (Which group it names is the message builder's part.)
        JSONObject card = new JSONObject(topic.get(1).getString("msg"));
        // The second one is a group-share card of type 20.
        assertEquals("20", card.getString("type"));
        // It was sent by Alice, u1.
        assertEquals("u1", card.getString("suid"));
    }

    /**
     * "选择已有群聊": no present screen opens it, so it starts from its own intent. It lists the user's group chats;
     * the picked ones go back to the caller when confirmed.
     */
    @Test
    public void existingGroupPickerReturnsThePickedGroups() throws Exception {
        // Two groups owned by Bob with Alice as member.
        ShadowIMSdkEngine.engine().server().putGroup(81L, "Design", "c1", "u2", "c1|u1");
        ShadowIMSdkEngine.engine().server().putGroup(82L, "Sales", "c1", "u2", "c1|u1");
        ShadowIMSdkEngine.engine().sendFromMember(81L, "c1", "u2", "mockups");
        ShadowIMSdkEngine.engine().sendFromMember(82L, "c1", "u2", "leads");
        settle();
        // getActivityIntent gives the picker its own intent, here with an empty list.
        Intent intent = CreateGroupChatWithExistGroupActivity.getActivityIntent(RuntimeEnvironment.getApplication(), new ArrayList<>());
        FragmentActivity picker = Robolectric.buildActivity(CreateGroupChatWithExistGroupActivity.class, intent).setup().get();
        RecyclerView groups = picker.findViewById(R.id.forward_rv_list);
        // Waits until both groups are listed.
        for (int i = 0; i < 60 && groups.getAdapter().getItemCount() < 2; i++) {
            Thread.sleep(50);
            settle();
        }
        layOut(groups);
        assertTrue(hasShownText(groups, "Design"));
        // A tap on "Sales" starts the check of its state.
        assertTrue(clickText(groups, "Sales"));
        // The group's state is checked first (a muted group cannot be picked), then the row is ticked.
        BaseQuickAdapter<?, ?> rows = (BaseQuickAdapter<?, ?>) groups.getAdapter();
        boolean ticked = false;
        // Polls until any item is selected, after the check has come back.
        for (int i = 0; i < 60 && !ticked; i++) {
            Thread.sleep(50);
            settle();
            for (Object row : rows.getData()) {
                ticked |= ((ConversationItemWithSelected) row).isSelected();
            }
        }
        assertTrue(ticked);
        // Confirm returns the picked groups and finishes.
        picker.findViewById(R.id.forward_tv_confirm).performClick();
        settle();
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // Only group 82, "Sales", comes back, as a string in EXTRA_SELECTED_GROUP.
        assertEquals(Arrays.asList("82"), shadowOf(picker).getResultIntent().getStringArrayListExtra("EXTRA_SELECTED_GROUP"));
    }



    /**
     * "转待办", "群发助手" and "添加问答" (once the FAQ assistant took the message) open their web pages for the message;
     * "分享" hands its text to the system's share chooser once the user allows it.
     */
    @Test
    public void menuItemsOpenTheirPagesAndShareTheText() throws Exception {
        // Settings first, so the menu offers these items.
        loadMessageConfig();
        FragmentActivity screen = openChat(ChatTarget.getSingleMsgTarget("c1", "u2"));
        send(screen, "plan the trip");
        String id = row(screen, "plan the trip").getMessage().id;
        // Drops earlier intents, so each next started activity belongs to the item clicked.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();

        assertTrue(longPress(row(screen, "plan the trip")));
        clickItem(ShadowDialog.getLatestDialog(), "转待办");
        // The to-do page gets the message id as "msgIds".
        Uri todo = Uri.parse(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("url"));
        assertEquals(id, todo.getQueryParameter("msgIds"));

        assertTrue(longPress(row(screen, "plan the trip")));
        clickItem(ShadowDialog.getLatestDialog(), "群发助手");
        Uri multi = Uri.parse(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("url"));
        // The mass-send page gets it as "msgId".
        assertEquals(id, multi.getQueryParameter("msgId"));

        assertTrue(longPress(row(screen, "plan the trip")));
        clickItem(ShadowDialog.getLatestDialog(), "添加问答");
        Intent faq = null;
        // The FAQ page starts only after an answer arrives, so the started intent is polled for.
        for (int i = 0; i < 100 && faq == null; i++) {
            Thread.sleep(50);
            settle();
            faq = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertNotNull(faq);
        Uri link = Uri.parse(faq.getStringExtra("url"));
        // The link carries type "1".
        assertEquals("1", link.getQueryParameter("type"));
        // Its "param" is JSON holding the message id.
        assertEquals(id, new JSONObject(link.getQueryParameter("param")).getString("msgId"));

        assertTrue(longPress(row(screen, "plan the trip")));
        clickItem(ShadowDialog.getLatestDialog(), "分享");
        // "Allow" in the permission dialog lets the share go on.
        assertTrue(clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Allow"));
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the share intent in EXTRA_INTENT, whose EXTRA_TEXT is the message
        // text.
        assertEquals("plan the trip", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
    }

    /** "保存到相册" on a picture message writes the picture into the phone's pictures. */
    @Test
    public void pictureIsSavedToTheAlbum() throws Exception {
        AppToast.init(RuntimeEnvironment.getApplication()); // as AppApplication does
        loadMessageConfig();
        // A 4 × 4 PNG written to the cache is the picture to send.
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "beach.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Sends it to Bob's chat and returns its row there.
        AbstractMessageView image = sentPictureRow(picture);

        assertTrue(longPress(image));
        clickItem(ShadowDialog.getLatestDialog(), "保存到相册");
        // Waits for any toast, at most 100 × 50 ms.
        for (int i = 0; i < 100 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(50);
            settle();
        }
        assertEquals("Saved to the album", ShadowToast.getTextOfLatestToast());
        // Robolectric records the content resolver's inserts; the first is the saved picture.
        ContentValues saved = shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).getInsertStatements().get(0).getContentValues();
        // This save stores the picture as JPEG.
        assertEquals("image/jpeg", saved.getAsString(MediaStore.MediaColumns.MIME_TYPE));
    }

    /** The picture viewer of a group chat, with the server's watermark over it: its download button saves the picture
     * (a PNG as a PNG) in the album, its grid button shows the chat's pictures as thumbnails (again after a thumbnail
     * opened the chat at it and Back came back), and a long press on a
     * picture holding a QR code offers to recognise it, which opens it. */
    @Test
    public void viewerSavesListsAndRecognisesAQrCode() throws Exception {
        AppToast.init(RuntimeEnvironment.getApplication()); // as AppApplication does
        ShadowIMSdkEngine.engine().server().putGroup(77L, "Team", "c1", "u1", "c1|u2");
        // QrCamera builds a picture holding the URL, sent into group 77; et_img_content is its
        // image view.
        View image = sentPictureRow(testsupport.QrCamera.picture("https://example.org/qr"), ChatTarget.getGroupMsgTarget(77L))
                .findViewById(R.id.et_img_content);
        // A tap on the picture starts the viewer.
        image.performClick();
        // The viewer activity is built from the intent the tap started.
        FragmentActivity preview = Robolectric.buildActivity(com.zalmevel.app.imagepreview.view.ImagePreviewActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        // The viewer's root is the first child of the content frame; its buttons are found below
        // by layout gravity.
        ViewGroup viewer = (ViewGroup) ((ViewGroup) preview.findViewById(android.R.id.content)).getChildAt(0);
        // The watermark is the page last loaded into the WatermarkWebView.
        String watermark = shadowOf(testsupport.Views.find(preview.findViewById(android.R.id.content), WatermarkWebView.class))
                .getLastLoadedUrl();
        // A second sign-in gives a session key, read from "loginkey", for fetching the watermark
        // page.
        String sessionId = StandInSignIn.signInAsDemo(server, RuntimeEnvironment.getApplication()).getString("loginkey");
        // Fetches the watermark page with the session as the ETEAMSID cookie.
        okhttp3.Response marked = new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder().url(watermark)
                .header("Cookie", "ETEAMSID=" + sessionId).build()).execute();
        assertEquals(200, marked.code());
        // The watermark page shows the signed-in user's name.
        assertTrue(marked.body().string().contains("Demo User"));

        // The button at the bottom end is download.
        button(viewer, android.view.Gravity.BOTTOM | android.view.Gravity.END).performClick();
        // Only the main looper is idled while waiting for the toast.
        for (int i = 0; i < 100 && org.robolectric.shadows.ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("Saved to Download", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        android.content.ContentValues saved = shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .getInsertStatements().get(0).getContentValues();
        // Saved under Pictures/Download.
        assertEquals("Pictures/Download", saved.getAsString(android.provider.MediaStore.MediaColumns.RELATIVE_PATH));
        assertEquals("image/png", saved.getAsString(MediaStore.MediaColumns.MIME_TYPE));
        assertTrue(saved.getAsString(MediaStore.MediaColumns.DISPLAY_NAME).endsWith(".png"));

        // The bottom centre button opens the grid.
        button(viewer, android.view.Gravity.BOTTOM | android.view.Gravity.CENTER_HORIZONTAL).performClick();
        settle();
        // The grid is the fragment tagged "TypedMessageFragment" in the viewer.
        androidx.fragment.app.Fragment typed = preview.getSupportFragmentManager().findFragmentByTag("TypedMessageFragment");
        assertEquals(77L, ((ChatTarget) typed.getArguments().getParcelable("chatTarget")).getGroupId());
        RecyclerView grid = testsupport.Views.find(typed.getView(), RecyclerView.class);
        // One thumbnail: the chat's one picture.
        assertEquals(1, grid.getAdapter().getItemCount());
        layOut(typed.getView());
        ImageView thumbnail = (ImageView) grid.getChildAt(0);
        // Waits until the thumbnail shows a bitmap.
        for (int i = 0; i < 100 && !(thumbnail.getDrawable() instanceof android.graphics.drawable.BitmapDrawable); i++) {
            Thread.sleep(50);
            settle();
        }
        Bitmap shown = ((android.graphics.drawable.BitmapDrawable) thumbnail.getDrawable()).getBitmap();
        // The bitmap must not come from the failure image resource.
        assertFalse(shadowOf(shown).getCreatedFromResId() == R.drawable.et_ic_failure_image);

        // the thumbnail opens a second screen of the chat at it; back from it and from the grid, the grid shows it again
        thumbnail.performClick();
        // The thumbnail started a second chat screen, built from its intent.
        org.robolectric.android.controller.ActivityController<ConversationActivity> second = Robolectric.buildActivity(
                ConversationActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        settle();
        // Back from the second screen, then it is ended.
        second.get().onBackPressed();
        second.pause().stop().destroy();
        // Back from the viewer closes the grid.
        preview.onBackPressed();
        // Opening the grid again must still list the picture.
        button(viewer, android.view.Gravity.BOTTOM | android.view.Gravity.CENTER_HORIZONTAL).performClick();
        settle();
        typed = preview.getSupportFragmentManager().findFragmentByTag("TypedMessageFragment");
        assertEquals(1, testsupport.Views.find(typed.getView(), RecyclerView.class).getAdapter().getItemCount());

        // A long press on the pager's first page opens the picture menu.
        testsupport.Views.find(viewer, androidx.viewpager.widget.ViewPager.class).getChildAt(0).performLongClick();
        for (int i = 0; i < 100 && ShadowDialog.getLatestDialog() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // "识别图中二维码" reads the code and opens the result.
        clickItem(ShadowDialog.getLatestDialog(), "识别图中二维码");
        Intent scanned = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The opened result is the URL put into the picture.
        assertEquals("https://example.org/qr", scanned.getStringExtra("EXTRA_SCAN_RESULT"));
    }

    /** A PNG and a JPEG without EXIF data (a screenshot, a saved picture) show in their bubbles, not the failure icon. */
    @Test
    public void pngAndJpegShowInTheirBubbles() throws Exception {
        // Runs the same check for a PNG and for a JPEG.
        for (Bitmap.CompressFormat format : new Bitmap.CompressFormat[]{Bitmap.CompressFormat.PNG, Bitmap.CompressFormat.JPEG}) {
            // File name from the format's lower-case name, so the two files differ.
            File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shot." + format.name().toLowerCase());
            try (FileOutputStream out = new FileOutputStream(picture)) {
                Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(format, 100, out);
            }
            // The bubble is the image view of the sent picture's row.
            ImageView bubble = sentPictureRow(picture).findViewById(R.id.et_img_content);
            for (int i = 0; i < 100 && !(bubble.getDrawable() instanceof android.graphics.drawable.BitmapDrawable); i++) {
                Thread.sleep(50);
                settle();
            }
            Bitmap shown = ((android.graphics.drawable.BitmapDrawable) bubble.getDrawable()).getBitmap();
            // The format name is the failure message, telling which format failed.
            assertFalse(format.name(), shadowOf(shown).getCreatedFromResId() == R.drawable.et_ic_failure_image);
        }
    }

    /** Sends the picture to Bob's chat, opens the chat and returns the picture's row. */
    private AbstractMessageView sentPictureRow(File picture) throws Exception {
        // The private chat with Bob is the default target.
        return sentPictureRow(picture, ChatTarget.getSingleMsgTarget("c1", "u2"));
    }

    /** Sends the picture to the chat, opens the chat and returns the picture's row. */
    private AbstractMessageView sentPictureRow(File picture, ChatTarget target) throws Exception {
        // Sent through the client before the chat opens, so it is loaded with the chat.
        WeaverIMClient.getInstance().sendMessage(target, MsgObject.getImgObject(picture),
                new SendMessageCallback() {
                    @Override public void onMessageAction(UIMessage message) { }
                    @Override public void onError(ErrorMsg e) { events.add("send:err " + e.getErrorCode()); }
                });
        settle();
        FragmentActivity screen = openChat(target);
        AbstractMessageView image = null;
        for (AbstractMessageView row : rows(screen.getWindow().getDecorView(), new ArrayList<>())) {
            // Keeps the last row whose message is of type 2.
            image = row.getMessage() != null && row.getMessage().messageType == 2 ? row : image;
        }
        // If none is found, the collected events become the failure message.
        assertNotNull(events.toString(), image);
        return image;
    }

    /** The viewer's button at that place. */
    private static View button(ViewGroup viewer, int gravity) {
        // Returns the first child whose FrameLayout params have exactly that gravity; the combined
        // value must match in full.
        for (int i = 0; i < viewer.getChildCount(); i++) {
            View child = viewer.getChildAt(i);
            if (child.getLayoutParams() instanceof android.widget.FrameLayout.LayoutParams
                    && ((android.widget.FrameLayout.LayoutParams) child.getLayoutParams()).gravity == gravity) {
                return child;
            }
        }
        // No child with that gravity: the test fails here.
        throw new AssertionError("no button at " + gravity);
    }

    /** Sent documents become collaborative ones: the chat gets a cooperative file message of the same file, of its size. */
    @Test
    public void documentIsTurnedIntoACollaborativeDocument() throws Exception {
        loadMessageConfig();
        LoginClient.saveLoginCid("c1"); // as the login keeps the user's company: Bob is no outside user
        // Two sizes, 7 bytes and 1536 bytes, each sent as its own document.
        int[] sizes = {7, 1536};
        // The name holds the size, so each file can be found by it.
        for (int size : sizes) {
            File doc = new File(RuntimeEnvironment.getApplication().getCacheDir(), size + ".docx");
            try (FileOutputStream out = new FileOutputStream(doc)) {
                out.write(new byte[size]);
            }
            // Sent to Bob's chat through the client before the chat opens.
            WeaverIMClient.getInstance().sendMessage(ChatTarget.getSingleMsgTarget("c1", "u2"), MsgObject.getFileObject(doc, doc.getName()),
                    new SendMessageCallback() {
                        @Override public void onMessageAction(UIMessage message) { }
                        @Override public void onError(ErrorMsg e) { events.add("send:err " + e.getErrorCode()); }
                    });
        }
        settle();
        FragmentActivity screen = openChat(ChatTarget.getSingleMsgTarget("c1", "u2"));
        for (int size : sizes) {
            // get(0) is the oldest row with this name: the sent document.
            AbstractMessageView file = fileRows(screen, size + ".docx").get(0);
            assertTrue(longPress(file));
            clickItem(ShadowDialog.getLatestDialog(), "Convert to collaborative document");
            settle();
            // The newest message in Bob's chat is the collaborative copy.
            JSONObject copy = new JSONObject(history("c1", "u2").get(0).getMsg());
            JSONObject copied = copy.getJSONArray("dt").getJSONObject(0).getJSONObject("file");
            assertEquals(file.getMessage().fileId, copied.getString("id"));
            assertEquals(String.valueOf(size), copied.getString("s"));
            // The copy's "ext" is JSON text whose cooperate field is 1.
            assertEquals(1, new JSONObject(copy.getString("ext")).getInt("cooperate"));
            // The copy's row, get(1), shows the size as FileSizeUtils formats it.
            assertTrue(hasShownText(fileRows(screen, size + ".docx").get(1), FileSizeUtils.FormetFileSize(size)));
        }
    }

    /** The rows of the chat's file messages of the name, oldest first. */
    private static List<AbstractMessageView> fileRows(FragmentActivity screen, String name) {
        // Laid out first so rows exist to be scanned.
        layOut(find(screen.getWindow().getDecorView(), RecyclerView.class));
        List<AbstractMessageView> found = new ArrayList<>();
        for (AbstractMessageView row : rows(screen.getWindow().getDecorView(), new ArrayList<>())) {
            // Rows are matched on the message's entityName, the file name.
            if (row.getMessage() != null && name.equals(row.getMessage().entityName)) {
                found.add(row);
            }
        }
        return found;
    }

    /** An own group message revoked: its row shows the revoke notice at once, without the text or its read label. */
    @Test
    public void revokedGroupMessageShowsTheNoticeInItsRow() throws Exception {
        loadMessageConfig();
        ShadowIMSdkEngine.engine().server().putGroup(79L, "Crew", "c1", "u1", "c1|u2");
        FragmentActivity screen = openChat(ChatTarget.getGroupMsgTarget(79L));
        send(screen, "plan b");
        AbstractMessageView row = row(screen, "plan b");
        // Before the revoke, the row shows its read label.
        assertEquals(View.VISIBLE, row.findViewById(R.id.et_tv_read_status).getVisibility());

        assertTrue(longPress(row));
        clickItem(ShadowDialog.getLatestDialog(), "撤回");
        settle();
        // After the revoke the row shows the notice text instead.
        AbstractMessageView tip = row(screen, "You revoked a message");
        assertTrue(hasShownText(tip, "You revoked a message"));
        assertFalse(hasShownText(screen.getWindow().getDecorView(), "plan b"));
        // The notice row hides the read label.
        assertEquals(View.GONE, tip.findViewById(R.id.et_tv_read_status).getVisibility());
    }

    /** The group's owner revokes a member's message, and (delete kept to admins) deletes another one for everyone. */
    @Test
    public void groupOwnerRevokesAndDeletesAMembersMessages() throws Exception {
        // Sets msgDelType to 2 at the server before the settings load, which keeps delete to
        // admins.
        server.content().setChatSwitch("msgDelType", 2);
        loadMessageConfig();
        ShadowIMSdkEngine.engine().server().putGroup(78L, "Crew", "c1", "u1", "c1|u2");
        FragmentActivity screen = openChat(ChatTarget.getGroupMsgTarget(78L));
        ShadowIMSdkEngine.engine().sendFromMember(78L, "c1", "u2", "wrong room");
        ShadowIMSdkEngine.engine().sendFromMember(78L, "c1", "u2", "spam link");
        settle();

        // The owner's menu on Bob's message offers revoke.
        assertTrue(longPress(row(screen, "wrong room")));
        clickItem(ShadowDialog.getLatestDialog(), "撤回");
        settle();
        assertNull(row(screen, "wrong room"));

        assertTrue(longPress(row(screen, "spam link")));
        clickItem(ShadowDialog.getLatestDialog(), "删除");
        // "全局删除" deletes the message for everyone.
        assertTrue(clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "全局删除"));
        settle();
        assertNull(row(screen, "spam link"));
        // Both messages are gone from the group at the engine.
        assertTrue(ShadowIMSdkEngine.engine().server().groupMessagesOf(78L).isEmpty());
    }

    /** An earlier chat with Carol, so the picker lists her among the recent chats. */
    private void chatWithCarolBefore() throws Exception {
        // Sent before the picker opens, so Carol is among the recent chats.
        WeaverIMClient.getInstance().sendMessage(ChatTarget.getSingleMsgTarget("c1", "u3"), MsgObject.getTextObject("hi carol"),
                new SendMessageCallback() {
                    @Override public void onMessageAction(UIMessage message) { }
                    @Override public void onError(ErrorMsg e) { events.add("send:err " + e.getErrorCode()); }
                });
        settle();
    }

    /** Long-press, multi-select a second message, forward combined, pick Carol: the confirm dialog. */
    private ShareConfirmDialog confirmCombinedForwardToCarol(FragmentActivity screen) throws Exception {
        // Long press on the first message; "多选" starts multi-select with it.
        assertTrue(longPress(row(screen, "hello bob")));
        clickItem(ShadowDialog.getLatestDialog(), "多选");
        settle();
        // clickContent taps the second message's content to select it too.
        assertTrue(clickContent(row(screen, "second thought")));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400)); // a single tap waits out a double tap
        // "转发" in the multi-select bar opens the forward choices.
        assertTrue(clickText(screen.getWindow().getDecorView(), "转发"));
        // "Combine and forward" sends the two as one message.
        clickItem(ShadowDialog.getLatestDialog(), "Combine and forward");
        settle();

        Fragment picker = screen.getSupportFragmentManager().findFragmentByTag(MessageForwardContainerFragment.class.getSimpleName());
        assertNotNull(picker);
        RecyclerView list = picker.requireView().findViewById(R.id.forward_rv_list);
        View carol = null;
        // Up to 50 rounds of 20 ms, laying the list out each round, since its rows fill in
        // asynchronously.
        for (int tries = 0; tries < 50 && carol == null; tries++) {
            settle();
            // Measured with unspecified specs, then laid out into a 1000 × 2000 box so rows exist.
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
        // The confirm dialog is in the picker's child fragment manager.
        ShareConfirmDialog confirm = (ShareConfirmDialog) picker.getChildFragmentManager().findFragmentByTag(ShareConfirmDialog.TAG);
        assertNotNull(confirm);
        return confirm;
    }


    /**
     * Depth-first search for the first view, other than the avatar, that is long-clickable and has
     * a click listener; it clicks it and returns true, or returns false if the tree has none.
     */
    private static boolean clickContent(View view) {
        // The avatar is skipped, so the tap lands on the message content.
        if (view.getId() != R.id.et_avatar && view.isLongClickable() && view.hasOnClickListeners()) {
            return view.performClick();
        }
        // Otherwise searches the children in order, stopping at the first that takes the click.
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
    /** With secret chats on for the team, a single chat's secret icon asks for the secret-chat password and then
     * opens the secret chat with the same person. */
    @Test
    public void secretIconOfASingleChatOpensTheSecretChat() throws Exception {
        // Turns on "securityChat" at the server before the settings load, so the top bar shows the
        // secret icon.
        server.content().setChatSwitch("securityChat", 1);
        loadMessageConfig();
        FragmentActivity screen = openChat(ChatTarget.getSingleMsgTarget("c1", "u2"));
        ((BaseFragment) screen.getSupportFragmentManager().findFragmentByTag("chat")).getTopBar()
                .findViewById(com.zalmevel.app.basekit.R.id.basekit_top_bar_right1).performClick();
        // The password prompt is the latest platform AlertDialog.
        android.app.AlertDialog password = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        find(password.getWindow().getDecorView(), android.widget.EditText.class).setText("open sesame");
        // The positive button submits the password and starts the secret chat.
        password.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        Intent secret = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The chat type is the last path segment: the value of SECRET_PRIVATE.
        assertEquals(String.valueOf(ConversationType.SECRET_PRIVATE.getValue()), secret.getData().getLastPathSegment());
        assertEquals("u2", secret.getData().getQueryParameter("uid"));
        // The secret chat screen is built from the started intent.
        FragmentActivity secretChat = Robolectric.buildActivity(ConversationActivity.class, secret).setup().get();
        settle();
        send(secretChat, "between us");
        assertNotNull(row(secretChat, "between us"));
        // The secret message is not in the plain chat's history with u2.
        for (Message message : history("c1", "u2")) {
            assertFalse(message.getMsg().contains("between us"));
        }
    }

    /** The demo team's chat configuration (message menus, emoji reply, deal later) on the server, as the app loads it. */
    private void loadTeamChatConfig() throws Exception {
        // Puts the demo team's chat configuration at the server for team 21001 before it is
        // loaded.
        MessageApi.of(server.sessions()).putDemoChatConfig("21001");
        loadMessageConfig();
        // Waits until the message menu configuration is cached, at most 60 × 50 ms.
        for (int i = 0; i < 60 && CacheAPI.getSyn(MessageOperationMenuResult.class) == null; i++) {
            Thread.sleep(50);
            settle();
        }
    }

    /**
     * Signs in again, so the app fetches the server's current switches, loads the team's message
     * settings, then asserts that deleting messages is allowed.
     */
    private void loadMessageConfig() throws Exception {
        StandInSignIn.signInAsDemo(server, RuntimeEnvironment.getApplication());
        ChatScreen.loadTeamMessageSettings();
        assertTrue(ChatInfoUtils.isChatInfoDelMsg());
    }
}
