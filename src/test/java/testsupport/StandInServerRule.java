package testsupport;

import android.os.Environment;

import org.junit.rules.ExternalResource;
import org.robolectric.shadows.ShadowEnvironment;

import standin.imengine.ShadowIMSdkEngine;
import standin.server.StandInServer;

/** Each test on a device with shared storage, a fresh IM engine and the stand-in server up on this machine. */
public final class StandInServerRule extends ExternalResource {
    private StandInServer server;

    @Override
    protected void before() throws Throwable {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.addExternalDir("sdcard");
        ShadowIMSdkEngine.reset();
        server = new StandInServer();
        server.start(0);
    }

    @Override
    protected void after() {
        server.stop();
    }

    public StandInServer server() {
        return server;
    }
}
