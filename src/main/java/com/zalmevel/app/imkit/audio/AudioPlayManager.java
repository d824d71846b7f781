/*
 * Plays voice messages one at a time through a single lazily created singleton MediaPlayer.
 * startPlay tears down any current track (telling its listener onStop), sets earpiece or
 * loudspeaker routing, prepares the Uri synchronously and starts, then reports onStart;
 * completion, error and setup failure all release the player and clear the listener. Views that
 * are rebound attach to the running track with setPlayListener and leave with removePlayListener
 * without stopping it. A progress Disposable made by the caller is handed in and disposed by
 * stopTimer, and every release returns the AudioManager to normal mode with the speaker on.
 */
package com.zalmevel.app.imkit.audio;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.zalmevel.app.util.log.AppLog;

import io.reactivex.disposables.Disposable;

/**
 * The single voice-message player: one track at a time, identified by its file Uri and message id.
 * Starting another track stops the current one (its listener gets onStop).
 */
public class AudioPlayManager {

    private static final String TAG = "AudioPlayManager";

    /**
     * Used only to deliver getProgress to a re-attached listener on the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private MediaPlayer mediaPlayer;
    private IAudioPlayListener playListener;
    private Uri playingUri;
    private String playingUriId;
    private Disposable progressDisposable;
    private Context context;
    /** true: loudspeaker, false: earpiece. */
    private boolean speakerMode = true;
    private AudioManager audioManager;

    private AudioPlayManager() {
    }

    public static AudioPlayManager getInstance() {
        // The holder class is loaded on first call, giving one lazily built instance without
        // locking.
        return SingletonHolder.sInstance;
    }

    private static class SingletonHolder {
        private static final AudioPlayManager sInstance = new AudioPlayManager();
    }

    public void startPlay(Context context, Uri audioUri, String msgId, IAudioPlayListener listener) {
        if (context == null || audioUri == null) {
            AppLog.e(TAG, "startPlay: no context or uri");
            return;
        }
        // Kept as the application context so the singleton does not hold on to an Activity.
        this.context = context.getApplicationContext();
        if (mediaPlayer != null) {
            // Read before resetMediaPlayer, which clears playingUri; the old listener is told
            // onStop only after its player is gone.
            Uri oldUri = playingUri;
            IAudioPlayListener oldListener = playListener;
            resetMediaPlayer();
            if (oldListener != null) {
                oldListener.onStop(oldUri);
            }
        }
        playListener = listener;
        playingUri = audioUri;
        playingUriId = msgId;
        audioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
        // Routing is set before the player exists; the usage below follows the same speakerMode,
        // media for the speaker and voice communication for the earpiece.
        applySpeakerMode();
        final MediaPlayer player = new MediaPlayer();
        mediaPlayer = player;
        try {
            player.setAudioAttributes(new AudioAttributes.Builder()
                    .setUsage(speakerMode ? AudioAttributes.USAGE_MEDIA : AudioAttributes.USAGE_VOICE_COMMUNICATION)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                    .build());
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // onComplete runs before resetMediaPlayer, so during that call getPlayingUri
                    // still returns the finished track.
                    Uri uri = playingUri;
                    IAudioPlayListener l = playListener;
                    stopTimer();
                    if (l != null) {
                        l.onComplete(uri);
                    }
                    resetMediaPlayer();
                    playListener = null;
                }
            });
            player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    AppLog.e(TAG, "play error " + what + "/" + extra);
                    IAudioPlayListener l = playListener;
                    // Unlike completion, the player is released before onError is called.
                    resetMediaPlayer();
                    playListener = null;
                    if (l != null) {
                        l.onError();
                    }
                    // Returning true marks the error handled, so MediaPlayer does not also call
                    // the completion listener.
                    return true;
                }
            });
            player.setDataSource(this.context, audioUri);
            // prepare() blocks the calling thread until the source is ready; any exception from
            // here to start() goes to the catch below.
            player.prepare();
            player.start();
            if (playListener != null) {
                playListener.onStart(audioUri);
            }
        } catch (Exception e) {
            AppLog.e(TAG, "startPlay failed: " + e.getMessage());
            IAudioPlayListener l = playListener;
            resetMediaPlayer();
            playListener = null;
            if (l != null) {
                l.onError();
            }
        }
    }

    /** Stops the current track; its listener gets onStop. */
    public void stopPlay() {
        // onStop is sent only when a track was loaded, so stopping while idle is silent, though
        // the listener is still cleared.
        Uri uri = playingUri;
        IAudioPlayListener l = playListener;
        stopTimer();
        resetMediaPlayer();
        playListener = null;
        if (l != null && uri != null) {
            l.onStop(uri);
        }
    }

    /** Pauses the current track; it stays loaded and resumes with MediaPlayer.start(). */
    public void onPause() {
        // The isPlaying check avoids pausing a player that is not playing; the listener is not
        // notified here.
        stopTimer();
        if (mediaPlayer != null) {
            try {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                }
            } catch (IllegalStateException e) {
                AppLog.e(TAG, "pause failed: " + e.getMessage());
            }
        }
    }

    /**
     * stop and release are in separate try blocks so a failed stop still releases the player;
     * speakerMode is left as is, so the next startPlay routes by it again.
     */
    private void resetMediaPlayer() {
        if (mediaPlayer != null) {
            try {
                mediaPlayer.stop();
            } catch (Exception ignored) {
            }
            try {
                mediaPlayer.release();
            } catch (Exception ignored) {
            }
            mediaPlayer = null;
        }
        playingUri = null;
        playingUriId = null;
        if (audioManager != null) {
            // Runs whether or not a player existed, which restores normal mode and the speaker
            // even after an earpiece track.
            audioManager.setMode(AudioManager.MODE_NORMAL);
            audioManager.setSpeakerphoneOn(true);
        }
    }

    /**
     * The live player, or null when nothing is loaded; callers read position and duration from it.
     */
    public MediaPlayer get_mediaPlayer() {
        return mediaPlayer;
    }

    public Uri getPlayingUri() {
        return playingUri;
    }

    public String getPlayingUriId() {
        return playingUriId;
    }

    /** Attaches a (re-bound) view to the current track; a playing track reports its progress to it. */
    public void setPlayListener(final IAudioPlayListener listener) {
        // The listener is replaced even when idle; progress resumes only for a track that is
        // playing now.
        this.playListener = listener;
        if (listener != null && mediaPlayer != null && playingUri != null) {
            boolean playing;
            try {
                playing = mediaPlayer.isPlaying();
            } catch (IllegalStateException e) {
                playing = false;
            }
            if (playing) {
                final MediaPlayer mp = mediaPlayer;
                final Uri uri = playingUri;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again when the post runs: if the track was switched or stopped,
                        // or another listener took over meanwhile, the callback is dropped.
                        if (playListener == listener && mediaPlayer == mp) {
                            listener.getProgress(mp, uri);
                        }
                    }
                });
            }
        }
    }

    /** Detaches the listener if it is the current one; playback goes on. */
    public void removePlayListener(IAudioPlayListener listener) {
        // Only the same instance is removed, so a recycled view cannot detach the listener of the
        // view that now shows the track.
        if (listener != null && listener == playListener) {
            playListener = null;
        }
    }

    public void setProgressDisposable(Disposable disposable) {
        // Disposes the previous subscription first, so at most one progress timer runs.
        stopTimer();
        this.progressDisposable = disposable;
    }

    public void stopTimer() {
        if (progressDisposable != null) {
            if (!progressDisposable.isDisposed()) {
                progressDisposable.dispose();
            }
            progressDisposable = null;
        }
    }

    /** Play through the loudspeaker (ordinary tap on a voice message). */
    public void setVoiceInSpeakerModeClick(Context context) {
        setSpeakerMode(context, true);
    }

    /** Play through the earpiece (the "play in earpiece" menu item). */
    public void setVoiceInSpeakerModeInMenuClick(Context context) {
        setSpeakerMode(context, false);
    }

    /**
     * The choice is stored for the next startPlay and applied at once only while a player exists;
     * the running player keeps the AudioAttributes usage set when it started.
     */
    private void setSpeakerMode(Context context, boolean speaker) {
        speakerMode = speaker;
        if (context != null) {
            audioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        }
        if (mediaPlayer != null) {
            applySpeakerMode();
        }
    }

    private void applySpeakerMode() {
        // With no AudioManager yet (neither startPlay nor a context given) there is nothing to
        // switch.
        if (audioManager == null) {
            return;
        }
        if (speakerMode) {
            audioManager.setMode(AudioManager.MODE_NORMAL);
            audioManager.setSpeakerphoneOn(true);
        } else {
            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            audioManager.setSpeakerphoneOn(false);
        }
    }
}
