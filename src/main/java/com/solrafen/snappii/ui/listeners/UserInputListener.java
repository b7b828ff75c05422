package com.solrafen.snappii.ui.listeners;

/**
 * Told when the user changes an input, as opposed to a change made by code.
 */
public interface UserInputListener {
    void onUserInput();
}
