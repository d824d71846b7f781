/*
 * Bob (c1/u2) invites Alice (c1/u1) through CallSession.remindFrom. Each test then answers,
 * refuses, lets the invitation time out, receives a cancel, hang-up or second invitation, or
 * switches to audio. It checks the call status, the RTC channel accounts, the vibrator and what
 * was sent to Bob or Carol. ring starts every scenario and fills channel and call. fromBanner
 * clicks a banner button and opens the call screen that follows.
 */
package com.zalmevel.app.callkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.CallSession.sentTo;
import static testsupport.ImSession.settle;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.zalmevel.app.businesskit.activity.EmptyActivity;
import com.zalmevel.app.callkit.model.CallData;
import com.zalmevel.app.callkit.view.CallActivity;
import com.zalmevel.app.callkit.view.CallMiniWindow;
import com.zalmevel.app.callkit.widget.floatwindow.FloatWindow;
import com.zalmevel.app.imlib.model.User;
import com.zalmevel.app.util.cache.GsonUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import standin.imengine.ShadowIMSdkEngine;
import testsupport.CallSession;
import standin.rtc.ShadowRtcEngineImpl;

/**
 * An invitation from Bob (u2) reaches Alice (u1) as a strong remind over IM: it rings with the
 * banner on top; accept joins the channel, refuse / busy / cancel / hang-up / switch to audio signal the other side.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class IncomingCallTest {
    private static final User ALICE = new User("c1", "u1");
    private static final User BOB = new User("c1", "u2");
    private static final User CAROL = new User("c1", "u3");

    private final List<String> events = new ArrayList<>();
    private Application app;
    private String channel;
    private CallService call;

    @Before
    public void logIn() throws Exception {
        app = RuntimeEnvironment.getApplication();
        CallSession.logInAlice(app, events);
        // Leaves a resumed activity in the foreground before each invitation arrives.
        Robolectric.buildActivity(FragmentActivity.class).setup();
    }

    @Test
    public void acceptFromTheBannerJoinsTheChannelAndThePeersHangUpEndsTheCall() throws Exception {
        ring(1);
        assertTrue("rings", shadowOf(vibrator()).isVibrating());
        CallActivity screen = fromBanner(R.id.iv_video_meeting_receive_calling_accept);
        // startedServices drains every remaining recorded service intent, so it is read only once.
        assertTrue("ringtone service", startedServices().contains(CallSoundService.class.getName()));
        assertEquals(3, call.getStatus());
        // Bob's account comes first and Alice's is added on accepting, and a message containing
        // "2" went to Bob.
        assertEquals(Arrays.asList("c1_u2", "c1_u1"), ShadowRtcEngineImpl.accounts(channel));
        assertTrue(sentTo(BOB).toString(), sentTo(BOB).contains("2"));
        assertFalse("ringing stops", shadowOf(vibrator()).isVibrating());

        // the call screen and the mini window count the seconds since the call connected (wall-clock time)
        Thread.sleep(1100);
        // The real sleep moves the wall clock and the looper idle runs the one-second tick. 00:01
        // to 00:03 is accepted to allow for a slow run.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        String shown = ((TextView) screen.findViewById(R.id.tv_call_time)).getText().toString();
        assertTrue(shown, shown.matches("00:0[1-3]"));
        // With overlay permission, minimizing shows the mini window, which keeps counting; after
        // another second, 00:02 to 00:05 is accepted.
        ShadowSettings.setCanDrawOverlays(true);
        View minimize = screen.findViewById(R.id.iv_minimize);
        long now = SystemClock.uptimeMillis();
        minimize.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        minimize.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        Thread.sleep(1000);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        shown = ((TextView) FloatWindow.get(CallMiniWindow.TAG).getView().findViewById(R.id.text)).getText().toString();
        assertTrue(shown, shown.matches("00:0[2-5]"));

        // Bob's hang-up message and his leaving the channel together end the call. The result is
        // status 4, an empty channel and the peer-hung-up tip.
        fromBob(CallData.hangout(channel));
        ShadowRtcEngineImpl.leaveRemote(channel, "c1_u2");
        settle();
        assertEquals(4, call.getStatus());
        assertEquals(Collections.emptyList(), ShadowRtcEngineImpl.accounts(channel));
        assertEquals(app.getString(R.string.callkit_peer_hung_up), tip(screen));
    }

    @Test
    public void rejectFromTheBannerTellsTheCaller() throws Exception {
        ring(1);
        // Refusing sends a message containing "32" to Bob and ends the call without Alice joining,
        // so only Bob stays in the channel.
        CallActivity screen = fromBanner(R.id.iv_video_meeting_receive_calling_reject);
        assertEquals(4, call.getStatus());
        assertTrue(sentTo(BOB).toString(), sentTo(BOB).contains("32"));
        assertEquals(Collections.singletonList("c1_u2"), ShadowRtcEngineImpl.accounts(channel));
        assertFalse(shadowOf(vibrator()).isVibrating());
        assertNotNull(screen);
    }

    @Test
    public void theCallersCancelEndsTheRinging() throws Exception {
        ring(1);
        // After markRunning and the cancel, the status is 4, the static banner reference is
        // cleared and the ringing stops.
        CallSession.markRunning(app);
        CallSession.remindFrom(BOB, "Bob", ALICE, 1, CallData.cancel(channel));
        settle();
        assertEquals(4, call.getStatus());
        assertNull("banner gone", CallService.dialog);
        assertFalse(shadowOf(vibrator()).isVibrating());
    }

    @Test
    public void anUnansweredInvitationStopsRingingAfterAMinute() throws Exception {
        // idleMainLooper advances the looper clock. After 59 seconds the status is still 2; two
        // more seconds pass the timeout and end the call.
        ring(2);
        ShadowLooper.idleMainLooper(59, TimeUnit.SECONDS);
        assertEquals(2, call.getStatus());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        settle();
        assertEquals(4, call.getStatus());
        assertFalse(shadowOf(vibrator()).isVibrating());
    }

    /** A tapped notification's invisible screen (EmptyActivity) is on top when the invitation comes in: it rings. */
    @Test
    public void anInvitationArrivingOverTheNotificationsScreenRings() throws Exception {
        // create only, so EmptyActivity is created but not resumed when the invitation arrives.
        Robolectric.buildActivity(EmptyActivity.class).create();
        ring(1);
        assertTrue("rings", shadowOf(vibrator()).isVibrating());
    }

    @Test
    public void aSecondInvitationDuringACallIsAnsweredBusy() throws Exception {
        ring(1);
        fromBanner(R.id.iv_video_meeting_receive_calling_accept);
        assertEquals(3, call.getStatus());
        CallSession.markRunning(app);

        // Carol's invitation to a new channel comes as a plain IM transport during the call. The
        // one transport back to Carol must be of type "6" for that channel, while the first call
        // keeps status 3 and both accounts.
        CallData second = CallData.inviteUserMsg(CAROL, Arrays.asList(CAROL, ALICE), 1, "c2_" + System.nanoTime(),
                app.getString(R.string.agora_app_id), "token", CAROL, "1");
        ShadowIMSdkEngine.engine().transportFromUser("c1", "u3", "c1", "u1", GsonUtil.toJson(second));
        settle();
        List<JSONObject> toCarol = ShadowIMSdkEngine.engine().server().transportsOf("c1", "u3");
        assertEquals(1, toCarol.size());
        CallData answer = GsonUtil.getObject(toCarol.get(0).getString("content"), CallData.class);
        assertEquals("6", answer.msgType);
        assertEquals(second.channelId, answer.channelId);
        assertEquals("still in the first call", 3, call.getStatus());
        assertEquals(Arrays.asList("c1_u2", "c1_u1"), ShadowRtcEngineImpl.accounts(channel));
    }

    @Test
    public void switchingAVideoCallToAudioTellsThePeer() throws Exception {
        ring(2);
        CallActivity screen = fromBanner(R.id.iv_video_meeting_receive_calling_accept);
        assertEquals(3, call.getStatus());
        // After accepting a ring(2) invitation, the top button layout sends a message containing
        // "5" to Bob, and the call stays at status 3.
        screen.findViewById(R.id.top_btn_layout).performClick();
        settle();
        assertTrue(sentTo(BOB).toString(), sentTo(BOB).contains("5"));
        assertEquals(3, call.getStatus());
    }

    /** Bob's app invites Alice (a strong remind over IM); the call service starts ringing and shows the banner. */
    private void ring(int callType) throws Exception {
        // Bob joins the new channel before inviting, so his account is first in the accounts list.
        channel = "c1_u2_" + System.nanoTime();
        ShadowRtcEngineImpl.joinRemote(channel, "c1_u2");
        CallSession.remindFrom(BOB, "Bob", ALICE, 0, CallData.inviteUserMsg(BOB, Arrays.asList(BOB, ALICE), callType,
                channel, app.getString(R.string.agora_app_id), "token", BOB, "1"));
        settle();
        call = CallSession.start(app, shadowOf(app).getNextStartedService());
        assertEquals(2, call.getStatus());
        // CallService.dialog is static, so the banner is checked without a reference from the
        // service.
        assertNotNull("banner", CallService.dialog);
        assertTrue(CallService.dialog.isAdded());
    }

    /** Taps a button of the banner and opens the call screen it starts. */
    private CallActivity fromBanner(int button) throws Exception {
        CallService.dialog.getView().findViewById(button).performClick();
        settle();
        return CallSession.openScreen(shadowOf(app).getNextStartedActivity());
    }

    private List<String> startedServices() {
        List<String> names = new ArrayList<>();
        // Each getNextStartedService call removes one intent from the shadow's queue; the loop
        // ends on null.
        for (Intent next; (next = shadowOf(app).getNextStartedService()) != null; ) {
            names.add(next.getComponent().getClassName());
        }
        return names;
    }

    /**
     * Sends the data as a plain IM transport from u2 to u1, not through CallSession.remindFrom.
     */
    private void fromBob(CallData data) {
        ShadowIMSdkEngine.engine().transportFromUser("c1", "u2", "c1", "u1", GsonUtil.toJson(data));
    }

    private Vibrator vibrator() {
        return (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
    }

    private static String tip(CallActivity screen) {
        return ((TextView) screen.findViewById(R.id.tv_tip)).getText().toString();
    }
}
