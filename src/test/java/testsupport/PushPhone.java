package testsupport;

import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.zalmevel.app.businesslib.module.login.client.LoginClient;
import com.zalmevel.app.businesslib.result.LoginResult;
import com.zalmevel.app.util.cache.AppCacheUtils;
import com.zalmevel.app.util.cache.GsonUtil;
import com.zalmevel.app.util.cache.utils.CacheType;
import com.zalmevel.app.util.utils.SharedPreferencesUtil;

import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import standin.imengine.ShadowIMSdkEngine;
import standin.server.StandInServer;

/** A phone of a maker (its push service) on which demo has signed in before and agreed to push: the app starts from here. */
public final class PushPhone {

    private PushPhone() {
    }

    /** Starts the server, signs demo (IM user 1001/10001) in and keeps the login, as a later start finds it. */
    public static void signedInAsDemo(String maker, StandInServer server, Application app) throws Exception {
        ShadowBuild.setManufacturer(maker);
        ShadowBuild.setBrand(maker);
        AppCacheUtils.initCache(app);
        ShadowEnvironment.addExternalDir("sdcard");
        server.start(0);
        ShadowIMSdkEngine.reset();
        ShadowIMSdkEngine.engine().server().putUser("1001", "10001", "Demo User");
        LoginClient.getInstance().cacheLoginInfo(GsonUtil.getObject(
                StandInSignIn.signInAsDemo(server, app).toString(), LoginResult.class));
        LoginClient.saveHasLogin(true);
        SharedPreferencesUtil.saveSecurityDialogValue(app, true);
        AppCacheUtils.put(CacheType.DEFAULT, "hw_push_init", Boolean.TRUE);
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
