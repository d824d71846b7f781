/*
 * Records voice messages for the hold-to-talk button through a single shared instance. startRecord
 * opens the microphone as 16 kHz mono 16-bit PCM and writes a 44-byte placeholder header; a
 * background thread copies samples into the file, tracks the peak amplitude and, once stopped,
 * writes the real WAV header. A main-thread ticker every 150 ms reports the input level and the
 * final countdown and stops the recording at the limit. stopRecord waits for the file, then keeps
 * or drops it, and destroyRecord drops it silently. capturing and maxAmplitude are shared between
 * the writer thread and the main thread, which is why they are volatile.
 */
package com.zalmevel.app.imkit.audio;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import androidx.core.content.ContextCompat;

import com.zalmevel.app.imlib.utils.AppUtils;
import com.zalmevel.app.util.log.AppLog;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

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
    /**
     * Period of the ticker that reports the level and checks the time limit.
     */
    private static final long DB_INTERVAL_MS = 150;
    /**
     * Recordings under this many milliseconds are dropped with the too-short tip.
     */
    private static final long MIN_DURATION_MS = 1000;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private IAudioRecordListener audioRecordListener;
    /** 16 kHz mono 16-bit PCM from the microphone, written into a WAV file. */
    private static final int SAMPLE_RATE = 16000;
    /**
     * Size of a PCM WAV header; a file longer than this holds audio data.
     */
    private static final int WAV_HEADER = 44;
    private AudioRecord audioRecord;
    private Thread writer;
    /**
     * Written on the main thread to end the writer's loop, read on the writer thread.
     */
    private volatile boolean capturing;
    /**
     * Peak absolute sample since the last tick; the writer raises it and the ticker reads and
     * zeroes it.
     */
    private volatile int maxAmplitude;
    private File audioFile;
    private long startTime;
    private boolean recording;
    private boolean cancelled;
    /**
     * Reset to false by every startRecord, so it must be set after the recording starts to take
     * effect.
     */
    private boolean voiceToTextMode;

    private AudioRecordManager(Context context) {
        this.context = context.getApplicationContext();
    }

    private static volatile AudioRecordManager sInstance;

    /**
     * Double-checked locking on a volatile field; only the context of the first call is used.
     */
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
        // A second start while recording is ignored.
        if (recording) {
            return;
        }
        // Without the permission it returns before initTipView, so no popup appears.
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
        audioFile = new File(AppUtils.getVoiceDirectory(), "voice_" + System.currentTimeMillis() + ".wav");
        try {
            // getMinBufferSize returns a negative error code for unsupported settings; the max
            // then falls back to 4096 bytes.
            int bufferSize = Math.max(4096, AudioRecord.getMinBufferSize(SAMPLE_RATE,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT));
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
            // The AudioRecord constructor does not throw when the microphone is unavailable, so
            // the state is checked and the failure routed to the catch below.
            if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                throw new IOException("microphone not available");
            }
            final RandomAccessFile out = new RandomAccessFile(audioFile, "rw");
            // The file is closed here on failure because no writer thread exists yet to own it;
            // the rethrow reaches the outer cleanup.
            try {
                out.setLength(0);
                out.write(new byte[WAV_HEADER]);
                audioRecord.startRecording();
            } catch (Exception e) {
                out.close();
                throw e;
            }
            // Set before the thread starts so its loop runs from the first pass.
            capturing = true;
            maxAmplitude = 0;
            // Local copies tie the thread to this recorder and file even after the fields are
            // cleared.
            final AudioRecord source = audioRecord;
            final byte[] buffer = new byte[bufferSize];
            writer = new Thread(() -> capture(source, out, buffer), "voice-record");
            writer.start();
        } catch (Exception e) {
            AppLog.e(TAG, "startRecord failed: " + e.getMessage());
            // The partial file is deleted and destroyTipView pairs with the earlier initTipView;
            // recording stays false, so stop calls are ignored.
            releaseRecorder();
            deleteAudioFile();
            if (audioRecordListener != null) {
                audioRecordListener.destroyTipView();
            }
            return;
        }
        recording = true;
        // elapsed for the limit, countdown and minimum length is measured from here, after the
        // microphone has started.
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
        // Cleared first so a ticker run already queued stops itself.
        recording = false;
        handler.removeCallbacks(ticker);
        long elapsed = SystemClock.elapsedRealtime() - startTime;
        // Joins the writer, so the header is written before the length check below; one second of
        // audio adds 32000 bytes to the 44.
        releaseRecorder();
        // no valid audio: nothing was captured beyond the header
        boolean stopped = audioFile != null && audioFile.length() > WAV_HEADER;
        IAudioRecordListener listener = audioRecordListener;
        // A cancelled recording is deleted without the too-short tip; in voice-to-text mode it is
        // kept and reported like any other.
        if (cancelled && !voiceToTextMode) {
            deleteAudioFile();
        } else if (!stopped || elapsed < MIN_DURATION_MS) {
            deleteAudioFile();
            if (listener != null) {
                listener.setAudioShortTipView();
            }
        } else if (listener != null) {
            // Rounded to whole seconds and capped: 1499 ms gives 1, 59600 ms gives 60, and 60140
            // ms also gives 60.
            int seconds = (int) Math.min(MAX_DURATION_SECONDS, Math.round(elapsed / 1000.0));
            listener.onFinish(Uri.fromFile(audioFile), Math.max(1, seconds));
        }
        // Every outcome of a started recording ends with the popup removed.
        if (listener != null) {
            listener.destroyTipView();
        }
    }

    /** Releases the recorder without reporting anything. */
    public void destroyRecord() {
        // Drops a recording without onFinish or tips; the second releaseRecorder frees a recorder
        // left over while not recording and does nothing otherwise.
        handler.removeCallbacks(ticker);
        if (recording) {
            recording = false;
            releaseRecorder();
            deleteAudioFile();
        }
        releaseRecorder();
        cancelled = false;
    }

    private final Runnable ticker = new Runnable() {
        // Last countdown value shown, so each second is reported once; -1 means none shown.
        private int lastCountdown = -1;

        @Override
        public void run() {
            if (!recording) {
                lastCountdown = -1;
                return;
            }
            long elapsed = SystemClock.elapsedRealtime() - startTime;
            // Whole seconds only: 50.2 s elapsed gives 10 left and the first tip, 59.9 s gives 1,
            // and 60.0 s gives 0, which stops the recording.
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
            } else if (left > TIMEOUT_TIP_SECONDS) {
                // Above the countdown range the memory is cleared.
                lastCountdown = -1;
            }
            if (audioRecordListener != null && audioRecord != null) {
                int amplitude = maxAmplitude;
                maxAmplitude = 0;
                // 0..32767 mapped onto 0..8 in 1/8 steps of the logarithmic scale
                int db = 0;
                if (amplitude > 1) {
                    // 20·log10 of the peak, as a share of 90, times 8: a peak of 1000 gives 60 /
                    // 90 × 8 = 5.3, so 5; a peak of 10 gives 1.
                    db = (int) (20 * Math.log10(amplitude) / 90.0 * 8);
                    db = Math.max(0, Math.min(8, db));
                }
                audioRecordListener.onAudioDBChanged(db);
            }
            // Reschedules itself only while recording and below the limit; stopRecord and
            // destroyRecord also remove it.
            handler.postDelayed(this, DB_INTERVAL_MS);
        }
    };

    /** Copies the microphone into the file until stopped, then writes the WAV header. */
    private void capture(AudioRecord source, RandomAccessFile out, byte[] buffer) {
        // Runs on the writer thread until releaseRecorder clears capturing.
        try {
            long dataLength = 0;
            while (capturing) {
                int read = source.read(buffer, 0, buffer.length);
                // read returns 0 or a negative error code when it has no data; those passes write
                // nothing.
                if (read <= 0) {
                    continue;
                }
                out.write(buffer, 0, read);
                dataLength += read;
                for (int i = 0; i + 1 < read; i += 2) {
                    // Little-endian samples: the low byte is masked, the high byte keeps its sign,
                    // so bytes 0x18, 0xFC give 0xFC18 = −1000, counted as 1000.
                    int sample = Math.abs((short) ((buffer[i] & 0xff) | (buffer[i + 1] << 8)));
                    if (sample > maxAmplitude) {
                        maxAmplitude = sample;
                    }
                }
            }
            // Goes back over the placeholder and writes the header with the final data length.
            out.seek(0);
            out.write(wavHeader(dataLength));
        } catch (IOException e) {
            AppLog.e(TAG, "capture failed: " + e.getMessage());
            try {
                // On a write failure the file is truncated to zero, so stopRecord finds no audio
                // and shows the too-short tip.
                out.setLength(0);
            } catch (IOException ignored) {
            }
        } finally {
            try {
                out.close();
            } catch (IOException ignored) {
            }
        }
    }

    private static byte[] wavHeader(long dataLength) {
        // RIFF size is data + 36 (header minus its first 8 bytes); fmt holds PCM format 1, 1
        // channel, 16000 Hz, 32000 bytes per second, 2-byte blocks, 16 bits; two seconds gives
        // data 64000 and RIFF 64036.
        java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(WAV_HEADER).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt((int) (dataLength + 36)).put("WAVE".getBytes());
        b.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1).putInt(SAMPLE_RATE)
                .putInt(SAMPLE_RATE * 2).putShort((short) 2).putShort((short) 16);
        b.put("data".getBytes()).putInt((int) dataLength);
        return b.array();
    }

    /** Stops the capture (waiting for the file to be complete) and frees the microphone. */
    private void releaseRecorder() {
        // Clearing the flag ends the writer's loop; the join of up to 2 seconds waits for the
        // header to be written.
        capturing = false;
        if (writer != null) {
            try {
                writer.join(2000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            writer = null;
        }
        if (audioRecord != null) {
            // stop throws when recording never began, for example when startRecording failed, so
            // it is wrapped; release still runs.
            try {
                audioRecord.stop();
            } catch (Exception ignored) {
            }
            audioRecord.release();
            audioRecord = null;
        }
    }

    private void deleteAudioFile() {
        // A failed delete is only logged.
        if (audioFile != null && audioFile.exists() && !audioFile.delete()) {
            AppLog.e(TAG, "could not delete " + audioFile);
        }
    }
}
