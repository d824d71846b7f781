/*
 * Checks where a recorded voice clip is stored. The test grants the audio permission, resets the
 * engine and starts the IM client with the app's files directory. It then records for two seconds
 * of main-looper time through AudioRecordManager. The folder of the path given to onFinish must be
 * an existing directory under the app's external cache directory.
 */
package com.zalmevel.app.imlib.utils;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.net.Uri;
import android.os.Looper;

import com.zalmevel.app.imkit.audio.AudioRecordManager;
import com.zalmevel.app.imkit.audio.IAudioRecordListener;
import com.zalmevel.app.imlib.WeaverIMClient;
import com.zalmevel.app.imlib.callback.Callback;
import com.zalmevel.app.imlib.model.ErrorMsg;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.time.Duration;

import standin.imengine.ShadowIMSdkEngine;

/** A voice clip recorded for a chat is kept in the app's own storage once IM has started. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VoiceClipStorageTest {

    @Test
    public void aRecordedVoiceClipLiesInTheAppsStorage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Recording audio on Android needs this permission, so it is granted before the recorder
        // is used.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ShadowIMSdkEngine.reset();
        // The init result is ignored; only the storage location is checked.
        WeaverIMClient.getInstance().init("1.0", "dev-1", app.getFilesDir().getPath(), 1, new Callback() {
            @Override public void onSuccess() { }
            @Override public void onError(ErrorMsg e) { }
        }, false, null, null);
        // A one-element array lets the anonymous listener hand the path back to the test.
        Uri[] clip = new Uri[1];
        AudioRecordManager recorder = AudioRecordManager.getInstance(app);
        recorder.setAudioRecordListener(new IAudioRecordListener() {
            @Override public void initTipView() { }
            @Override public void setTimeoutTipView(int counter) { }
            @Override public void setRecordingTipView() { }
            @Override public void setAudioShortTipView() { }
            @Override public void setCancelTipView() { }
            @Override public void destroyTipView() { }
            @Override public void onStartRecord() { }
            @Override public void onFinish(Uri audioPath, int duration) { clip[0] = audioPath; }
            @Override public void onAudioDBChanged(int db) { }
        });

        recorder.startRecord();
        // Two seconds pass between start and stop. Nothing is idled after stopRecord, so onFinish
        // must already have run when it returns.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        recorder.stopRecord();

        assertNotNull("clip recorded", clip[0]);
        File dir = new File(clip[0].getPath()).getParentFile();
        // Canonical paths on both sides keep symlinks or ".." parts from defeating the prefix
        // check.
        String appStorage = app.getExternalCacheDir().getCanonicalPath();
        assertTrue(dir + " is not under " + appStorage, dir.getCanonicalPath().startsWith(appStorage));
        assertTrue(dir.isDirectory());
    }
}
