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
import com.zalmevel.app.imlib.domain.GroupMember;
import com.zalmevel.app.imlib.model.User;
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
import java.util.Collections;
import java.util.List;

import standin.imengine.ShadowIMSdkEngine;
import testsupport.ImSession;

/** Presence of group members in the member list, and a pass-through call invitation from another user. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PresenceAndPassThroughTest {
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
        ShadowIMSdkEngine.engine().server().putGroup(77L, "Team", "c1", "u9", "c1|u1", "c1|u2");
        Intent open = new Intent(Intent.ACTION_VIEW, Uri.parse("test://group/members?type=1&group_id=77"));
        FragmentActivity screen = Robolectric.buildActivity(FragmentActivity.class, open).setup().get();
        screen.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, GroupMemberListFragment.newInstance(true)).commitNow();
        settle();

        RecyclerView list = find(screen.getWindow().getDecorView(), RecyclerView.class);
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
        assertNotNull("the logged-in phone is online", alice.getOnlineInfo());
        assertEquals(1, alice.getOnlineInfo().getDeviceType());
        assertEquals(1, alice.getOnlineInfo().getLoginStatus());
        assertNull("Bob has no device online", bob.getOnlineInfo());
    }

    @Test
    public void aCallInvitationPassedThroughFromAnotherUserStartsTheIncomingCall() throws Exception {
        app.registerActivityLifecycleCallbacks(AppActivityManager.getInstance());
        CallService.init(app);
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA,
                Manifest.permission.FOREGROUND_SERVICE);
        Robolectric.buildActivity(FragmentActivity.class).setup().get();
        User bob = new User("c1", "u2");
        String invite = GsonUtil.toJson(CallData.inviteUserMsg(bob, Collections.singletonList(new User("c1", "u1")),
                1, "ch-42", "app", "tok", bob, "1"));

        ShadowIMSdkEngine.engine().transportFromUser("c1", "u2", "c1", "u1", invite);
        settle();

        Intent start = shadowOf(app).getNextStartedService();
        assertNotNull(start);
        assertEquals(CallService.class.getName(), start.getComponent().getClassName());
        LaunchParams params = start.getParcelableExtra(CallService.EXTRA_LAUNCH_PARAMS);
        assertEquals("ch-42", params.channelId);
        assertEquals(bob, params.inviter);
    }

    private static void settle() throws Exception {
        for (int i = 0; i < 3; i++) {
            ShadowIMSdkEngine.engine().awaitIdle();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
