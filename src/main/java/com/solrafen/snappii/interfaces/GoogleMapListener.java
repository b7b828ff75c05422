package com.solrafen.snappii.interfaces;

import com.google.android.gms.maps.GoogleMap;

/**
 * A view that shows Google's map: it is told when the map is ready, and keeps the map's type.
 */
public interface GoogleMapListener {
    GoogleMap getGoogleMap();

    void setGoogleMapType(int type);

    void mapCreated(GoogleMap map);
}
