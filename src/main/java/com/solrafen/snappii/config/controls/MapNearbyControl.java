package com.solrafen.snappii.config.controls;

/**
 * The map that a map button opens full screen.
 */
public class MapNearbyControl extends MapButton {

    public MapNearbyControl() {
    }

    /**
     * Passes the id to MapButton, which sets only the control id.
     */
    public MapNearbyControl(String controlId) {
        super(controlId);
    }
}
