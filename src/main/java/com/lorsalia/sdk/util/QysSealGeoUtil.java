/*
 * Enforces a circular location fence around a seal use. checkLocation stops any earlier check,
 * registers one instance on the seal event bus and posts a request for the host's position. Each
 * usable answer is compared to the fence radius by great-circle distance and reported only when
 * the in/out state changes, and a new request follows 30 s later. A request unanswered for 20 s
 * reports failure. A single static instance holds this state, and stopLocation unregisters it and
 * drops its pending timeout and recheck.
 */
package com.lorsalia.sdk.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.lorsalia.sdk.eventbus.QysSealEventBus;
import com.lorsalia.sdk.eventbus.QysSealSubscribe;
import com.lorsalia.sdk.eventbus.QysSealThreadMode;
import com.lorsalia.sdk.net.model.QysSealEvent;
import com.lorsalia.sdk.net.model.QysSealLocation;
import com.lorsalia.sdk.net.model.SealAuthResponse;

/**
 * The location fence of a seal use. {@link #checkLocation} asks the host app for the position
 * (bus event 1, answered with a {@link QysSealLocation} as event 2), then keeps checking it every
 * 30 s until {@link #stopLocation()}: in range, out of range (which may happen later, during use),
 * or failed when no usable position arrives within 20 s.
 */
public final class QysSealGeoUtil {

    public interface OnGeoListener {
        void onInRange();

        void onOutOfRange();

        void onFailed();
    }

    private static final long TIMEOUT_MS = 20_000;
    private static final long RECHECK_MS = 30_000;

    /**
     * The only active check; checkLocation and stopLocation replace or clear it under the class
     * lock.
     */
    private static QysSealGeoUtil current;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final SealAuthResponse.UsingLocation fence;
    private final OnGeoListener listener;
    /**
     * True from a request until a usable position or the timeout; answers arriving outside that
     * window are ignored.
     */
    private boolean waiting;
    private boolean inRange;
    /**
     * inRange and located together make the listener fire on changes only: the first fix is
     * reported either way, and later fixes only when the side of the fence flips.
     */
    private boolean located;

    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            if (waiting) {
                waiting = false;
                listener.onFailed();
            }
        }
    };

    private final Runnable recheck = this::request;

    private QysSealGeoUtil(SealAuthResponse.UsingLocation fence, OnGeoListener listener) {
        this.fence = fence;
        this.listener = listener;
    }

    public static synchronized void checkLocation(Context context, SealAuthResponse.UsingLocation fence,
                                                  OnGeoListener listener) {
        // Stopping first means a second call never leaves two instances registered on the bus.
        stopLocation();
        // Without a fence every position counts, so the listener hears in range at once and
        // nothing is registered or requested.
        if (fence == null) {
            listener.onInRange();
            return;
        }
        current = new QysSealGeoUtil(fence, listener);
        QysSealEventBus.getDefault().register(current);
        current.request();
    }

    public static synchronized void stopLocation() {
        if (current != null) {
            QysSealEventBus.getDefault().unregister(current);
            current.handler.removeCallbacksAndMessages(null);
            current = null;
        }
    }

    private void request() {
        waiting = true;
        handler.postDelayed(timeout, TIMEOUT_MS);
        QysSealEventBus.getDefault().post(new QysSealEvent<>(QysSealEvent.CODE_REQUEST_LOCATION));
    }

    @QysSealSubscribe(threadMode = QysSealThreadMode.MAIN)
    public void onLocation(QysSealEvent event) {
        if (event.code != QysSealEvent.CODE_LOCATION || !waiting || !(event.data instanceof QysSealLocation)) {
            return;
        }
        QysSealLocation location = (QysSealLocation) event.data;
        // A position of exactly 0,0 is treated as no fix; waiting stays true, so the 20 s timeout
        // can still fire.
        if (location.getLatitude() == 0 && location.getLongitude() == 0) {
            return;
        }
        waiting = false;
        handler.removeCallbacks(timeout);
        // Example: a fence at 0,0 and a fix at 0,0.001 are about 111 m apart, so a radius of 100
        // is out of range.
        double distance = distance(location.getLatitude(), location.getLongitude(), fence.latitude, fence.longitude);
        boolean nowInRange = distance <= fence.radius;
        // Trace: first fix outside, with located false, gives onOutOfRange; the next fix outside
        // is silent; a fix inside gives onInRange; another fix inside is silent.
        if (nowInRange && !inRange) {
            listener.onInRange();
        } else if (!nowInRange && (inRange || !located)) {
            listener.onOutOfRange();
        }
        inRange = nowInRange;
        located = true;
        // The recheck is scheduled only after a usable fix; after a timeout nothing is rescheduled
        // until checkLocation runs again.
        handler.postDelayed(recheck, RECHECK_MS);
    }

    /** Great-circle distance in metres. */
    static double distance(double lat1, double lon1, double lat2, double lon2) {
        // Mean Earth radius in metres; the haversine formula below scales the central angle by it.
        double r = 6371000d;
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * r * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
