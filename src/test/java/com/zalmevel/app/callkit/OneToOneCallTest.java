package com.zalmevel.app.callkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.CallSession.click;
import static testsupport.CallSession.sentTo;
import static testsupport.ImSession.settle;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.zalmevel.app.businesskit.util.CommonRequestHelper;
import com.zalmevel.app.businesskit.util.LoginOutUtil;
import com.zalmevel.app.businesslib.result.GetMsgInfo;
import com.zalmevel.app.callkit.model.CallData;
import com.zalmevel.app.callkit.model.LaunchParams;
import com.zalmevel.app.callkit.utils.AgoraApi;
import com.zalmevel.app.callkit.view.CallActivity;
import com.zalmevel.app.callkit.view.PreCallActivity;
import com.zalmevel.app.imlib.domain.ChatTarget;
import com.zalmevel.app.imlib.autoservice.IVideoCallBackService;
import com.zalmevel.app.imlib.model.User;
import com.zalmevel.app.util.autoservice.EmobileServiceLoader;
import com.zalmevel.app.util.cache.GsonUtil;
import com.zalmevel.app.web.BridgePage;
import com.zalmevel.app.web.offlineApp.OfflineAppManager;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import standin.imengine.ShadowIMSdkEngine;
import testsupport.CallSession;
import testsupport.ChatScreen;
import testsupport.Views;
import standin.rtc.ShadowRtcEngineImpl;

/** A one-to-one call started from the chat's call icon: the caller joins the channel, the callee joins, hang-up (or logging out) leaves; unanswered, it times out. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OneToOneCallTest {
    /**
     * Users are built from an id pair such as ("c1", "u2"); in the channel the same user shows up
     * as the account "c1_u2".
     */
    private static final User BOB = new User("c1", "u2");
    private static final User CAROL = new User("c1", "u3");

    /**
     * Passed to CallSession.logInAlice and printed in the failure message when no call service
     * gets started.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * JUnit makes a new instance for each test, so these four fields always come from that test's
     * own call to callBobFromTheChat.
     */
    private LaunchParams params;
    private CallService call;
    private CallActivity screen;
    private FragmentActivity chat;

    @Test
    public void aCallFromTheChatConnectsWhenThePeerJoinsAndHangUpLeavesTheChannel() throws Exception {
        callBobFromTheChat();
        // Right after the call starts, only Alice's account is in the channel, and the test
        // expects status 1.
        assertEquals(Collections.singletonList("c1_u1"), ShadowRtcEngineImpl.accounts(params.channelId));
        assertEquals(1, call.getStatus());

        // Simulates Bob joining the channel; the status is then expected to be 3.
        ShadowRtcEngineImpl.joinRemote(params.channelId, "c1_u2");
        settle();
        assertEquals(3, call.getStatus());

        View end = screen.findViewById(R.id.tv_video_bottom_end);
        assertEquals(View.VISIBLE, end.getVisibility());
        end.performClick();
        // Hanging up needs a confirmation dialog, which is answered by its button text.
        click(ShadowDialog.getLatestDialog(), "确认");
        settle();
        assertEquals(4, call.getStatus());
        // Only Bob's account is left, which shows that Alice left the channel.
        assertEquals(Collections.singletonList("c1_u2"), ShadowRtcEngineImpl.accounts(params.channelId));
        List<String> toBob = sentTo(BOB);
        assertTrue(toBob.toString(), toBob.contains("4"));
        // the call's record in the chat names the kind of call
        View chatRoot = chat.getWindow().getDecorView();
        // The chat's RecyclerView must be laid out before its rows exist and their text can be
        // searched.
        ChatScreen.layOut(Views.find(chatRoot, RecyclerView.class));
        assertTrue(ChatScreen.hasShownText(chatRoot, "[Voice call]"));
    }

    @Test
    public void bobIsInvitedByNameAndHangingUpBeforeHeAnswersCancelsIt() throws Exception {
        callBobFromTheChat();
        List<JSONObject> toBob = CallSession.remindedTo(BOB);
        // Each reminder's "content" field holds a CallData as JSON; a one-to-one invite is
        // expected to have targetGroupId 0, and push.t.v holds the caller's name.
        CallData invite = GsonUtil.getObject(toBob.get(0).getString("content"), CallData.class);
        assertEquals(CallData.TYPE_INVITE, invite.msgType);
        assertEquals(params.channelId, invite.channelId);
        assertEquals(0L, invite.targetGroupId);
        assertEquals("Alice", toBob.get(0).getJSONObject("push").getJSONObject("t").getString("v"));

        // Hangs up before Bob joins, so the second call reminder sent to Bob (index 1) must be the
        // cancel.
        screen.findViewById(R.id.center_btn_layout).performClick();
        settle();
        assertEquals(4, call.getStatus());
        CallData cancel = CallSession.callsRemindedTo(BOB).get(1);
        assertEquals(CallData.TYPE_CANCEL, cancel.msgType);
        assertEquals(params.channelId, cancel.channelId);
    }

    @Test
    public void bobsDeclineEndsTheCall() throws Exception {
        callBobFromTheChat();
        CallSession.markRunning(RuntimeEnvironment.getApplication());
        ShadowIMSdkEngine.engine().transportFromUser("c1", "u2", "c1", "u1", GsonUtil.toJson(CallData.refuse(params.channelId)));
        settle();
        assertEquals(4, AgoraApi.getUserStatus(BOB));
        assertEquals(4, call.getStatus());
        // The channel ends up empty because Alice left and Bob never joined.
        assertEquals(Collections.emptyList(), ShadowRtcEngineImpl.accounts(params.channelId));
    }

    @Test
    public void loggingOutDuringACallHangsItUp() throws Exception {
        callBobFromTheChat();
        ShadowRtcEngineImpl.joinRemote(params.channelId, "c1_u2");
        settle();
        CallSession.markRunning(RuntimeEnvironment.getApplication());

        LoginOutUtil.loginOut4OpenLogin(screen); // the settings' log-out
        settle();
        assertEquals(4, call.getStatus());
        // Bob's account stays in the channel while Alice's is removed by the log-out.
        assertEquals(Collections.singletonList("c1_u2"), ShadowRtcEngineImpl.accounts(params.channelId));
        assertTrue(sentTo(BOB).toString(), sentTo(BOB).contains("4"));
    }

    @Test
    public void aCallNobodyAnswersEndsAfterAMinute() throws Exception {
        callBobFromTheChat();
        // At 59 seconds the call is still at status 1; 2 more seconds pass the one-minute mark,
        // after which Bob's status is 5 and the call's is 4.
        ShadowLooper.idleMainLooper(59, TimeUnit.SECONDS);
        assertEquals(1, call.getStatus());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        settle();
        assertEquals(5, AgoraApi.getUserStatus(BOB));
        assertEquals(4, call.getStatus());
        assertEquals(Collections.emptyList(), ShadowRtcEngineImpl.accounts(params.channelId));
    }

    @Test
    public void peoplePickedDuringTheCallAreInvitedAndTimeOutUnanswered() throws Exception {
        callBobFromTheChat();
        ShadowRtcEngineImpl.joinRemote(params.channelId, "c1_u2");
        settle();
        // The add-member button is checked only after Bob has joined.
        View add = screen.findViewById(R.id.iv_add_member);
        assertEquals(View.VISIBLE, add.getVisibility());
        add.performClick();
        pickCarol();
        assertEquals(1, AgoraApi.getUserStatus(CAROL));
        // memberList is static, so it is read directly on CallService and not on the call
        // instance.
        assertTrue(CallService.memberList.toString(), CallService.memberList.contains(CAROL));

        // After 61 seconds Carol's invitation has expired (status 5) while the call with Bob stays
        // at 3.
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        settle();
        assertEquals(5, AgoraApi.getUserStatus(CAROL));
        assertEquals("the call with Bob goes on", 3, call.getStatus());
    }

    @Test
    public void anInvitationOfTheMeetingModuleTimesOutAfterAMinute() throws Exception {
        callBobFromTheChat();
        ShadowRtcEngineImpl.joinRemote(params.channelId, "c1_u2");
        settle();
        // Opens the same people picker through the IVideoCallBackService implementation found by
        // the service loader, not through the add-member button.
        EmobileServiceLoader.load(IVideoCallBackService.class).inViteUser(screen);
        pickCarol();
        assertEquals("invited, not timed out at once", 1, AgoraApi.getUserStatus(CAROL));
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        // No settle() is needed here; idling the main looper alone is expected to time the
        // invitation out.
        assertEquals(5, AgoraApi.getUserStatus(CAROL));
    }

    /** Tapping minimize without the overlay permission: the call screen and the chat under it both ask for it. */
    @Test
    public void minimizingWithoutOverlayPermissionPromptsInTheCallAndTheChat() throws Exception {
        callBobFromTheChat();
        View minimize = screen.findViewById(R.id.iv_minimize);
        long now = SystemClock.uptimeMillis();
        // The minimize view gets a raw down/up touch pair at (1, 1), 50 ms apart, instead of
        // performClick.
        minimize.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        minimize.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        settle();
        // Counts only dialogs that are still showing and contain the prompt text; one should come
        // from the call screen and one from the chat.
        int prompts = 0;
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            if (shown.isShowing() && ChatScreen.hasShownText(shown.getWindow().getDecorView(), "浮窗权限未获取")) {
                prompts++;
            }
        }
        assertEquals(2, prompts);
    }

    /** The team's people picker opened over the call; Alice picks Carol. */
    private void pickCarol() throws Exception {
        settle();
        // The picker's URL must start with the "select" link registered in callBobFromTheChat, or
        // the failure message shows the URL that did load.
        assertTrue(BridgePage.webView(screen).getUrl(), BridgePage.webView(screen).getUrl().startsWith("http://127.0.0.1/h5/select"));
        // Answers the page's selectCallback as the picker would, choosing user id u3 (Carol) and
        // no eIds.
        BridgePage.call(screen, "selectCallback", "{\"selectedIds\":[\"u3\"],\"selectedEIds\":[]}");
        settle();
    }

    /** Alice taps the call icon of her chat with Bob and picks an audio call; the call service runs and shows the call screen. */
    private void callBobFromTheChat() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CallSession.logInAlice(app, events);
        // the team has A/V calls on (the server's message config) and a people picker (a page of its base apps)
        CommonRequestHelper.getHelper().setGetMsgInfo(GsonUtil.getObject("{\"chatInfo\":{\"videoCall\":1}}", GetMsgInfo.class));
        // Registers a base app with id "select" whose link_url is the page that pickCarol expects.
        OfflineAppManager.getInstance().initBaseData(new JSONObject()
                .put("select", new JSONObject().put("id", "select").put("link_url", "http://127.0.0.1/h5/select")), app, null);
        // Opens the single chat with c1/u2, which is Bob.
        chat = ChatScreen.openChat(ChatTarget.getSingleMsgTarget("c1", "u2"));
        View icon = shown(chat.getWindow().getDecorView(), R.id.ivVideoMeeting);
        assertNotNull("call icon", icon);
        icon.performClick();
        click(ShadowDialog.getLatestDialog(), "音视频通话");
        settle();
        // Robolectric only records started activities, so PreCallActivity is built and set up by
        // hand from the recorded intent.
        Intent preCall = shadowOf(app).getNextStartedActivity();
        assertEquals(PreCallActivity.class.getName(), preCall.getComponent().getClassName());
        Robolectric.buildActivity(PreCallActivity.class, preCall).setup();
        click(ShadowDialog.getLatestDialog(), "语音通话");
        settle();

        // The call service is also only recorded; CallSession.start runs it, and openScreen opens
        // the activity it then started.
        Intent start = shadowOf(app).getNextStartedService();
        assertNotNull(events.toString(), start);
        params = start.getParcelableExtra(CallService.EXTRA_LAUNCH_PARAMS);
        call = CallSession.start(app, start);
        screen = CallSession.openScreen(shadowOf(app).getNextStartedActivity());
    }

    /** The view with the id that is shown (the chat's own top bar, not the screen's hidden one). */
    private static View shown(View view, int id) {
        // A hidden view returns null even when it has the id, and its children are not searched,
        // so hidden subtrees are skipped whole.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view.getId() == id) {
            return view;
        }
        // Depth-first, children in order, returning the first match; the instanceof check makes
        // leaf views skip the loop.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = shown(((ViewGroup) view).getChildAt(i), id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
