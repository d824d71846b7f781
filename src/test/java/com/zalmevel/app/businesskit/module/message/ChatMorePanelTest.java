package com.zalmevel.app.businesskit.module.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.ChatScreen.*;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.zalmevel.app.businesskit.R;
import com.zalmevel.app.businesskit.handwrite.activity.HandWriteActivity;
import com.zalmevel.app.businesskit.picture.PicturePreviewActivity;
import com.zalmevel.app.businesslib.module.login.client.LoginClient;
import com.zalmevel.app.businesslib.module.message.client.result.ChatOperationMenuResult;
import com.zalmevel.app.businesslib.result.LoginResult;
import com.zalmevel.app.callkit.view.PreCallActivity;
import com.zalmevel.app.imkit.CameraActivity;
import com.zalmevel.app.imkit.ContainerActivity;
import com.zalmevel.app.imkit.auth.BurnMessageManager;
import com.zalmevel.app.imlib.WeaverIMClient;
import com.zalmevel.app.imlib.callback.result.SecretConfigResult;
import com.zalmevel.app.imlib.domain.ChatTarget;
import com.zalmevel.app.imlib.domain.UIMessage;
import com.zalmevel.app.imlib.domain.mapper.MessageMapper;
import com.zalmevel.app.imlib.model.User;
import com.zalmevel.app.imlib.utils.IMUtils;
import com.zalmevel.app.util.activitymanager.AppActivityManager;
import com.zalmevel.app.util.cache.CacheAPI;
import com.zalmevel.app.util.cache.GsonUtil;
import com.zalmevel.app.util.toast.AppToast;
import com.zalmevel.app.web.BridgePage;
import com.zalmevel.app.web.offlineApp.OfflineAppManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.imengine.ShadowIMSdkEngine;
import standin.server.FileStore;
import standin.server.MessageApi;
import standin.server.StandInServer;
import testsupport.ChatScreen;
import testsupport.ImSession;
import testsupport.StandInSignIn;
import testsupport.Views;

/**
 * The chat's "+" panel: photo, shake, file, online file, drawing, dictated text and name card go out as messages;
 * anonymous mode in a group goes on and off; a call rings the picked members; the page items open their server pages.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChatMorePanelTest {
    private final List<String> events = new ArrayList<>();
    private StandInServer server;

    @Before
    public void logIn() throws Exception {
        ShadowIMSdkEngine.reset();
        server = new StandInServer();
        server.start(0);
        Application app = RuntimeEnvironment.getApplication();
        StandInSignIn.signInAsDemo(server, app);
        // the team's message settings (with calls on) and its people picker (a page of its base apps), as the app loads them
        server.content().setChatSwitch("videoCall", 1);
        ChatScreen.loadTeamMessageSettings();
        OfflineAppManager.getInstance().initBaseData(new JSONObject()
                .put("select", new JSONObject().put("id", "select").put("link_url", "/h5/select")), app, null);
        // the signed-in user, as the sign-in keeps it (the people picker's picks are of this company)
        LoginClient.getInstance().cacheLoginInfo(GsonUtil.getObject("{\"cid\":\"c1\",\"uid\":\"u1\"}", LoginResult.class));
        ShadowIMSdkEngine.engine().server().putUser("c1", "u1", "Alice");
        ShadowIMSdkEngine.engine().server().putUser("c1", "u2", "Bob");
        ShadowIMSdkEngine.engine().server().putUser("c1", "u3", "Carol");
        app.registerActivityLifecycleCallbacks(AppActivityManager.getInstance());
        ImSession.logIn(app, "c1", "u1", events);
    }

    @After
    public void stopServer() {
        CacheAPI.remove(ChatOperationMenuResult.class);
        server.stop();
    }

    /**
     * "拍照" sends the photo kept in its preview, "抖一抖" a shake, "文件" the picked file (one over the team's size
     * limit is refused), "名片" a card of the picked colleague.
     */
    @Test
    public void photoShakeFileAndNameCardGoOutInAPrivateChat() throws Exception {
        FragmentActivity screen = openChat(ChatTarget.getSingleMsgTarget("c1", "u2"));
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        clickMoreItem(screen, "拍照");
        Intent camera = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(CameraActivity.class.getName(), camera.getComponent().getClassName());
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK,
                new Intent().putExtra("EXTRA_MEDIA_PATH", photo.getPath()).putExtra("EXTRA_MEDIA_TYPE", 1));
        Intent preview = shadowOf(screen).getNextStartedActivityForResult().intent;
        Activity previewPage = Robolectric.buildActivity(PicturePreviewActivity.class, preview).setup().get();
        assertTrue(clickText(previewPage.getWindow().getDecorView(), "发送"));
        shadowOf(screen).receiveResult(preview, Activity.RESULT_OK, shadowOf(previewPage).getResultIntent());
        for (int i = 0; i < 60 && history("c1", "u2").isEmpty(); i++) {
            Thread.sleep(50);
            settle();
        }
        assertEquals("2", body(0).getString("type"));
        JSONObject img = body(0).getJSONArray("dt").getJSONObject(0).getJSONObject("img");
        assertEquals("40x30", img.getString("w") + "x" + img.getString("h"));

        clickMoreItem(screen, "抖一抖");
        assertEquals("9", body(0).getString("type"));

        // a file of 3 MB goes out; one over the team's limit (200 MB) is refused
        AppToast.init(RuntimeEnvironment.getApplication()); // as AppApplication does
        File huge = new File(RuntimeEnvironment.getApplication().getCacheDir(), "scan.pdf");
        try (RandomAccessFile out = new RandomAccessFile(huge, "rw")) {
            out.setLength(201L << 20);
        }
        pickFile(screen, "文件", huge);
        for (int i = 0; i < 100 && !"Could not get the file".equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(50);
            settle();
        }
        assertEquals("Could not get the file", ShadowToast.getTextOfLatestToast());
        huge.delete();
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "minutes.txt");
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            out.setLength(3L << 20);
            out.write("agenda: budget".getBytes("UTF-8"));
        }
        assertEquals(Intent.ACTION_GET_CONTENT, pickFile(screen, "文件", file).getAction());
        for (int i = 0; i < 200 && !"4".equals(body(0).getString("type")); i++) {
            Thread.sleep(50);
            settle();
        }
        JSONObject sent = body(0);
        assertEquals("4", sent.getString("type"));
        assertTrue(sent.toString(), sent.toString().contains("minutes.txt"));

        clickMoreItem(screen, "名片");
        settle();
        BridgePage.call(screen, "selectCallback", "{\"selectedIds\":[\"u3\"],\"selectedEIds\":[]}");
        for (int i = 0; i < 60 && !"20".equals(body(0).getString("type")); i++) {
            Thread.sleep(50);
            settle();
        }
        UIMessage card = new MessageMapper().transformMessage(history("c1", "u2").get(0));
        assertEquals(20, card.messageType);
        assertEquals(1, card.msgShareData.share_type);
        assertEquals("u3", card.msgShareData.share_uid);
        assertEquals("Carol", card.msgShareData.share_name);
    }

    /** With the team's file secrecy levels, "文件" asks for the file's level, and the upload carries the level picked. */
    @Test
    public void fileGoesOutWithTheSecrecyLevelPicked() throws Exception {
        MessageApi.of(server.sessions()).putDemoChatConfig("21001");
        ChatScreen.loadTeamMessageSettings();
        for (int i = 0; i < 60 && CacheAPI.getSyn(SecretConfigResult.class) == null; i++) {
            Thread.sleep(50); // the levels come with the team's message settings
            settle();
        }
        FragmentActivity screen = openChat(ChatTarget.getSingleMsgTarget("c1", "u2"));
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "salaries.txt");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("q3 salaries".getBytes("UTF-8"));
        }
        pickFile(screen, "文件", file);
        settle();
        View ask = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(clickText(ask, "公开")); // the level shown opens the list of levels
        assertTrue(clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "机密"));
        assertTrue(clickText(ask, "确定"));
        for (int i = 0; i < 60 && history("c1", "u2").isEmpty(); i++) {
            Thread.sleep(50);
            settle();
        }
        String fileId = body(0).getJSONArray("dt").getJSONObject(0).getJSONObject("file").getString("id");
        assertEquals("3", FileStore.of(server.sessions()).secretLevel(fileId));
    }

    /** "匿名" in a group that allows it: the top bar shows the alias the server gave Alice until she leaves the mode. */
    @Test
    public void anonymousModeGoesOnAndOffInAGroup() throws Exception {
        ShadowIMSdkEngine.engine().server().putGroup(85L, "Feedback", "c1", "u2", "c1|u1").onOff |= 1;
        FragmentActivity screen = openChat(ChatTarget.getGroupMsgTarget(85L));
        clickMoreItem(screen, "匿名");
        assertTrue(WeaverIMClient.getInstance().isAnonymousEnable(85L));
        assertTrue(hasShownText(screen.getWindow().getDecorView(), "匿名-Anonymous 1"));

        clickMoreItem(screen, "退出匿名");
        assertFalse(WeaverIMClient.getInstance().isAnonymousEnable(85L));
        assertFalse(hasShownText(screen.getWindow().getDecorView(), "匿名-Anonymous 1"));
    }

    /** "关注", "群接龙", and the team's configured "必达", "常用语" and "多人消息" open the server's pages for this group. */
    @Test
    public void pageItemsOpenTheirPagesForTheGroup() throws Exception {
        // the team's "+" menu configuration, as the app keeps it
        String item = ",\"attr\":1,\"groupDetail\":[],\"singleDetail\":[]}";
        CacheAPI.save(GsonUtil.getObject("{\"data\":[{\"func\":-8,\"showOrder\":1" + item + ",{\"func\":-14,\"showOrder\":2"
                + item + ",{\"func\":-11,\"showOrder\":3" + item + ",{\"func\":-12,\"name\":\"常用语\",\"showOrder\":4" + item
                + ",{\"func\":-26,\"name\":\"多人消息\",\"showOrder\":5" + item + "]}", ChatOperationMenuResult.class));
        ShadowIMSdkEngine.engine().server().putGroup(86L, "Lunch", "c1", "u2", "c1|u1");
        FragmentActivity screen = openChat(ChatTarget.getGroupMsgTarget(86L));
        clickMoreItem(screen, "关注");
        assertTrue(startedPage().endsWith("/sp/im/message/watch"));
        clickMoreItem(screen, "群接龙");
        assertTrue(startedPage().endsWith("/sp/im/solitaire/create?gid=86"));
        clickMoreItem(screen, "必达");
        assertTrue(startedPage().endsWith("/api/im/ding/create?id=86&type=2"));
        clickMoreItem(screen, "常用语");
        assertTrue(startedPage().endsWith("/sp/im/commonWords"));
        clickMoreItem(screen, "多人消息");
        assertTrue(startedPage().endsWith("/api/im/multiMsg/create?groupId=86&pageType=1"));
    }

    /** "阅后即焚" from the team's menu: a text typed then goes out as a burn message that reads back as text. */
    @Test
    public void burnModeSendsTextAsABurnMessage() throws Exception {
        CacheAPI.save(GsonUtil.getObject("{\"data\":[{\"func\":-24,\"name\":\"阅后即焚\",\"showOrder\":1,\"attr\":1,\"groupDetail\":[],"
                + "\"singleDetail\":[]}]}", ChatOperationMenuResult.class));
        FragmentActivity screen = openChat(ChatTarget.getSingleMsgTarget("c1", "u2"));
        clickMoreItem(screen, "阅后即焚");
        // the first time the mode explains itself
        assertTrue(clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "知道了"));
        send(screen, "see you at 5");
        JSONObject sent = body(0);
        assertEquals("27", sent.getString("type"));
        assertEquals("1", sent.getString("typeBak"));
        assertEquals("1", sent.getString("des"));
        UIMessage shown = new MessageMapper().transformMessage(history("c1", "u2").get(0));
        assertEquals(1, shown.messageType);
        assertEquals("see you at 5", shown.content);
    }

    /** A burn message from Bob, once Alice has the chat open (read), counts down and is burnt. */
    @Test
    public void aReadBurnMessageIsBurntWhenItsTimeRunsOut() throws Exception {
        ShadowIMSdkEngine.engine().sendBodyFromUser("c1", "u2", "c1", "u1",
                "{\"type\":\"27\",\"typeBak\":\"1\",\"des\":\"1\",\"dt\":[{\"txt\":{\"v\":\"the code is 42\"}}]}");
        settle();
        FragmentActivity screen = openChat(ChatTarget.getSingleMsgTarget("c1", "u2"));
        assertTrue(row(screen, "the code is 42") != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(BurnMessageManager.BURN_SECONDS + 1));
        settle();
        assertEquals(null, row(screen, "the code is 42"));
        assertTrue(history("c1", "u2").isEmpty());
    }

    /**
     * The built-in "在线文件" sends the picked document as an online (co-operative) file whose bubble shows its size,
     * "涂鸦" the drawing made on the pad, "语音输入" the text edited and sent on the dictation page.
     */
    @Test
    public void onlineFileHandwritingAndVoiceInputGoOutInAPrivateChat() throws Exception {
        FragmentActivity screen = openChat(ChatTarget.getSingleMsgTarget("c1", "u2"));
        File doc = new File(RuntimeEnvironment.getApplication().getCacheDir(), "plan.docx");
        try (RandomAccessFile out = new RandomAccessFile(doc, "rw")) {
            out.setLength(2L << 20);
            out.write("q3 plan".getBytes("UTF-8"));
        }
        pickFile(screen, "在线文件", doc);
        for (int i = 0; i < 200 && history("c1", "u2").isEmpty(); i++) {
            Thread.sleep(50);
            settle();
        }
        UIMessage online = new MessageMapper().transformMessage(history("c1", "u2").get(0));
        assertEquals(4, online.messageType);
        assertTrue(IMUtils.isCooperateFileMsg(online));
        layOut(Views.find(screen.getWindow().getDecorView(), RecyclerView.class));
        assertTrue(hasShownText(screen.getWindow().getDecorView(), "2.00MB")); // the bubble shows its size

        clickMoreItem(screen, "涂鸦");
        Intent pad = shadowOf(screen).getNextStartedActivityForResult().intent;
        HandWriteActivity page = Robolectric.buildActivity(HandWriteActivity.class, pad).setup().get();
        View sheet = ((ViewGroup) page.findViewById(R.id.hand_write_pad_container)).getChildAt(0);
        sheet.layout(0, 0, 600, 300);
        sheet.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 40, 150, 0));
        sheet.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 300, 80, 0));
        sheet.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 560, 220, 0));
        page.findViewById(R.id.hand_write_done).performClick();
        shadowOf(screen).receiveResult(pad, Activity.RESULT_OK, shadowOf(page).getResultIntent());
        for (int i = 0; i < 60 && !"2".equals(body(0).getString("type")); i++) {
            Thread.sleep(50);
            settle();
        }
        assertEquals("2", body(0).getString("type"));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        clickMoreItem(screen, "语音输入");
        Intent voice = shadowOf(screen).getNextStartedActivityForResult().intent;
        Activity dictation = Robolectric.buildActivity(ContainerActivity.class, voice).setup().get();
        ((EditText) dictation.findViewById(com.zalmevel.app.imkit.R.id.input_edittext)).setText("on my way");
        dictation.findViewById(com.zalmevel.app.imkit.R.id.voice_send).performClick();
        shadowOf(screen).receiveResult(voice, Activity.RESULT_OK, shadowOf(dictation).getResultIntent());
        settle();
        assertEquals("on my way", new MessageMapper().transformMessage(history("c1", "u2").get(0)).content);
    }

    /**
     * In a group, "视频通话" rings the members picked in the people picker, "统计助手" opens the page the server
     * links for this group, and a link item of the team's menu opens its address.
     */
    @Test
    public void callStatisticsAndTeamLinkFromAGroup() throws Exception {
        String item = ",\"attr\":1,\"groupDetail\":[],\"singleDetail\":[]}";
        CacheAPI.save(GsonUtil.getObject("{\"data\":[{\"func\":-15,\"showOrder\":1" + item + ",{\"func\":-16,\"showOrder\":2"
                + item + ",{\"func\":1,\"name\":\"周报\",\"linkUrl\":\"https://reports.example/weekly\",\"showOrder\":3"
                + item + "]}", ChatOperationMenuResult.class));
        ShadowIMSdkEngine.engine().server().putGroup(87L, "Ops", "c1", "u1", "c1|u2", "c1|u3");
        FragmentActivity screen = openChat(ChatTarget.getGroupMsgTarget(87L));
        clickMoreItem(screen, "视频通话");
        BridgePage.call(screen, "selectCallback", "{\"selectedIds\":[\"u1\",\"u2\",\"u3\"],\"selectedEIds\":[]}");
        settle();
        Intent ring = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PreCallActivity.class.getName(), ring.getComponent().getClassName());
        List<User> users = ring.getParcelableArrayListExtra("EXTRA_USERS");
        assertTrue(users.toString(), users.contains(new User("c1", "u2")) && users.contains(new User("c1", "u3")));

        clickMoreItem(screen, "统计助手");
        settle();
        String statistics = startedPage();
        assertTrue(statistics, statistics.contains("/mobile/im/link?type=2&param=") && statistics.contains("87"));
        clickMoreItem(screen, "周报");
        assertEquals("https://reports.example/weekly", startedPage());
    }

    /** The address of the web page the chat opened last. */
    /** Taps the "+" item that picks a file and picks the file in the system picker it opens; returns the picker's intent. */
    private static Intent pickFile(FragmentActivity screen, String item, File file) throws Exception {
        clickMoreItem(screen, item);
        Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        return picker;
    }

    private static String startedPage() {
        Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.zalmevel.app.web.WebViewActivity", page.getComponent().getClassName());
        return page.getStringExtra("url");
    }

    /** The body of the n-th newest message of Alice's chat with Bob. */
    private static JSONObject body(int n) throws Exception {
        return new JSONObject(history("c1", "u2").get(n).getMsg());
    }
}
