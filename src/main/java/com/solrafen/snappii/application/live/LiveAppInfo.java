/*
 * Filled by Gson from the getAppInfo answer; allowed stays true when the answer omits it, since
 * the no-argument constructor runs its initializer.
 */
package com.solrafen.snappii.application.live;

import com.solrafen.snappii.application.AppInfo;

/**
 * The server's answer to getAppInfo.
 */
public class LiveAppInfo implements AppInfo {

    private long appDbId;
    private String appName;
    private boolean allowed = true;

    public long getAppDbId() {
        return appDbId;
    }

    public String getAppName() {
        return appName;
    }

    @Override
    public boolean isAllowed() {
        return allowed;
    }
}
