package com.solrafen.snappii.navigation.transaction;

/**
 * A move between two forms of a tab's stack.
 */
public interface Transition {
}
