package com.zalmevel.app.imkit.audio;

import android.net.Uri;

/**
 * Recording events of {@link AudioRecordManager}, all delivered on the main thread.
 */
public interface IAudioRecordListener {
    /** Recording is about to start: show the recording popup. */
    void initTipView();

    /** Seconds left before the recording limit is reached. */
    void setTimeoutTipView(int counter);

    /** The finger is back in the recording area. */
    void setRecordingTipView();

    /** The recording was too short and is dropped. */
    void setAudioShortTipView();

    /** The finger is in the cancel area. */
    void setCancelTipView();

    /** Recording is over: remove the popup. */
    void destroyTipView();

    void onStartRecord();

    /** A recording was kept: its file and its length in seconds. */
    void onFinish(Uri audioPath, int duration);

    /** Current input level, 0..8. */
    void onAudioDBChanged(int db);
}
