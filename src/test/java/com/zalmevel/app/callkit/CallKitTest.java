/*
 * Three independent Robolectric tests of the call kit. The first minimizes an outgoing one-to-one
 * call into the floating mini window and restores the screen by tapping it. The second loads the
 * call-kit services through EmobileServiceLoader and drives ringing in vibrate mode. The third
 * binds CallKitManager to a system call service, so that calls made on the adapter the service
 * receives come back to a registered CallKitCallBack. OsCallService keeps the adapter and incoming
 * call id it is handed. RecordingCallBack logs each callback and counts down a latch.
 */
package com.zalmevel.app.callkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.CallSession.click;
import static testsupport.ImSession.settle;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.dalromex.service.CallKitCallBack;
import com.dalromex.service.CallKitManager;
import com.dalromex.service.ICallKitAdapter;
import com.dalromex.service.ICallKitService;
import com.dalromex.service.VoipCall;
import com.zalmevel.app.callkit.autoservice.CallKitService;
import com.zalmevel.app.callkit.view.CallActivity;
import com.zalmevel.app.callkit.view.CallMiniWindow;
import com.zalmevel.app.callkit.view.PreCallActivity;
import com.zalmevel.app.callkit.widget.floatwindow.FloatWindow;
import com.zalmevel.app.callkit.widget.floatwindow.IFloatWindow;
import com.zalmevel.app.imlib.autoservice.IVideoCallBackService;
import com.zalmevel.app.imlib.domain.ChatTarget;
import com.zalmevel.app.imlib.model.User;
import com.zalmevel.app.util.autoservice.EmobileServiceLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import testsupport.CallSession;
import testsupport.OsCallProvider;

/** The mini window of a running call, the call-kit services the app loads, and the OS call service bridge. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CallKitTest {
    /**
     * Handed to CallSession.logInAlice, which records into it; only the first test uses it.
     */
    private final List<String> events = new ArrayList<>();

    @Test
    public void minimizingTheCallScreenShowsTheMiniWindowAndATapRestoresIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CallSession.logInAlice(app, events);
        // Grants the overlay permission before the call starts, so minimizing can show the
        // FloatWindow.
        ShadowSettings.setCanDrawOverlays(true);
        FragmentActivity chat = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Opens the pre-call chooser for a single chat with u2. The chooser activity is built from
        // the intent the shadow recorded, and clicking its dialog option by label starts the
        // CallService.
        PreCallActivity.newInstance(chat, Collections.singletonList(new User("c1", "u2")),
                ChatTarget.getSingleMsgTarget("c1", "u2"));
        Robolectric.buildActivity(PreCallActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        click(ShadowDialog.getLatestDialog(), "语音通话");
        settle();
        // CallSession.start turns the recorded service intent into a running CallService. The call
        // screen is created from the next recorded activity intent.
        CallService call = CallSession.start(app, shadowOf(app).getNextStartedService());
        CallActivity screen = CallSession.openScreen(shadowOf(app).getNextStartedActivity());

        // tap dispatches a down and an up touch event instead of calling performClick, so handlers
        // that react to touch events run.
        tap(screen.findViewById(R.id.iv_minimize));
        settle();
        assertTrue(screen.isFinishing());
        IFloatWindow mini = FloatWindow.get(CallMiniWindow.TAG);
        assertNotNull(mini);
        assertTrue(mini.isShowing());
        assertEquals(app.getString(R.string.waiting_for_answer_simple),
                ((TextView) mini.getView().findViewById(R.id.text)).getText().toString());
        // Only the screen finishes on minimizing; the call itself keeps status 1.
        assertEquals(1, call.getStatus());

        // Clicking the window's view must start CallActivity again and hide the mini window.
        mini.getView().performClick();
        settle();
        Intent restored = shadowOf(app).getNextStartedActivity();
        assertNotNull(restored);
        assertEquals(CallActivity.class.getName(), restored.getComponent().getClassName());
        assertFalse(mini.isShowing());
    }

    @Test
    public void theCallKitServicesAreLoadedAndRingOutsideACall() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Both lookups must return an implementation, so each interface needs one registered with
        // EmobileServiceLoader.
        assertNotNull(EmobileServiceLoader.load(CallKitService.class));
        IVideoCallBackService callBack = EmobileServiceLoader.load(IVideoCallBackService.class);
        assertNotNull(callBack);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // No call is running yet, so isServiceRunning reports false.
        assertFalse(callBack.isServiceRunning(activity));

        // on vibrate the ring goes through the VOIP notice service
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        // In vibrate mode, starting the notice starts CallVoipService with voip_xltype set to
        // true. Robolectric only records started services, so the test creates and starts that
        // service itself. It then idles the main looper so the vibration begins.
        callBack.startOrStopNoticeFun(app, true);
        Intent voip = shadowOf(app).getNextStartedService();
        assertEquals(CallVoipService.class.getName(), voip.getComponent().getClassName());
        assertTrue(voip.getBooleanExtra("voip_xltype", false));
        Robolectric.buildService(CallVoipService.class, voip).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        assertTrue(shadowOf(vibrator).isVibrating());

        // Stopping the notice turns the vibration off without another looper idle.
        callBack.startOrStopNoticeFun(app, false);
        assertFalse(shadowOf(vibrator).isVibrating());
    }

    @Test
    public void theSystemCallServiceReachesTheAppsCallbacks() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // OsCallProvider.install plus the bind-service mapping make a bind to that component
        // return os. CallKitManager then talks to the nested stub in-process.
        OsCallProvider.install();
        OsCallService os = new OsCallService();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName("com.os.callservice", "com.os.callservice.voip.CallService"), os);
        List<String> heard = Collections.synchronizedList(new ArrayList<>());
        // The latch expects the three adapter calls below. The list is synchronized and the stub's
        // fields volatile so records made on another thread are seen here, and await waits at most
        // 5 seconds.
        CountDownLatch done = new CountDownLatch(3);
        CallKitManager manager = CallKitManager.getInstance();
        // The test expects 0 from both on and reportIncomingCall below.
        assertEquals(0, manager.on(app));
        manager.register(new RecordingCallBack(heard, done));

        VoipCall call = new VoipCall();
        call.setCallId("channel-1");
        call.setDirection(1);
        assertEquals(0, manager.reportIncomingCall(call));
        // Idling lets the binding complete; after that the stub holds the adapter and the reported
        // call id.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull("the app's adapter reached the system service", os.adapter);
        assertEquals("channel-1", os.incoming);

        // The list comparison checks both content and order, so each adapter call must reach
        // RecordingCallBack in this sequence. The changeCallType entry carries the type 0.
        os.adapter.changeCallType("channel-1", 0);
        os.adapter.rejectCall("channel-1");
        os.adapter.answerCall("channel-1");
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertEquals(java.util.Arrays.asList("changeCallType channel-1 0", "rejectCall channel-1",
                "answerCall channel-1"), heard);
    }

    /** The OS's call service as the vendor's system would answer the binding. */
    private static class OsCallService extends ICallKitService.Stub {
        /**
         * adapter is set by setCallKitAdapter when the manager binds, and incoming by
         * reportIncomingCall. They are volatile because the test thread reads them after binder
         * calls; the other overrides ignore their arguments.
         */
        volatile ICallKitAdapter adapter;
        volatile String incoming;

        @Override public void setCallKitAdapter(ICallKitAdapter adapter, String packageName) { this.adapter = adapter; }
        @Override public void sendCallKitEvent(int event, Bundle bundle) { }
        @Override public void reportIncomingCall(VoipCall call) { incoming = call.getCallId(); }
        @Override public void reportOutgoingCall(VoipCall call) { }
        @Override public void reportCallState(String callId, int state) { }
        @Override public void reportCallType(String callId, int type) { }
        @Override public void reportMute(String callId, boolean mute) { }
        @Override public void reportCallAudioRoute(String callId, int route, int supportRoute) { }
        @Override public void reportCallError(String callId, int error, String message) { }
    }


    /**
     * Records answer, reject, change and disconnect callbacks as the method name plus the call id,
     * with the type appended only for changeCallType. Each record counts the latch down once;
     * mute, audio route and events are ignored.
     */
    private static class RecordingCallBack implements CallKitCallBack {
        private final List<String> heard;
        private final CountDownLatch done;

        RecordingCallBack(List<String> heard, CountDownLatch done) {
            this.heard = heard;
            this.done = done;
        }

        /**
         * Adding before counting down means that once await returns, every counted entry is
         * already in the list.
         */
        private void hear(String what) {
            heard.add(what);
            done.countDown();
        }

        @Override public void onCallKitEvent(int event, Bundle bundle) { }
        @Override public void answerCall(String callId) { hear("answerCall " + callId); }
        @Override public void answerCallWithType(String callId, int callType) { hear("answerCallWithType " + callId); }
        @Override public void rejectCall(String callId) { hear("rejectCall " + callId); }
        @Override public void changeCallType(String callId, int callType) { hear("changeCallType " + callId + " " + callType); }
        @Override public void disconnectCall(String callId) { hear("disconnectCall " + callId); }
        @Override public void mute(String callId, boolean mute) { }
        @Override public void changeAudioRoute(String callId, int route) { }
    }

    /**
     * Sends a down at (5,5) in the view's own coordinates and an up 50 ms later, like a short tap.
     */
    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
    }
}
