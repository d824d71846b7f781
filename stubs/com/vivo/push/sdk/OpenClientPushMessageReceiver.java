// Stand-in for the vivo push SDK (vivo push aar), which no public registry serves.
// The app's subclass is declared in the manifest as a receiver with the action
// "com.vivo.pushclient.action.RECEIVE". vivo push sends it broadcasts of that action; the
// stand-in reads these extras:
//   "event" = "regid" -> onReceiveRegId(context, extra "token")
//   "event" = "call"  -> onCallMessage(CallMessage(extra "msg_id", extra "data"))
// PushClient.turnOnPush sends the "regid" event itself; a test pushes a call message by sending
// such a broadcast (or calling onReceive).
package com.vivo.push.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.vivo.push.model.UPSNotificationMessage;
import com.vivo.push.model.UnvarnishedMessage;

public class OpenClientPushMessageReceiver extends BroadcastReceiver {
    public static final String ACTION = "com.vivo.pushclient.action.RECEIVE";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !ACTION.equals(intent.getAction())) {
            return;
        }
        String event = intent.getStringExtra("event");
        if ("regid".equals(event)) {
            onReceiveRegId(context, intent.getStringExtra("token"));
        } else if ("call".equals(event)) {
            onCallMessage(new CallMessage(intent.getStringExtra("msg_id"), intent.getStringExtra("data")));
        }
    }

    public void onCallMessage(CallMessage message) {
    }

    public void onReceiveRegId(Context context, String regId) {
    }

    public void onTransmissionMessage(Context context, UnvarnishedMessage message) {
    }

    public void onNotificationMessageClicked(Context context, UPSNotificationMessage message) {
    }
}
