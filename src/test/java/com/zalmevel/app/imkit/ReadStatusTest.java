package com.zalmevel.app.imkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Views.find;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.zalmevel.app.businesskit.module.message.ui.ConversationActivity;
import com.zalmevel.app.imkit.widget.MessageEditText;
import com.zalmevel.app.imkit.widget.chat.AbstractMessageView;
import com.zalmevel.app.imlib.domain.ChatTarget;
import com.zalmevel.app.imlib.sdk.SdkOpCode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import standin.imengine.ShadowIMSdkEngine;
import testsupport.ChatScreen;

/** Read status of an own group message: its "read status" label opens who has read it; when everyone
 * has read it only the read list shows, asked for once. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ReadStatusTest {

    @Test
    public void readStatusLabelShowsReadersOnce() throws Exception {
        ShadowIMSdkEngine.reset();
        ShadowIMSdkEngine.engine().server().putUser("c1", "u1", "Alice");
        ShadowIMSdkEngine.engine().server().putUser("c1", "u2", "Bob");
        ShadowIMSdkEngine.engine().server().putUser("c1", "u3", "Carol");
        // Two other members join, so "everyone has read it" means both Bob and Carol.
        ShadowIMSdkEngine.engine().server().putGroup(7, "Team", "c1", "u1", "c1|u2", "c1|u3");
        ChatInputTest.signIn();
        ConversationActivity chat = ChatInputTest.open(ChatTarget.getGroupMsgTarget(7)).get();

        MessageEditText input = find(chat.getWindow().getDecorView(), MessageEditText.class);
        input.setText("plan?");
        ViewGroup bar = (ViewGroup) input.getParent();
        // The send button is taken as the view right after the input in its parent.
        bar.getChildAt(bar.indexOfChild(input) + 1).performClick();
        ChatInputTest.settle();
        // Both members read the message, so nobody is left on the unread side.
        ShadowIMSdkEngine.engine().readFromMember(7, "c1", "u2");
        ShadowIMSdkEngine.engine().readFromMember(7, "c1", "u3");
        ChatInputTest.settle();

        View label = null;
        // The last row with matching content supplies the label; it stays null if there is none.
        for (AbstractMessageView row : ChatScreen.rows(chat.getWindow().getDecorView(), new ArrayList<>())) {
            if (row.getMessage() != null && "plan?".equals(row.getMessage().content)) {
                label = row.findViewById(R.id.et_tv_read_status);
            }
        }
        assertNotNull(label);
        assertEquals(View.VISIBLE, label.getVisibility());
        label.performClick();
        // The click only records the started activity, so the intent is read from the
        // application's shadow and the page is built from it by hand.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ContainerActivity.class.getName(), intent.getComponent().getClassName());

        // Earlier operations are cleared so that only the requests made by the page being built
        // are counted.
        ShadowIMSdkEngine.engine().handledOps.clear();
        ContainerActivity page = Robolectric.buildActivity(ContainerActivity.class, intent).setup().get();
        // Each round sleeps first so work on other threads can post its results, then runs what
        // reached the main thread.
        for (int i = 0; i < 5; i++) {
            Thread.sleep(50);
            ChatInputTest.settle();
        }
        TabLayout tabs = find(page.getWindow().getDecorView(), TabLayout.class);
        assertEquals(1, tabs.getTabCount());
        // The tab title is expected to end with the reader count, two here.
        assertTrue(String.valueOf(tabs.getTabAt(0).getText()), String.valueOf(tabs.getTabAt(0).getText()).endsWith("(2)"));
        RecyclerView list = find(page.getWindow().getDecorView(), RecyclerView.class);
        assertEquals(2, list.getAdapter().getItemCount());
        // the readers by name
        ChatScreen.layOut(list);
        assertTrue(ChatScreen.hasShownText(list, "Bob"));
        assertTrue(ChatScreen.hasShownText(list, "Carol"));
        int asked = 0;
        // A copy of handledOps is iterated, so entries added while counting cannot disturb the
        // loop.
        for (Integer op : new ArrayList<>(ShadowIMSdkEngine.engine().handledOps)) {
            if (op == SdkOpCode.kOPGetGroupMsgReadStatusPage.getCode()) {
                asked++;
            }
        }
        assertEquals("unread page once, read page once", 2, asked);
    }
}
