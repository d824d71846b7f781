package testsupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.zalmevel.app.businesslib.module.login.client.LoginClient;
import com.zalmevel.app.businesslib.result.LoginResult;
import com.zalmevel.app.callkit.CallService;
import com.zalmevel.app.callkit.model.CallData;
import com.zalmevel.app.callkit.view.CallActivity;
import com.zalmevel.app.imlib.model.User;
import com.zalmevel.app.util.activitymanager.AppActivityManager;
import com.zalmevel.app.util.cache.GsonUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import standin.imengine.ShadowIMSdkEngine;
import standin.rtc.ShadowRtcEngineImpl;

/** Alice (c1/u1) in IM, with Bob (u2) and Carol (u3), ready for calls: the call service as the system runs and binds it. */
public final class CallSession {

    private CallSession() {
    }

    /** Fresh IM and RTC engines; Alice signs in (the app keeps her ids) and logs in to IM; the call kit tracks the screens and may use microphone and camera. */
    public static void logInAlice(Application app, List<String> events) throws Exception {
        ShadowIMSdkEngine.reset();
        ShadowRtcEngineImpl.reset();
        ShadowIMSdkEngine.engine().server().putUser("c1", "u1", "Alice");
        ShadowIMSdkEngine.engine().server().putUser("c1", "u2", "Bob");
        ShadowIMSdkEngine.engine().server().putUser("c1", "u3", "Carol");
        ImSession.logIn(app, "c1", "u1", events);
        LoginClient.getInstance().cacheLoginInfo(GsonUtil.getObject("{\"cid\":\"c1\",\"uid\":\"u1\"}", LoginResult.class));
        app.registerActivityLifecycleCallbacks(AppActivityManager.getInstance());
        CallService.init(app); // the call kit's activity tracker outlives the application of an earlier test
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA,
                Manifest.permission.FOREGROUND_SERVICE);
    }

    /** Starts the call service with the intent the app sent and lets the app bind to it. */
    public static CallService start(Application app, Intent start) throws Exception {
        assertNotNull("no call service started", start);
        CallService call = Robolectric.buildService(CallService.class, start).create().startCommand(0, 1).get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, CallService.class), call.onBind(start));
        ImSession.settle();
        return call;
    }

    /** The system's list of running services (Robolectric keeps none) names the call service. */
    public static void markRunning(Application app) {
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName(app, CallService.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setServices(Collections.singletonList(info));
    }

    /** Opens the call screen the app started. */
    public static CallActivity openScreen(Intent intent) throws Exception {
        assertNotNull("no call screen started", intent);
        assertEquals(CallActivity.class.getName(), intent.getComponent().getClassName());
        CallActivity screen = Robolectric.buildActivity(CallActivity.class, intent).setup().get();
        ImSession.settle();
        return screen;
    }

    /** The call message types (CallData.msgType) the user got over IM. */
    public static List<String> sentTo(User user) throws Exception {
        List<String> types = new ArrayList<>();
        for (JSONObject item : ShadowIMSdkEngine.engine().server().transportsOf(user.getCid(), user.getUid())) {
            types.add(GsonUtil.getObject(item.getString("content"), CallData.class).msgType);
        }
        return types;
    }

    /**
     * Another user's app sends the user call data as a strong remind (level 0 an invitation, 1 a
     * cancel or the host's end), as CallService.sendStrongMsg does; the IM server hands it on.
     */
    public static void remindFrom(User from, String name, User to, int level, CallData data) throws Exception {
        JSONObject session = new JSONObject().put("session_type", 1).put("cid", to.getCid()).put("uid", to.getUid());
        ShadowIMSdkEngine.engine().strongRemindRequestFromUser(from.getCid(), from.getUid(), new JSONObject()
                .put("level", level).put("sname", name).put("msg", GsonUtil.toJson(data))
                .put("sessions", new JSONArray().put(session)));
    }

    /** The strong reminds the user got over IM: each one's content (call data) and push texts. */
    public static List<JSONObject> remindedTo(User user) throws Exception {
        List<JSONObject> reminds = new ArrayList<>();
        for (JSONObject notice : ShadowIMSdkEngine.engine().server().remindsOf(user.getCid(), user.getUid())) {
            reminds.add(new JSONObject(notice.getString("msg")).getJSONArray("dt").getJSONObject(0));
        }
        return reminds;
    }

    /** The call data of the strong reminds the user got. */
    public static List<CallData> callsRemindedTo(User user) throws Exception {
        List<CallData> calls = new ArrayList<>();
        for (JSONObject remind : remindedTo(user)) {
            calls.add(GsonUtil.getObject(remind.getString("content"), CallData.class));
        }
        return calls;
    }

    /** Taps the item with the text in the dialog. */
    public static void click(Dialog dialog, String text) {
        assertTrue(text, ChatScreen.clickText(dialog.getWindow().getDecorView(), text));
    }
}
