/*
 * A SnappiiButton subtype with only a no-argument constructor and no fields.
 */
package com.solrafen.snappii.config.controls;

public class ReviewListControl extends SnappiiButton {
    public ReviewListControl() {
    }
}
