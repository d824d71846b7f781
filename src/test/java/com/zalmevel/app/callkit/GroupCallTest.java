/*
 * In each test Alice (c1/u1) either starts a group video call from group 77 with Bob and Carol, or
 * is invited to Bob's group call. The tests check the call status, the RTC engine's channel
 * accounts, the IM messages each member receives and the call screen's views.
 * callTheGroupAndBobJoins and ringFromBobsGroupCall set the shared fields params, call and screen
 * that the tests then read. Members joining or leaving are driven through ShadowRtcEngineImpl, and
 * messages from Bob arrive through CallSession.remindFrom. layout measures a view 1080 wide so
 * RecyclerView children exist for inspection.
 */
package com.zalmevel.app.callkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.CallSession.click;
import static testsupport.CallSession.sentTo;
import static testsupport.ImSession.settle;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.zalmevel.app.callkit.model.CallData;
import com.zalmevel.app.callkit.model.LaunchParams;
import com.zalmevel.app.callkit.utils.AgoraApi;
import com.zalmevel.app.callkit.utils.MeetingHelper;
import com.zalmevel.app.callkit.view.CallActivity;
import com.zalmevel.app.callkit.view.PreCallActivity;
import com.zalmevel.app.imlib.domain.ChatTarget;
import com.zalmevel.app.imlib.model.User;
import com.zalmevel.app.util.cache.GsonUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import standin.imengine.ShadowIMSdkEngine;
import testsupport.CallSession;
import testsupport.ChatScreen;
import standin.rtc.ShadowRtcEngineImpl;

/** A group video call: started from the group chat with its members; the in-call buttons; the host's controls; a group invitation. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GroupCallTest {
    private static final User ALICE = new User("c1", "u1");
    private static final User BOB = new User("c1", "u2");
    private static final User CAROL = new User("c1", "u3");

    /**
     * Collects what CallSession.logInAlice records; its contents are printed if no call service
     * was started.
     */
    private final List<String> events = new ArrayList<>();
    private Application app;
    private FragmentActivity chat;
    private LaunchParams params;
    private CallService call;
    private CallActivity screen;

    /**
     * Runs before each test: logs Alice in and creates a plain host activity from which
     * PreCallActivity is launched.
     */
    @Before
    public void logIn() throws Exception {
        app = RuntimeEnvironment.getApplication();
        CallSession.logInAlice(app, events);
        chat = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    @Test
    public void aGroupVideoCallRunsWithTheHostsControls() throws Exception {
        callTheGroupAndBobJoins();
        RecyclerView strip = screen.findViewById(R.id.recycler_video_meeting_view);
        assertEquals(View.VISIBLE, strip.getVisibility());
        // After Bob joins, the strip holds two items; it must be laid out before its child views
        // can be searched for his name.
        assertEquals(2, strip.getAdapter().getItemCount());
        layout(strip);
        assertTrue("Bob's tile shows his name", ChatScreen.hasShownText(strip, "Bob"));

        // the host mutes everyone
        screen.findViewById(R.id.tv_video_bottom_all_mute).performClick();
        // Carol's messages must contain "44"; on failure the assertion message prints everything
        // sent to her.
        settle();
        assertTrue(sentTo(CAROL).toString(), sentTo(CAROL).contains("44"));

        // the host removes Bob from his tile's menu, once his video shows there
        ShadowRtcEngineImpl.remoteVideoStarts(params.channelId, "c1_u2");
        settle();
        layout(strip);
        // Bob's adapter position is taken from MeetingHelper.memberViewList, so the view holder
        // found is his tile whatever order the list has.
        int bob = MeetingHelper.memberViewList.indexOf(BOB);
        strip.findViewHolderForAdapterPosition(bob).itemView.performLongClick();
        settle();
        click(ShadowDialog.getLatestDialog(), app.getString(R.string.callkit_menu_remove));
        settle();
        assertTrue(sentTo(BOB).toString(), sentTo(BOB).contains("43"));
        // After the removal message Bob leaves the channel, and AgoraApi then reports status 3 for
        // him.
        ShadowRtcEngineImpl.leaveRemote(params.channelId, "c1_u2");
        settle();
        assertEquals(3, AgoraApi.getUserStatus(BOB));

        // and ends the call for all
        screen.findViewById(R.id.tv_video_bottom_end).performClick();
        settle();
        // The end button opens a dialog, and its choice opens a confirmation; each is clicked by
        // its label.
        click(ShadowDialog.getLatestDialog(), "结束通话");
        settle();
        click(ShadowDialog.getLatestDialog(), "确认");
        settle();
        // Ending gives status 4 and an empty channel. The end-for-all reaches Carol as her second
        // reminded message, index 1, after the invitation at index 0.
        assertEquals(4, call.getStatus());
        assertEquals(Collections.emptyList(), ShadowRtcEngineImpl.accounts(params.channelId));
        assertEquals("the end for all reaches the others", CallData.TYPE_HOST_END_MEETING,
                CallSession.callsRemindedTo(CAROL).get(1).msgType);
    }

    @Test
    public void theInCallButtonsSetTheEngineAndShowTheirState() throws Exception {
        callTheGroupAndBobJoins();
        // Shadow.extract gives the recorded state of the shadowed engine in
        // CallService.mRtcEngine. Each click is checked against both that state and the button's
        // selected flag.
        ShadowRtcEngineImpl engine = Shadow.extract(CallService.mRtcEngine);
        View mute = screen.findViewById(R.id.tv_video_bottom_mute);
        View speaker = screen.findViewById(R.id.tv_video_bottom_handsfree);
        View cameraOff = screen.findViewById(R.id.tv_video_bottom_camera_close);
        View switchCamera = screen.findViewById(R.id.tv_video_bottom_camera_switch);
        assertTrue("a video call starts on the speaker", engine.isSpeakerphoneOn() && speaker.isSelected());

        mute.performClick();
        assertTrue(engine.isLocalAudioMuted() && mute.isSelected());
        // The speaker toggle is read only after settle, while mute, camera-off and camera-switch
        // are read right after the click.
        speaker.performClick();
        settle();
        assertFalse(engine.isSpeakerphoneOn() || speaker.isSelected());
        cameraOff.performClick();
        assertTrue(engine.isLocalVideoMuted() && cameraOff.isSelected());
        switchCamera.performClick();
        assertTrue(engine.isBackCamera() && switchCamera.isSelected());

        // A second click on mute and camera-off turns both back off in the engine and unselects
        // the buttons.
        mute.performClick();
        cameraOff.performClick();
        assertFalse(engine.isLocalAudioMuted() || mute.isSelected());
        assertFalse(engine.isLocalVideoMuted() || cameraOff.isSelected());
    }

    /** Alice starts a video call with Bob and Carol from the group; Bob joins. */
    private void callTheGroupAndBobJoins() throws Exception {
        // Starts from group 77's chat target with Bob and Carol; Alice's own user is not in the
        // list.
        PreCallActivity.newInstance(chat, Arrays.asList(BOB, CAROL), ChatTarget.getGroupMsgTarget(77L));
        Robolectric.buildActivity(PreCallActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        click(ShadowDialog.getLatestDialog(), "视频通话");
        settle();
        Intent start = shadowOf(app).getNextStartedService();
        assertNotNull(events.toString(), start);
        // params gives the channel id the tests pass to ShadowRtcEngineImpl.
        params = start.getParcelableExtra(CallService.EXTRA_LAUNCH_PARAMS);
        call = CallSession.start(app, start);
        screen = CallSession.openScreen(shadowOf(app).getNextStartedActivity());
        assertEquals(1, call.getStatus());
        // Before anyone answers, the status is 1 and only Alice's account c1_u1 is in the channel.
        assertEquals(Collections.singletonList("c1_u1"), ShadowRtcEngineImpl.accounts(params.channelId));
        // Bob is invited to the group's call by Alice (her name on the invitation)
        CallData invite = CallSession.callsRemindedTo(BOB).get(0);
        assertEquals(CallData.TYPE_INVITE, invite.msgType);
        assertEquals(77L, invite.targetGroupId);
        // The caller's display name is read from the push part of Bob's first reminded message,
        // under push.t.v.
        assertEquals("Alice", CallSession.remindedTo(BOB).get(0).getJSONObject("push").getJSONObject("t").getString("v"));

        // Bob joining the channel moves the call to status 3.
        ShadowRtcEngineImpl.joinRemote(params.channelId, "c1_u2");
        settle();
        assertEquals(3, call.getStatus());
    }

    @Test
    public void aGroupInvitationRingsInTheGroupAndListsTheMembersByName() throws Exception {
        ringFromBobsGroupCall();
        // Tapping the banner body opens the call screen while the status stays 2, unlike the
        // accept button used in the next test.
        CallService.dialog.getView().findViewById(R.id.rl_video_receive_calling).performClick();
        settle();
        screen = CallSession.openScreen(shadowOf(app).getNextStartedActivity());
        assertEquals(2, call.getStatus());

        RecyclerView members = screen.findViewById(R.id.rv_member_list_center);
        assertNotNull(members);
        layout(members);
        List<String> names = new ArrayList<>();
        // Only children that layout has bound exist, so the names are read after layout.
        for (int i = 0; i < members.getChildCount(); i++) {
            names.add(((TextView) members.getChildAt(i).findViewById(R.id.tv_name)).getText().toString());
        }
        assertTrue(names.toString(), names.contains("Carol"));
    }

    @Test
    public void theHostsEndForAllEndsTheCallOfAMemberWhoAnswered() throws Exception {
        String channel = ringFromBobsGroupCall();
        // Bob is in the channel before Alice accepts; right after accepting the status is 3.
        ShadowRtcEngineImpl.joinRemote(channel, "c1_u2");
        CallService.dialog.getView().findViewById(R.id.iv_video_meeting_receive_calling_accept).performClick();
        settle();
        screen = CallSession.openScreen(shadowOf(app).getNextStartedActivity());
        assertEquals(3, call.getStatus());
        RecyclerView strip = screen.findViewById(R.id.recycler_video_meeting_view);
        layout(strip);
        assertTrue("Bob's tile shows his name", ChatScreen.hasShownText(strip, "Bob"));

        // Bob's host-end message ends Alice's call with status 4. She leaves the channel, so only
        // Bob's account c1_u2 remains.
        CallSession.remindFrom(BOB, "Bob", ALICE, 1, CallData.hostendMeeting(channel));
        settle();
        assertEquals(4, call.getStatus());
        assertEquals(Collections.singletonList("c1_u2"), ShadowRtcEngineImpl.accounts(channel));
    }

    /** Bob's app invites Alice and Carol to a video call of the group 77 (a strong remind over IM): Alice's rings as the group's call. */
    private String ringFromBobsGroupCall() throws Exception {
        // The nanoTime suffix keeps each invitation's channel name distinct from earlier ones.
        String channel = "c1_u2_" + System.nanoTime();
        // Invites Bob, Alice and Carol with call type 2. targetGroupId 77 makes the call belong to
        // the group, which getChatTarget confirms.
        CallData invite = CallData.inviteUserMsg(BOB, Arrays.asList(BOB, ALICE, CAROL), 2, channel,
                app.getString(R.string.agora_app_id), "token", BOB, "2");
        invite.targetGroupId = 77L;
        CallSession.remindFrom(BOB, "Bob", ALICE, 0, invite);
        settle();
        call = CallSession.start(app, shadowOf(app).getNextStartedService());
        assertEquals(2, call.getStatus());
        assertEquals(ChatTarget.getGroupMsgTarget(77L), call.getChatTarget());
        return channel;
    }

    private static void layout(View view) {
        // Exactly 1080 wide and at most 1920 high; the layout then uses the measured size so the
        // RecyclerView places and binds its children.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
    }
}
