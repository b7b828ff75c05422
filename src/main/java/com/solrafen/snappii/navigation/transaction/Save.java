package com.solrafen.snappii.navigation.transaction;

import com.solrafen.snappii.ui.listeners.sbuttonlisteners.Executor;

/**
 * Saves the current form, then runs the rest of the move.
 */
public interface Save extends Transition, Executor {
}
