/*
 * A page in WebViewActivity sends "handleWriting" over the bridge, the test signs on
 * HandWriteActivity, and the page's reply is checked. With isUpload 1, the reply carries the
 * callbackParam field and the server's file id. With isUpload 0 and md5 1, it names a local file
 * with its size and MD5. Setup mounts external storage, resets the IM engine shadow, starts the
 * server, signs in and opens the contract page. Each send is followed by signOnThePad before the
 * reply is read.
 */
package com.zalmevel.app.businesskit.command.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.zalmevel.app.businesskit.R;
import com.zalmevel.app.businesskit.handwrite.activity.HandWriteActivity;
import com.zalmevel.app.web.BridgePage;
import com.zalmevel.app.web.WebViewActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

import standin.imengine.ShadowIMSdkEngine;
import standin.server.StandInServer;

/** A page asks for a handwritten signature: the user signs on the pad, and the page gets it uploaded or as a local file. */
@RunWith(RobolectricTestRunner.class)
public class HandWritingCommandTest {
    private StandInServer server;
    private Activity page;

    @Before
    public void signInAndOpenAPage() throws Exception {
        // Mounted external storage plus a sdcard dir, for the signature file the local case keeps.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.addExternalDir("sdcard");
        ShadowIMSdkEngine.reset();
        server = new StandInServer();
        server.start(0);
        // Signs in as demo, then launches the contract page. launchNext builds the WebViewActivity
        // that was started.
        Activity main = BridgePage.signIn(server, "demo", "demo123");
        WebViewActivity.launch(main, server.getBaseUrl() + "/h5/workbench/contract");
        page = BridgePage.launchNext();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void signatureIsUploadedOrKeptOnTheDevice() throws Exception {
        // The reply must return callbackParam's field "sign1". Its result array's first entry must
        // have a non-empty data.fileid, and failedFiles must be null.
        String upload = BridgePage.send(page, "handleWriting",
                "{\"isUpload\":1,\"uploadUrl\":\"/api/file/validUpload\",\"callbackParam\":{\"field\":\"sign1\"}}");
        signOnThePad();
        JSONObject uploaded = BridgePage.reply(page, upload);
        assertEquals(uploaded.toString(), "sign1", uploaded.getString("field"));
        JSONObject stored = uploaded.getJSONArray("result").getJSONObject(0);
        assertTrue(stored.toString(), stored.getJSONObject("data").getString("fileid").length() > 0);
        assertTrue(uploaded.isNull("failedFiles"));

        // fileId is a path on the device. The file's length must match fileSize, and the MD5 must
        // be 32 characters, the hex length of an MD5 digest.
        String local = BridgePage.send(page, "handleWriting", "{\"isUpload\":0,\"md5\":1}");
        signOnThePad();
        JSONObject kept = BridgePage.reply(page, local).getJSONArray("localFiles").getJSONObject(0);
        File file = new File(kept.getString("fileId"));
        assertTrue(file.length() > 0);
        assertEquals(file.length(), kept.getLong("fileSize"));
        assertEquals(32, kept.getString("fileMd5").length());
    }

    /** The pad opens; the user draws a stroke and taps done; its result goes back to the page. */
    private void signOnThePad() {
        BridgePage.idle();
        // The pad was started for a result. Its intent is used both to build the pad and to
        // deliver the result back.
        ShadowActivity.IntentForResult request = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(HandWriteActivity.class.getName(), request.intent.getComponent().getClassName());
        HandWriteActivity pad = Robolectric.buildActivity(HandWriteActivity.class, request.intent).setup().get();
        View sheet = ((ViewGroup) pad.findViewById(R.id.hand_write_pad_container)).getChildAt(0);
        // The sheet is laid out at 600 by 300 so every touch point lands inside it. The stroke
        // goes down at (40,150), moves twice and lifts at (560,120), with events 10 ms apart.
        sheet.layout(0, 0, 600, 300);
        long now = SystemClock.uptimeMillis();
        sheet.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 40, 150, 0));
        sheet.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, 200, 80, 0));
        sheet.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, 400, 220, 0));
        sheet.dispatchTouchEvent(MotionEvent.obtain(now, now + 30, MotionEvent.ACTION_UP, 560, 120, 0));
        pad.findViewById(R.id.hand_write_done).performClick();
        assertTrue(pad.isFinishing());
        Intent result = shadowOf(pad).getResultIntent();
        // Hands the pad's result code and intent to the page, as onActivityResult would deliver
        // them.
        shadowOf(page).receiveResult(request.intent, shadowOf(pad).getResultCode(), result);
    }
}
