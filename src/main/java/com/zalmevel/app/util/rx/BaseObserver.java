package com.zalmevel.app.util.rx;

import android.content.Context;

import com.zalmevel.app.util.log.AppLog;
import com.zalmevel.app.util.task.AppRxTask;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * Observer that hands each value to onSuccess (AppRxTask's NULL_RESULT as null) and an error to
 * onFail. Built with a context and showDialog true, it shows a progress dialog from subscription
 * until the stream ends.
 */
public abstract class BaseObserver<T> implements Observer<T> {
    private static final String TAG = "BaseObserver";

    private final RxProgress mProgress;

    public BaseObserver() {
        mProgress = null;
    }

    /**
     * @param message    text of the progress dialog
     * @param showDialog whether the progress dialog is shown at all
     */
    public BaseObserver(Context context, String message, boolean showDialog) {
        mProgress = showDialog ? new RxProgress(context, message) : null;
    }

    public abstract void onSuccess(T t);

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
    public void onNext(T t) {
        onSuccess(t == AppRxTask.NULL_RESULT ? null : t);
    }

    @Override
    public void onError(Throwable e) {
        if (mProgress != null) {
            mProgress.dismiss();
        }
        onFail(e);
    }

    @Override
    public void onComplete() {
        if (mProgress != null) {
            mProgress.dismiss();
        }
    }
}
