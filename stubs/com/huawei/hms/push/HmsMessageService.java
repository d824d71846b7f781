// Stand-in for Huawei HMS push (com.huawei.hms:push), which Maven Central does not serve.
// The app's subclass is declared in the manifest with the action
// "com.huawei.push.action.MESSAGING_EVENT". HMS starts it with an intent of that action; the
// stand-in reads these extras:
//   "event" = "token"   -> onNewToken(extra "token")
//   "event" = "message" -> onMessageReceived(RemoteMessage with extra "data")
// HmsMessaging sends the "token" event itself; a test pushes a message by starting the service
// with such an intent.
package com.huawei.hms.push;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class HmsMessageService extends Service {
    static final String ACTION = "com.huawei.push.action.MESSAGING_EVENT";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION.equals(intent.getAction())) {
            String event = intent.getStringExtra("event");
            if ("token".equals(event)) {
                onNewToken(intent.getStringExtra("token"));
            } else if ("message".equals(event)) {
                onMessageReceived(new RemoteMessage(intent.getStringExtra("data")));
            }
        }
        return START_NOT_STICKY;
    }

    public void onNewToken(String token) {
    }

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onMessageSent(String msgId) {
    }

    public void onSendError(String msgId, Exception exception) {
    }

    public void onTokenError(Exception exception) {
    }
}
