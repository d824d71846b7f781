package com.zalmevel.app.businesskit.module.message;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonObject;
import com.zalmevel.app.imlib.callback.result.GetInstructionsResult;
import com.zalmevel.app.util.cache.GsonUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import standin.server.MessageApi;
import testsupport.ChatScreen;
import testsupport.StandInServerRule;

/** The team's chat instructions, listed in an open chat's "+" panel. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChatInstructionTest {
    @Rule
    public final StandInServerRule standIn = new StandInServerRule();
    /**
     * Collects the chat session's events for ChatScreen; this test never reads it.
     */
    private final List<String> events = new ArrayList<>();

    /** An instruction naming a chat (openSession://single) opens that chat when tapped in another. */
    @Test
    public void instructionTappedInAChatOpensWhatItNames() throws Exception {
        // The uid=31003 in the url is the value the last assertion reads back from the started
        // intent's data.
        MessageApi.of(standIn.server().sessions()).putInstruction("21001", GsonUtil.getObject(
                "{\"instId\":\"3001\",\"status\":1,\"name\":\"Ask Bob\",\"url\":\"openSession://single?uid=31003\"}",
                JsonObject.class));
        Application app = RuntimeEnvironment.getApplication();
        FragmentActivity screen = ChatScreen.openAliceChatAsDemo(standIn.server(), events, GetInstructionsResult.class);
        ChatScreen.clickMoreItem(screen, "Ask Bob");
        // getNextStartedActivity returns null when nothing was started, so the assertion below
        // would then fail with a NullPointerException.
        Intent chat = shadowOf(app).getNextStartedActivity();
        assertEquals("31003", chat.getData().getQueryParameter("uid"));
    }
}
