/*
 * Carries command requests across processes. The Messenger built in onCreate takes messages on the
 * main looper, and execute unpacks the bundle and looks the command up in a
 * WebViewProcessCommandDispatcher. It then runs the command through executeMain, and every result
 * goes back through the client's replyTo messenger. Messages whose what is not MSG_EXECUTE are
 * left unhandled.
 */
package com.zalmevel.app.web.mainprocess;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.zalmevel.app.util.js.AppJsonUtils;
import com.zalmevel.app.util.log.AppLog;
import com.zalmevel.app.web.webviewprocess.WebViewProcessCommandDispatcher;
import com.zalmevel.app.web.webviewprocess.command.MainProCommand;
import com.zalmevel.app.web.webviewprocess.jsbridge.CallBackFunction;

/**
 * Runs MainProCommands for a page in another process. A client binds, then sends
 * {@link #MSG_EXECUTE} with {@link #KEY_COMMAND}, {@link #KEY_ARGS} and {@link #KEY_REQUEST_ID} and
 * a replyTo messenger; each reply of the command comes back as {@link #MSG_REPLY} with the same
 * request id and {@link #KEY_JSON}.
 */
public class MainProcessCommandService extends Service {
    private static final String TAG = "MainProcessCommand";

    public static final int MSG_EXECUTE = 1;
    public static final int MSG_REPLY = 2;
    public static final String KEY_COMMAND = "command";
    public static final String KEY_ARGS = "args";
    public static final String KEY_REQUEST_ID = "requestId";
    public static final String KEY_JSON = "json";

    /**
     * Both fields are created in onCreate, which the Service lifecycle runs before onBind hands
     * out the binder.
     */
    private WebViewProcessCommandDispatcher mDispatcher;
    private Messenger mMessenger;

    @Override
    public void onCreate() {
        super.onCreate();
        mDispatcher = new WebViewProcessCommandDispatcher();
        // Uses the main looper, so lookups and command starts run on the main thread, one message
        // at a time in arrival order.
        mMessenger = new Messenger(new Handler(Looper.getMainLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // Returning false passes the message on to the Handler's own handleMessage, which
                // does nothing here.
                if (msg.what != MSG_EXECUTE) {
                    return false;
                }
                execute(msg.getData(), msg.replyTo);
                return true;
            }
        }));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mMessenger.getBinder();
    }

    /**
     * Null data is tolerated: name, requestId and args all become null, and the unknown-command
     * branch below answers with an error reply.
     */
    private void execute(Bundle data, final Messenger replyTo) {
        final String name = data == null ? null : data.getString(KEY_COMMAND);
        final String requestId = data == null ? null : data.getString(KEY_REQUEST_ID);
        String args = data == null ? null : data.getString(KEY_ARGS);
        // Each call sends one MSG_REPLY that echoes name and requestId, so a client can match
        // several replies to one request.
        CallBackFunction reply = new CallBackFunction() {
            @Override
            public void onCallBack(String json) {
                // Without a replyTo the command still runs, but its results are dropped.
                if (replyTo == null) {
                    return;
                }
                Message message = Message.obtain(null, MSG_REPLY);
                Bundle bundle = new Bundle();
                bundle.putString(KEY_COMMAND, name);
                bundle.putString(KEY_REQUEST_ID, requestId);
                bundle.putString(KEY_JSON, json);
                message.setData(bundle);
                try {
                    replyTo.send(message);
                } catch (RemoteException e) {
                    // A client that has gone away is only logged, and the command keeps running.
                    AppLog.e(TAG, "client of " + name + " is gone", e);
                }
            }
        };
        // Example: with no KEY_COMMAND, name is null, the lookup is skipped, and the client gets
        // the getErrorObject JSON for "unknown command: null".
        MainProCommand command = name == null ? null : mDispatcher.getMainCommand(name);
        if (command == null) {
            reply.onCallBack(AppJsonUtils.getErrorObject("unknown command: " + name).toString());
            return;
        }
        WebViewProcessCommandDispatcher.executeMain(command, args, reply);
    }
}
