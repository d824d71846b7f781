package com.zalmevel.app.util.rx;

import com.zalmevel.app.util.log.AppLog;

import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

/**
 * Subscriber for Flowables that requests everything, hands each value to onSuccess and an error
 * to onFail.
 */
public abstract class BaseSubscriber<T> implements Subscriber<T> {
    private static final String TAG = "BaseSubscriber";

    public abstract void onSuccess(T t);

    public void onFail(Throwable e) {
        AppLog.e(TAG, "onFail", e);
    }

    @Override
    public void onSubscribe(Subscription s) {
        s.request(Long.MAX_VALUE);
    }

    @Override
    public void onNext(T t) {
        onSuccess(t);
    }

    @Override
    public void onError(Throwable t) {
        onFail(t);
    }

    @Override
    public void onComplete() {
    }
}
