package com.zalmevel.app.imkit.audio;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import androidx.core.content.ContextCompat;

import com.zalmevel.app.imlib.utils.AppUtils;
import com.zalmevel.app.util.log.AppLog;

import java.io.File;

/**
 * The shared voice recorder behind the hold-to-talk button. A recording runs at most
 * {@link #MAX_DURATION_SECONDS} seconds (the last {@link #TIMEOUT_TIP_SECONDS} are counted down),
 * and is dropped when shorter than one second or stopped while in the cancel area (unless the
 * voice-to-text mode is on, which keeps it for the confirm panel).
 */
public class AudioRecordManager {

    private static final String TAG = "AudioRecordManager";
    public static final int MAX_DURATION_SECONDS = 60;
    private static final int TIMEOUT_TIP_SECONDS = 10;
    private static final long DB_INTERVAL_MS = 150;
    private static final long MIN_DURATION_MS = 1000;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private IAudioRecordListener audioRecordListener;
    private MediaRecorder mediaRecorder;
    private File audioFile;
    private long startTime;
    private boolean recording;
    private boolean cancelled;
    private boolean voiceToTextMode;

    private AudioRecordManager(Context context) {
        this.context = context.getApplicationContext();
    }

    private static volatile AudioRecordManager sInstance;

    public static AudioRecordManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (AudioRecordManager.class) {
                if (sInstance == null) {
                    sInstance = new AudioRecordManager(context);
                }
            }
        }
        return sInstance;
    }

    public void setAudioRecordListener(IAudioRecordListener listener) {
        this.audioRecordListener = listener;
    }

    public void setVoiceToTextMode(boolean voiceToTextMode) {
        this.voiceToTextMode = voiceToTextMode;
    }

    public void startRecord() {
        if (recording) {
            return;
        }
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
            AppLog.e(TAG, "startRecord: no RECORD_AUDIO permission");
            return;
        }
        cancelled = false;
        voiceToTextMode = false;
        if (audioRecordListener != null) {
            audioRecordListener.initTipView();
        }
        audioFile = new File(AppUtils.getVoiceDirectory(), "voice_" + System.currentTimeMillis() + ".amr");
        try {
            mediaRecorder = new MediaRecorder();
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mediaRecorder.setAudioSamplingRate(8000);
            mediaRecorder.setAudioChannels(1);
            mediaRecorder.setOutputFile(audioFile.getAbsolutePath());
            mediaRecorder.prepare();
            mediaRecorder.start();
        } catch (Exception e) {
            AppLog.e(TAG, "startRecord failed: " + e.getMessage());
            releaseRecorder();
            deleteAudioFile();
            if (audioRecordListener != null) {
                audioRecordListener.destroyTipView();
            }
            return;
        }
        recording = true;
        startTime = SystemClock.elapsedRealtime();
        if (audioRecordListener != null) {
            audioRecordListener.onStartRecord();
            audioRecordListener.setRecordingTipView();
        }
        handler.postDelayed(ticker, DB_INTERVAL_MS);
    }

    /** The finger moved into the cancel area. */
    public void willCancelRecord() {
        if (!recording) {
            return;
        }
        cancelled = true;
        if (audioRecordListener != null) {
            audioRecordListener.setCancelTipView();
        }
    }

    /** The finger is back in the recording area. */
    public void continueRecord() {
        if (!recording) {
            return;
        }
        if (cancelled && audioRecordListener != null) {
            audioRecordListener.setRecordingTipView();
        }
        cancelled = false;
    }

    /** Ends the recording: reports the file (onFinish), or drops it when too short or cancelled. */
    public void stopRecord() {
        if (!recording) {
            return;
        }
        recording = false;
        handler.removeCallbacks(ticker);
        long elapsed = SystemClock.elapsedRealtime() - startTime;
        boolean stopped = true;
        try {
            mediaRecorder.stop();
        } catch (Exception e) {
            // stop() throws when no valid audio was captured
            stopped = false;
        }
        releaseRecorder();
        IAudioRecordListener listener = audioRecordListener;
        if (cancelled && !voiceToTextMode) {
            deleteAudioFile();
        } else if (!stopped || elapsed < MIN_DURATION_MS) {
            deleteAudioFile();
            if (listener != null) {
                listener.setAudioShortTipView();
            }
        } else if (listener != null) {
            int seconds = (int) Math.min(MAX_DURATION_SECONDS, Math.round(elapsed / 1000.0));
            listener.onFinish(Uri.fromFile(audioFile), Math.max(1, seconds));
        }
        if (listener != null) {
            listener.destroyTipView();
        }
    }

    /** Releases the recorder without reporting anything. */
    public void destroyRecord() {
        handler.removeCallbacks(ticker);
        if (recording) {
            recording = false;
            try {
                mediaRecorder.stop();
            } catch (Exception ignored) {
            }
            deleteAudioFile();
        }
        releaseRecorder();
        cancelled = false;
    }

    private final Runnable ticker = new Runnable() {
        private int lastCountdown = -1;

        @Override
        public void run() {
            if (!recording) {
                lastCountdown = -1;
                return;
            }
            long elapsed = SystemClock.elapsedRealtime() - startTime;
            int left = MAX_DURATION_SECONDS - (int) (elapsed / 1000);
            if (left <= 0) {
                lastCountdown = -1;
                stopRecord();
                return;
            }
            if (left <= TIMEOUT_TIP_SECONDS && left != lastCountdown) {
                lastCountdown = left;
                if (audioRecordListener != null) {
                    audioRecordListener.setTimeoutTipView(left);
                }
            }
            if (audioRecordListener != null && mediaRecorder != null) {
                int amplitude = 0;
                try {
                    amplitude = mediaRecorder.getMaxAmplitude();
                } catch (Exception ignored) {
                }
                // 0..32767 mapped onto 0..8 in 1/8 steps of the logarithmic scale
                int db = 0;
                if (amplitude > 1) {
                    db = (int) (20 * Math.log10(amplitude) / 90.0 * 8);
                    db = Math.max(0, Math.min(8, db));
                }
                audioRecordListener.onAudioDBChanged(db);
            }
            handler.postDelayed(this, DB_INTERVAL_MS);
        }
    };

    private void releaseRecorder() {
        if (mediaRecorder != null) {
            try {
                mediaRecorder.release();
            } catch (Exception ignored) {
            }
            mediaRecorder = null;
        }
    }

    private void deleteAudioFile() {
        if (audioFile != null && audioFile.exists() && !audioFile.delete()) {
            AppLog.e(TAG, "could not delete " + audioFile);
        }
    }
}
