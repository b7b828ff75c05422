package com.solrafen.snappii.application;

import com.solrafen.snappii.config.UserLoginInfo;

/**
 * The user the app runs for.
 */
public interface UserCredentialsProvider {

    /**
     * For live modules this is the application's user: EMPTY_USER until someone logs in.
     */
    UserLoginInfo getUserInfo();
}
