// Stand-in for the Honor push SDK (com.hihonor.mcs:push), which no public registry serves.
// The app's subclass is declared in the manifest with the action
// "com.hihonor.push.action.MESSAGING_EVENT". The SDK starts it with an intent of that action;
// the stand-in reads these extras:
//   "event" = "token"   -> onNewToken(extra "token")
//   "event" = "message" -> onMessageReceived(HonorPushDataMsg(extra int "type", default 0,
//                          extra "data"))
// HonorPushClient sends the "token" event itself; a test pushes a message by starting the
// service with such an intent.
package com.hihonor.push.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class HonorMessageService extends Service {
    static final String ACTION = "com.hihonor.push.action.MESSAGING_EVENT";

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
                onMessageReceived(new HonorPushDataMsg(intent.getIntExtra("type", 0), intent.getStringExtra("data")));
            }
        }
        return START_NOT_STICKY;
    }

    public void onNewToken(String token) {
    }

    public void onMessageReceived(HonorPushDataMsg msg) {
    }
}
