package com.zalmevel.app.imkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static testsupport.Views.find;

import android.app.Application;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.zalmevel.app.businesskit.module.message.ui.ConversationActivity;
import com.zalmevel.app.businesskit.util.CommonRequestHelper;
import com.zalmevel.app.businesslib.result.GetMsgInfo;
import com.zalmevel.app.imkit.widget.MessageEditText;
import com.zalmevel.app.imkit.widget.chat.AbstractMessageView;
import com.zalmevel.app.imkit.widget.messageTop.MessageTopView;
import com.zalmevel.app.imlib.domain.ChatTarget;
import com.zalmevel.app.util.cache.GsonUtil;
import com.zalmevel.app.util.language.LanguageUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import standin.imengine.ShadowIMSdkEngine;
import testsupport.ChatScreen;

/** Pinning a group message from its long-press menu shows it in the pinned bar above the chat (no bar while nothing is
 * pinned); so does another member's pin, and his unpin takes it away. A pin tapped in the bar brings its message into view. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PinnedMessageTest {

    @Test
    public void pinnedMessageShowsInTheBar() throws Exception {
        ConversationActivity chat = openTeamChat();
        // The bar is held from before any pin, so the later checks run on the same view instance
        // that started hidden.
        MessageTopView bar = find(chat.getWindow().getDecorView(), MessageTopView.class);
        assertEquals(View.GONE, bar.getVisibility()); // nothing pinned yet

        MessageEditText input = find(chat.getWindow().getDecorView(), MessageEditText.class);
        input.setText("meeting at 3");
        ViewGroup inputBar = (ViewGroup) input.getParent();
        // The send button is taken by position as the view right after the input in its parent, so
        // reordering that row's children breaks this step.
        inputBar.getChildAt(inputBar.indexOfChild(input) + 1).performClick();
        ChatInputTest.settle();

        AbstractMessageView row = null;
        // The loop keeps the last row whose content matches; if none matches, row stays null and
        // the long press below cannot succeed.
        for (AbstractMessageView r : rows(chat.getWindow().getDecorView(), new java.util.ArrayList<>())) {
            if (r.getMessage() != null && "meeting at 3".equals(r.getMessage().content)) {
                row = r;
            }
        }
        assertTrue(ChatScreen.longPress(row));
        // The menu label is looked up through LanguageUtil with the given fallback; if no entry
        // carries it, clickItem fails with the labels it saw.
        clickItem(ShadowDialog.getLatestDialog(), LanguageUtil.getTextFromId("57268", "置顶"));
        ChatInputTest.settle();
        // A second settle lets work posted during the first one run before the bar is checked.
        ChatInputTest.settle();

        // The pin is checked by message id and then by the text drawn in the bar, so both the
        // bar's state and its display must follow the pin.
        assertTrue(bar.isMsgTop(row.getMessage().id));
        assertTrue(ChatScreen.hasShownText(bar, "meeting at 3"));
    }

    /** A pinned message tapped in the expanded bar comes into view, also from an older page. */
    @Test
    public void tappedPinnedMessageComesIntoView() throws Exception {
        ConversationActivity chat = openTeamChat();
        // Each message is sent by Bob, settled so its row exists, then pinned by the id read from
        // that row; "room booked" is pinned last.
        for (String text : new String[]{"budget due friday", "room booked"}) {
            ShadowIMSdkEngine.engine().sendFromMember(7, "c1", "u2", text);
            ChatScreen.settle();
            ShadowIMSdkEngine.engine().pinFromMember(7, "c1", "u2", ChatScreen.row(chat, text).getMessage().id, true);
        }
        // The 25 notes push both pinned messages back so that a freshly opened screen no longer
        // shows "budget due friday", as the null check below confirms.
        for (int i = 0; i < 25; i++) {
            ShadowIMSdkEngine.engine().sendFromMember(7, "c1", "u2", "note " + i);
        }
        ChatScreen.settle();
        // A new screen is opened so history loads from the latest page rather than from the rows
        // already shown.
        ConversationActivity again = ChatInputTest.open(ChatTarget.getGroupMsgTarget(7)).get();
        ChatScreen.settle();
        MessageTopView bar = find(again.getWindow().getDecorView(), MessageTopView.class);
        assertNull(ChatScreen.row(again, "budget due friday")); // on an older page
        assertTrue(ChatScreen.clickText(bar, "room booked")); // the header of two pins expands the list
        ChatScreen.settle();
        // Tapping the older pin has to bring its message into view, so the row lookup that follows
        // finds it.
        assertTrue(ChatScreen.clickText(bar, "budget due friday"));
        ChatScreen.settle();
        assertNotNull(ChatScreen.row(again, "budget due friday"));
    }

    @Test
    public void anotherMembersPinShowsInTheBarUntilHeUnpins() throws Exception {
        ConversationActivity chat = openTeamChat();
        MessageTopView bar = find(chat.getWindow().getDecorView(), MessageTopView.class);
        ShadowIMSdkEngine.engine().sendFromMember(7, "c1", "u2", "budget due friday");
        ChatScreen.settle();
        // The id is read from the displayed row, so the pin refers to the message as the client
        // stored it.
        String id = ChatScreen.row(chat, "budget due friday").getMessage().id;

        // The last argument pins with true and unpins with false.
        ShadowIMSdkEngine.engine().pinFromMember(7, "c1", "u2", id, true);
        ChatScreen.settle();
        assertTrue(bar.isMsgTop(id));
        assertTrue(ChatScreen.hasShownText(bar, "budget due friday"));
        ShadowIMSdkEngine.engine().pinFromMember(7, "c1", "u2", id, false);
        ChatScreen.settle();
        assertEquals(View.GONE, bar.getVisibility());
        // A freshly opened screen must also start with the bar hidden, so the unpin has to reach
        // more than the screen that saw it.
        ConversationActivity again = ChatInputTest.open(ChatTarget.getGroupMsgTarget(7)).get();
        assertEquals(View.GONE, find(again.getWindow().getDecorView(), MessageTopView.class).getVisibility());
    }

    /** Alice, signed in, opens group 7 (her own, Bob a member); the server's message settings allow pinned messages in groups. */
    private static ConversationActivity openTeamChat() throws Exception {
        // The reset clears users, groups and pins left by earlier tests before new ones are
        // seeded.
        ShadowIMSdkEngine.reset();
        ShadowIMSdkEngine.engine().server().putUser("c1", "u1", "Alice");
        ShadowIMSdkEngine.engine().server().putUser("c1", "u2", "Bob");
        ShadowIMSdkEngine.engine().server().putGroup(7, "Team", "c1", "u1", "c1|u2");
        ChatInputTest.signIn();
        // The settings are stored before the screen is opened, so the screen sees pinning allowed
        // from the start.
        CommonRequestHelper.getHelper().setGetMsgInfo(GsonUtil.getObject("{\"groupInfo\":{\"topMsg\":1}}", GetMsgInfo.class));
        return ChatInputTest.open(ChatTarget.getGroupMsgTarget(7)).get();
    }

    /**
     * Collects every AbstractMessageView depth first into out and returns that same list; it does
     * not search inside a message view for nested ones.
     */
    private static java.util.List<AbstractMessageView> rows(View view, java.util.List<AbstractMessageView> out) {
        if (view instanceof AbstractMessageView) {
            out.add((AbstractMessageView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                rows(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }

    private static void clickItem(Dialog dialog, String text) {
        // The dialog is cast to the androidx AlertDialog, so any other dialog type fails here with
        // a ClassCastException.
        ListView items = ((androidx.appcompat.app.AlertDialog) dialog).getListView();
        StringBuilder seen = new StringBuilder();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            seen.append(items.getAdapter().getItem(i)).append(", ");
            if (text.equals(String.valueOf(items.getAdapter().getItem(i)))) {
                // The item is clicked by position, with a null view and the position also passed
                // as the id.
                items.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no menu item " + text + " in " + seen);
    }
}
