package com.zalmevel.app.businesskit.util;

import com.zalmevel.app.util.log.AppLog;

import okhttp3.WebSocket;

/**
 * The long connection to the gateway. It is closed on logout and team switch; the reconnect
 * counter starts again when the app goes to the background.
 */
public class WebSocketClient {

    private static final String TAG = "WebSocketClient";

    private WebSocket webSocket;
    private int reconnectNum;

    private static class Holder {
        private static final WebSocketClient INSTANCE = new WebSocketClient();
    }

    public static WebSocketClient getInstance() {
        return Holder.INSTANCE;
    }

    private WebSocketClient() {
    }

    public synchronized void setReconnectNum(int reconnectNum) {
        this.reconnectNum = reconnectNum;
    }

    /**
     * Closes the connection (normal closure) and stops reconnecting.
     */
    public synchronized void closeWebSocket() {
        reconnectNum = 0;
        if (webSocket != null) {
            AppLog.i(TAG, "closeWebSocket");
            webSocket.close(1000, "close");
            webSocket = null;
        }
    }
}
