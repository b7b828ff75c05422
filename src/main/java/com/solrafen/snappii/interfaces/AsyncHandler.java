package com.solrafen.snappii.interfaces;

/**
 * Receives the outcome of an asynchronous call: exactly one of the two methods is called.
 */
public interface AsyncHandler<T> {

    void onSuccess(T result);

    void onError(Exception e);
}
