/*
 * Opens a one-to-one chat with Bob, has him send a text and then taps that text's bubble: once
 * with time let past, then twice in a row. Only the double tap is expected to start an activity.
 * That preview page is then built from the recorded intent, and a tap on it must close it while
 * the chat screen stays open.
 */
package com.zalmevel.app.imkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalmevel.app.businesskit.module.message.ui.ConversationActivity;
import com.zalmevel.app.imkit.widget.chat.AbstractMessageView;
import com.zalmevel.app.imlib.domain.ChatTarget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.imengine.ShadowIMSdkEngine;
import testsupport.ChatScreen;

/** A double tap on a received text opens it full screen (a single tap does not); a tap on the page closes it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TextPreviewTest {

    @Test
    public void doubleTapOnTextOpensPreview() throws Exception {
        ShadowIMSdkEngine.reset();
        ShadowIMSdkEngine.engine().server().putUser("c1", "u1", "Alice");
        ShadowIMSdkEngine.engine().server().putUser("c1", "u2", "Bob");
        ChatInputTest.signIn();
        // The chat is opened before Bob's message arrives, so the message lands on a screen that
        // is already showing.
        ConversationActivity chat = ChatInputTest.open(ChatTarget.getSingleMsgTarget("c1", "u2")).get();
        ShadowIMSdkEngine.engine().sendFromUser("c1", "u2", "c1", "u1", "the long plan for next week");
        ChatInputTest.settle();

        TextView bubble = null;
        for (AbstractMessageView row : ChatScreen.rows(chat.getWindow().getDecorView(), new ArrayList<>())) {
            if (row.getMessage() != null && "the long plan for next week".equals(row.getMessage().content)) {
                // The summary text view of the last matching row is the bubble that receives the
                // taps.
                bubble = row.findViewById(R.id.et_tv_summary);
            }
        }
        assertNotNull(bubble);
        bubble.performClick();
        // Advancing the clock by 500 ms lets the lone tap's double-tap window run out, so it
        // counts as a single tap and starts nothing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // No time passes between these two taps, so they form a double tap.
        bubble.performClick();
        bubble.performClick();
        ChatInputTest.settle();

        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(intent);
        // The preview is built from the started intent, so it receives the text that the bubble
        // passed along.
        ContainerActivity page = Robolectric.buildActivity(ContainerActivity.class, intent).setup().get();
        TextView content = page.findViewById(R.id.et_tv_content);
        assertEquals("the long plan for next week", content.getText().toString());
        // The tap goes to the content layout; the preview finishes while the chat screen beneath
        // it stays open.
        page.findViewById(R.id.et_content_layout).performClick();
        assertTrue(page.isFinishing());
        assertFalse(chat.isFinishing());
    }
}
