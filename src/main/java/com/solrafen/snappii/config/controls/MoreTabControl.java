/*
 * A SnappiiButton with no settings of its own, built empty or with just its control id.
 */
package com.solrafen.snappii.config.controls;

public class MoreTabControl extends SnappiiButton {
    public MoreTabControl() {
    }

    public MoreTabControl(String controlId) {
        setControlId(controlId);
    }
}
