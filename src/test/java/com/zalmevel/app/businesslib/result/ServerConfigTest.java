/*
 * Signs a demo account in against a StandInServer, runs CommonRequestHelper's common request, and
 * checks that the Ding permission, PDF preview, send size limit and team configuration all match
 * what the server returned. The server field is shared with the @After method, which stops it even
 * when an assertion fails. The Ding permission is checked both before and after the request. This
 * shows it comes from the fetched configuration rather than from a starting value.
 */
package com.zalmevel.app.businesslib.result;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.zalmevel.app.businesskit.util.CommonRequestHelper;
import com.zalmevel.app.businesslib.result.initInfo.TeamConfigInfo;
import com.zalmevel.app.util.cache.CacheAPI;
import com.zalmevel.app.util.callback.CommonCallback;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import standin.server.StandInServer;
import testsupport.StandInSignIn;

/** After sign-in the start workflow fetches the message and team configuration that the app then follows. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ServerConfigTest {
    private final StandInServer server = new StandInServer();

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void theMessageAndTeamConfigurationComeFromTheServer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        server.start(0);
        StandInSignIn.signInAsDemo(server, app);
        CommonRequestHelper helper = CommonRequestHelper.getHelper();
        assertFalse("no Ding before the configuration arrived", helper.hasCreateDingPermission());

        List<Object> done = new ArrayList<>();
        helper.commonRequest(new CommonCallback<Boolean, Throwable>() {
            @Override public void onSuccess(Boolean ok) { done.add(ok); }
            @Override public void onFail(Throwable e) { done.add(e); }
        });
        // Polls at most 250 times, idling the main looper and sleeping 20 ms each round, so about
        // 5 seconds at most. It stops only once the callback has recorded a result and
        // InitBaseInfo is in the cache, because the assertions below read both.
        for (int i = 0; i < 250 && (done.isEmpty() || CacheAPI.getSyn(InitBaseInfo.class) == null); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }

        // If the loop ran out with no callback, get(0) throws. If onFail recorded a Throwable,
        // this equality fails instead.
        assertEquals(Boolean.TRUE, done.get(0));
        assertTrue("the server's message configuration allows Ding", helper.hasCreateDingPermission());
        assertTrue(CommonRequestHelper.isFileCanPreview(".pdf"));
        assertEquals(200L, helper.getMsgInfoData().getFileInfo().getSendSizeLimit());
        TeamConfigInfo team = CacheAPI.getSyn(InitBaseInfo.class).getTeamConfigInfo();
        assertNotNull(team);
        assertEquals("1", team.getShowTeamName());
        assertEquals("0", team.logoutVPNWithOA);
    }
}
