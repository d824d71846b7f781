/*
 * Exercises the conversation input against an in-memory IM engine shadow. A test resets the
 * engine, seeds users (and a group where needed), signs in through signIn and opens the chat
 * through open, which builds ConversationActivity from the intent the app itself starts. settle
 * alternates waiting for the engine with idling the main looper, and any action whose effect
 * crosses threads is followed by it. Sent messages are checked as the JSON the engine's server
 * stored: text under dt[].txt, pictures under dt[].img, mentions under aus.
 */
package com.zalmevel.app.imkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Views.find;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.zalmevel.app.businesskit.module.message.IMContext;
import com.zalmevel.app.businesskit.module.message.ui.ConversationActivity;
import com.zalmevel.app.businesskit.util.AppLandModeManager;
import com.zalmevel.app.imkit.fragment.ATMemeberFragment;
import com.zalmevel.app.imkit.richText.RTEditText;
import com.zalmevel.app.imkit.richText.image.MediaUtils;
import com.zalmevel.app.imkit.richText.spans.ImageSpan;
import com.zalmevel.app.imkit.ui.RichTextActivity;
import com.zalmevel.app.imkit.widget.MessageEditText;
import com.zalmevel.app.imlib.WeaverIMClient;
import com.zalmevel.app.imlib.callback.Callback;
import com.zalmevel.app.imlib.callback.LoginCallback;
import com.zalmevel.app.imlib.domain.ChatTarget;
import com.zalmevel.app.imlib.domain.OtherDeviceLoginInfo;
import com.zalmevel.app.imlib.model.ErrorMsg;
import com.zalmevel.app.imlib.model.User;
import com.zalmevel.app.util.activitymanager.AppActivityManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import standin.imengine.ShadowIMSdkEngine;
import standin.server.StandInServer;
import testsupport.ChatScreen;
import com.zalmevel.app.util.AppCommonParams.NewAPIConst;
import com.zalmevel.app.web.BridgePage;
import testsupport.StandInSignIn;

/** The chat input: "@" typed in a group opens the member picker and the picked member becomes a mention;
 * text left in the input when the chat is closed comes back when it is opened again, and goes out with its mention;
 * the full-screen editor. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChatInputTest {

    @Test
    public void atOpensMemberPickerAndDraftComesBack() throws Exception {
        // Engine state is static and carries over between tests; resetting first gives this test
        // an empty server.
        ShadowIMSdkEngine.reset();
        ShadowIMSdkEngine.engine().server().putUser("c1", "u1", "Alice");
        ShadowIMSdkEngine.engine().server().putUser("c1", "u2", "Bob");
        ShadowIMSdkEngine.engine().server().putGroup(7, "Team", "c1", "u1", "c1|u2");
        signIn();
        ChatTarget group = ChatTarget.getGroupMsgTarget(7);

        ActivityController<ConversationActivity> chat = open(group);
        // open makes the group the current chat target; once the chat is destroyed it is null
        // again.
        assertEquals(group, WeaverContext.getCurrentChatTarget());
        MessageEditText input = find(chat.get().getWindow().getDecorView(), MessageEditText.class);
        input.requestFocus();
        // Text goes in at the cursor as typing would, "@" as a separate insert after "hi ".
        input.getText().insert(input.getSelectionStart(), "hi ");
        input.getText().insert(input.getSelectionStart(), "@");
        settle();
        DialogFragment picker = picker(chat.get());
        assertNotNull("member picker shown", picker);
        RecyclerView members = find(picker.getView(), RecyclerView.class);
        // The RecyclerView has no rows until it is measured and laid out; 1000x2000 is room enough
        // for both members.
        members.measure(0, 0);
        members.layout(0, 0, 1000, 2000);
        View bob = null;
        for (int i = 0; i < members.getChildCount(); i++) {
            View row = members.getChildAt(i);
            // A row may be a TextView itself or a layout holding one; both are matched on the
            // exact text "Bob", and the last match wins.
            if (row instanceof TextView ? "Bob".contentEquals(((TextView) row).getText()) : hasText(row, "Bob")) {
                bob = row;
            }
        }
        assertNotNull(bob);
        bob.performClick();
        settle();
        // The mention goes in as "@Bob " with a trailing space, and its target id u2 is kept apart
        // from the text.
        assertEquals("hi @Bob ", input.getText().toString());
        assertEquals("u2", input.getAtTargetList().get(0).id);

        // Leaving the chat keeps the text as a draft; opening it again shows it.
        chat.pause().stop().destroy();
        // Lets the work that destroy posts finish before the current chat target is checked.
        settle();
        assertNull(WeaverContext.getCurrentChatTarget());
        // A new activity for the same group shows the saved draft.
        ActivityController<ConversationActivity> again = open(group);
        MessageEditText input2 = find(again.get().getWindow().getDecorView(), MessageEditText.class);
        assertEquals("hi @Bob ", input2.getText().toString());

        // Sent, the text carries the mention of Bob.
        ViewGroup bar = (ViewGroup) input2.getParent();
        // The send control is taken to be the view right after the input in its bar, so this
        // depends on that order in the layout.
        bar.getChildAt(bar.indexOfChild(input2) + 1).performClick();
        settle();
        // The group's first stored message keeps its body as a JSON string under "msg", which is
        // parsed again to reach the text part.
        JSONObject txt = new JSONObject(ShadowIMSdkEngine.engine().server().groupMessagesOf(7).get(0).getString("msg"))
                .getJSONArray("dt").getJSONObject(0).getJSONObject("txt");
        assertEquals("hi @Bob ", txt.getString("v"));
        assertEquals("u2", txt.getJSONArray("aus").getJSONObject(0).getString("id"));
    }

    /** The chat screen turned (re-created) while the "@" member picker is open comes back without the picker;
     * typing "@" again opens it again. (The turned screen is left open: closing it is not part of this.) */
    @Test
    public void rotatedChatWithMemberPickerOpenComesBackWithoutIt() throws Exception {
        ShadowIMSdkEngine.reset();
        ShadowIMSdkEngine.engine().server().putUser("c1", "u1", "Alice");
        ShadowIMSdkEngine.engine().server().putUser("c1", "u2", "Bob");
        ShadowIMSdkEngine.engine().server().putGroup(8, "Crew", "c1", "u1", "c1|u2");
        signIn();
        ActivityController<ConversationActivity> chat = open(ChatTarget.getGroupMsgTarget(8));
        MessageEditText input = find(chat.get().getWindow().getDecorView(), MessageEditText.class);
        input.requestFocus();
        input.getText().insert(input.getSelectionStart(), "@");
        settle();
        assertNotNull("member picker shown", picker(chat.get()));

        // recreate destroys and re-creates the activity on the same controller, as a configuration
        // change does.
        chat.recreate();
        settle();
        assertNull("no picker without its group after re-creation", picker(chat.get()));
        // Looked up again because re-creation replaced the whole view tree.
        MessageEditText input2 = find(chat.get().getWindow().getDecorView(), MessageEditText.class);
        input2.requestFocus();
        input2.getText().insert(input2.getSelectionStart(), "@");
        settle();
        assertNotNull("member picker shown again", picker(chat.get()));
    }

    /**
     * The full-screen editor (RichTextActivity): no present screen opens it, so it starts from its
     * intent with the bundle it reads. What is typed is sent into the open chat, and the editor closes.
     */
    @Test
    public void richTextEditorHandsTheTypedTextToTheChat() throws Exception {
        ChatTarget bob = ChatTarget.getSingleMsgTarget("c1", "u2");
        ActivityController<ConversationActivity> chat = openChatOfAliceWithBob();
        // The editor is built straight from its intent with the chat target; the text is appended
        // after setup.
        FragmentActivity editor = openEditor(bob, "weekly report attached");
        editor.findViewById(com.zalmevel.app.imkit.R.id.tv_send).performClick();
        settle();
        // Sending both finishes the editor and leaves a row in the chat behind it whose message
        // status is success.
        assertTrue(editor.isFinishing());
        assertTrue(ChatScreen.row(chat.get(), "weekly report attached").getMessage().status.isSuccess());
    }

    /**
     * Closing the full-screen editor without sending puts what was typed (with its uploaded picture) back into
     * the chat input; sending it from there sends text and picture.
     */
    @Test
    public void closedRichTextEditorPutsItsDraftBackIntoTheChatInput() throws Exception {
        ChatTarget bob = ChatTarget.getSingleMsgTarget("c1", "u2");
        ActivityController<ConversationActivity> chat = openChatOfAliceWithBob();
        FragmentActivity editor = openEditor(bob, "notes to finish later");
        Editable typed = find(editor.getWindow().getDecorView(), RTEditText.class).getText();
        // U+FFFC is the object replacement character; the ImageSpan over it carries "file-7",
        // which later shows up as the picture's src.
        typed.append("\uFFFC");
        typed.setSpan(new ImageSpan(MediaUtils.createImage("board.png"), "file-7"), typed.length() - 1, typed.length(), 0);
        // btn_clear closes the editor without sending, and its content goes back into the chat
        // input.
        editor.findViewById(com.zalmevel.app.imkit.R.id.btn_clear).performClick();
        settle();
        assertTrue(editor.isFinishing());
        MessageEditText input = find(chat.get().getWindow().getDecorView(), MessageEditText.class);
        assertEquals("notes to finish later\uFFFC", input.getText().toString());
        ViewGroup bar = (ViewGroup) input.getParent();
        bar.getChildAt(bar.indexOfChild(input) + 1).performClick();
        settle();
        JSONObject sent = new JSONObject(ChatScreen.history("c1", "u2").get(0).getMsg());
        // Type "26" carries text at dt[0] and the picture at dt[1].
        assertEquals("26", sent.getString("type"));
        assertEquals("file-7", sent.getJSONArray("dt").getJSONObject(1).getJSONObject("img").getString("src"));
        chat.pause().stop().destroy();
    }

    /**
     * In reply mode, a picture picked from the album in the "+" panel opens the full-screen editor with the typed
     * text and the picture, which it uploads; its quick-text button opens the common-words page, whose picked phrase
     * goes in at the cursor; what it sends goes out as one reply of text and picture.
     */
    @Test
    public void albumPictureInReplyModeGoesOutWithTheReplyFromTheRichTextEditor() throws Exception {
        // Port 0 lets the server take any free port; the server is stopped at the end of the test.
        StandInServer server = new StandInServer();
        server.start(0);
        StandInSignIn.signInAsDemo(server, RuntimeEnvironment.getApplication());
        // the team's message settings (pictures may be sent), as the app loads them after signing in
        ChatScreen.loadTeamMessageSettings();
        ShadowIMSdkEngine.reset();
        ShadowIMSdkEngine.engine().server().putUser("c1", "u1", "Alice");
        ShadowIMSdkEngine.engine().server().putUser("c1", "u2", "Bob");
        ShadowIMSdkEngine.engine().server().putGroup(83L, "Ops", "c1", "u1", "c1|u2");
        // Registering the activity manager lets it follow the screens opened from here on.
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(AppActivityManager.getInstance());
        signIn();
        FragmentActivity screen = ChatScreen.openChat(ChatTarget.getGroupMsgTarget(83L));
        // A message from Bob arrives in group 83, so there is a row to reply to.
        ShadowIMSdkEngine.engine().sendFromMember(83L, "c1", "u2", "deploy at five?");
        ChatScreen.settle();
        // The long-press opens a dialog of actions, and the reply item is picked by its label.
        assertTrue(ChatScreen.longPress(ChatScreen.row(screen, "deploy at five?")));
        ChatScreen.clickItem(ShadowDialog.getLatestDialog(), "回复");
        find(screen.getWindow().getDecorView(), MessageEditText.class).setText("fine, see ");

        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "board.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // the app may read the shared storage (all-files access)
        ShadowEnvironment.addExternalDir("sdcard");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        ChatScreen.clickMoreItem(screen, "图片");
        // The album request is answered with a file Uri of the 40x30 PNG written above.
        Intent album = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        Intent started = null;
        // The editor starts only after background work, so up to 60 settle rounds poll the
        // application's started activities.
        for (int i = 0; i < 60 && started == null; i++) {
            ChatScreen.settle();
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertEquals(RichTextActivity.class.getName(), started.getComponent().getClassName());
        FragmentActivity editor = Robolectric.buildActivity(RichTextActivity.class, started).setup().get();
        Editable edited = find(editor.getWindow().getDecorView(), RTEditText.class).getText();
        // The reply text "fine, see " is carried over, with the picture as one U+FFFC.
        assertEquals("fine, see \uFFFC", edited.toString());
        // Cursor at 0, so the picked phrase goes in front of the text.
        find(editor.getWindow().getDecorView(), RTEditText.class).setSelection(0);
        // Clearing earlier starts leaves the page opened next as the only one for launchNext to
        // find.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        assertTrue(ChatScreen.clickText(editor.getWindow().getDecorView(), "\u2630"));
        Activity page = BridgePage.launchNext();
        assertEquals(NewAPIConst.COMMON_WORDS_URL, page.getIntent().getStringExtra("url"));
        // The page calls back through the bridge with "Re: ", which is inserted at index 0.
        BridgePage.call(page, "commonWords", "{\"content\":\"Re: \"}"); // the phrase picked on the page
        assertEquals("Re: fine, see \uFFFC", edited.toString());
        ImageSpan image = edited.getSpans(0, edited.length(), ImageSpan.class)[0];
        // The upload finishes in the background; the span's media id stays empty until then,
        // checked for up to 60 settle rounds.
        for (int i = 0; i < 60 && TextUtils.isEmpty(image.getMediaId()); i++) {
            ChatScreen.settle();
        }
        assertFalse(TextUtils.isEmpty(image.getMediaId()));

        editor.findViewById(com.zalmevel.app.imkit.R.id.tv_send).performClick();
        ChatScreen.settle();
        List<JSONObject> sent = ShadowIMSdkEngine.engine().server().groupMessagesOf(83L);
        // The last message in the group is the reply; its "rmsg" quotes the original text.
        JSONObject reply = new JSONObject(sent.get(sent.size() - 1).getString("msg"));
        assertEquals("26", reply.getString("type"));
        JSONArray dt = reply.getJSONArray("dt");
        assertEquals("deploy at five?", reply.getJSONObject("rmsg").getString("v"));
        assertEquals("Re: fine, see ", dt.getJSONObject(0).getJSONObject("txt").getString("v"));
        assertEquals(image.getMediaId(), dt.getJSONObject(1).getJSONObject("img").getString("src"));
        // Width "40" comes from the 40-pixel-wide bitmap.
        assertEquals("40", dt.getJSONObject(1).getJSONObject("img").getString("w"));
        server.stop();
    }

    /** The full-screen editor of the chat with the text typed into it. */
    private static FragmentActivity openEditor(ChatTarget target, String typed) throws Exception {
        // "full_data" starts as an empty SpannableStringBuilder so the editor opens blank; the
        // text is appended after setup and settle.
        Bundle bundle = new Bundle();
        bundle.putParcelable("chatTarget", target);
        bundle.putCharSequence("full_data", new SpannableStringBuilder());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RichTextActivity.class).putExtra("fullTextBundle", bundle);
        FragmentActivity editor = Robolectric.buildActivity(RichTextActivity.class, intent).setup().get();
        settle();
        find(editor.getWindow().getDecorView(), RTEditText.class).getText().append(typed);
        return editor;
    }

    /** The "@" member picker open over the chat page, or null. */
    private static DialogFragment picker(FragmentActivity screen) {
        // The chat page is the fragment tagged "chat"; the picker is looked for two fragment
        // managers below it, and the first ATMemeberFragment found is returned.
        Fragment chatPage = screen.getSupportFragmentManager().findFragmentByTag("chat");
        for (Fragment f : chatPage.getChildFragmentManager().getFragments()) {
            for (Fragment child : f.getChildFragmentManager().getFragments()) {
                if (child instanceof ATMemeberFragment) {
                    return (DialogFragment) child;
                }
            }
        }
        return null;
    }

    /**
     * Depth-first search for a TextView whose text equals the string exactly; any other kind of
     * view yields false.
     */
    private static boolean hasText(View view, String text) {
        if (view instanceof TextView) {
            return text.contentEquals(((TextView) view).getText());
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
     * Starts the chat as the app does, from a plain host activity, then builds
     * ConversationActivity from the intent that was started, so the target comes from that intent.
     */
    static ActivityController<ConversationActivity> open(ChatTarget target) throws Exception {
        FragmentActivity home = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        AppLandModeManager.getInstance().startConversation(home, target);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<ConversationActivity> chat = Robolectric.buildActivity(ConversationActivity.class, intent).setup();
        settle();
        return chat;
    }

    /**
     * Initializes IMContext, then the client, sets the login parameters c1 and u1, and logs in,
     * with a settle between steps so each step finishes before the next. The callbacks ignore
     * outcomes, so a failed sign-in shows only in later assertions.
     */
    static void signIn() throws Exception {
        new IMContext(RuntimeEnvironment.getApplication()).init();
        WeaverIMClient client = WeaverIMClient.getInstance();
        Callback none = new Callback() {
            @Override public void onSuccess() { }
            @Override public void onError(ErrorMsg e) { }
        };
        client.init("1.0", "dev-1", "/tmp", 1, none, false, null, null);
        client.setLoginParams("c1", "u1", none);
        settle();
        client.loginIm(false, new LoginCallback() {
            @Override public void onSuccess(User user) { }
            @Override public void onLoginWarning(OtherDeviceLoginInfo info) { }
            @Override public void onError(ErrorMsg e) { }
        });
        settle();
    }

    static void settle() throws Exception {
        // Three rounds, because work the engine finishes may post to the main looper, which may in
        // turn call the engine again.
        for (int i = 0; i < 3; i++) {
            ShadowIMSdkEngine.engine().awaitIdle();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Alice signed in with her chat with Bob open. */
    private static ActivityController<ConversationActivity> openChatOfAliceWithBob() throws Exception {
        // Only the two users are seeded here, with no group.
        ShadowIMSdkEngine.reset();
        ShadowIMSdkEngine.engine().server().putUser("c1", "u1", "Alice");
        ShadowIMSdkEngine.engine().server().putUser("c1", "u2", "Bob");
        signIn();
        return open(ChatTarget.getSingleMsgTarget("c1", "u2"));
    }
}
