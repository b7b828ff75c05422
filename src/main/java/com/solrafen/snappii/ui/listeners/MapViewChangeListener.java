/*
 * Shows a single-choice dialog of the four map types with the current one checked. Picking one
 * stores it here and in the listener, applies it to the map when the map exists, and closes the
 * dialog.
 */
package com.solrafen.snappii.ui.listeners;

import android.app.AlertDialog;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.solrafen.snappii.interfaces.GoogleMapListener;
import com.solrafen.snappii.utils.Utils;

/**
 * The map's view button: picks the map's type (normal, satellite, hybrid, terrain).
 */
public class MapViewChangeListener implements View.OnClickListener {
    /**
     * The order must match the titles array in onClick, because dialog index i maps to TYPES[i].
     */
    private static final int[] TYPES = {GoogleMap.MAP_TYPE_NORMAL, GoogleMap.MAP_TYPE_SATELLITE,
            GoogleMap.MAP_TYPE_HYBRID, GoogleMap.MAP_TYPE_TERRAIN};

    private int mapType;
    private final GoogleMapListener listener;

    public MapViewChangeListener(int mapType, GoogleMapListener listener) {
        this.mapType = mapType;
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        String[] titles = {Utils.getLocalString("mapTypeNormal", "Map"), Utils.getLocalString("mapTypeSatellite", "Satellite"),
                Utils.getLocalString("mapTypeHybrid", "Hybrid"), Utils.getLocalString("mapTypeTerrain", "Terrain")};
        // Stays 0 (normal) when mapType is none of the four; MAP_TYPE_HYBRID, for example, gives
        // index 2.
        int checked = 0;
        for (int i = 0; i < TYPES.length; i++) {
            checked = TYPES[i] == mapType ? i : checked;
        }
        new AlertDialog.Builder(v.getContext())
                .setSingleChoiceItems(titles, checked, (dialog, which) -> {
                    // Kept here so the next dialog checks the type just picked.
                    mapType = TYPES[which];
                    listener.setGoogleMapType(mapType);
                    // Null before the map is ready; the type is then only stored in the listener.
                    if (listener.getGoogleMap() != null) {
                        listener.getGoogleMap().setMapType(mapType);
                    }
                    dialog.dismiss();
                })
                .show();
    }
}
