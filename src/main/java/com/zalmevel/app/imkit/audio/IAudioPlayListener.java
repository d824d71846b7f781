package com.zalmevel.app.imkit.audio;

import android.media.MediaPlayer;
import android.net.Uri;

/**
 * Playback events of {@link AudioPlayManager}, all delivered on the main thread.
 */
public interface IAudioPlayListener {
    void onStart(Uri audioUri);

    void onStop(Uri audioUri);

    void onComplete(Uri audioUri);

    /** The listener was attached to a track that is already playing: resume progress display. */
    void getProgress(MediaPlayer mp, Uri audioUri);

    void onPause(Uri audioUri);

    void onError();
}
