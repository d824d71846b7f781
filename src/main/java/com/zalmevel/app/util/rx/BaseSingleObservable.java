package com.zalmevel.app.util.rx;

import android.content.Context;

import com.zalmevel.app.util.log.AppLog;

import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;

/**
 * SingleObserver that hands the value to onSuccessful and an error to onFail. Built with a
 * context, it shows a progress dialog until the result arrives.
 */
public abstract class BaseSingleObservable<T> implements SingleObserver<T> {
    private static final String TAG = "BaseSingleObservable";

    private final RxProgress mProgress;

    public BaseSingleObservable() {
        mProgress = null;
    }

    /**
     * @param message text of the progress dialog; empty shows the default "loading" text
     */
    public BaseSingleObservable(Context context, String message) {
        mProgress = new RxProgress(context, message);
    }

    public abstract void onSuccessful(T t);

    public void onFail(Throwable e) {
        AppLog.e(TAG, "onFail", e);
    }

    @Override
    public void onSubscribe(Disposable d) {
        if (mProgress != null) {
            mProgress.show();
        }
    }

    @Override
    public void onSuccess(T t) {
        if (mProgress != null) {
            mProgress.dismiss();
        }
        onSuccessful(t);
    }

    @Override
    public void onError(Throwable e) {
        if (mProgress != null) {
            mProgress.dismiss();
        }
        onFail(e);
    }
}
