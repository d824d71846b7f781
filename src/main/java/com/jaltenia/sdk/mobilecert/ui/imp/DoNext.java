package com.jaltenia.sdk.mobilecert.ui.imp;

/**
 * The next step, given the previous step's result.
 */
public interface DoNext<T> {

    void doNext(T t);
}
