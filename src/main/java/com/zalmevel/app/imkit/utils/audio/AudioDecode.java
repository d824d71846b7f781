/*
 * Decodes the first audio track of a local file into 16-bit PCM and hands it out in 6400-byte
 * chunks. prepare reads every compressed sample of the track into memory. It then starts an
 * asynchronous MediaCodec whose callbacks run one at a time on a dedicated HandlerThread. Input
 * callbacks feed the stored frames in order; output callbacks downmix 16 kHz stereo to mono, pack
 * the bytes into chunks and pass each full chunk to the chunk listener. At end of stream the
 * partial tail is flushed and the complete listener receives a copy of all chunks, at most once
 * per prepare. Decoding starts inside prepare, so listeners should be set before calling it.
 */
package com.zalmevel.app.imkit.utils.audio;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Handler;
import android.os.HandlerThread;

import androidx.annotation.NonNull;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class AudioDecode {

    private static final String TAG = "AudioDecode";
    private static final boolean DEBUG_LOG = false;
    private static final int TARGET_SAMPLE_RATE = 16000;
    private static final int TARGET_CHANNELS = 1;
    /**
     * 16 kHz mono 16-bit audio is 16000 × 2 = 32000 bytes per second, so one fifth of a second is
     * 6400 bytes.
     */
    private static final int TARGET_CHUNK_SIZE = 6400; // 200ms =  16000 * 16 / 8 / 5

    /**
     * Set when completion is reported or release runs; once set, feedInputFrame queues end of
     * stream instead of frames and notifyDecodeComplete returns early.
     */
    private final AtomicBoolean codeOver = new AtomicBoolean(false);

    /**
     * Count of bytes already in pcmBuffer, kept between 0 and TARGET_CHUNK_SIZE; it is reset to 0
     * each time a chunk is emitted.
     */
    private int pcmBufferOffset = 0;
    private byte[] pcmBuffer = new byte[TARGET_CHUNK_SIZE];
    private final AtomicInteger chunkSeq = new AtomicInteger(0);

    /**
     * Read from the selected track's format; both stay 0 when no audio track is found or the
     * format lacks the keys.
     */
    private int originSampleRate;
    private int originChannels;

    /**
     * Every emitted chunk in order, including the final partial one; it is only touched inside
     * synchronized (this) by the decode path.
     */
    private final ArrayList<byte[]> chunkPCMDataContainer = new ArrayList<>();
    private String srcPath;

    private MediaExtractor mediaExtractor;
    private MediaCodec mediaDecode;
    private Handler decodeHandler;
    private HandlerThread decodeHandlerThread;

    /**
     * Compressed samples read ahead of decoding; frameFeedIndex is the next one to queue.
     */
    private final List<AudioFrame> audioFrameList = new ArrayList<>();
    private int frameFeedIndex = 0;

    private OnCompleteListener onCompleteListener;
    private OnChunkListener onChunkListener;

    private static class AudioFrame {
        byte[] data;
        long pts;

        AudioFrame(byte[] data, long pts) {
            this.data = data;
            this.pts = pts;
        }
    }

    public static AudioDecode newInstance() {
        return new AudioDecode();
    }

    public void setFilePath(String mAudioDecodePath) {
        this.srcPath = mAudioDecodePath;
    }
    /**
     * 准备
     */
    public void prepare() throws IllegalArgumentException{
        // Rejects the path before any existing codec, extractor or thread is torn down.
        if (srcPath == null || srcPath.isEmpty()) {
            throw new IllegalArgumentException("audio srcPath can't be empty");
        }
        // Teardown failures are ignored so that a half-broken previous run cannot block a new
        // prepare.
        try {
            if (mediaDecode != null) {
                mediaDecode.stop();
                mediaDecode.release();
            }
            if (mediaExtractor != null) {
                mediaExtractor.release();
            }
        } catch (Exception e) {
        }
        mediaDecode = null;
        mediaExtractor = null;
        if (decodeHandlerThread != null) {
            decodeHandlerThread.quitSafely();
            decodeHandlerThread = null;
        }
        decodeHandler = null;
        codeOver.set(false);
        chunkSeq.set(0);
        pcmBufferOffset = 0;
        chunkPCMDataContainer.clear();
        audioFrameList.clear();
        frameFeedIndex = 0;
        pcmBuffer = new byte[TARGET_CHUNK_SIZE];

        this.originSampleRate = 0;
        this.originChannels = 0;

        // Frames must be loaded first, because initAsyncMediaCodec reads the track format from the
        // extractor created here and the codec begins requesting input as soon as it starts.
        initMediaExtractorAndLoadFrames();
        initAsyncMediaCodec();
    }

    private void initMediaExtractorAndLoadFrames() {
        try {
            mediaExtractor = new MediaExtractor();
            mediaExtractor.setDataSource(srcPath);
            MediaFormat audioFormat = null;
            int audioTrackIndex = -1;

            for (int i = 0; i < mediaExtractor.getTrackCount(); i++) {
                MediaFormat format = mediaExtractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                if (mime != null && mime.startsWith("audio")) {
                    audioFormat = format;
                    audioTrackIndex = i;
                    // Selecting the track limits readSampleData and advance to this track's
                    // samples.
                    mediaExtractor.selectTrack(audioTrackIndex);
                    break;
                }
            }

            if (audioTrackIndex == -1 || audioFormat == null) {
                // With no audio track the codec is never created, and startAsync reports
                // completion with an empty list.
                return;
            }

            // If either key is missing getInteger throws, and the catch below ends loading with no
            // frames stored.
            originSampleRate = audioFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
            originChannels = audioFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);

            ByteBuffer extractBuffer = ByteBuffer.allocate(16 * 1024);

            // Each sample is copied out of the shared 16 KiB buffer into its own array before the
            // buffer is cleared for the next read.
            while (true) {
                ((Buffer) extractBuffer).clear();
                int sampleSize = mediaExtractor.readSampleData(extractBuffer, 0);
                // A negative size means the extractor has no more samples.
                if (sampleSize < 0) {
                    break;
                }
                byte[] data = new byte[sampleSize];
                // The sample starts at offset 0 whether or not the extractor moved the position.
                ((Buffer) extractBuffer).rewind();
                extractBuffer.get(data);
                long pts = mediaExtractor.getSampleTime();
                audioFrameList.add(new AudioFrame(data, pts));
                mediaExtractor.advance();
            }

            // Rewinds the extractor; decoding feeds from audioFrameList, so this position is not
            // read later in this class.
            mediaExtractor.seekTo(0, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
        } catch (Exception e) {
        }
    }

    private void initAsyncMediaCodec() {
        try {
            // A single looper thread means feedInputFrame and handleOutputPcm never run at the
            // same time, so pcmBuffer and frameFeedIndex need no locking.
            decodeHandlerThread = new HandlerThread("AudioDecode-Worker", 9);
            decodeHandlerThread.start();
            decodeHandler = new Handler(decodeHandlerThread.getLooper());

            MediaFormat audioFormat = null;
            for (int i = 0; i < mediaExtractor.getTrackCount(); i++) {
                MediaFormat format = mediaExtractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                if (mime != null && mime.startsWith("audio")) {
                    audioFormat = format;
                    break;
                }
            }

            // Without an audio track no codec is created, and startAsync then reports completion
            // with an empty list.
            if (audioFormat == null) {
                return;
            }

            mediaDecode = MediaCodec.createDecoderByType(audioFormat.getString(MediaFormat.KEY_MIME));

            mediaDecode.setCallback(new MediaCodec.Callback() {
                @Override
                public void onInputBufferAvailable(@NonNull MediaCodec codec, int index) {
                    feedInputFrame(codec, index);
                }

                @Override
                public void onOutputBufferAvailable(@NonNull MediaCodec codec, int index, @NonNull MediaCodec.BufferInfo info) {
                    handleOutputPcm(codec, index, info);
                }

                @Override
                public void onError(@NonNull MediaCodec codec, @NonNull MediaCodec.CodecException e) {
                    // Reports whatever chunks were collected so far; a partial tail in pcmBuffer
                    // is not flushed on this path.
                    notifyDecodeComplete();
                }

                @Override
                public void onOutputFormatChanged(@NonNull MediaCodec codec, @NonNull MediaFormat format) {
                }
            }, this.decodeHandler);

            // No surface and no crypto; once started, the codec begins issuing input callbacks on
            // decodeHandler.
            mediaDecode.configure(audioFormat, null, null, 0);
            mediaDecode.start();
        } catch (Exception e) {
            // Leaving mediaDecode null on failure makes startAsync report completion instead of
            // waiting for callbacks that will never come.
            if (mediaDecode != null) {
                mediaDecode.release();
                mediaDecode = null;
            }
        }
    }

    /**
     * Each available input buffer gets the next stored frame with its timestamp. With three
     * frames, the first three callbacks queue frames 0, 1 and 2, and the fourth queues an empty
     * end-of-stream buffer. The same happens once codeOver is set.
     */
    private void feedInputFrame(MediaCodec codec, int inputIndex) {
        if (codeOver.get() || frameFeedIndex >= audioFrameList.size()) {
            codec.queueInputBuffer(inputIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            return;
        }

        try {
            ByteBuffer inputBuffer = codec.getInputBuffer(inputIndex);
            if (inputBuffer == null) return;
            ((Buffer) inputBuffer).clear();

            AudioFrame frame = audioFrameList.get(frameFeedIndex);
            inputBuffer.put(frame.data);

            codec.queueInputBuffer(inputIndex, 0, frame.data.length, frame.pts, 0);
            frameFeedIndex++;
        } catch (Exception e) {
        }
    }

    /**
     * Copies the valid output bytes, converts them if needed, packs them into chunks, then
     * releases the buffer. When the buffer carries the end-of-stream flag, the tail is flushed and
     * completion is reported. Empty buffers are released without producing data but still checked
     * for that flag.
     */
    private void handleOutputPcm(MediaCodec codec, int outputIndex, MediaCodec.BufferInfo info) {
        try {
            ByteBuffer outputBuffer = codec.getOutputBuffer(outputIndex);
            if (outputBuffer == null || info.size <= 0) {
                codec.releaseOutputBuffer(outputIndex, false);
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    flushRemainPcm();
                    notifyDecodeComplete();
                }
                return;
            }

            ((Buffer) outputBuffer).position(info.offset);
            ((Buffer) outputBuffer).limit(info.offset + info.size);
            byte[] rawPcm = new byte[info.size];
            outputBuffer.get(rawPcm);

            byte[] standardPcm;
            // A 44.1 kHz source also takes this branch, but convertTo16kMonoPcm returns it
            // unchanged; only 16 kHz stereo is actually altered.
            if (originSampleRate != TARGET_SAMPLE_RATE || originChannels != TARGET_CHANNELS) {
                standardPcm = convertTo16kMonoPcm(rawPcm, originSampleRate, originChannels);
            } else {
                standardPcm = rawPcm;
            }

            splitAndDispatchPcm(standardPcm);

            codec.releaseOutputBuffer(outputIndex, false);

            if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                flushRemainPcm();
                notifyDecodeComplete();
            }
        } catch (Exception e) {
            codec.releaseOutputBuffer(outputIndex, false);
            // Any failure while handling output ends decoding and reports the chunks collected so
            // far.
            notifyDecodeComplete();
        }
    }

    /**
     * Only 16 kHz two-channel input is changed: each 4-byte little-endian left/right frame becomes
     * one 2-byte sample, their average. For example, left 1000 and right -200 give 400, written as
     * bytes 0x90, 0x01. All other input is returned as is.
     */
    private byte[] convertTo16kMonoPcm(byte[] rawPcm, int srcSampleRate, int srcChannels) {
        if (srcSampleRate != TARGET_SAMPLE_RATE) {
            // 暂不支持采样率转换
            return rawPcm;
        }

        if (srcChannels == TARGET_CHANNELS) {
            return rawPcm;
        }

        if (srcChannels == 2) {
            // Bytes left over past a multiple of 4 are dropped.
            int sampleCount = rawPcm.length / 4;
            byte[] monoPcm = new byte[sampleCount * 2];
            for (int i = 0; i < sampleCount; i++) {
                int srcIdx = i * 4;
                short left = (short) ((rawPcm[srcIdx + 1] << 8) | (rawPcm[srcIdx] & 0xFF));
                short right = (short) ((rawPcm[srcIdx + 3] << 8) | (rawPcm[srcIdx + 2] & 0xFF));
                // The sum is computed as int, so two extreme shorts cannot overflow before
                // halving; integer division rounds toward zero.
                short mono = (short) ((left + right) / 2);

                int dstIdx = i * 2;
                monoPcm[dstIdx] = (byte) (mono & 0xFF);
                monoPcm[dstIdx + 1] = (byte) ((mono >> 8) & 0xFF);
            }
            return monoPcm;
        }

        return rawPcm;
    }

    /**
     * Fills pcmBuffer and emits each full 6400-byte chunk. With 5000 bytes already buffered and
     * 3000 arriving, 1400 bytes complete a chunk, which is emitted. The other 1600 bytes start the
     * next chunk, leaving pcmBufferOffset at 1600.
     */
    private void splitAndDispatchPcm(byte[] standardPcm) {
        int remain = standardPcm.length;
        int srcOffset = 0;

        while (remain > 0) {
            int needLen = TARGET_CHUNK_SIZE - pcmBufferOffset;
            int copyLen = Math.min(remain, needLen);

            System.arraycopy(standardPcm, srcOffset, pcmBuffer, pcmBufferOffset, copyLen);
            pcmBufferOffset += copyLen;
            srcOffset += copyLen;
            remain -= copyLen;

            if (pcmBufferOffset >= TARGET_CHUNK_SIZE) {
                // The chunk is a copy, because pcmBuffer is overwritten by the next fill.
                byte[] pcmChunk = new byte[TARGET_CHUNK_SIZE];
                System.arraycopy(pcmBuffer, 0, pcmChunk, 0, TARGET_CHUNK_SIZE);
                addPcmChunk(pcmChunk);

                // Numbers start at 0 after each prepare and count only full chunks; the tail gets
                // no number.
                int seq = chunkSeq.getAndIncrement();

                if (onChunkListener != null) {
                    onChunkListener.chunkPcm(seq, pcmChunk);
                }

                pcmBufferOffset = 0;
            }
        }
    }

    /**
     * A tail shorter than 6400 bytes goes to OnChunkListener.completed. When the decoded total is
     * an exact multiple of 6400, there is no tail and completed is not called.
     */
    private void flushRemainPcm() {
        if (pcmBufferOffset <= 0) return;
        byte[] pcmChunk = new byte[pcmBufferOffset];
        System.arraycopy(pcmBuffer, 0, pcmChunk, 0, pcmBufferOffset);

        addPcmChunk(pcmChunk);

        if (onChunkListener != null) {
            onChunkListener.completed(pcmChunk);
        }

        pcmBufferOffset = 0;
    }


    private void addPcmChunk(byte[] pcmData) {
        synchronized (this) {
            chunkPCMDataContainer.add(pcmData);
        }
    }

    private void notifyDecodeComplete() {
        // Only the first caller among end of stream, onError, an output exception or startAsync
        // reports; later calls return here.
        if (!codeOver.compareAndSet(false,true)){
            return;
        }
        if (onCompleteListener != null) {
            synchronized (this) {
                // The listener gets its own copy, so later clears in prepare or release do not
                // empty it.
                ArrayList<byte[]> resultPCM = new ArrayList<>(chunkPCMDataContainer);
                onCompleteListener.completed(resultPCM);
            }
        }
    }


    /**
     * 解码器未创建时直接通知完成
     */
    public void startAsync(){
        // When a codec exists this does nothing, because prepare already started decoding.
        if (mediaDecode == null) {
            notifyDecodeComplete();
        }
    }

    /**
     * 释放解码器及相关资源
     */
    public void release() {
        // Set first so that input callbacks still queued on the worker send end of stream and no
        // completion is reported after release.
        codeOver.set(true);

        if (decodeHandlerThread != null) {
            decodeHandlerThread.quitSafely();
            decodeHandlerThread = null;
        }
        decodeHandler = null;

        try {
            if (mediaDecode != null) {
                mediaDecode.stop();
                mediaDecode.release();
                mediaDecode = null;
            }
            if (mediaExtractor != null) {
                mediaExtractor.release();
                mediaExtractor = null;
            }
        } catch (Exception e) {
        }

        synchronized (this) {
            chunkPCMDataContainer.clear();
        }
        audioFrameList.clear();
        pcmBufferOffset = 0;
        // Listeners are dropped, so they must be set again before the next prepare.
        onCompleteListener = null;
        onChunkListener = null;
    }

    public interface OnCompleteListener {
        void completed(ArrayList<byte[]> chunkPCMDataContainer);
    }

    public void setOnCompleteListener(OnCompleteListener onCompleteListener) {
        this.onCompleteListener = onCompleteListener;
    }


    public void setOnChunkListener(OnChunkListener chunkListener) {
        this.onChunkListener = chunkListener;
    }

    /**
     * chunkPcm receives each full chunk with its number in order; completed receives only a
     * non-empty final tail.
     */
    public interface OnChunkListener{
        void chunkPcm(int seq,byte[] chunkPcm);
        void completed(byte[]chunkPcm);
    }

}
