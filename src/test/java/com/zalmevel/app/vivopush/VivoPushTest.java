package com.zalmevel.app.vivopush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.PushPhone.waitFor;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import com.dalromex.service.ICallKitAdapter;
import com.dalromex.service.ICallKitService;
import com.dalromex.service.VoipCall;
import com.dalromex.service.data.CallKitConstants;
import com.zalmevel.app.businesskit.module.login.StartActivity;
import com.zalmevel.app.businesskit.util.LoginOutUtil;
import com.zalmevel.app.util.cache.AppCacheUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import standin.imengine.ImEngine;
import standin.imengine.ShadowIMSdkEngine;
import standin.server.StandInServer;
import testsupport.PushPhone;
import testsupport.OsCallProvider;

/**
 * On a vivo phone the start registers vivo push (its regId reaches the IM server) and the VoIP
 * call service; a pushed call (etype 210) rings on the system call screen. Answer brings the app
 * up, reject tells the caller, no answer in 59 s ends the call, a cancel push ends it; other pushes
 * are ignored. The system hears whether the app is in front. Log-out turns vivo push off.
 */
@RunWith(RobolectricTestRunner.class)
public class VivoPushTest {
    private StandInServer server;
    private ImEngine engine;
    private Application app;
    private final OsCallService os = new OsCallService();

    @Before
    public void vivoPhoneSignedInAsDemo() throws Exception {
        app = RuntimeEnvironment.getApplication();
        OsCallProvider.install();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName("com.os.callservice", "com.os.callservice.voip.CallService"), os);
        server = new StandInServer();
        PushPhone.signedInAsDemo("vivo", server, app);
        engine = ShadowIMSdkEngine.engine();
        engine.server().putUser("21001", "31002", "Alice Chen");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void startRegistersVivoPushAndPushedCallsRingOnTheSystemCallScreen() throws Exception {
        ActivityController<StartActivity> shown = Robolectric.buildActivity(StartActivity.class).setup();
        Activity start = shown.get();
        waitFor(() -> regId() != null && engine.deviceExtends() != null && engine.deviceExtends().contains(regId()));
        assertEquals(regId(), new JSONObject(engine.deviceExtends()).getString("devToken"));
        assertEquals(regId(), AppCacheUtils.get("KEY_VIVO_TOKEN", ""));

        // a call from Alice rings on the system call screen, with her name; answering brings the app up
        call("m1", "0", "ch-1", "210");
        waitFor(() -> os.adapter != null && "ch-1".equals(os.incoming));
        assertEquals("Alice Chen", os.incomingName);
        shadowOf(app).clearNextStartedActivities();
        os.adapter.answerCall("ch-1");
        waitFor(() -> Integer.valueOf(7).equals(os.states.get("ch-1")) && shadowOf(app).peekNextStartedActivity() != null);
        Intent front = shadowOf(app).getNextStartedActivity();
        assertNotNull(front.getComponent());
        assertEquals(app.getPackageName(), front.getComponent().getPackageName());

        // rejecting the next call tells Alice
        call("m2", "0", "ch-2", "210");
        waitFor(() -> "ch-2".equals(os.incoming));
        os.adapter.rejectCall("ch-2");
        waitFor(() -> refusals("ch-2") == 1);
        callKitThreadIdle();
        assertEquals(Integer.valueOf(7), os.states.get("ch-2"));

        // a call within the refuse's follow-up checks of the IM connection (3 s) that nobody answers
        // ends after 59 s; a cancel push ends a ringing call; other pushes are ignored
        call("m3", "0", "ch-3", "210");
        waitFor(() -> "ch-3".equals(os.incoming));
        ShadowLooper.idleMainLooper(58, TimeUnit.SECONDS);
        assertEquals(null, os.states.get("ch-3"));
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(Integer.valueOf(7), os.states.get("ch-3"));
        call("m4", "0", "ch-4", "210");
        waitFor(() -> "ch-4".equals(os.incoming));
        call("m5", "1", "ch-4", "210");
        waitFor(() -> Integer.valueOf(7).equals(os.states.get("ch-4")));
        call("m6", "0", "ch-5", "200");
        ShadowLooper.idleMainLooper();
        assertEquals("ch-4", os.incoming);

        // the system call screen hears whether the app is in front
        shown.pause().stop();
        assertEquals(Boolean.FALSE, os.foreground);
        shown.start();
        assertEquals(Boolean.TRUE, os.foreground);

        // log-out turns vivo push off
        LoginOutUtil.quitLogin(start);
        ShadowLooper.idleMainLooper();
        assertTrue(!app.getSharedPreferences("vivo_push_stub", Context.MODE_PRIVATE).getBoolean("on", true));
    }

    private String regId() {
        return app.getSharedPreferences("vivo_push_stub", Context.MODE_PRIVATE).getString("regid", null);
    }

    /** The call kit hands the system's answers to its own thread; lets it finish the reject. */
    private static void callKitThreadIdle() {
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if ("call_sdk".equals(looper.getThread().getName())) {
                shadowOf(looper).idle();
            }
        }
    }

    /** Refuse messages of a channel that reached Alice. */
    private int refusals(String channel) throws Exception {
        int n = 0;
        for (JSONObject message : engine.server().transportsOf("21001", "31002")) {
            n += message.toString().contains("\\\"32\\\"") && message.toString().contains(channel) ? 1 : 0;
        }
        return n;
    }

    /** vivo push hands the app's receiver a VoIP call message (URL-encoded JSON). */
    private void call(String msgId, String opType, String channel, String etype) throws Exception {
        String content = "{\"channelId\":\"" + channel + "\",\"type\":\"1\",\"sessionType\":\"0\","
                + "\"memberList\":[{\"cid\":\"21001\",\"uid\":\"31002\"}]}";
        JSONObject notify = new JSONObject().put("etype", etype).put("content", content);
        JSONObject payload = new JSONObject().put("op_type", opType).put("sname", "Alice Chen")
                .put("dt", new org.json.JSONArray().put(new JSONObject().put("notify", notify)));
        Intent intent = new Intent("com.vivo.pushclient.action.RECEIVE").putExtra("event", "call")
                .putExtra("msg_id", msgId).putExtra("data", URLEncoder.encode(payload.toString(), "utf-8"));
        new PushMessageReceiverImpl().onReceive(app, intent);
        ShadowLooper.idleMainLooper();
    }

    /** The OS's call service as the vendor's system would answer the binding. */
    private static class OsCallService extends ICallKitService.Stub {
        volatile ICallKitAdapter adapter;
        volatile String incoming;
        volatile String incomingName;
        volatile Boolean foreground;
        final Map<String, Integer> states = new ConcurrentHashMap<>();

        @Override public void setCallKitAdapter(ICallKitAdapter adapter, String packageName) { this.adapter = adapter; }
        @Override public void sendCallKitEvent(int event, Bundle bundle) {
            if (event == CallKitConstants.EVENT_UPDATE_UI_CHANGE) {
                foreground = bundle.getBoolean(CallKitConstants.EXTRA_VOIP_IS_FOREGROUND);
            }
        }
        @Override public void reportIncomingCall(VoipCall call) { incomingName = call.getUserName(); incoming = call.getCallId(); }
        @Override public void reportOutgoingCall(VoipCall call) { }
        @Override public void reportCallState(String callId, int state) { states.put(callId, state); }
        @Override public void reportCallType(String callId, int type) { }
        @Override public void reportMute(String callId, boolean mute) { }
        @Override public void reportCallAudioRoute(String callId, int route, int supportRoute) { }
        @Override public void reportCallError(String callId, int error, String message) { }
    }
}
