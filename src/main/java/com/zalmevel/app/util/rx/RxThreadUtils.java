/*
 * Each factory returns a transformer for use with compose. subscribeOn puts the subscription and
 * the upstream work on the IO pool, and observeOn moves items, errors and completion to the main
 * thread.
 */
package com.zalmevel.app.util.rx;

import io.reactivex.CompletableTransformer;
import io.reactivex.FlowableTransformer;
import io.reactivex.ObservableTransformer;
import io.reactivex.SingleTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Transformers that run the work on the IO scheduler and deliver on the main thread.
 */
public final class RxThreadUtils {

    private RxThreadUtils() {
    }

    public static <T> ObservableTransformer<T, T> observableToMain() {
        // Operators a caller adds after compose also run on the main thread, because observeOn
        // affects only what follows it.
        return upstream -> upstream.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    public static <T> SingleTransformer<T, T> singleToMain() {
        return upstream -> upstream.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    public static <T> FlowableTransformer<T, T> flowableToMain() {
        return upstream -> upstream.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    public static CompletableTransformer completableToMain() {
        return upstream -> upstream.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }
}
