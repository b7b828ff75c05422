package com.solrafen.snappii.config.controls;

/**
 * Starts tracking the device's location into a data source; it takes the same settings as the
 * button that stops it.
 */
public class TrackingButton extends StopTrackingButton {

    public TrackingButton(SnappiiButton button) {
        // Adds nothing to StopTrackingButton, so only the type tells start from stop.
        super(button);
    }
}
