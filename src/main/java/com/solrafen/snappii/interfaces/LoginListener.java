package com.solrafen.snappii.interfaces;

import com.solrafen.snappii.config.UserLoginInfo;

/**
 * Told when a user has signed in.
 */
public interface LoginListener {
    void onLogin(UserLoginInfo userLoginInfo);
}
