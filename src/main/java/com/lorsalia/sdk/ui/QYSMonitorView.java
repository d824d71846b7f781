/*
 * Runs the wait for a monitored use's review. reset() bumps a generation counter, shows the panel
 * and posts the poll runnable. Each poll updates the waited time and asks
 * QYSNetDetail.getMonitorDetail for the status: PASS hides the panel and calls the callback,
 * REJECT shows the rejection and stops, anything else or an error polls again 3 s later. Replies
 * remember the generation they were sent under, so one that answers an older reset is dropped.
 * Detaching from the window stops polling.
 */
package com.lorsalia.sdk.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lorsalia.sdk.R;
import com.lorsalia.sdk.net.QYSNetDetail;
import com.lorsalia.sdk.net.QYSSealHttpCallback;
import com.lorsalia.sdk.net.model.QYSSealBody;

import java.util.HashMap;
import java.util.Map;

/**
 * The "waiting for review" panel of a monitored use. {@link #reset()} shows it and polls the
 * monitor detail of the seal every 3 s, with the time waited; when the review passes it tells the
 * callback and hides, when it is rejected it says so and stops.
 */
public class QYSMonitorView extends FrameLayout {

    private static final long POLL_MS = 3000;

    public String businessId;
    public String sealId;
    public String sealCode;

    private final TextView sealCodeView;
    private final TextView statusView;
    private final TextView timeView;
    private QYSMonitorCallback callback;
    private long startedAt;
    private boolean polling;
    /**
     * Counts resets; a request keeps the value it was sent with, and its reply is used only if no
     * reset has come since.
     */
    private int generation;

    private final Runnable poll = new Runnable() {
        @Override
        public void run() {
            if (!polling) {
                return;
            }
            // Elapsed whole seconds since reset, shown as minutes and seconds: 135 s gives 2 and
            // 15.
            long seconds = (System.currentTimeMillis() - startedAt) / 1000;
            timeView.setText(getContext().getString(R.string.qys_seal_monitor_waited, seconds / 60, seconds % 60));
            Map<String, Object> params = new HashMap<>();
            params.put("sealCode", sealCode);
            // Captured before the call so both callbacks compare against the generation at send
            // time, not at arrival.
            final int gen = generation;
            QYSNetDetail.getMonitorDetail(businessId, sealId, params, new QYSSealHttpCallback() {
                @Override
                public void onSuccess(Object o) {
                    if (gen == generation) {
                        onDetail(((QYSSealBody) o).getResult());
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    if (gen == generation) {
                        schedule();
                    }
                }
            });
        }
    };

    public QYSMonitorView(Context context) {
        this(context, null);
    }

    public QYSMonitorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.qys_view_monitor, this, true);
        sealCodeView = findViewById(R.id.tv_monitor_seal_code);
        statusView = findViewById(R.id.tv_monitor_status);
        timeView = findViewById(R.id.tv_monitor_time);
    }

    public void setQYSMonitorCallback(QYSMonitorCallback callback) {
        this.callback = callback;
    }

    /** Shows the panel for a new review and starts waiting for its result. */
    public void reset() {
        // Removes a queued poll first, so a reset during polling does not leave two chains running
        // side by side.
        removeCallbacks(poll);
        generation++;
        startedAt = System.currentTimeMillis();
        sealCodeView.setText(sealCode == null ? "" : sealCode);
        statusView.setText(R.string.qys_seal_monitor_waiting);
        timeView.setText(getContext().getString(R.string.qys_seal_monitor_waited, 0, 0));
        setVisibility(VISIBLE);
        polling = true;
        post(poll);
    }

    private void schedule() {
        if (polling) {
            postDelayed(poll, POLL_MS);
        }
    }

    private void onDetail(Object result) {
        // Anything that is not a map counts as pending; a map without "status" gives the string
        // "null" through String.valueOf, which also keeps waiting.
        String status = result instanceof Map ? String.valueOf(((Map<?, ?>) result).get("status")) : "";
        if ("PASS".equals(status)) {
            polling = false;
            setVisibility(GONE);
            if (callback != null) {
                callback.startUploadPhoto();
            }
        } else if ("REJECT".equals(status)) {
            polling = false;
            statusView.setText(R.string.qys_seal_monitor_rejected);
        } else {
            schedule();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // After this, a pending or failed reply still in flight does not queue another poll, since
        // schedule checks polling.
        polling = false;
        removeCallbacks(poll);
    }
}
