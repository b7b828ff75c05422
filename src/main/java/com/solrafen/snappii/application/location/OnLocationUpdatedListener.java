/*
 * Callback for each location fix and for the error that ends the updates.
 */
package com.solrafen.snappii.application.location;

import android.location.Location;

public interface OnLocationUpdatedListener {

    void onLocationUpdated(Location location);

    void onError(Throwable t);
}
