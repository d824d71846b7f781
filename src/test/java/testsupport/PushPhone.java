package testsupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.zalmevel.app.businesskit.activity.EmptyActivity;
import com.zalmevel.app.businesskit.module.main.MainActivity;
import com.zalmevel.app.callkit.CallService;
import com.zalmevel.app.callkit.R;
import com.zalmevel.app.callkit.model.CallData;
import com.zalmevel.app.callkit.model.LaunchParams;
import com.zalmevel.app.imlib.model.User;

import com.zalmevel.app.businesslib.module.login.client.LoginClient;
import com.zalmevel.app.businesslib.result.LoginResult;
import com.zalmevel.app.util.cache.AppCacheUtils;
import com.zalmevel.app.util.cache.GsonUtil;
import com.zalmevel.app.util.cache.utils.CacheType;
import com.zalmevel.app.util.utils.SharedPreferencesUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

import standin.imengine.ShadowIMSdkEngine;
import standin.server.StandInServer;

/** A phone of a maker (its push service) on which demo has signed in before and agreed to push: the app starts from here. */
public final class PushPhone {
    private static ActivityController<? extends Activity> mainScreen;

    private PushPhone() {
    }

    /** Starts the server, signs demo (IM user 21001/31001) in and keeps the login, as a later start finds it. */
    public static void signedInAsDemo(String maker, StandInServer server, Application app) throws Exception {
        ShadowBuild.setManufacturer(maker);
        ShadowBuild.setBrand(maker);
        AppCacheUtils.initCache(app);
        ShadowEnvironment.addExternalDir("sdcard");
        server.start(0);
        ShadowIMSdkEngine.reset();
        ShadowIMSdkEngine.engine().server().putUser("21001", "31001", "Demo User");
        ShadowIMSdkEngine.engine().server().putUser("21001", "31002", "Bob");
        LoginClient.getInstance().cacheLoginInfo(GsonUtil.getObject(
                StandInSignIn.signInAsDemo(server, app).toString(), LoginResult.class));
        LoginClient.saveHasLogin(true);
        SharedPreferencesUtil.saveSecurityDialogValue(app, true);
        AppCacheUtils.put(CacheType.DEFAULT, "hw_push_init", Boolean.TRUE);
        AppCacheUtils.putString(CacheType.DEFAULT, "host", server.getBaseUrl()); // the server address, as the app kept it
    }

    /**
     * The payload of a pushed A/V invitation (etype 210, op_type 0) from Bob (21001/31002) to demo,
     * the call data as its content, under the key (imMsg or imNotify) the push uses.
     */
    public static String invitation(String key, String channel) throws Exception {
        User bob = new User("21001", "31002");
        CallData invite = CallData.inviteUserMsg(bob, Arrays.asList(bob, new User("21001", "31001")), 1, channel,
                "app-id", "token", bob, "1");
        JSONObject notify = new JSONObject().put("etype", "210").put("content", GsonUtil.toJson(invite));
        return new JSONObject().put(key, new JSONObject().put("op_type", "0").put("sname", "Bob")
                .put("dt", new JSONArray().put(new JSONObject().put("notify", notify)))).toString();
    }

    /**
     * The main screen is up when the invitation screen that a push opened starts: the screen brings
     * the main screen up with the push, and the call rings there (the call service starts with the
     * invitation). Returns what the call service is started with.
     */
    public static LaunchParams ringsOverTheMainScreen(Application app, ActivityController<MainActivity> main,
            Intent invitationScreen) throws Exception {
        assertEquals(EmptyActivity.class.getName(), invitationScreen.getComponent().getClassName());
        Robolectric.buildActivity(EmptyActivity.class, invitationScreen).create();
        Intent toMain = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());
        main.pause().newIntent(toMain).resume();
        ShadowLooper.idleMainLooper();
        return ringing(app);
    }

    /**
     * The app does not run when the invitation screen that a push (or a notice) opened starts: the
     * screen starts the app, whose start leads to the main screen, and the call rings there.
     */
    public static LaunchParams ringsAfterTheStart(Application app, Intent invitationScreen) throws Exception {
        assertEquals(EmptyActivity.class.getName(), invitationScreen.getComponent().getClassName());
        Robolectric.buildActivity(EmptyActivity.class, invitationScreen).create();
        for (ActivityController<? extends Activity> screen = null; !(screen != null && screen.get() instanceof MainActivity); ) {
            Intent[] next = new Intent[1];
            waitFor(() -> next[0] != null || (next[0] = shadowOf(app).getNextStartedActivity()) != null);
            screen = Robolectric.buildActivity(Class.forName(next[0].getComponent().getClassName())
                    .asSubclass(Activity.class), next[0]).setup();
            mainScreen = screen;
        }
        return ringing(app);
    }

    /** The system closes the main screen that the start opened; the app (IM, the call kit) runs on. */
    public static void closeMainScreen() {
        mainScreen.pause().stop().destroy();
    }

    /** The call service that the app started, running as the system runs it: the call rings. Returns what it started with. */
    private static LaunchParams ringing(Application app) throws Exception {
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            if (CallService.class.getName().equals(started.getComponent().getClassName())) {
                CallSession.start(app, started);
                return started.getParcelableExtra(CallService.EXTRA_LAUNCH_PARAMS);
            }
        }
        throw new AssertionError("the call does not ring");
    }

    /** The caller's name on the invitation banner over the main screen that the start opened, once it is there. */
    public static String bannerName() throws Exception {
        FragmentActivity screen = (FragmentActivity) mainScreen.get();
        String[] name = new String[1];
        waitFor(() -> {
            Fragment banner = screen.getSupportFragmentManager().findFragmentByTag("dialog");
            TextView view = banner == null || banner.getView() == null ? null
                    : banner.getView().findViewById(R.id.tv_video_meeting_receive_calling_name);
            name[0] = view == null ? null : view.getText().toString();
            return name[0] != null && !name[0].isEmpty();
        });
        return name[0];
    }

    public interface Condition {
        boolean met() throws Exception;
    }

    /** Lets the engine, the main thread and the push clients' threads run until the condition holds. */
    public static void waitFor(Condition condition) throws Exception {
        for (int i = 0; i < 200 && !condition.met(); i++) {
            ShadowIMSdkEngine.engine().awaitIdle();
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
        assertTrue("condition not met in time", condition.met());
    }
}
