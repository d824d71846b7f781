package com.zalmevel.app.callkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.zalmevel.app.callkit.model.CallData;
import com.zalmevel.app.callkit.model.LaunchParams;
import com.zalmevel.app.callkit.view.CallActivity;
import com.zalmevel.app.callkit.view.PreCallActivity;
import com.zalmevel.app.imlib.domain.ChatTarget;
import com.zalmevel.app.imlib.model.User;
import com.zalmevel.app.util.activitymanager.AppActivityManager;
import com.zalmevel.app.util.cache.GsonUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import standin.imengine.ShadowIMSdkEngine;
import testsupport.ImSession;
import standin.rtc.ShadowRtcEngineImpl;

/** A one-to-one call: started from the chat, the caller joins the channel, the callee joins, hang-up leaves. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OneToOneCallTest {
    private final List<String> events = new ArrayList<>();

    @Test
    public void aCallConnectsWhenThePeerJoinsAndHangUpLeavesTheChannel() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        logIn(app);
        app.registerActivityLifecycleCallbacks(AppActivityManager.getInstance());
        CallService.init(app); // the call kit's activity tracker outlives the application of an earlier test
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA,
                Manifest.permission.FOREGROUND_SERVICE);
        FragmentActivity chat = Robolectric.buildActivity(FragmentActivity.class).setup().get();

        PreCallActivity.newInstance(chat, Collections.singletonList(new User("c1", "u2")),
                ChatTarget.getSingleMsgTarget("c1", "u2"));
        Robolectric.buildActivity(PreCallActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        click(ShadowDialog.getLatestDialog(), "语音通话");
        settle();

        Intent start = shadowOf(app).getNextStartedService();
        assertNotNull(events.toString(), start);
        LaunchParams params = start.getParcelableExtra(CallService.EXTRA_LAUNCH_PARAMS);
        CallService call = Robolectric.buildService(CallService.class, start).create().startCommand(0, 1).get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, CallService.class), call.onBind(start));
        settle();
        Intent screen = shadowOf(app).getNextStartedActivity();
        assertEquals(CallActivity.class.getName(), screen.getComponent().getClassName());
        CallActivity callScreen = Robolectric.buildActivity(CallActivity.class, screen).setup().get();
        settle();
        assertEquals(Collections.singletonList("c1_u1"), ShadowRtcEngineImpl.accounts(params.channelId));
        assertEquals(1, call.getStatus());

        ShadowRtcEngineImpl.joinRemote(params.channelId, "c1_u2");
        settle();
        assertEquals(3, call.getStatus());

        View end = callScreen.findViewById(R.id.tv_video_bottom_end);
        assertEquals(View.VISIBLE, end.getVisibility());
        end.performClick();
        click(ShadowDialog.getLatestDialog(), "确认");
        settle();
        assertEquals(4, call.getStatus());
        assertEquals(Collections.singletonList("c1_u2"), ShadowRtcEngineImpl.accounts(params.channelId));
        List<String> toBob = new ArrayList<>();
        for (JSONObject item : ShadowIMSdkEngine.engine().server().transportsOf("c1", "u2")) {
            toBob.add(GsonUtil.getObject(item.getString("content"), CallData.class).msgType);
        }
        assertTrue(toBob.toString(), toBob.contains("4"));
    }

    private void logIn(Application app) throws Exception {
        ShadowIMSdkEngine.reset();
        ShadowRtcEngineImpl.reset();
        ShadowIMSdkEngine.engine().server().putUser("c1", "u1", "Alice");
        ShadowIMSdkEngine.engine().server().putUser("c1", "u2", "Bob");
        ImSession.logIn(app, "c1", "u1", events);
    }

    private static void click(Dialog dialog, String text) {
        View item = find(dialog.getWindow().getDecorView(), text);
        assertNotNull(text, item);
        item.performClick();
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void settle() throws Exception {
        for (int i = 0; i < 3; i++) {
            ShadowIMSdkEngine.engine().awaitIdle();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
