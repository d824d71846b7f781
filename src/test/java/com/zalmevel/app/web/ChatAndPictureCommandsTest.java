/*
 * Drives the bridge's chat, work-state, picture and group-picker commands from a signed-in
 * workbench page through BridgePage. Each step first checks the errCode reply, then what the app
 * did: started intents, dialogs, broadcasts, files, MediaStore inserts and the picker's list. A
 * single test runs every step in order on one page, so later steps share the login and the IM
 * engine's groups set up earlier. Robolectric starts no activities itself, so chats and the picker
 * are built by hand from the intents the app queued.
 */
package com.zalmevel.app.web;

import static com.zalmevel.app.web.BridgePage.call;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.zalmevel.app.businesskit.R;
import com.zalmevel.app.businesskit.module.message.ui.ConversationActivity;
import com.zalmevel.app.businesskit.module.message.ui.fragment.ConversationContainerFragment;
import com.zalmevel.app.businesslib.module.login.client.LoginClient;
import com.zalmevel.app.imkit.constants.IntentActions;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

import standin.imengine.ImEngine;
import standin.imengine.ShadowIMSdkEngine;
import standin.server.StandInServer;
import testsupport.Views;

/** A page opens a chat (a secret one after the secret-chat password), refreshes a colleague's work state, saves a picture (also to the album) and picks topic groups. */
@RunWith(RobolectricTestRunner.class)
public class ChatAndPictureCommandsTest {
    /**
     * Started by BridgePage.openWorkbench and stopped after each test.
     */
    private StandInServer server;
    /**
     * The workbench browser activity whose web view receives the bridge calls.
     */
    private Activity page;

    @Before
    public void signInAndOpenAPage() throws Exception {
        server = new StandInServer();
        page = BridgePage.openWorkbench(server);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void pageOpensAChatRefreshesWorkStateSavesAPictureAndPicksTopicGroups() throws Exception {
        assertEquals(0, call(page, "openChat", "{\"type\":1,\"uid\":\"31002\",\"draft\":\"about the budget\"}").getInt("errCode"));
        // nextStarted removes the intent from Robolectric's queue, so each later read sees only
        // newer starts.
        Intent chat = BridgePage.nextStarted();
        assertEquals("31002", chat.getData().getQueryParameter("uid"));
        // Without a uid, a type 1 call is answered with errCode -2.
        assertEquals(-2, call(page, "openChat", "{\"type\":1}").getInt("errCode"));
        // a colleague without a messaging account (no cid) opens no chat: the page is told so
        assertEquals(-2, call(page, "openChat", "{\"type\":3,\"uid\":\"31002\",\"cid\":\"0\"}").getInt("errCode"));

        // a secret single chat opens with the secret mark; a secret group asks for the secret-chat password
        // (set on first use) before it opens with the mark, which goes when an admin turns the group's secret off
        String cid = LoginClient.getLoginCid();
        // Type 9 takes the signed-in user's own cid together with Alice's uid.
        assertEquals(0, call(page, "openChat", "{\"type\":9,\"cid\":\"" + cid + "\",\"uid\":\"31002\"}").getInt("errCode"));
        // The toast count is taken before the chat is built, so any toast shown while it opens
        // would show up as a difference.
        int toasts = ShadowToast.shownToastCount();
        ActivityController<ConversationActivity> secretChat = Robolectric.buildActivity(ConversationActivity.class,
                BridgePage.nextStarted()).setup();
        BridgePage.idle();
        assertEquals(View.VISIBLE, secretMark(secretChat.get()).getVisibility());
        // the app's signing check passes as the chat opens: no "test build only" notice
        assertEquals(toasts, ShadowToast.shownToastCount());
        // The single chat is closed completely before the group chat is opened.
        secretChat.pause().stop().destroy();
        ImEngine engine = ShadowIMSdkEngine.engine();
        // Creates group 95 with demo as a member (cid|uid) and sets onOff bit 12 (value 4096), the
        // bit under which the group then asks for the password below.
        engine.server().putGroup(95L, "Board", cid, "31002", cid + "|" + LoginClient.getLoginUid()).onOff |= 1 << 12;
        assertEquals(0, call(page, "openChat", "{\"type\":2,\"gid\":\"95\"}").getInt("errCode"));
        // The app's work runs off the main thread, so this waits up to 50 rounds of a 50 ms sleep
        // plus idle for the password dialog.
        for (int i = 0; i < 50 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
            Thread.sleep(50);
            BridgePage.idle();
        }
        // Drains every start queued so far; none may open group 95 before the password is entered.
        for (Intent early = BridgePage.nextStarted(); early != null; early = BridgePage.nextStarted()) {
            assertFalse("opened before the password", String.valueOf(early.getData()).contains("group=95"));
        }
        android.app.AlertDialog password = ShadowAlertDialog.getLatestAlertDialog();
        // The password goes into the first EditText found in the dialog's window.
        Views.find(password.getWindow().getDecorView(), EditText.class).setText("open sesame");
        password.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        BridgePage.idle();
        Intent secretGroup = BridgePage.nextStarted();
        // Only after the positive button does the queue hold the group chat, with group=95 in its
        // data URI.
        assertEquals("95", secretGroup.getData().getQueryParameter("group"));
        ActivityController<ConversationActivity> groupChat = Robolectric.buildActivity(ConversationActivity.class,
                secretGroup).setup();
        BridgePage.idle();
        View secret = secretMark(groupChat.get());
        assertEquals(View.VISIBLE, secret.getVisibility());
        // Pushed from IM while the chat is open. The top bar changes in place, so the same view
        // object is checked again after idling.
        engine.groupOnOffFromAdmin(95L, cid, "31002", 13, 0);
        BridgePage.idle();
        assertEquals(View.GONE, secret.getVisibility());
        groupChat.pause().stop().destroy();

        assertEquals(0, call(page, "workStatusChange", "{\"cid\":\"21001\",\"uid\":\"31002\"}").getInt("errCode"));
        Intent refreshed = null;
        // Scans every broadcast and keeps the last one carrying uid 31002. If none matches,
        // refreshed stays null and getAction throws.
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("31002".equals(sent.getStringExtra("uid"))) {
                refreshed = sent;
            }
        }
        assertEquals(IntentActions.ACTION_CHANGE_WORK_CONDITION, refreshed.getAction());

        // Sixteen raw bytes, not a whole image: the first save must store them byte for byte as
        // decoded from base64.
        byte[] png = {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 0, 0, 0, 13, 'I', 'H', 'D', 'R'};
        String base64 = Base64.encodeToString(png, Base64.NO_WRAP);
        JSONObject saved = call(page, "savePicBase64ToLocal", new JSONObject().put("base64Data", base64).put("fileName", "chart.png").toString());
        // successFile in the reply is the saved path, which keeps the file name the page gave.
        File file = new File(saved.getString("successFile"));
        assertEquals("chart.png", file.getName());
        assertArrayEquals(png, Files.readAllBytes(file.toPath()));
        // with saveToAlbum the picture also goes into the phone's pictures
        ByteArrayOutputStream poster = new ByteArrayOutputStream();
        // A 4 by 4 bitmap compressed to PNG at quality 100, sent with saveToAlbum "1".
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, poster);
        assertEquals(0, call(page, "savePicBase64ToLocal", new JSONObject().put("fileName", "poster.png").put("saveToAlbum", "1")
                .put("base64Data", Base64.encodeToString(poster.toByteArray(), Base64.NO_WRAP)).toString()).getInt("errCode"));
        // ShadowContentResolver records each insert. Exactly one insert, into external images,
        // means the first save added none and this save added one.
        List<ShadowContentResolver.InsertStatement> album = shadowOf(page.getContentResolver()).getInsertStatements();
        assertEquals(1, album.size());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, album.get(0).getUri());
        // a name that leaves the download folder is refused
        assertNotEquals(0, call(page, "savePicBase64ToLocal", new JSONObject().put("base64Data", base64)
                .put("fileName", "../../shared_prefs/x.png").toString()).getInt("errCode"));

        // the page picks topic groups in the group picker
        String me = cid + "|" + LoginClient.getLoginUid();
        // Mask bit value 16 is set on groups 90 and 91, which the picker then treats as topic
        // groups; group 92 is left without it.
        engine.server().putGroup(90L, "Q3 topic", cid, "31002", me).mask |= 16;
        engine.server().putGroup(91L, "Q4 topic", cid, "31002", me).mask |= 16;
        engine.server().putGroup(92L, "Budget", cid, "31002", me);
        // Each of groups 90 to 92 gets one message from Alice, and the idle that follows lets the
        // app handle them before the picker opens.
        for (long group = 90L; group <= 92L; group++) {
            engine.sendFromMember(group, cid, "31002", "welcome");
        }
        BridgePage.idle();

        // Uses send rather than call, because the reply only comes after a group is picked; the
        // callback id is kept for that reply.
        String pick = BridgePage.send(page, "select_add_group", "{\"noselectids\":\"91\"}");
        Activity picker = BridgePage.launchNext();
        RecyclerView groups = picker.findViewById(com.zalmevel.app.businesskit.R.id.forward_rv_list);
        // Measures and lays out the list at 1080 by 1920 so the RecyclerView creates its rows;
        // without this, getChildAt(0) would be null.
        groups.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        groups.layout(0, 0, 1080, 1920);
        // only Q3: Q4 is excluded by the page, Budget is no topic group
        assertEquals(1, groups.getAdapter().getItemCount());
        // The only row is Q3 (group 90); confirming returns its id to the page's waiting call.
        groups.getChildAt(0).performClick();
        picker.findViewById(com.zalmevel.app.businesskit.R.id.forward_tv_confirm).performClick();
        assertEquals("[\"90\"]", BridgePage.reply(page, pick).getJSONArray("select_groupids").toString());
    }

    /** The secret mark in the chat's top bar. */
    private static View secretMark(FragmentActivity chat) {
        // Searches the chat's fragments for the conversation container and throws if none is
        // there.
        for (Fragment page : chat.getSupportFragmentManager().getFragments()) {
            if (page instanceof ConversationContainerFragment) {
                return ((ConversationContainerFragment) page).getTopBar().findViewById(R.id.ivSecret);
            }
        }
        throw new AssertionError("no chat");
    }
}
