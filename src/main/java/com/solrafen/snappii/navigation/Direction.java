package com.solrafen.snappii.navigation;

/**
 * Which way a form change goes: a pushed form or a form revealed by a pop.
 */
public enum Direction {
    /**
     * FORWARD for a pushed form, BACKWARD for the form a pop reveals.
     */
    FORWARD, BACKWARD
}
