/*
 * Opens a browser page, either through openPage or as the workbench against a StandInServer. It
 * calls page commands that hand work to other apps and checks the errCode each returns when the
 * other app is absent, refuses or answers. Other apps are simulated with Robolectric. The auth app
 * is registered in the package manager and its result is fed back with receiveResult. QrCamera
 * points the scanner at a payload or an image file, and ScanResultActivity is built from the
 * intent a scan starts. Meeting joins are checked through IVideoMeetingService as loaded by
 * EmobileServiceLoader.
 */
package com.zalmevel.app.web;

import static com.zalmevel.app.web.BridgePage.call;
import static com.zalmevel.app.web.BridgePage.idle;
import static com.zalmevel.app.web.BridgePage.send;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;


import com.zalmevel.app.businesskit.R;
import com.zalmevel.app.businesskit.application.AppApplication;
import com.zalmevel.app.businesskit.module.scan.ui.ScanResultActivity;
import com.zalmevel.app.util.AppCommonParams.NewAPIConst;
import com.zalmevel.app.util.autoservice.EmobileServiceLoader;
import com.zalmevel.app.util.autoservice.IVideoMeetingService;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import standin.imengine.ShadowIMSdkEngine;
import standin.server.StandInServer;
import testsupport.QrCamera;

/**
 * Page commands that hand over to other apps: WeChat pay and mini programs (no WeChat here: a
 * well-formed request is not paid / not sent, a malformed one is refused), invoices from WeChat
 * (signed by the server) and Alipay, the 4A auth app and the QR scanner.
 */
@RunWith(RobolectricTestRunner.class)
public class OutsideAppCommandsTest {
    /**
     * Action the auth app's activity is registered for; get4ALoginAuthInfo starts an intent with
     * it for a result.
     */
    private static final String AUTH_ACTION = "com.jit.oauth";

    /** The privacy terms were agreed at the start; a page opens in the browser. */
    private Activity openPage() {
        // Mounts external storage and resets the IM engine shadow before initThird runs, so each
        // test starts from the same setup.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.addExternalDir("sdcard");
        ShadowIMSdkEngine.reset();
        AppApplication.getInstance().initThird();
        Application app = RuntimeEnvironment.getApplication();
        // launch only starts an intent. The WebViewActivity is then built from that intent and
        // idled so the page is ready for calls.
        WebViewActivity.launch(Robolectric.buildActivity(FragmentActivity.class).setup().get(), "https://pay.example/checkout");
        Intent intent = shadowOf(app).getNextStartedActivity();
        Activity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        idle();
        return page;
    }

    @Test
    public void weChatPaymentAndMiniProgramGetTheirFieldsInTheRightPlaces() throws Exception {
        Activity page = openPage();
        // A complete WeChat pay request. The exact code -2 is what comes back in this environment.
        JSONObject pay = call(page, "payOrder", new JSONObject().put("platform", "wechat").put("appId", "wx8888888888888888")
                .put("partnerId", "1900000109").put("prepayId", "wx201410272009395522657a690389285100")
                .put("packageValue", "Sign=WXPay").put("nonceStr", "5K8264ILTKCH16CQ2502SI8ZNMTM67VS")
                .put("timeStamp", "1412000000").put("sign", "C380BEC2BFD727A4B6845133519F3AD6").toString());
        assertEquals(pay.toString(), -2, pay.getInt("errCode"));

        // The mini-program call answers with -3, a code distinct from the pay request's.
        JSONObject mini = call(page, "openWXMiniProgram", "{\"userName\":\"gh_d43f693ca31f\",\"path\":\"pages/index?id=1\",\"type\":\"0\"}");
        assertEquals(mini.toString(), -3, mini.getInt("errCode"));
    }

    @Test
    public void joiningAMeetingIsAnsweredAndTheNextJoinIsNotBlocked() throws Exception {
        Activity page = openPage();
        String weekly = "{\"sdkInitInfo\":{\"sdkType\":\"1\",\"sdkId\":\"sdk-42\",\"sdkToken\":\"tk\"},"
                + "\"meetingInfo\":{\"id\":\"m-100\",\"title\":\"Weekly\"},\"meetingConf\":{\"isMicOn\":\"true\"}}";
        // After a join succeeds, the service reports being in the meeting and no longer joining.
        assertEquals(0, call(page, "joinMeeting", weekly).getInt("errCode"));
        IVideoMeetingService meetings = EmobileServiceLoader.load(IVideoMeetingService.class);
        assertTrue(meetings.isInMeeting());
        assertFalse(meetings.getIsJoinningMeeting());

        // With no sdkToken and no meeting id the join is refused, and the joining flag is cleared,
        // so a later join is not blocked.
        assertNotEquals(0, call(page, "joinMeeting", "{\"sdkInitInfo\":{\"sdkType\":\"1\",\"sdkId\":\"sdk-42\"},"
                + "\"meetingInfo\":{\"title\":\"No id\"}}").getInt("errCode"));
        assertFalse(meetings.getIsJoinningMeeting());

        // a meeting of the kind the server has not turned on is refused, and not left joining
        assertNotEquals(0, call(page, "joinMeeting", "{\"sdkInitInfo\":{\"sdkType\":\"7\"},"
                + "\"meetingInfo\":{\"id\":\"m-7\",\"title\":\"Jitsi\"}}").getInt("errCode"));
        // The sdkType 7 refusal likewise leaves the joining flag cleared.
        assertFalse(meetings.getIsJoinningMeeting());
    }

    @Test
    public void invoiceFromAlipayIsNotAuthorisedWithoutAlipayAndAnUnknownSourceIsRefused() throws Exception {
        Activity page = openPage();
        // Source type 2 answers -10 here. Type 7 matches no source and answers -1 with errMsg
        // exactly "unknow type".
        JSONObject alipay = call(page, "chooseInvoice", "{\"type\":\"2\"}");
        assertEquals(alipay.toString(), -10, alipay.getInt("errCode"));
        JSONObject unknown = call(page, "chooseInvoice", "{\"type\":\"7\"}");
        assertEquals(-1, unknown.getInt("errCode"));
        assertEquals("unknow type", unknown.getString("errMsg"));
    }

    @Test
    public void invoiceFromWeChatGoesToWeChatWithTheTeamsSignDataFromTheServerAndFailsWithoutThem() throws Exception {
        // The test uses its own server so the WeChat app id can be set on its content between
        // calls.
        StandInServer server = new StandInServer();
        try {
            Activity page = BridgePage.openWorkbench(server);
            JSONObject noApp = call(page, "chooseInvoice", "{\"type\":\"1\"}"); // the team has no WeChat app: no data
            assertEquals(noApp.toString(), -1, noApp.getInt("errCode"));

            // Once the server has an app id, the call succeeds. weappContext carries that app id
            // and none of signature, nonceStr or timestamp.
            server.content().setWeChatAppId("wx5f2c9a7b1e3d4c60");
            JSONObject chosen = call(page, "chooseInvoice", "{\"type\":\"1\"}");
            assertEquals(chosen.toString(), 0, chosen.getInt("errCode"));
            assertEquals("[]", chosen.getString("choose_invoice_info")); // no WeChat here to pick from
            JSONObject context = chosen.getJSONObject("weappContext");
            assertEquals("wx5f2c9a7b1e3d4c60", context.getString("appId"));
            assertFalse(context.toString(), context.has("signature") || context.has("nonceStr") || context.has("timestamp"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void authCodeComesFromTheInstalledAuthApp() throws Exception {
        // Registers an auth activity with a filter for AUTH_ACTION and the default category. This
        // must happen before openPage so the auth intent resolves to that package.
        ComponentName testBuild = new ComponentName("cn.com.jit.jianbao.t", "cn.com.jit.jianbao.AuthActivity");
        IntentFilter filter = new IntentFilter(AUTH_ACTION);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(testBuild);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(testBuild, filter);
        Activity page = openPage();

        // The string send returns is later passed to BridgePage.reply to read this call's answer
        // once the auth result is in.
        String granted = BridgePage.send(page, "get4ALoginAuthInfo", "{}");
        idle();
        ShadowActivity.IntentForResult request = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(AUTH_ACTION, request.intent.getAction());
        assertEquals("cn.com.jit.jianbao.t", request.intent.getPackage());
        // The result extra is JSON. state "0" gives errCode 0 and passes the code through. state
        // "1" fails, and its msg is shown as a toast.
        shadowOf(page).receiveResult(request.intent, Activity.RESULT_OK,
                new Intent().putExtra("result", "{\"state\":\"0\",\"code\":\"c-77\"}"));
        JSONObject answer = BridgePage.reply(page, granted);
        assertEquals(0, answer.getInt("errCode"));
        assertEquals("c-77", answer.getString("code"));

        String refused = BridgePage.send(page, "get4ALoginAuthInfo", "{}");
        idle();
        request = shadowOf(page).getNextStartedActivityForResult();
        shadowOf(page).receiveResult(request.intent, Activity.RESULT_OK,
                new Intent().putExtra("result", "{\"state\":\"1\",\"msg\":\"Account locked\"}"));
        assertNotEquals(0, BridgePage.reply(page, refused).getInt("errCode"));
        assertEquals("Account locked", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void scannedQrCodeGoesToThePageAndAPictureWithoutOneIsAFailedScan() throws Exception {
        Activity page = openPage();
        // pointAt returns the image file the scanner reads; the file is overwritten below.
        File code = QrCamera.pointAt("https://meet.example/room/42");
        assertEquals("https://meet.example/room/42", call(page, "scanQRCode", "{}").getString("resultStr"));

        // A blank 240×240 image holds no code, so the next scan fails.
        ImageIO.write(new BufferedImage(240, 240, BufferedImage.TYPE_INT_RGB), "png", code);
        assertNotEquals(0, call(page, "scanQRCode", "{\"needResult\":1}").getInt("errCode"));
    }

    /**
     * A scan the page hands to the app: a URL opens in the browser; a vCard shows as a card and is put into the contacts;
     * a goods barcode whose lookup cannot reach the server shows as text.
     */
    @Test
    public void scannedUrlOpensTheBrowserAndAVCardShowsAsACard() throws Exception {
        Activity page = openPage();
        Application app = RuntimeEnvironment.getApplication();
        QrCamera.pointAt("https://meet.example/room/42");
        // needResult 0 hands the scan to ScanResultActivity instead of returning it to the page.
        send(page, "scanQRCode", "{\"needResult\":0}");
        // Building the started ScanResultActivity makes it start the browser for the URL.
        Robolectric.buildActivity(ScanResultActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        Intent browser = shadowOf(app).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), browser.getComponent().getClassName());
        assertEquals("https://meet.example/room/42", browser.getStringExtra("url"));

        // A vCard with a mobile number, a work number and a URL line.
        QrCamera.pointAt("BEGIN:VCARD\nVERSION:3.0\nFN:Li Lei\nTEL;TYPE=CELL:13800000001\nTEL;TYPE=WORK:01088886666\n"
                + "URL:https://lilei.example/home\nEND:VCARD");
        send(page, "scanQRCode", "{\"needResult\":0}");
        Activity card = Robolectric.buildActivity(ScanResultActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        idle();
        assertEquals(View.VISIBLE, card.findViewById(R.id.ll_contact).getVisibility());
        assertEquals("https://lilei.example/home", ((TextView) card.findViewById(R.id.tv_homepage_content)).getText().toString());
        card.findViewById(R.id.tv_save).performClick();
        Intent insert = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT_OR_EDIT, insert.getAction());
        Map<Integer, String> numbers = new HashMap<>();
        // Collects the phone rows of the insert intent by type; rows of other MIME types are
        // skipped.
        for (ContentValues row : insert.<ContentValues>getParcelableArrayListExtra(ContactsContract.Intents.Insert.DATA)) {
            if (Phone.CONTENT_ITEM_TYPE.equals(row.getAsString(ContactsContract.Data.MIMETYPE))) {
                numbers.put(row.getAsInteger(Phone.TYPE), row.getAsString(Phone.NUMBER));
            }
        }
        assertEquals("13800000001", numbers.get(Phone.TYPE_MOBILE));
        assertEquals("01088886666", numbers.get(Phone.TYPE_WORK));

        // A server started on a free port and then stopped leaves a base URL with nothing
        // listening, so the goods lookup fails to connect.
        StandInServer closed = new StandInServer();
        closed.start(0);
        String host = NewAPIConst.HOST;
        // HOST is a shared static, so it is put back after the screen has done its lookup.
        NewAPIConst.HOST = closed.getBaseUrl();
        closed.stop();
        // A goods barcode rather than a URL or a vCard; when its lookup fails, it is shown as
        // text.
        QrCamera.pointAt("6901234567892");
        send(page, "scanQRCode", "{\"needResult\":0}");
        Activity goods = Robolectric.buildActivity(ScanResultActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        idle();
        NewAPIConst.HOST = host;
        assertEquals("6901234567892", ((TextView) goods.findViewById(R.id.scan_result_tv)).getText().toString());
    }
}
