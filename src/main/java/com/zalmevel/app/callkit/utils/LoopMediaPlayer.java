/*
 * Plays the alert for a call: startNotice first stops any running alert, then loops the default
 * ringtone only in normal ringer mode and starts a repeating vibration unless the ringer is
 * silent, so vibrate mode gives vibration alone. The player and vibrator are kept in static fields
 * so stopNotice can end both, and both methods lock the class so a start and a stop do not
 * interleave.
 */
package com.zalmevel.app.callkit.utils;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;

import com.zalmevel.app.util.log.AppLog;

/**
 * Rings for a call: the default ringtone in a loop while the phone is in normal ringer mode,
 * vibration in a loop unless it is silent.
 */
public class LoopMediaPlayer {
    private static final String TAG = "LoopMediaPlayer";
    /**
     * Timings for Vibrator.vibrate: wait 0 ms, buzz 1000 ms, pause 1000 ms; the repeat index 1
     * used below loops from the buzz, so the initial wait plays only once.
     */
    private static final long[] VIBRATE_PATTERN = {0, 1000, 1000};

    private static MediaPlayer mediaPlayer;
    private static Vibrator vibrator;

    public static boolean isRingerMode(Context context) {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return am != null && am.getRingerMode() == AudioManager.RINGER_MODE_NORMAL;
    }

    public static synchronized void startNotice(Context context) {
        if (context == null) {
            return;
        }
        // Releases the previous player and cancels the previous vibration, so repeated starts
        // never stack two alerts.
        stopNotice();
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // With no audio service the mode counts as normal, so both ringtone and vibration are
        // tried.
        int mode = am == null ? AudioManager.RINGER_MODE_NORMAL : am.getRingerMode();
        if (mode == AudioManager.RINGER_MODE_NORMAL) {
            MediaPlayer player = null;
            try {
                Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
                if (uri != null) {
                    player = new MediaPlayer();
                    player.setAudioAttributes(new AudioAttributes.Builder()
                            .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
                            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                            .build());
                    player.setDataSource(context, uri);
                    player.setLooping(true);
                    player.prepare();
                    player.start();
                    // Stored only after start succeeded; on any failure the local player is
                    // released below and the field stays null.
                    mediaPlayer = player;
                }
            } catch (Exception e) {
                AppLog.e(TAG, "ringtone failed: " + e);
                if (player != null) {
                    player.release();
                }
            }
        }
        if (mode != AudioManager.RINGER_MODE_SILENT) {
            Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            if (v != null && v.hasVibrator()) {
                v.vibrate(VIBRATE_PATTERN, 1);
                vibrator = v;
            }
        }
    }

    public static synchronized void stopNotice() {
        if (mediaPlayer != null) {
            try {
                // MediaPlayer.stop throws IllegalStateException in states where stopping is not
                // allowed; it is ignored so release always runs.
                mediaPlayer.stop();
            } catch (Exception e) {
                // not started
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (vibrator != null) {
            vibrator.cancel();
            vibrator = null;
        }
    }
}
