// Stands in for the native IM engine (library "imsdk") behind com.zalmevel.app.imlib.sdk.IMSdkEngine:
// under Robolectric this shadow implements the engine's native methods in Java, in memory (ImEngine).
package standin.imengine;

import com.zalmevel.app.imlib.sdk.IMSdkEngine;
import com.zalmevel.app.imlib.sdk.SdkPlugin;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * The native methods of IMSdkEngine. Requests (AsyncRequest) are answered later, on the engine's
 * own thread, through SdkPlugin.onResponse; the other methods answer at once.
 */
@Implements(IMSdkEngine.class)
public class ShadowIMSdkEngine {

    /** The engine and its server side (users, groups, messages), for tests to seed and inspect. */
    public static ImEngine engine() {
        return ImEngine.get();
    }

    /** Forgets the server state and the login (a new, empty IM server); the host binding stays. */
    @Resetter
    public static void reset() {
        ImEngine.reset();
    }

    @Implementation
    protected boolean InitIMSdk(SdkPlugin plugin, String sdkConfig) {
        return ImEngine.get().init(plugin, sdkConfig);
    }

    @Implementation
    protected boolean UnInitIMSdk() {
        return ImEngine.get().unInit();
    }

    @Implementation
    protected boolean SetDevType(int devType) {
        return ImEngine.get().setDevType(devType);
    }

    @Implementation
    protected boolean AsyncRequest(long reqId, int opCode, String json) {
        return ImEngine.get().asyncRequest(reqId, opCode, json);
    }

    @Implementation
    protected boolean OnHttpResponse(long callbackId, long httpCode, int errorCode, String errorInfo) {
        return ImEngine.get().onHttpResponse(callbackId, httpCode, errorCode, errorInfo);
    }

    @Implementation
    protected String GetCliMsgId() {
        return ImEngine.get().newCliMsgId();
    }

    @Implementation
    protected String GetMaxMsgId() {
        return ImEngine.get().maxMsgId();
    }

    @Implementation
    protected String GetMinMsgId() {
        return ImEngine.get().minMsgId();
    }

    @Implementation
    protected String GetSerTime() {
        return String.valueOf(System.currentTimeMillis() / 1000L);
    }

    @Implementation
    protected boolean SetSensitiveLogType(long type) {
        return ImEngine.get().setSensitiveLog(type);
    }

    @Implementation
    protected boolean OnNetTypeChange(int netType) {
        return ImEngine.get().onNetTypeChange(netType);
    }

    @Implementation
    protected boolean OnAppStatusChange(int status) {
        return ImEngine.get().onAppStatusChange(status);
    }

    @Implementation
    protected boolean ShowLog(boolean show, long level) {
        return ImEngine.get().showLog(show, level);
    }

    @Implementation
    protected String GetSdkVersion() {
        return ImEngine.VERSION;
    }

    @Implementation
    protected String GetLocalHomeSession() {
        return ImEngine.get().localHomeSession();
    }
}
