/*
 * A control with no settings of its own beyond those of SnappiiButton.
 */
package com.solrafen.snappii.config.controls;

public class CommunityControl extends SnappiiButton {
    public CommunityControl() {
    }
}
