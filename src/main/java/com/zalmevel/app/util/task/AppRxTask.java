package com.zalmevel.app.util.task;

import com.zalmevel.app.util.callback.AppCommonCallback;

import io.reactivex.Observable;
import io.reactivex.Single;

/**
 * Wraps background work as Rx sources. Nothing runs until subscription; pick threads with
 * RxThreadUtils (e.g. observableToMain). The work must not return null.
 */
public final class AppRxTask {

    private AppRxTask() {
    }

    public static <T> Observable<T> doWork(final AppCommonCallback<T> callback) {
        return Observable.fromCallable(callback::doWork);
    }

    public static <T> Single<T> doWorkSingle(final AppCommonCallback<T> callback) {
        return Single.fromCallable(callback::doWork);
    }
}
