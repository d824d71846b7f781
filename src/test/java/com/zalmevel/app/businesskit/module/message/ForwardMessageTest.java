/*
 * Drives the forward and share flows of an open chat end to end under Robolectric, checking what
 * reaches Carol's chat in ShadowIMSdkEngine's history and on screen. Each test calls
 * signInWithBobAndCarol first: it resets the engine, starts a new StandInServer, signs in the demo
 * account, registers Alice, Bob and Carol in company c1, logs in as Alice and sends Carol one
 * earlier message. A test then opens a chat and reaches the conversation picker through
 * forwardToCarol (long press, then the forward item) or through a system share. pickCarol ticks
 * Carol and returns the ShareConfirmDialog the test confirms. Sending runs asynchronously, so
 * tests poll with short sleeps and settle calls until the dialog is no longer added.
 */
package com.zalmevel.app.businesskit.module.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static testsupport.ChatScreen.clickItem;
import static testsupport.ChatScreen.hasShownText;
import static testsupport.ChatScreen.history;
import static testsupport.ChatScreen.layOut;
import static testsupport.ChatScreen.longPress;
import static testsupport.ChatScreen.openChat;
import static testsupport.ChatScreen.row;
import static testsupport.ChatScreen.rows;
import static testsupport.ChatScreen.send;
import static testsupport.ChatScreen.settle;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.zalmevel.app.businesskit.R;
import com.zalmevel.app.businesskit.module.message.conversation.MessageForwardContainerFragment;
import com.zalmevel.app.businesskit.command.base.JsLoginHelper;
import com.zalmevel.app.businesskit.module.message.ui.ShareActivity;
import com.zalmevel.app.businesskit.module.message.ui.ShareConfirmDialog;
import com.zalmevel.app.imkit.ContainerActivity;
import com.zalmevel.app.imkit.widget.chat.AbstractMessageView;
import com.zalmevel.app.imlib.WeaverIMClient;
import com.zalmevel.app.imlib.callback.SendMessageCallback;
import com.zalmevel.app.imlib.domain.ChatTarget;
import com.zalmevel.app.imlib.domain.MsgObject;
import com.zalmevel.app.imlib.domain.UIMessage;
import com.zalmevel.app.imlib.model.ErrorMsg;
import com.zalmevel.app.imlib.model.Message;
import com.zalmevel.app.util.activitymanager.AppActivityManager;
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
import testsupport.ImSession;
import testsupport.StandInSignIn;
import testsupport.Views;

/** Forward: a sent message, long-pressed, forwarded to another chat through the picker and the confirm dialog. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ForwardMessageTest {
    /**
     * Receives the IM session's events and send errors; it is only read as the message of a
     * failing assertion, so a wrong history size shows what went wrong during login or sending.
     */
    private final List<String> events = new ArrayList<>();

    @Test
    public void forwardedMessageShowsInTheOtherChat() throws Exception {
        // Must run before any chat opens: it gives the engine its users and leaves Carol's chat
        // holding "hi carol", which both the picker and the history counts below rely on.
        signInWithBobAndCarol();

        // The chat with Bob is the source; the forward target is Carol's chat (c1, u3).
        FragmentActivity screen = openChat(ChatTarget.getSingleMsgTarget("c1", "u2"));
        send(screen, "hello bob");

        // The row is looked up by its shown text; forwardToCarol fails the test itself if the long
        // press or the picker steps do not work.
        ShareConfirmDialog confirm = forwardToCarol(screen, row(screen, "hello bob"));
        ((TextView) confirm.requireView().findViewById(R.id.tv_leave_message)).setText("see below");
        // The note is typed into tv_leave_message before OK, so the dialog sends it as an extra
        // text message after the forwarded one.
        confirm.requireView().findViewById(R.id.tv_ok).performClick();
        // A note is first checked for sensitive words by the server (the stand-in has no word list).
        for (int i = 0; i < 100 && confirm.isAdded(); i++) {
            // Polls at most 100 × 50 ms = 5 s; the loop ends as soon as the dialog is no longer
            // added to its fragment manager, which happens once it has sent.
            Thread.sleep(50);
            settle();
        }
        // One more settle so work posted while the dialog went away runs before the history is
        // read.
        settle();

        // Read from the engine rather than from a screen, so it shows what actually went out to
        // Carol's chat.
        List<Message> history = history("c1", "u3");
        // Newest first: the note typed in the confirm dialog follows the forwarded message.
        assertEquals(events.toString(), 3, history.size());
        assertTrue(history.get(0).getMsg(), history.get(0).getMsg().contains("see below"));
        // Index 2, the oldest, is the plain text sent during setup; it serves as the reference
        // type for the forwarded message below.
        Message forwarded = history.get(1);
        Message earlier = history.get(2);
        assertTrue(forwarded.getMsg(), forwarded.getMsg().contains("hello bob"));
        // Forwarded one by one: a text message like the chat's earlier one, not a chat record.
        assertEquals(earlier.getMsgO().getType(), forwarded.getMsgO().getType());
    }

    /** Bob's message forwarded to Carol goes out from Alice: Carol's chat shows it as Alice's. */
    @Test
    public void forwardedMessageIsSentByTheForwarder() throws Exception {
        // Same setup as the other tests; here the message to forward is one received from Bob, not
        // one Alice sent.
        signInWithBobAndCarol();
        FragmentActivity screen = openChat(ChatTarget.getSingleMsgTarget("c1", "u2"));
        // Bob (c1, u2) sends Alice (c1, u1) a raw body of type 1 with one text part, so the row
        // shows "lunch at noon" as Bob's message.
        ShadowIMSdkEngine.engine().sendBodyFromUser("c1", "u2", "c1", "u1",
                "{\"type\":\"1\",\"dt\":[{\"txt\":{\"v\":\"lunch at noon\"}}]}");
        // Lets the open chat receive and draw the incoming row before row looks it up.
        settle();
        ShareConfirmDialog confirm = forwardToCarol(screen, row(screen, "lunch at noon"));
        confirm.requireView().findViewById(R.id.tv_ok).performClick();
        for (int i = 0; i < 100 && confirm.isAdded(); i++) {
            Thread.sleep(50);
            settle();
        }

        // Opening Carol's chat renders the forwarded message the way the app shows it, which is
        // where its sender is read.
        FragmentActivity withCarol = openChat(ChatTarget.getSingleMsgTarget("c1", "u3"));
        AbstractMessageView shown = row(withCarol, "lunch at noon");
        // The sender is the forwarder, u1 named Alice, and not Bob who wrote the text.
        assertEquals("u1", shown.getMessage().sender.getUid());
        assertEquals("Alice", shown.getMessage().sender.getName());
    }

    /**
     * Text shared from another app (the system's share sheet) while the app runs goes to the conversation picker, whose
     * screen comes to the front, and out to the chat picked.
     */
    @Test
    public void textSharedFromAnotherAppIsSentToThePickedChat() throws Exception {
        signInWithBobAndCarol();
        // The activity tracker must know the chat screen opened below, because the share flow is
        // checked to bring exactly that screen's class to the front.
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(AppActivityManager.getInstance());
        JsLoginHelper.gotoLoginIm("c1", "u1", false); // the message service signs in as the app's login does
        settle();
        FragmentActivity screen = openChat(ChatTarget.getSingleMsgTarget("c1", "u2"));

        // Drops intents recorded so far, so the next started activity read below is the one
        // ShareActivity starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // Only create() is run: ShareActivity gets a plain-text ACTION_SEND carrying EXTRA_TEXT,
        // as another app's share sheet would send it.
        Robolectric.buildActivity(ShareActivity.class, new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "minutes of the meeting")).create();
        settle();
        // The started intent names the open chat screen's own class.
        Intent front = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(screen.getClass().getName(), front.getComponent().getClassName());
        // FLAG_ACTIVITY_REORDER_TO_FRONT brings the running chat screen back instead of making a
        // new one, which is why the picker is then found inside that screen.
        assertTrue((front.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
        // No long press here: the shared text is already in the picker, so only the pick and the
        // confirm remain.
        ShareConfirmDialog confirm = pickCarol(screen);
        confirm.requireView().findViewById(R.id.tv_ok).performClick();
        for (int i = 0; i < 100 && confirm.isAdded(); i++) {
            Thread.sleep(50);
            settle();
        }
        // The history is newest first, so get(0) is the shared text.
        assertTrue(history("c1", "u3").get(0).getMsg().contains("minutes of the meeting"));
    }

    /** A mention of an identity (in a message Alice wrote on another device) goes on to Carol as plain text:
     * the forward carrier takes the mention out. */
    @Test
    public void forwardedIdentityMentionBecomesPlainText() throws Exception {
        signInWithBobAndCarol();
        FragmentActivity screen = openChat(ChatTarget.getSingleMsgTarget("c1", "u2"));
        // A message from Alice (u1) to Bob (u2), as if written on another device: the text holds
        // the placeholder ":@r9;" and the "aus" entry binds id r9 to the shown name Finance.
        ShadowIMSdkEngine.engine().sendBodyFromUser("c1", "u1", "c1", "u2", "{\"type\":\"1\",\"dt\":[{\"txt\":{"
                + "\"v\":\":@r9; please check\",\"aus\":[{\"t\":\"8\",\"cid\":\"c1\",\"id\":\"r9\",\"nm\":\"Finance\",\"fd\":\"@\"}]}}]}");
        settle();
        // RecyclerView makes no child rows until laid out, so rows would find nothing without
        // this.
        layOut(Views.find(screen.getWindow().getDecorView(), RecyclerView.class));
        AbstractMessageView mention = null;
        // Keeps the last row whose content contains "please check"; rows without a message are
        // skipped.
        for (AbstractMessageView row : rows(screen.getWindow().getDecorView(), new ArrayList<>())) {
            if (row.getMessage() != null && String.valueOf(row.getMessage().content).contains("please check")) {
                mention = row;
            }
        }
        ShareConfirmDialog confirm = forwardToCarol(screen, mention);
        confirm.requireView().findViewById(R.id.tv_ok).performClick();
        for (int i = 0; i < 100 && confirm.isAdded(); i++) {
            Thread.sleep(50);
            settle();
        }

        String forwarded = history("c1", "u3").get(0).getMsg();
        // The plain text keeps the shown name with its "@" in place of the placeholder.
        assertTrue(forwarded, forwarded.contains("@Finance please check"));
        // The id r9 must be gone, so the placeholder was not sent along as raw text.
        assertFalse(forwarded, forwarded.contains("r9"));
    }

    /** A rich (text and picture) message from Bob, forwarded: "详情" in the confirm dialog opens its reader with both. */
    @Test
    public void forwardedRichMessageOpensItsReaderFromTheConfirmDialog() throws Exception {
        signInWithBobAndCarol();
        FragmentActivity screen = openChat(ChatTarget.getSingleMsgTarget("c1", "u2"));
        // Bob sends a type 26 body with a text part and a 40 × 30 image part whose src is "img-9".
        ShadowIMSdkEngine.engine().sendBodyFromUser("c1", "u2", "c1", "u1",
                "{\"type\":\"26\",\"dt\":[{\"txt\":{\"v\":\"floor plan \"}},{\"img\":{\"src\":\"img-9\",\"w\":\"40\",\"h\":\"30\"}}]}");
        settle();
        View root = screen.getWindow().getDecorView();
        layOut(Views.find(root, RecyclerView.class));
        AbstractMessageView rich = null;
        for (AbstractMessageView row : rows(root, new ArrayList<>())) {
            // The row is chosen by its message type, 26, rather than by its text.
            if (row.getMessage() != null && row.getMessage().messageType == 26) {
                rich = row;
            }
        }
        ShareConfirmDialog confirm = forwardToCarol(screen, rich);
        // Cleared after the confirm dialog is open, so the next started activity is the one the
        // details button starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // "详情" under the message preview, the footer of the dialog's target list.
        layOut(Views.find(confirm.requireView(), RecyclerView.class));
        // tv_share_msg_detail exists only after the dialog's list has been laid out above.
        confirm.requireView().findViewById(R.id.tv_share_msg_detail).performClick();

        // The reader is a ContainerActivity started by its own intent.
        Intent reader = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ContainerActivity.class.getName(), reader.getComponent().getClassName());
        // setup() runs the reader from create to resume, so its content is drawn.
        FragmentActivity page = Robolectric.buildActivity(ContainerActivity.class, reader).setup().get();
        // The rich content view belongs to the IM kit, so its id comes from that module's R.
        View content = page.findViewById(com.zalmevel.app.imkit.R.id.ll_rich_content);
        assertTrue(hasShownText(content, "floor plan"));
        // Any ImageView in the content shows that the picture part was rendered next to the text.
        assertNotNull(Views.find(content, ImageView.class));
    }

    /**
     * Every test builds its own session: a new server on a free port (start(0)), the demo sign-in,
     * three users in company c1 and Alice (u1) logged in.
     */
    private void signInWithBobAndCarol() throws Exception {
        // reset() comes first so no users, groups or messages carry over from an earlier test.
        ShadowIMSdkEngine.reset();
        StandInServer server = new StandInServer();
        server.start(0);
        StandInSignIn.signInAsDemo(server, RuntimeEnvironment.getApplication());
        ShadowIMSdkEngine.engine().server().putUser("c1", "u1", "Alice");
        ShadowIMSdkEngine.engine().server().putUser("c1", "u2", "Bob");
        ShadowIMSdkEngine.engine().server().putUser("c1", "u3", "Carol");
        // Logs in only after the users exist in the engine, with events collecting the session's
        // events.
        ImSession.logIn(RuntimeEnvironment.getApplication(), "c1", "u1", events);
        // An earlier chat with Carol, so the forward picker lists her.
        WeaverIMClient.getInstance().sendMessage(ChatTarget.getSingleMsgTarget("c1", "u3"), MsgObject.getTextObject("hi carol"),
                new SendMessageCallback() {
                    // Success needs no action; only errors are recorded, as "send:err" plus the
                    // code, so a failed earlier send shows in the assertion messages.
                    @Override public void onMessageAction(UIMessage message) { }
                    @Override public void onError(ErrorMsg e) { events.add("send:err " + e.getErrorCode()); }
                });
        // Lets the send finish before the test opens any chat.
        settle();
    }

    /** Long-presses the row, picks "forward", ticks Carol's chat in the picker and confirms: the confirm dialog. */
    private static ShareConfirmDialog forwardToCarol(FragmentActivity screen, AbstractMessageView row) throws Exception {
        // longPress returns whether the row took the long press; false means no menu opened.
        assertTrue(longPress(row));
        // The forward label is resolved through LanguageUtil with id 52806 and the default "转发",
        // so it matches the text the menu itself shows.
        clickItem(ShadowDialog.getLatestDialog(), LanguageUtil.getTextFromId("52806", "转发"));
        settle();
        return pickCarol(screen);
    }

    /** Ticks Carol's chat in the conversation picker open over the screen and confirms: the confirm dialog. */
    private static ShareConfirmDialog pickCarol(FragmentActivity screen) throws Exception {
        // The picker is a fragment in the chat screen's own manager, tagged with its simple class
        // name.
        Fragment picker = screen.getSupportFragmentManager().findFragmentByTag(MessageForwardContainerFragment.class.getSimpleName());
        assertNotNull(picker);
        RecyclerView list = picker.requireView().findViewById(R.id.forward_rv_list);
        // Lays the list out so its rows exist as children before they are scanned.
        layOut(list);
        View carol = null;
        // Keeps the last laid-out child that shows "Carol"; rows outside the laid-out area are not
        // seen.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (hasShownText(list.getChildAt(i), "Carol")) {
                carol = list.getChildAt(i);
            }
        }
        assertNotNull(carol);
        // Clicking the row ticks Carol's chat as a target.
        carol.performClick();
        // Confirm opens ShareConfirmDialog in the picker's child fragment manager, which is why it
        // is looked up there and not in the activity's.
        picker.requireView().findViewById(R.id.forward_tv_confirm).performClick();
        settle();
        // The cast yields null if no dialog was added; callers then fail at requireView.
        return (ShareConfirmDialog) picker.getChildFragmentManager().findFragmentByTag(ShareConfirmDialog.TAG);
    }
}
