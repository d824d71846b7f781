/*
 * Tests user-info lookups and the chat screen's title. Two lookups of Carol are subscribed before
 * any settling, so both are in flight together. The engine's request counter must then show a
 * single GetUserInfo request. The test then starts a chat with Bob from a plain activity and
 * builds ConversationActivity from the intent that was started. It polls until "Bob" shows among
 * the texts in the screen's TopBar views.
 */
package com.zalmevel.app.imlib.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.zalmevel.app.basekit.view.TopBar;
import com.zalmevel.app.businesskit.module.message.ui.ConversationActivity;
import com.zalmevel.app.businesskit.util.AppLandModeManager;
import com.zalmevel.app.imkit.widget.avatar.UserInfoRenderTask;
import com.zalmevel.app.imlib.domain.ChatTarget;
import com.zalmevel.app.imlib.model.User;
import com.zalmevel.app.imlib.sdk.SdkOpCode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import standin.imengine.ImEngine;
import standin.imengine.ShadowIMSdkEngine;
import testsupport.ImSession;

/** The chat screen names the person from the user-info lookup; lookups of one person at once share one request. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UserInfoLookupTest {
    private final List<String> events = new ArrayList<>();

    @Test
    public void theChatTitleIsThePeersNameAndLookupsOfOnePersonShareOneRequest() throws Exception {
        ImEngine engine = logIn();
        engine.server().putUser("c1", "u3", "Carol");
        User carol = new User("c1", "u3");
        List<String> names = new ArrayList<>();
        // Both subscriptions exist before anything settles, which is what lets the second lookup
        // join the first one's request.
        for (int i = 0; i < 2; i++) { // two avatars of Carol drawn at once
            UserInfoRenderTask.getInstance().renderUserInfo(carol).subscribe(info -> names.add(info.getName()),
                    e -> events.add("lookup:err " + e));
        }
        // settle does not wait on the io thread, so each round also sleeps 20 ms, for at most 100
        // rounds.
        for (int i = 0; i < 100 && names.size() + events.size() < 3; i++) { // io thread, then main
            settle();
            Thread.sleep(20);
        }
        assertEquals(events.toString(), 2, names.size());
        assertEquals("Carol", names.get(0));
        // requestCount counts engine requests by op code; 1 means the second lookup reused the
        // first's request.
        assertEquals("the two lookups share one request", 1, engine.requestCount(SdkOpCode.kOPGetUserInfo));

        FragmentActivity home = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        AppLandModeManager.getInstance().startConversation(home, ChatTarget.getSingleMsgTarget("c1", "u2"));
        // Robolectric records started intents without launching them, so the conversation screen
        // is built from the recorded intent below.
        Intent chat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(ConversationActivity.class, chat).setup().get();
        View window = screen.getWindow().getDecorView();
        // The name arrives asynchronously; polling stops as soon as "Bob" shows or after 100
        // rounds.
        for (int i = 0; i < 100 && !topBarTexts(window).contains("Bob"); i++) {
            settle();
            Thread.sleep(20);
        }
        assertTrue(topBarTexts(window).toString(), topBarTexts(window).contains("Bob"));
    }

    private ImEngine logIn() throws Exception {
        ShadowIMSdkEngine.reset();
        ImEngine engine = ShadowIMSdkEngine.engine();
        engine.server().putUser("c1", "u1", "Alice");
        engine.server().putUser("c1", "u2", "Bob");
        ImSession.logIn(RuntimeEnvironment.getApplication(), "c1", "u1", events);
        return engine;
    }

    /**
     * Collects the text of every shown TextView under view, depth first; hidden ones are skipped.
     */
    private static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view instanceof TextView && view.isShown()) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    /** The texts of the top bars on the screen (the chat page has its own below the screen's). */
    private static List<String> topBarTexts(View view) {
        List<String> out = new ArrayList<>();
        if (view instanceof TopBar) {
            out.addAll(texts(view));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(topBarTexts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    private static void settle() throws Exception {
        for (int i = 0; i < 3; i++) {
            ShadowIMSdkEngine.engine().awaitIdle();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
