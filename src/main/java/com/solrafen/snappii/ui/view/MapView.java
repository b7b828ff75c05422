package com.solrafen.snappii.ui.view;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.List;

/**
 * A map of places.
 */
public class MapView {

    /**
     * What a map shows: its markers, and what a tap on a marker's info window does.
     */
    public interface MapData {
        /**
         * Each option describes one marker.
         */
        List<MarkerOptions> getMarkerOptions();

        GoogleMap.OnInfoWindowClickListener getOnInfoWindowClickListener(Context context);
    }
}
