/*
 * A SnappiiButton subtype with no settings; its string constructor only sets the control id.
 */
package com.solrafen.snappii.config.controls;

public class NearbyBusinessListControl extends SnappiiButton {
    public NearbyBusinessListControl() {
    }

    public NearbyBusinessListControl(String controlId) {
        setControlId(controlId);
    }
}
