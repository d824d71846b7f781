package com.zalmevel.app.imkit.auth;

import android.os.Handler;
import android.os.Looper;

import com.zalmevel.app.imkit.event.BurnCountEvent;
import com.zalmevel.app.imlib.WeaverIMClient;
import com.zalmevel.app.imlib.domain.UIMessage;
import com.zalmevel.app.util.task.Callback;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;
import java.util.Map;

/**
 * Burn after reading: once a burn message has been read, it counts down and is then deleted on
 * the server. Every second a {@link BurnCountEvent} (not yet burnt) is posted so the open chat can
 * show the remaining time; at the end one with isBurn = true.
 */
public class BurnMessageManager {

    /** Seconds a read burn message stays visible. */
    public static final int BURN_SECONDS = 30;

    private static final Handler HANDLER = new Handler(Looper.getMainLooper());
    private static final Map<String, Runnable> RUNNING = new HashMap<>();

    private BurnMessageManager() {
    }

    /**
     * Starts the countdown of the read message; onBurnt gets the message when it is burnt. A
     * countdown already running for the message is kept unless restart is true.
     */
    public static void getMessageBurnInfo(final UIMessage message, final Callback<UIMessage> onBurnt, boolean restart) {
        if (message == null || message.id == null) {
            return;
        }
        synchronized (RUNNING) {
            Runnable running = RUNNING.get(message.id);
            if (running != null) {
                if (!restart) {
                    return;
                }
                HANDLER.removeCallbacks(running);
            }
            Runnable tick = new Runnable() {
                private int left = BURN_SECONDS;

                @Override
                public void run() {
                    left--;
                    if (left > 0) {
                        EventBus.getDefault().post(new BurnCountEvent(message, false));
                        HANDLER.postDelayed(this, 1000);
                        return;
                    }
                    synchronized (RUNNING) {
                        RUNNING.remove(message.id);
                    }
                    WeaverIMClient.getInstance().reqDelMessageWithLater(message.id);
                    EventBus.getDefault().post(new BurnCountEvent(message, true));
                    if (onBurnt != null) {
                        onBurnt.onCallback(message);
                    }
                }
            };
            RUNNING.put(message.id, tick);
            HANDLER.postDelayed(tick, 1000);
        }
    }
}
