/*
 * Switches the loudspeaker by the wired headset: plugging one in turns the speaker off, unplugging
 * restores the speaker state saved at plug-in. The constructor registers a receiver for
 * headset-plug broadcasts on the application context, and unregister removes it. headsetOn holds
 * the last known plug state so repeated broadcasts with the same state change nothing. If
 * BaseApplication has no instance, nothing is registered and unregister does nothing.
 */
package com.zalmevel.app.imkit.audio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

import com.zalmevel.app.basekit.base.BaseApplication;
import com.zalmevel.app.util.log.AppLog;

/**
 * Routes call audio by the wired headset: plugged in, the loudspeaker is turned off; unplugged, the
 * speaker state from before the headset is restored. Lives from creation until {@link #unregister()}.
 */
public class AudioModeManger {

    private static final String TAG = "AudioModeManger";

    private final Context context;
    private final AudioManager audioManager;
    private boolean registered;
    private boolean speakerBeforeHeadset;
    private boolean headsetOn;

    private final BroadcastReceiver headsetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            // Without an AudioManager (no application context) broadcasts are ignored.
            if (audioManager == null || !AudioManager.ACTION_HEADSET_PLUG.equals(intent.getAction())) {
                return;
            }
            // A missing "state" extra reads as 0 and counts as unplugged.
            boolean plugged = intent.getIntExtra("state", 0) == 1;
            // Repeats of the current state, including an unplugged report while headsetOn is still
            // false, return here and so never overwrite speakerBeforeHeadset.
            if (plugged == headsetOn) {
                return;
            }
            headsetOn = plugged;
            if (plugged) {
                // Saved before switching off so the later unplug can put back what the user had.
                speakerBeforeHeadset = audioManager.isSpeakerphoneOn();
                audioManager.setSpeakerphoneOn(false);
            } else {
                audioManager.setSpeakerphoneOn(speakerBeforeHeadset);
            }
            AppLog.d(TAG, "headset " + (plugged ? "plugged" : "unplugged"));
        }
    };

    public AudioModeManger() {
        context = BaseApplication.getInstance();
        audioManager = context == null ? null : (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (context != null) {
            context.registerReceiver(headsetReceiver, new IntentFilter(AudioManager.ACTION_HEADSET_PLUG));
            registered = true;
        }
    }

    /**
     * Safe to call more than once: registered guards it, and an IllegalArgumentException from a
     * receiver Android no longer holds is swallowed.
     */
    public void unregister() {
        if (registered) {
            try {
                context.unregisterReceiver(headsetReceiver);
            } catch (IllegalArgumentException ignored) {
            }
            registered = false;
        }
    }
}
