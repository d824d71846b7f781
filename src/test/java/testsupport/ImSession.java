package testsupport;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.zalmevel.app.businesskit.module.message.IMContext;
import com.zalmevel.app.imlib.WeaverIMClient;
import com.zalmevel.app.imlib.callback.Callback;
import com.zalmevel.app.imlib.callback.LoginCallback;
import com.zalmevel.app.imlib.domain.OtherDeviceLoginInfo;
import com.zalmevel.app.imlib.model.ErrorMsg;
import com.zalmevel.app.imlib.model.User;

import java.util.List;

import standin.imengine.ShadowIMSdkEngine;

/** Logs a user in to IM through the app's own client, as the app does once it has signed in. */
public final class ImSession {

    private ImSession() {
    }

    /** Wires the IM library (IMContext), starts the engine and logs in; errors go to events. */
    public static void logIn(Context context, String cid, String uid, final List<String> events) throws Exception {
        Callback callback = new Callback() {
            @Override public void onSuccess() { }
            @Override public void onError(ErrorMsg e) { events.add("err " + e.getErrorCode()); }
        };
        new IMContext(context).init();
        WeaverIMClient client = WeaverIMClient.getInstance();
        client.init("1.0", "dev-1", "/tmp", 1, callback, false, null, null);
        client.setLoginParams(cid, uid, callback);
        settle();
        client.loginIm(false, new LoginCallback() {
            @Override public void onSuccess(User user) { events.add("login"); }
            @Override public void onLoginWarning(OtherDeviceLoginInfo info) { }
            @Override public void onError(ErrorMsg e) { events.add("login:err " + e.getErrorCode()); }
        });
        settle();
        assertTrue(events.toString(), events.contains("login"));
    }

    /** Lets the engine answer and the main thread run what it posted. */
    public static void settle() throws Exception {
        for (int i = 0; i < 3; i++) {
            ShadowIMSdkEngine.engine().awaitIdle();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
