package com.solrafen.snappii.config.controls;

/**
 * A line between two tabs of the side navigation.
 */
public class NavigationDivider extends SnappiiButton {
    /**
     * Adds no fields beyond those SnappiiButton already has.
     */
    public NavigationDivider() {
    }
}
