package com.zalmevel.app.util.task;

import com.zalmevel.app.util.callback.AppCommonCallback;

import io.reactivex.Observable;
import io.reactivex.Single;

/**
 * Wraps background work as Rx sources. Nothing runs until subscription; pick threads with
 * RxThreadUtils (e.g. observableToMain). Rx refuses null values, so a null result of doWork
 * travels as NULL_RESULT, which BaseObserver hands to onSuccess as null. A Single cannot carry
 * null: there a null result is an error.
 */
public final class AppRxTask {

    public static final Object NULL_RESULT = new Object();

    private AppRxTask() {
    }

    @SuppressWarnings("unchecked")
    public static <T> Observable<T> doWork(final AppCommonCallback<T> callback) {
        return Observable.fromCallable(() -> {
            T result = callback.doWork();
            return result != null ? result : (T) NULL_RESULT;
        });
    }

    public static <T> Single<T> doWorkSingle(final AppCommonCallback<T> callback) {
        return Single.fromCallable(callback::doWork);
    }
}
