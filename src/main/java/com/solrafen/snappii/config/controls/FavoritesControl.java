/*
 * A SnappiiButton with no settings of its own beyond those it inherits.
 */
package com.solrafen.snappii.config.controls;

public class FavoritesControl extends SnappiiButton {
    public FavoritesControl() {
    }
}
