/*
 * Async callback that passes success and error on to an optional parent handler. Without a parent,
 * success results are dropped and errors are logged through Timber.
 */
package com.solrafen.snappii.common;

import com.solrafen.snappii.interfaces.AsyncHandler;

import timber.log.Timber;

public class BaseAsyncHandler<T> implements AsyncHandler<T> {

    private AsyncHandler<T> parentHandler;

    public BaseAsyncHandler() {
    }

    @Override
    public void onSuccess(T t) {
        if (parentHandler != null) {
            parentHandler.onSuccess(t);
        }
    }

    @Override
    public void onError(Exception e) {
        if (parentHandler != null) {
            parentHandler.onError(e);
        } else {
            Timber.e(e);
        }
    }
}
