// Stand-in for CameraX (androidx.camera:camera-core). Hands camera frames to an analyzer on an executor.
package androidx.camera.core;

import android.util.Size;

import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

public final class ImageAnalysis extends UseCase {

    public static final int STRATEGY_KEEP_ONLY_LATEST = 0;
    public static final int STRATEGY_BLOCK_PRODUCER = 1;

    public interface Analyzer {
        void analyze(ImageProxy image);
    }

    private final Size targetResolution;
    private final int backpressureStrategy;
    private Executor executor;
    private Analyzer analyzer;
    private final AtomicBoolean busy = new AtomicBoolean();

    private ImageAnalysis(Size targetResolution, int backpressureStrategy) {
        this.targetResolution = targetResolution;
        this.backpressureStrategy = backpressureStrategy;
    }

    public void setAnalyzer(Executor executor, Analyzer analyzer) {
        this.executor = executor;
        this.analyzer = analyzer;
    }

    public void clearAnalyzer() {
        analyzer = null;
    }

    public Size getTargetResolution() {
        return targetResolution;
    }

    /**
     * Delivers a frame. With KEEP_ONLY_LATEST a frame that arrives while the analyzer is busy is
     * dropped. The frame is closed when the analyzer closes it.
     */
    public void deliver(final ImageProxy image) {
        final Analyzer a = analyzer;
        final Executor e = executor;
        if (a == null || e == null) {
            image.close();
            return;
        }
        // With KEEP_ONLY_LATEST the arriving frame is dropped while another is being analyzed, and
        // busy clears when analyze returns; CameraX instead keeps the newest frame and delivers it
        // once the previous image is closed.
        if (backpressureStrategy == STRATEGY_KEEP_ONLY_LATEST && !busy.compareAndSet(false, true)) {
            image.close();
            return;
        }
        e.execute(() -> {
            try {
                a.analyze(image);
            } finally {
                busy.set(false);
            }
        });
    }

    public static final class Builder {
        private Size targetResolution;
        private int backpressureStrategy = STRATEGY_KEEP_ONLY_LATEST;

        public Builder setTargetResolution(Size size) {
            this.targetResolution = size;
            return this;
        }

        public Builder setBackpressureStrategy(int strategy) {
            this.backpressureStrategy = strategy;
            return this;
        }

        public ImageAnalysis build() {
            return new ImageAnalysis(targetResolution, backpressureStrategy);
        }
    }
}
