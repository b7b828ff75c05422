package com.solrafen.snappii.interfaces;

/**
 * Told when the user has signed out.
 */
public interface LogoutListener {
    void onLogout();
}
