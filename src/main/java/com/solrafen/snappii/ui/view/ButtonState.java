package com.solrafen.snappii.ui.view;

/**
 * State of a two-way button: POSITIVE does the action (add), NEGATIVE undoes it (remove).
 */
public enum ButtonState {
    /**
     * There is no third state: a button is in one or the other.
     */
    POSITIVE, NEGATIVE
}
