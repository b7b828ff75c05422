package com.solrafen.snappii.preferences;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import java.util.List;

import io.reactivex.Maybe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * The device's geocoder, for the location strategy that stores addresses.
 */
public class AsyncGeocoder {

    private final Geocoder geocoder;

    public AsyncGeocoder(Context context) {
        // The application context, so no Activity is held by the geocoder.
        geocoder = new Geocoder(context.getApplicationContext());
    }

    /**
     * The first address the geocoder finds for the text, looked up on a background thread and
     * given on the main thread; none when it finds nothing.
     */
    public Maybe<Address> fromLocationName(String text) {
        return Maybe.fromCallable(() -> {
            // At most one result. The call blocks, so it runs on the io scheduler; an IOException
            // reaches onError.
            List<Address> found = geocoder.getFromLocationName(text, 1);
            // A null from the callable makes the Maybe complete empty instead of failing.
            return found == null || found.isEmpty() ? null : found.get(0);
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }
}
