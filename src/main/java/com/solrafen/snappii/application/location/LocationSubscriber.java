/*
 * Passes each location an RxJava stream emits, and the error that ends it, to a list of
 * OnLocationUpdatedListener callbacks in list order.
 */
package com.solrafen.snappii.application.location;

import android.location.Location;

import java.util.List;

import io.reactivex.observers.DisposableObserver;

/**
 * Hands each fix, or the error that ends the stream, to the listeners.
 */
public class LocationSubscriber extends DisposableObserver<Location> {

    /**
     * The caller's list is kept by reference, so listeners it adds later also receive fixes.
     */
    private final List<OnLocationUpdatedListener> listeners;

    public LocationSubscriber(List<OnLocationUpdatedListener> listeners) {
        this.listeners = listeners;
    }

    @Override
    public void onNext(Location location) {
        for (OnLocationUpdatedListener listener : listeners) {
            listener.onLocationUpdated(location);
        }
    }

    @Override
    public void onError(Throwable e) {
        for (OnLocationUpdatedListener listener : listeners) {
            listener.onError(e);
        }
    }

    @Override
    public void onComplete() {
    }
}
