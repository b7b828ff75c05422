package com.solrafen.snappii.application;

/**
 * What the server says about an app before its definition is loaded.
 */
public interface AppInfo {

    /** False when the server has blocked the app. */
    boolean isAllowed();
}
