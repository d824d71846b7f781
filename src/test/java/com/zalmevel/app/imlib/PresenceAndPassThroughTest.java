/*
 * Checks presence, pass-through messages and device state kept by the engine from
 * ShadowIMSdkEngine, without an HTTP server. Setup resets the engine, registers u1 and u2 under c1
 * and logs in as u1 through ImSession. Tests act through the group member screen, CallService or
 * NativeClient and then call settle, which drains the engine and the main looper in turn so that
 * engine work and the callbacks it posts both finish. Outcomes collect in the shared events list,
 * or in a per-test list in call order, and the assertions read them by position.
 */
package com.zalmevel.app.imlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Views.find;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.zalmevel.app.callkit.CallService;
import com.zalmevel.app.callkit.model.CallData;
import com.zalmevel.app.callkit.model.LaunchParams;
import com.zalmevel.app.imkit.fragment.GroupMemberListFragment;
import com.zalmevel.app.imlib.callback.Callback;
import com.zalmevel.app.imlib.callback.ResultCallback;
import com.zalmevel.app.imlib.callback.result.GetAttendStateResult;
import com.zalmevel.app.imlib.domain.GroupMember;
import com.zalmevel.app.imlib.model.DevInfo;
import com.zalmevel.app.imlib.model.ErrorMsg;
import com.zalmevel.app.imlib.model.User;
import com.zalmevel.app.imlib.model.UserStatus;
import com.zalmevel.app.imlib.sdk.request.NativeClient;
import com.zalmevel.app.util.activitymanager.AppActivityManager;
import com.zalmevel.app.util.cache.GsonUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import standin.imengine.ShadowIMSdkEngine;
import testsupport.ImSession;

/**
 * Presence of group members in the member list, a pass-through call invitation from another user,
 * and the device and account state the engine keeps (device status, other devices, app push, check-in, call channel).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PresenceAndPassThroughTest {
    /**
     * The device test expects "login" here first, from setup's ImSession.logIn, followed by its
     * own callback names in call order.
     */
    private final List<String> events = new ArrayList<>();
    private Application app;

    @Before
    public void logIn() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ShadowIMSdkEngine.reset();
        ShadowIMSdkEngine.engine().server().putUser("c1", "u1", "Alice");
        ShadowIMSdkEngine.engine().server().putUser("c1", "u2", "Bob");
        ImSession.logIn(app, "c1", "u1", events);
    }

    @Test
    public void theGroupMemberListMarksWhoIsOnline() throws Exception {
        // Group 77, "Team", whose member list includes u1 and u2.
        ShadowIMSdkEngine.engine().server().putGroup(77L, "Team", "c1", "u9", "c1|u1", "c1|u2");
        // The host activity carries the group id 77 and type 1 in its intent data, for the
        // fragment added below.
        Intent open = new Intent(Intent.ACTION_VIEW, Uri.parse("test://group/members?type=1&group_id=77"));
        FragmentActivity screen = Robolectric.buildActivity(FragmentActivity.class, open).setup().get();
        // commitNow attaches the fragment at once, so settle runs its loading.
        screen.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, GroupMemberListFragment.newInstance(true)).commitNow();
        settle();

        RecyclerView list = find(screen.getWindow().getDecorView(), RecyclerView.class);
        // The adapter is read as a BaseQuickAdapter to get the rows behind the list.
        List<?> shown = ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData();
        GroupMember alice = null;
        GroupMember bob = null;
        for (Object item : shown) {
            GroupMember member = (GroupMember) item;
            if ("u1".equals(member.getUid())) {
                alice = member;
            } else if ("u2".equals(member.getUid())) {
                bob = member;
            }
        }
        assertNotNull(shown.toString(), alice);
        assertNotNull(shown.toString(), bob);
        // Alice, logged in during setup, has online info with device type 1 and login status 1.
        // Bob never logged in, so he has none.
        assertNotNull("the logged-in phone is online", alice.getOnlineInfo());
        assertEquals(1, alice.getOnlineInfo().getDeviceType());
        assertEquals(1, alice.getOnlineInfo().getLoginStatus());
        assertNull("Bob has no device online", bob.getOnlineInfo());
    }

    @Test
    public void aCallInvitationPassedThroughFromAnotherUserStartsTheIncomingCall() throws Exception {
        // Activity tracking, CallService setup and the call permissions are all in place, and a
        // FragmentActivity is running, before the invitation arrives.
        app.registerActivityLifecycleCallbacks(AppActivityManager.getInstance());
        CallService.init(app);
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA,
                Manifest.permission.FOREGROUND_SERVICE);
        Robolectric.buildActivity(FragmentActivity.class).setup().get();
        User bob = new User("c1", "u2");
        // An invitation from Bob to Alice on channel ch-42, serialized to JSON as the pass-through
        // payload.
        String invite = GsonUtil.toJson(CallData.inviteUserMsg(bob, Collections.singletonList(new User("c1", "u1")),
                1, "ch-42", "app", "tok", bob, "1"));

        // The engine delivers the JSON as a pass-through from u2 to u1.
        ShadowIMSdkEngine.engine().transportFromUser("c1", "u2", "c1", "u1", invite);
        settle();

        Intent start = shadowOf(app).getNextStartedService();
        assertNotNull(start);
        assertEquals(CallService.class.getName(), start.getComponent().getClassName());
        // The launch params must carry the channel and the inviter from the invitation.
        LaunchParams params = start.getParcelableExtra(CallService.EXTRA_LAUNCH_PARAMS);
        assertEquals("ch-42", params.channelId);
        assertEquals(bob, params.inviter);
    }

    @SuppressWarnings("unchecked")
    @Test
    public void deviceStatusOtherDevicesAppPushCheckInAndCallChannelThroughTheNativeClient() throws Exception {
        // A second device for u1, type 11 with id pad-1, which SetOtherDeviceOffline removes
        // below.
        ShadowIMSdkEngine.engine().server().loginOtherDevice("c1", "u1", 11, "pad-1");
        // Putting Bob again returns his record, whose attend state 2 is read back by
        // GetAttendState.
        ShadowIMSdkEngine.engine().server().putUser("c1", "u2", "Bob").attendState = 2;
        NativeClient nativeClient = NativeClient.getInstance();
        List<Object> got = new ArrayList<>();
        // The three setters are settled together before the getters, so the getters read the state
        // they set.
        nativeClient.SetCurrentDeviceStatus(3, callback("status"));
        nativeClient.SetOtherDeviceOffline(11, "pad-1", callback("pad off"));
        nativeClient.SetAppPush(0, callback("push off"));
        settle();
        // Each getter appends its value to got, and the assertions read got at indexes 0 to 3, so
        // replies must arrive in this call order.
        nativeClient.GetUserOnlineStatus(Collections.singletonList(new User("c1", "u1")), result(got));
        nativeClient.GetAppPush(result(got));
        nativeClient.GetAttendState(Collections.singletonList(new User("c1", "u2")), result(got));
        nativeClient.GenerateChannelId(result(got));
        settle();

        assertEquals(events.toString(), Arrays.asList("login", "status", "pad off", "push off"), events);
        List<DevInfo> devices = ((List<UserStatus>) got.get(0)).get(0).getDev_infos();
        // With pad-1 taken offline, only this phone remains, carrying the status 3 set above.
        assertEquals("only this phone is still online", 1, devices.size());
        assertEquals(3, devices.get(0).getStatus());
        // The app push value reads back as 0, as set by SetAppPush(0).
        assertEquals(0, got.get(1));
        assertEquals(2, ((GetAttendStateResult) got.get(2)).datas.get(0).state);
        // The generated channel id must be a non-empty string.
        assertTrue(got.get(3) instanceof String && !((String) got.get(3)).isEmpty());
    }

    private Callback callback(String name) {
        return new Callback() {
            @Override public void onSuccess() { events.add(name); }
            @Override public void onError(ErrorMsg e) { events.add(name + ":err " + e.getErrorCode()); }
        };
    }

    /**
     * Values go to out in arrival order; errors go to events, tagged "err" with the code.
     */
    private <T> ResultCallback<T> result(List<Object> out) {
        return new ResultCallback<T>() {
            @Override public void onSuccess(T value) { out.add(value); }
            @Override public void onError(ErrorMsg e) { events.add("err " + e.getErrorCode()); }
        };
    }

    /**
     * Three rounds of draining the engine and then the main looper, so replies the engine posts
     * are handled within the same call.
     */
    private static void settle() throws Exception {
        for (int i = 0; i < 3; i++) {
            ShadowIMSdkEngine.engine().awaitIdle();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
