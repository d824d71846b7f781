/*
 * Robolectric tests that drive the Bluetooth key bridge the way a web page would. Each call passes
 * a JSON string with a funcId, and the answer is read back from the WebView's last loaded
 * javascript: URL through reply. Keys are shadow Bluetooth devices, named by serial number and set
 * as the adapter's bonded devices. The PIN, signing key and retry limit come from the shadow key
 * manager. Tests idle the shared main looper so posted bridge work finishes before replies are
 * read.
 */
package com.elnevel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.webkit.WebView;

import androidx.core.content.FileProvider;

import com.elnevel.bean.UkeyModel;
import com.elnevel.manager.QysCacheManager;
import com.zalmevel.app.util.autoservice.EmobileServiceLoader;
import com.zalmevel.app.util.autoservice.IElneVelService;
import com.zalmevel.app.util.callback.AppQYSLivenessCallback;
import com.zalmevel.app.util.utils.SharedPreferencesUtil;
import com.zalmevel.app.web.WebViewActivity;
import com.zalmevel.app.web.webviewprocess.view.CustomWebView;

import org.bouncycastle.util.encoders.Base64;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import standin.ukey.ShadowElneVelManager;
import testsupport.Views;

/**
 * The Bluetooth key (UKey) module: its service for web pages, the key scan behind the page's
 * "elneVelSign_ukeylist", the key's PIN and signing, and the cache of the keys' seal images.
 */
@RunWith(RobolectricTestRunner.class)
public class UkeyTest {

    private Application app;

    /**
     * Runs before each test, so every test starts with the security dialog preference stored as
     * true.
     */
    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        SharedPreferencesUtil.saveSecurityDialogValue(app, true);
    }

    /**
     * Builds a bare page with the bridge installed through the loaded key service, for tests that
     * do not need the browser screen; the test fails here if the service is not registered.
     */
    private WebView pageWithKeyBridge(Activity activity) {
        WebView webView = new WebView(activity);
        IElneVelService service = EmobileServiceLoader.load(IElneVelService.class);
        assertNotNull("the key service is registered for the service loader", service);
        // The callback's scheme is fixed for these tests, and its authentication hook does
        // nothing.
        service.registUkeyFun(activity, webView, new AppQYSLivenessCallback() {
            @Override
            public void didEndAuthentication() {
            }

            @Override
            public String setAppScheme() {
                return "emobile";
            }
        });
        return webView;
    }

    @Test
    public void theKeyServiceGivesAPageTheKeyBridgeAndTakesItBack() throws Exception {
        // the browser screen loads the key service and gives its page the bridge
        ActivityController<WebViewActivity> page = Robolectric.buildActivity(WebViewActivity.class,
                new Intent(app, WebViewActivity.class).putExtra("url", "https://example.org/page")).setup();
        Activity activity = page.get();
        WebView webView = Views.find(activity.getWindow().getDecorView(), CustomWebView.class);
        // The browser screen installs the same bridge singleton under the JavaScript name
        // "android", which the later calls fetch back.
        assertSame(QysH5Ukey_JSFunction.getInstance(), shadowOf(webView).getJavascriptInterface("android"));
        IElneVelService service = EmobileServiceLoader.load(IElneVelService.class);
        // The service's URL check must leave an ordinary https address to the page.
        assertFalse("an ordinary page address is not taken over", service.qysAuthURLBarrier(activity, webView, "https://example.org/page"));
        // the face-verify video the bridge records is handed out through the provider it names
        File video = new File(app.getCacheDir(), "face.mp4");
        // The assertion passes whether the file is new or was already left by an earlier run.
        assertTrue(video.createNewFile() || video.exists());
        // getUriForFile throws unless the authority is declared and the cache path lies under one
        // of its roots, so a non-null URI proves both.
        assertNotNull(FileProvider.getUriForFile(app, "com.qys.qyslivenessbridge.qys.fileprovider", video));

        // a key connected for the page is let go when the page unregisters
        BluetoothDevice key = key("1210234567");
        // The key is bonded and the adapter enabled before connecting, so the connect has a device
        // with that name to find.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(new LinkedHashSet<>(Arrays.asList(key)));
        QysH5Ukey_JSFunction bridge = (QysH5Ukey_JSFunction) shadowOf(webView).getJavascriptInterface("android");
        bridge.elneVelSign_connect("{\"funcId\":\"c1\",\"args\":{\"sn\":\"1210234567\"}}");
        // The connect is idled through before the manager's connected serial is checked.
        ShadowLooper.idleMainLooper();
        assertEquals("1210234567", com.elnevel.manager.ElneVelManager.getInstance().getConnectDeviceSn());
        // the page reads the connected key, its seal and the Bluetooth state; a key let go is no longer read
        UkeyModel seal = new UkeyModel();
        seal.setSealModel(new String(Base64.encode(new byte[]{(byte) 0x89, 'P', 'N', 'G'})), "seal.png");
        // The seal is put in the memory cache under the key's serial so the stamper call has an
        // image to return.
        QysCacheManager.savaUkeyMemoryCache("1210234567", seal);
        bridge.elneVelSign_getConnectedDevice("{\"funcId\":\"d1\"}");
        assertEquals("1210234567", reply(webView, "d1").getJSONObject("result").getString("sn"));
        bridge.elneVelSign_getStamper("{\"funcId\":\"s1\"}");
        assertEquals(seal.getSealBase64(), reply(webView, "s1").getJSONObject("result").getString("image"));
        shadowOf(app).grantPermissions("android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION",
                "android.permission.WRITE_EXTERNAL_STORAGE");
        bridge.elneVelSign_getBluetoothStatus("{\"funcId\":\"b1\"}");
        assertEquals("0", reply(webView, "b1").getJSONObject("result").getString("bluetoothStatus"));
        bridge.elneVelSign_disconnect("{\"funcId\":\"x1\"}");
        // Disconnect answers "1"; afterwards both reads below fail with top-level code "103"
        // instead of a result, even though the seal is still in the memory cache.
        assertEquals("1", reply(webView, "x1").getJSONObject("result").getString("disconnected"));
        bridge.elneVelSign_getConnectedDevice("{\"funcId\":\"d2\"}");
        assertEquals("103", reply(webView, "d2").getString("code"));
        bridge.elneVelSign_getStamper("{\"funcId\":\"s2\"}");
        assertEquals("103", reply(webView, "s2").getString("code"));
        // The reconnect is not idled through; the assertion after destroy only requires that no
        // serial is left connected once the page goes away.
        bridge.elneVelSign_connect("{\"funcId\":\"c2\",\"args\":{\"sn\":\"1210234567\"}}");
        page.pause().stop().destroy(); // leaving the page unregisters the bridge
        assertNull(com.elnevel.manager.ElneVelManager.getInstance().getConnectDeviceSn());
    }

    @Test
    public void aKeyScanReturnsOnlyNamesThatPassThePatternAndCheckDigit() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WebView webView = pageWithKeyBridge(activity);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        Set<BluetoothDevice> nearby = new LinkedHashSet<>(Arrays.asList(
                key("1210234567"),   // valid
                key("3210000123"),   // valid
                key("1211234567"),   // wrong check digit
                key("4210234567"),   // first digit not 1-3
                key("1310234567"),   // second digit not 2
                key("121"),          // too short
                key("Headphones")));
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(nearby);

        QysH5Ukey_JSFunction bridge = (QysH5Ukey_JSFunction) shadowOf(webView).getJavascriptInterface("android");
        bridge.elneVelSign_ukeylist("{\"funcId\":\"scan-1\",\"args\":{}}");
        // Advances the main looper clock 9 s so that scan work delayed within that window runs and
        // the reply is posted before it is read.
        ShadowLooper.idleMainLooper(9, TimeUnit.SECONDS);

        JSONArray list = reply(webView, "scan-1").getJSONObject("result").getJSONArray("list");
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.length(); i++) {
            names.add(list.getString(i));
        }
        // The expected order matches the insertion order of the bonded set; the five rejected
        // names each break one listed rule.
        assertEquals(Arrays.asList("1210234567", "3210000123"), names);
    }

    @Test
    public void aPageVerifiesTheKeysPinAndHasItSignADigest() throws Exception {
        WebView webView = pageWithKeyBridge(Robolectric.buildActivity(Activity.class).setup().get());
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(new LinkedHashSet<>(Arrays.asList(key("3210000123"))));
        QysH5Ukey_JSFunction bridge = (QysH5Ukey_JSFunction) shadowOf(webView).getJavascriptInterface("android");
        bridge.elneVelSign_connect("{\"funcId\":\"c\",\"args\":{\"sn\":\"3210000123\"}}");
        // The key must be connected before the PIN and signing calls.
        ShadowLooper.idleMainLooper();

        // a wrong PIN fails and counts the tries down; the right one passes
        bridge.elneVelSign_verifyPin("{\"funcId\":\"p1\",\"args\":{\"pin\":\"000000\"}}");
        JSONObject wrong = reply(webView, "p1").getJSONObject("result");
        assertEquals("0", wrong.getString("verifyResult"));
        // Each wrong PIN lowers the retry count by one from MAX_TRIES: the first gives MAX_TRIES -
        // 1, the second MAX_TRIES - 2.
        assertEquals(String.valueOf(ShadowElneVelManager.MAX_TRIES - 1), wrong.getString("retryCount"));
        bridge.elneVelSign_verifyPin("{\"funcId\":\"p2\",\"args\":{\"pin\":\"111111\"}}");
        assertEquals(String.valueOf(ShadowElneVelManager.MAX_TRIES - 2), reply(webView, "p2").getJSONObject("result").getString("retryCount"));
        // The right PIN, FACTORY_PIN from the shadow manager, still succeeds after the two
        // failures.
        bridge.elneVelSign_verifyPin("{\"funcId\":\"p3\",\"args\":{\"pin\":\"" + ShadowElneVelManager.FACTORY_PIN + "\"}}");
        assertEquals("1", reply(webView, "p3").getJSONObject("result").getString("verifyResult"));

        // the digest is signed with the key's private key
        byte[] digest = java.security.MessageDigest.getInstance("SHA-256").digest("contract".getBytes("UTF-8"));
        // The 32-byte SHA-256 digest is sent Base64-encoded under "digest".
        bridge.elneVelSign_signDigest("{\"funcId\":\"g\",\"args\":{\"digest\":\"" + Base64.toBase64String(digest) + "\"}}");
        String signData = reply(webView, "g").getJSONObject("result").getString("ukeySignData");
        // NONEwithECDSA verifies against the raw digest without hashing it again, so this passes
        // only if the key signed the given bytes as they are; the signature comes back
        // Base64-encoded in ukeySignData.
        java.security.Signature check = java.security.Signature.getInstance("NONEwithECDSA");
        check.initVerify(ShadowElneVelManager.key("3210000123").publicKey());
        check.update(digest);
        assertTrue(check.verify(Base64.decode(signData)));
    }

    @Test
    public void sealImagesAreCachedInMemoryAndOnDisk() {
        byte[] image = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3, 4};
        UkeyModel model = new UkeyModel();
        model.setSealModel(new String(Base64.encode(image)), "seal.png");
        QysCacheManager.savaCache(app, "2217998877", model);

        // memory first
        assertSame(model, QysCacheManager.getAssignCache(app, "2217998877", "seal.png", image.length));
        // another SN has only its disk file: read back with its length, and kept in memory
        QysCacheManager.saveUkeyDiskCache(app, "3210000123", "seal.png", image);
        // The length must equal the file's byte count: 9 against the 8-byte file misses, while 8
        // hits.
        assertNull("a file of another length is a miss", QysCacheManager.getAssignCache(app, "3210000123", "seal.png", image.length + 1));
        UkeyModel fromDisk = QysCacheManager.getAssignCache(app, "3210000123", "seal.png", image.length);
        assertNotNull(fromDisk);
        assertArrayEquals(image, Base64.decode(fromDisk.getSealBase64()));
        assertEquals("seal.png", fromDisk.getSealFileName());
        // A disk hit is copied into the memory cache for this serial.
        assertNotNull(QysCacheManager.loadUkeyMemoryCache("3210000123"));

        // The disk file sits in the app's private directory, named by the serial number followed
        // by the file name, e.g. 2217998877seal.png.
        File file = new File(app.getDir("elnevel_new", 0), "2217998877seal.png");
        assertArrayEquals(image, readAll(file));
        // Deleting a serial's cache removes its disk file.
        QysCacheManager.deleteUkeyCache(app, "2217998877");
        assertFalse(file.exists());
    }

    /** What the bridge last handed to the page's callback of that call. */
    private static JSONObject reply(WebView webView, String funcId) throws Exception {
        // Idles first so queued bridge work runs; only the last loaded URL is read, so this must
        // come straight after the call it checks.
        ShadowLooper.idleMainLooper();
        String call = shadowOf(webView).getLastLoadedUrl();
        String head = "javascript:window.jsBridge.callBacks[\"" + funcId + "\"](";
        assertTrue(call, call != null && call.startsWith(head));
        // Strips the callback prefix and the closing parenthesis:
        // javascript:window.jsBridge.callBacks["d1"]({...}) leaves {...}.
        return new JSONObject(call.substring(head.length(), call.length() - 1));
    }

    private static BluetoothDevice key(String name) {
        // The last two MAC octets come from bits 8-15 and 0-7 of the name's hash code, so a hash
        // code of 0x1234 gives 00:11:22:33:12:34.
        String mac = String.format("00:11:22:33:%02X:%02X", (name.hashCode() >> 8) & 0xff, name.hashCode() & 0xff);
        BluetoothDevice device = ShadowBluetoothDevice.newInstance(mac);
        shadowOf(device).setName(name);
        return device;
    }

    /**
     * IO failures become an AssertionError, so a missing cache file fails the test directly.
     */
    private static byte[] readAll(File file) {
        try {
            return java.nio.file.Files.readAllBytes(file.toPath());
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }
}
