package com.lorsalia.sdk.ui.zhangin;

import android.app.Activity;

import com.lorsalia.sdk.R;
import com.lorsalia.sdk.net.QYSSealHttpCallback;
import com.lorsalia.sdk.net.model.ZhanginOrderType;
import com.lorsalia.sdk.util.connect.QYSAbstractConnector;
import com.lorsalia.sdk.util.connect.QYSConnectorFactory;

/**
 * The Bluetooth link to a Zhangin/HuiLang seal between {@link #init} and {@link #release}.
 * {@link #send} runs one order: CONNECT (argument: the device address) answers once connected,
 * the other orders once written to the seal; the answer comes on the main thread.
 */
public final class QYSZhanginUtil {

    public interface Callback {
        void onResult(boolean isOk, String content);
    }

    private static Activity activity;
    private static QYSAbstractConnector link;

    private QYSZhanginUtil() {
    }

    public static void init(Activity host) {
        activity = host;
    }

    public static void send(Callback callback, ZhanginOrderType type, String... args) {
        if (activity == null) {
            callback.onResult(false, "");
            return;
        }
        if (type == ZhanginOrderType.CONNECT) {
            if (link != null) {
                link.release();
            }
            link = QYSConnectorFactory.create(activity, false, false);
            link.connect(args.length > 0 ? args[0] : null, new QYSSealHttpCallback() {
                @Override
                public void onSuccess(Object o) {
                    callback.onResult(true, "");
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    callback.onResult(false, errorMsg);
                }
            });
            return;
        }
        boolean written = link != null && link.send(type.name(), (Object[]) args);
        callback.onResult(written, written ? "" : activity.getString(R.string.qys_seal_not_connected));
    }

    /** Drops the link to the seal; a new CONNECT is needed. */
    public static void disconnect() {
        if (link != null) {
            link.release();
            link = null;
        }
    }

    public static void release() {
        disconnect();
        activity = null;
    }
}
