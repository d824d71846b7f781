/*
 * Drives a group chat through Robolectric from the more panel to the dictation page and back. The
 * fake IM engine is given two users and group 7, the chat opens with text typed, and the panel
 * item whose menu func is -4 is clicked. The started-for-result intent is then replayed into a
 * ContainerActivity, where the text is edited and sent. The page's result is fed back to the chat
 * with receiveResult, and the test checks that the chat input is emptied and that the edited text
 * appears in the chat's views. hasText and all are depth-first walks over the view tree that find
 * the text and the menu list.
 */
package com.zalmevel.app.imkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Views.find;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.zalmevel.app.businesskit.module.message.ui.ConversationActivity;
import com.zalmevel.app.businesslib.module.message.client.result.ChatOperationMenu;
import com.zalmevel.app.imkit.keyboard.adpater.ChatMenuItemAdapter;
import com.zalmevel.app.imkit.keyboard.data.MoreMenuItem;
import com.zalmevel.app.imkit.widget.MessageEditText;
import com.zalmevel.app.imlib.domain.ChatTarget;
import com.zalmevel.app.util.cache.AppCacheUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

import standin.imengine.ShadowIMSdkEngine;

/** "Voice input" in the chat's more panel opens the dictation page with the typed text; the text
 * edited there and sent comes back to the chat and goes out. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DictationTest {

    @Test
    public void voiceInputEditsAndSendsTheText() throws Exception {
        // The engine is reset first, so users, groups and messages left by another test do not
        // leak into this one.
        ShadowIMSdkEngine.reset();
        ShadowIMSdkEngine.engine().server().putUser("c1", "u1", "Alice");
        ShadowIMSdkEngine.engine().server().putUser("c1", "u2", "Bob");
        ShadowIMSdkEngine.engine().server().putGroup(7, "Team", "c1", "u1", "c1|u2");
        // ChatInputTest's helper signs in only after the users and the group are already on the
        // fake server.
        ChatInputTest.signIn();
        // RECORD_AUDIO is granted to the application before the voice page is reached.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // The server has no menu settings of its own: the chat shows the default "more" menu.
        AppCacheUtils.putBoolean("KEY_IS_CHAT_OPERATON_DEFAULT_DATA", true);
        ConversationActivity chat = ChatInputTest.open(ChatTarget.getGroupMsgTarget(7)).get();
        MessageEditText input = find(chat.getWindow().getDecorView(), MessageEditText.class);
        input.setText("see you");

        ViewGroup bar = (ViewGroup) input.getParent();
        // The first child of the input's parent is clicked. The lookup below then expects the
        // window to hold a RecyclerView whose adapter is a ChatMenuItemAdapter.
        bar.getChildAt(0).performClick();
        RecyclerView panel = null;
        // Every RecyclerView in the window is collected. If several carry a ChatMenuItemAdapter,
        // the last one in depth-first order is kept.
        for (RecyclerView rv : all(chat.getWindow().getDecorView(), new ArrayList<>())) {
            if (rv.getAdapter() instanceof ChatMenuItemAdapter) {
                panel = rv;
            }
        }
        assertNotNull(panel);
        // The panel gets an exact width of 1000 px and a height of at most 2000 px, and is then
        // laid out. findViewHolderForAdapterPosition only returns holders that a layout pass has
        // bound, so without this the click below would hit null.
        panel.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        panel.layout(0, 0, 1000, 2000);
        List<MoreMenuItem> items = ((ChatMenuItemAdapter) panel.getAdapter()).getData();
        int voice = -1;
        for (int i = 0; i < items.size(); i++) {
            // The voice item is found by its ChatOperationMenu func value -4 rather than by
            // position, so a reordered default menu still passes. Items whose extendObject is no
            // ChatOperationMenu are skipped.
            if (items.get(i).extendObject instanceof ChatOperationMenu && ((ChatOperationMenu) items.get(i).extendObject).getFunc() == -4) {
                voice = i;
            }
        }
        assertTrue("voice input item", voice >= 0);
        panel.findViewHolderForAdapterPosition(voice).itemView.performClick();
        ChatInputTest.settle();

        ShadowActivity shadowChat = shadowOf(chat);
        // peek leaves the recorded start in place. The same request intent is later handed to
        // receiveResult, so the chat can match the result to its request.
        Intent request = shadowChat.peekNextStartedActivityForResult().intent;
        assertEquals(ContainerActivity.class.getName(), request.getComponent().getClassName());
        // The dictation page is built from the exact intent the chat started, so it starts with
        // the chat's typed text.
        ContainerActivity page = Robolectric.buildActivity(ContainerActivity.class, request).setup().get();
        ChatInputTest.settle();
        EditText text = page.findViewById(R.id.input_edittext);
        assertEquals("see you", text.getText().toString());
        text.setText("see you at ten");
        page.findViewById(R.id.voice_send).performClick();
        // The send click must finish the page with RESULT_OK. The result intent it sets is what
        // carries the edited text back to the chat.
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());

        shadowChat.receiveResult(request, Activity.RESULT_OK, shadowOf(page).getResultIntent());
        ChatInputTest.settle();
        // After the result is handled, the input is empty and the edited text, not the original,
        // is somewhere in the chat window.
        assertEquals("", input.getText().toString());
        assertTrue(hasText(chat.getWindow().getDecorView(), "see you at ten"));
    }

    /**
     * Searches depth-first for any TextView, EditText included, whose full text equals the string.
     * Visibility is not checked, and the first match ends the walk.
     */
    private static boolean hasText(View view, String text) {
        if (view instanceof android.widget.TextView && ((android.widget.TextView) view).getText().toString().equals(text)) {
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

    /**
     * Appends every RecyclerView under view to out in depth-first order, including view itself and
     * nested lists, and returns out so the call can feed a for loop.
     */
    private static List<RecyclerView> all(View view, List<RecyclerView> out) {
        if (view instanceof RecyclerView) {
            out.add((RecyclerView) view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }
}
