/*
 * A bare SnappiiButton subtype whose string constructor only sets the control id.
 */
package com.solrafen.snappii.config.controls;

public class NearbyItemControl extends SnappiiButton {
    public NearbyItemControl() {
    }

    public NearbyItemControl(String controlId) {
        setControlId(controlId);
    }
}
