package com.zalmevel.app.huawei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.PushPhone.waitFor;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.zalmevel.app.businesskit.activity.EmptyActivity;
import com.zalmevel.app.businesskit.module.main.MainActivity;
import com.zalmevel.app.callkit.model.LaunchParams;
import com.zalmevel.app.businesskit.module.login.StartActivity;
import com.zalmevel.app.businesskit.util.LoginOutUtil;
import com.zalmevel.app.huawei.push.autoservice.IGetHuaweiPushInfoServiceImp;
import com.zalmevel.app.huawei.push.huawei.HuaweiPushService;
import com.zalmevel.app.util.Constants;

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

import standin.imengine.ImEngine;
import standin.imengine.ShadowIMSdkEngine;
import standin.server.StandInServer;
import testsupport.PushPhone;

/**
 * On a Huawei phone the start turns on HMS, whose token reaches the IM server with the device
 * (after login with the user's tag); log-out clears the tag. A pushed A/V invitation (etype 210)
 * opens the invitation screen at once; its cancel marks the channel; other pushes are ignored.
 */
@RunWith(RobolectricTestRunner.class)
public class HuaweiPushTest {
    private StandInServer server;
    private ImEngine engine;
    private Application app;
    private ServiceController<HuaweiPushService> service;

    @Before
    public void huaweiPhoneSignedInAsDemo() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = new StandInServer();
        PushPhone.signedInAsDemo("HUAWEI", server, app);
        engine = ShadowIMSdkEngine.engine();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void startTurnsOnHmsAndItsInvitationsOpenTheCallOrMarkItsCancel() throws Exception {
        Activity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // HMS hands its token to the app's push service, as the system starts it
        Intent tokenEvent = null;
        for (Intent started = shadowOf(app).getNextStartedService(); started != null; started = shadowOf(app).getNextStartedService()) {
            if ("com.huawei.push.action.MESSAGING_EVENT".equals(started.getAction())) {
                tokenEvent = started;
            }
        }
        String token = app.getSharedPreferences("hms_push_stub", Context.MODE_PRIVATE).getString("token", null);
        assertEquals(token, tokenEvent.getStringExtra("token"));
        deliver(tokenEvent);
        waitFor(() -> engine.deviceExtends() != null && engine.deviceExtends().contains(token)
                && "31001".equals(IGetHuaweiPushInfoServiceImp.getPushTag()));
        assertEquals(token, new JSONObject(engine.deviceExtends()).getString("devToken"));

        // an invitation opens the invitation screen at once, titled with the push's title
        shadowOf(app).clearNextStartedActivities();
        push("{\"title\":\"Bob calls\",\"imNotify\":{\"op_type\":\"0\",\"sname\":\"Bob\",\"dt\":[{\"notify\":{\"etype\":\"210\",\"content\":\"{\\\"channelId\\\":\\\"ch-1\\\"}\"}}]}}");
        Intent screen = shadowOf(app).getNextStartedActivity();
        assertEquals(EmptyActivity.class.getName(), screen.getComponent().getClassName());
        assertEquals("Bob calls", screen.getStringExtra("title"));
        assertTrue(screen.getStringExtra("imNotify").contains("ch-1"));
        assertTrue(ShadowToast.getTextOfLatestToast().length() > 0);

        // a cancel marks its channel, keeping the content; no screen
        push("{\"imMsg\":{\"op_type\":\"1\",\"dt\":[{\"notify\":{\"etype\":\"210\",\"content\":\"{\\\"channelId\\\":\\\"ch-2\\\"}\"}}]}}");
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals("ch-2", Constants.offlineCancleChannelId);
        assertEquals("ch-2", new JSONObject(Constants.offlineCancleChannelIdContent).getString("channelId"));

        // other pushes change nothing
        push("{\"imMsg\":{\"op_type\":\"0\",\"dt\":[{\"notify\":{\"etype\":\"200\",\"content\":\"{}\"}}]}}");
        push("{\"dt\":[{\"notify\":{\"etype\":\"210\"}}],\"op_type\":\"0\"}");
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals("ch-2", Constants.offlineCancleChannelId);

        // log-out clears the user's tag
        LoginOutUtil.quitLogin(start);
        ShadowLooper.idleMainLooper();
        assertEquals("", IGetHuaweiPushInfoServiceImp.getPushTag());
    }

    /** With the main screen up, a pushed invitation rings (the call service starts with it). */
    @Test
    public void aPushedInvitationRingsOverTheMainScreen() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.FOREGROUND_SERVICE);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(app).clearNextStartedActivities();
        push(PushPhone.invitation("imMsg", "ch-3"));
        LaunchParams call = PushPhone.ringsOverTheMainScreen(app, main, shadowOf(app).getNextStartedActivity());
        assertEquals("ch-3", call.channelId);
        assertEquals(1, call.callType);
    }

    /** HMS delivers a pass-through message with the URL-encoded payload to the app's running service. */
    private void push(String payload) throws Exception {
        deliver(new Intent("com.huawei.push.action.MESSAGING_EVENT").setClass(app, HuaweiPushService.class)
                .putExtra("event", "message").putExtra("data", URLEncoder.encode(payload, "utf-8")));
    }

    private void deliver(Intent intent) {
        if (service == null) {
            service = Robolectric.buildService(HuaweiPushService.class, intent).create();
        }
        service.withIntent(intent).startCommand(0, 1);
    }
}
