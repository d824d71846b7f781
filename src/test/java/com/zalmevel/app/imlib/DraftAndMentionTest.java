/*
 * Logs in as u1 with Bob (u2) sending "hello Alice", asks AppLandModeManager to open the
 * one-to-one chat, and captures the intent it starts. ConversationActivity is then built twice
 * from that same intent. In the first instance, long-pressing the avatar of Bob's row puts "@Bob "
 * into the input, more text is appended, and the activity is paused, stopped and destroyed. The
 * second instance must show the same text and a mention list holding u2. settle alternates between
 * waiting for the engine and draining the main looper, so that engine replies posted to the UI are
 * handled.
 */
package com.zalmevel.app.imlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Views.find;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.zalmevel.app.businesskit.module.message.ui.ConversationActivity;
import com.zalmevel.app.businesskit.util.AppLandModeManager;
import com.zalmevel.app.imkit.R;
import com.zalmevel.app.imkit.widget.MessageEditText;
import com.zalmevel.app.imkit.widget.chat.AbstractMessageView;
import com.zalmevel.app.imlib.domain.AtTarget;
import com.zalmevel.app.imlib.domain.ChatTarget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import standin.imengine.ShadowIMSdkEngine;
import testsupport.ImSession;

/** An unsent text with an @-mention (long-press on the sender's avatar) is kept as the chat's draft and comes back, mention and all, when the chat reopens. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DraftAndMentionTest {
    /**
     * Passed to ImSession.logIn as its event sink; this test asserts nothing on it.
     */
    private final List<String> events = new ArrayList<>();

    @Test
    public void aDraftKeepsItsMentionWhenTheChatIsReopened() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        logIn(app);
        // Gives the chat a row from Bob whose avatar can be long-pressed.
        ShadowIMSdkEngine.engine().sendFromUser("c1", "u2", "c1", "u1", "hello Alice");
        settle();
        FragmentActivity home = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        AppLandModeManager.getInstance().startConversation(home, ChatTarget.getSingleMsgTarget("c1", "u2"));
        // startConversation only issues an intent; taking it here lets the test build the activity
        // twice with identical extras.
        Intent chat = shadowOf(app).getNextStartedActivity();

        ActivityController<ConversationActivity> first = Robolectric.buildActivity(ConversationActivity.class, chat).setup();
        settle();
        View bobsMessage = null;
        View screen = first.get().getWindow().getDecorView();
        // The window is measured and laid out by hand at 1080x1920 on each round so that the list
        // can create row views, retrying up to 50 times while messages load.
        for (int i = 0; i < 50 && bobsMessage == null; i++) {
            screen.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            screen.layout(0, 0, 1080, 1920);
            bobsMessage = find(screen, AbstractMessageView.class);
            settle();
        }
        assertNotNull("Bob's message is shown", bobsMessage);
        bobsMessage.findViewById(R.id.et_avatar).performLongClick(); // mention the sender
        MessageEditText input = find(first.get().getWindow().getDecorView(), MessageEditText.class);
        input.append("see you at 3");
        // The mention is inserted as the display name followed by a space, ahead of the appended
        // text.
        assertEquals("@Bob see you at 3", input.getText().toString());
        // The whole teardown runs before the second instance exists, so the draft has to outlive
        // the activity that held it.
        first.pause().stop().destroy();

        ActivityController<ConversationActivity> again = Robolectric.buildActivity(ConversationActivity.class, chat).setup();
        settle();
        MessageEditText restored = find(again.get().getWindow().getDecorView(), MessageEditText.class);
        assertEquals("@Bob see you at 3", restored.getText().toString());
        // Besides the text, the mention's target must come back as a structured entry with Bob's
        // id.
        List<AtTarget> mentioned = restored.getAtTargetList();
        assertEquals(1, mentioned.size());
        assertEquals("u2", mentioned.get(0).id);
    }

    private void logIn(Application app) throws Exception {
        // Clears engine state left by earlier tests before the users are registered.
        ShadowIMSdkEngine.reset();
        ShadowIMSdkEngine.engine().server().putUser("c1", "u1", "Alice");
        ShadowIMSdkEngine.engine().server().putUser("c1", "u2", "Bob");
        ShadowIMSdkEngine.engine().server().putUser("c1", "u9", "Olga");
        ImSession.logIn(app, "c1", "u1", events);
    }

    /**
     * Three rounds let engine work started by the UI, and UI work posted by the engine, each run
     * again; the short sleep gives background threads time to finish.
     */
    private static void settle() throws Exception {
        for (int i = 0; i < 3; i++) {
            ShadowIMSdkEngine.engine().awaitIdle();
            shadowOf(Looper.getMainLooper()).idle();
        }
        Thread.sleep(20);
    }
}
