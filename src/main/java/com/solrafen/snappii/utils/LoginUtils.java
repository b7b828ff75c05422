package com.solrafen.snappii.utils;

import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.config.UserLoginInfo;

/**
 * Signs users in.
 */
public class LoginUtils {

    /**
     * The app runs for this user from now on.
     */
    public static void loginUser(UserLoginInfo userInfo) {
        SnappiiApplication.getInstance().setUserInfo(userInfo);
    }

    /**
     * The app runs for nobody from now on.
     */
    public static void logout() {
        SnappiiApplication.getInstance().setUserInfo(UserLoginInfo.EMPTY_USER);
    }
}
