/*
 * A lazily created singleton keeps a flat list of subscriptions, one for each annotated
 * one-parameter method of each registered object. Posting copies the matching subscriptions while
 * holding the lock and invokes them after releasing it, so a handler may register, unregister or
 * post without deadlock. Unregistering removes every entry of that object. A delivery queued for
 * the main thread checks that its entry is still listed before it calls the method.
 */
package com.lorsalia.sdk.eventbus;

import android.os.Handler;
import android.os.Looper;

import com.zalmevel.app.util.log.AppLog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * The seal module's own event bus, linking it with the host's location providers. Subscribers
 * register an object; each of its public {@link QysSealSubscribe} methods whose parameter type
 * accepts a posted event is called, on the posting thread or the main thread as the annotation asks.
 */
public class QysSealEventBus {

    private static final String TAG = "QysSealEventBus";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Subscription> subscriptions = new ArrayList<>();

    private QysSealEventBus() {
    }

    private static class Holder {
        static final QysSealEventBus INSTANCE = new QysSealEventBus();
    }

    public static QysSealEventBus getDefault() {
        return Holder.INSTANCE;
    }

    public void register(Object subscriber) {
        if (subscriber == null) {
            return;
        }
        synchronized (subscriptions) {
            // Registering the same object twice is ignored, so its methods are never listed twice;
            // identity (==) decides, not equals.
            if (isRegistered(subscriber)) {
                return;
            }
            // getMethods returns only public methods, inherited ones included, so an annotated
            // non-public method is never found.
            for (Method method : subscriber.getClass().getMethods()) {
                QysSealSubscribe subscribe = method.getAnnotation(QysSealSubscribe.class);
                if (subscribe != null && method.getParameterTypes().length == 1) {
                    subscriptions.add(new Subscription(subscriber, method, subscribe.threadMode()));
                }
            }
        }
    }

    public boolean isRegistered(Object subscriber) {
        synchronized (subscriptions) {
            for (Subscription s : subscriptions) {
                if (s.subscriber == subscriber) {
                    return true;
                }
            }
        }
        return false;
    }

    public void unregister(Object subscriber) {
        synchronized (subscriptions) {
            // The loop walks backwards so that removing an entry does not shift the entries still
            // to be visited.
            for (int i = subscriptions.size() - 1; i >= 0; i--) {
                if (subscriptions.get(i).subscriber == subscriber) {
                    subscriptions.remove(i);
                }
            }
        }
    }

    public void post(Object event) {
        if (event == null) {
            return;
        }
        List<Subscription> targets = new ArrayList<>();
        synchronized (subscriptions) {
            for (Subscription s : subscriptions) {
                // isInstance matches supertypes too, so a handler taking Object receives every
                // event.
                if (s.method.getParameterTypes()[0].isInstance(event)) {
                    targets.add(s);
                }
            }
        }
        for (Subscription s : targets) {
            // A MAIN handler posted from the main thread runs at once; posted from another thread,
            // it is queued on the main looper and runs later.
            if (s.threadMode == QysSealThreadMode.MAIN && Looper.myLooper() != Looper.getMainLooper()) {
                mainHandler.post(() -> invoke(s, event));
            } else {
                invoke(s, event);
            }
        }
    }

    private void invoke(Subscription s, Object event) {
        synchronized (subscriptions) {
            // Subscription keeps the identity equals, so a queued delivery whose object has since
            // unregistered, or unregistered and registered again, is dropped.
            if (!subscriptions.contains(s)) {
                return;
            }
        }
        try {
            s.method.invoke(s.subscriber, event);
        } catch (IllegalAccessException | InvocationTargetException e) {
            AppLog.e(TAG, "subscriber " + s.method + " failed", e);
        }
    }

    private static final class Subscription {
        final Object subscriber;
        final Method method;
        final QysSealThreadMode threadMode;

        Subscription(Object subscriber, Method method, QysSealThreadMode threadMode) {
            this.subscriber = subscriber;
            this.method = method;
            this.threadMode = threadMode;
        }
    }
}
