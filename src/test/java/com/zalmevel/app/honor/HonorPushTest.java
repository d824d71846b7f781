package com.zalmevel.app.honor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.PushPhone.waitFor;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.app.Notification;
import android.app.NotificationManager;

import com.zalmevel.app.businesskit.activity.EmptyActivity;
import com.zalmevel.app.businesskit.module.main.MainActivity;
import com.zalmevel.app.callkit.model.CallData;
import com.zalmevel.app.callkit.model.LaunchParams;
import com.zalmevel.app.imlib.model.User;
import com.zalmevel.app.businesskit.module.login.StartActivity;
import com.zalmevel.app.businesskit.util.LoginOutUtil;
import com.zalmevel.app.honor.push.honor.MyHonorMsgService;
import com.zalmevel.app.util.Constants;
import com.zalmevel.app.util.bean.AppVoipStatus;
import com.zalmevel.app.util.cache.AppCacheUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.imengine.ImEngine;
import standin.imengine.ShadowIMSdkEngine;
import standin.server.StandInServer;
import testsupport.CallSession;
import testsupport.PushPhone;

/**
 * On an Honor phone the start registers Honor push and the token reaches the IM server with the
 * device; log-out drops it. A pushed A/V invitation (etype 210) opens the invitation screen a
 * second later; its cancel beats it; other pushes are ignored.
 */
@RunWith(RobolectricTestRunner.class)
public class HonorPushTest {
    private StandInServer server;
    private ImEngine engine;
    private Application app;
    private final List<AppVoipStatus> cancels = new ArrayList<>();
    private ServiceController<MyHonorMsgService> service;

    @Before
    public void honorPhoneSignedInAsDemo() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = new StandInServer();
        PushPhone.signedInAsDemo("HONOR", server, app);
        engine = ShadowIMSdkEngine.engine();
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        server.stop();
    }

    @Subscribe
    public void onVoip(AppVoipStatus status) {
        cancels.add(status);
    }

    @Test
    public void startRegistersHonorPushAndItsInvitationsOpenOrCancelTheCall() throws Exception {
        Activity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        String token = app.getSharedPreferences("hihonor_push_stub", Context.MODE_PRIVATE).getString("token", null);
        waitFor(() -> token != null && engine.deviceExtends() != null && engine.deviceExtends().contains(token));
        assertEquals(token, new JSONObject(engine.deviceExtends()).getString("devToken"));

        // an invitation: the invitation screen a second later, with the IM message and the caller
        shadowOf(app).clearNextStartedActivities();
        push("{\"imMsg\":{\"op_type\":\"0\",\"sname\":\"Bob\",\"dt\":[{\"notify\":{\"etype\":\"210\",\"content\":\"{\\\"channelId\\\":\\\"ch-1\\\"}\"}}]}}");
        assertNull(shadowOf(app).getNextStartedActivity());
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        Intent screen = shadowOf(app).getNextStartedActivity();
        assertEquals(EmptyActivity.class.getName(), screen.getComponent().getClassName());
        assertEquals("Bob", screen.getStringExtra("title"));
        assertEquals("ch-1", new JSONObject(new JSONObject(screen.getStringExtra("imMsg")).getJSONArray("dt")
                .getJSONObject(0).getJSONObject("notify").getString("content")).getString("channelId"));
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().length() > 0);

        // an invitation cancelled within the second: no screen, the channel is marked cancelled
        push("{\"imNotify\":{\"op_type\":\"0\",\"sname\":\"Bob\",\"dt\":[{\"notify\":{\"etype\":\"210\",\"content\":\"{\\\"channelId\\\":\\\"ch-2\\\"}\"}}]}}");
        push("{\"imNotify\":{\"op_type\":\"1\",\"dt\":[{\"notify\":{\"etype\":\"210\",\"content\":\"{\\\"channelId\\\":\\\"ch-2\\\"}\"}}]}}");
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals("ch-2", Constants.offlineCancleChannelId);
        assertEquals(1, cancels.size());
        assertTrue(cancels.get(0).forceCancel);

        // another kind of push, and a push that is no IM message, change nothing
        push("{\"imMsg\":{\"op_type\":\"0\",\"dt\":[{\"notify\":{\"etype\":\"200\",\"content\":\"{}\"}}]}}");
        push("{\"hello\":1}");
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(1, cancels.size());

        // log-out drops the token here and at Honor
        LoginOutUtil.quitLogin(start);
        ShadowLooper.idleMainLooper();
        assertEquals("", AppCacheUtils.get("KEY_HONOR_TOKEN", ""));
        assertFalse(app.getSharedPreferences("hihonor_push_stub", Context.MODE_PRIVATE).contains("token"));
    }

    /** With the main screen up, a pushed invitation rings (the call service starts with it). */
    @Test
    public void aPushedInvitationRingsOverTheMainScreen() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.FOREGROUND_SERVICE);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(app).clearNextStartedActivities();
        push(PushPhone.invitation("imNotify", "ch-3"));
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        LaunchParams call = PushPhone.ringsOverTheMainScreen(app, main, shadowOf(app).getNextStartedActivity());
        assertEquals("ch-3", call.channelId);
        assertEquals(1, call.callType);
    }

    /**
     * The app not running, a pushed invitation rings after the start, under the caller's name;
     * without the main screen, the tap on the notice of a call's remind rings it after the start too.
     */
    @Test
    public void withoutTheMainScreenAPushedInvitationAndARemindNoticeRingAfterTheStart() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.FOREGROUND_SERVICE);
        push(PushPhone.invitation("imMsg", "ch-4"));
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals("ch-4", PushPhone.ringsAfterTheStart(app, shadowOf(app).getNextStartedActivity()).channelId);
        assertEquals("Bob", PushPhone.bannerName()); // the caller's name, not the id

        PushPhone.closeMainScreen();
        User bob = new User("21001", "31002");
        CallSession.remindFrom(bob, "Bob", new User("21001", "31001"), 0, CallData.inviteUserMsg(bob,
                Arrays.asList(bob, new User("21001", "31001")), 1, "ch-5", "app-id", "token", bob, "1"));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent[] notice = new Intent[1];
        waitFor(() -> {
            for (Notification shown : shadowOf(manager).getAllNotifications()) {
                notice[0] = shown.contentIntent == null ? notice[0] : shadowOf(shown.contentIntent).getSavedIntent();
            }
            return notice[0] != null;
        });
        while (shadowOf(app).getNextStartedService() != null) {
            // the call the remind rang at once, with no screen to show it on
        }
        assertEquals("ch-5", PushPhone.ringsAfterTheStart(app, notice[0]).channelId);
    }

    /** Honor delivers a data message (type 0) with the URL-encoded payload to the app's running service. */
    private void push(String payload) throws Exception {
        Intent intent = new Intent("com.hihonor.push.action.MESSAGING_EVENT").setClass(app, MyHonorMsgService.class)
                .putExtra("event", "message").putExtra("type", 0).putExtra("data", URLEncoder.encode(payload, "utf-8"));
        if (service == null) {
            service = Robolectric.buildService(MyHonorMsgService.class, intent).create();
        }
        service.withIntent(intent).startCommand(0, 1);
    }
}
