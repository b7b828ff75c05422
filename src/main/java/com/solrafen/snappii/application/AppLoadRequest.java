/*
 * Carries which app to load between components as a Serializable intent extra: putExtra stores it
 * under one key, hasResult tests for that key, and extractResult reads it back and casts it. The
 * app id and branch are fixed at construction, while updateState, branchSelected and
 * notCheckUpdate start at 0 or false and change only through their setters.
 */
package com.solrafen.snappii.application;

import android.content.Intent;

import java.io.Serializable;

/**
 * Which app to load (its id and branch: 0 development, 2 production) and how; travels to the
 * loader service as an intent extra.
 */
public class AppLoadRequest implements Serializable {
    /**
     * The one key that putExtra, hasResult and extractResult all share.
     */
    private static final String EXTRA_APP_LOAD_REQUEST = "appLoadRequest";

    private final long appId;
    private final int branch;
    private int updateState;
    private boolean branchSelected;
    private boolean notCheckUpdate;

    public AppLoadRequest(long appId, int branch) {
        this.appId = appId;
        this.branch = branch;
    }

    public long getAppId() {
        return appId;
    }

    public int getBranch() {
        return branch;
    }

    public void setUpdateState(int updateState) {
        this.updateState = updateState;
    }

    public void setBranchSelected(boolean branchSelected) {
        this.branchSelected = branchSelected;
    }

    public void setNotCheckUpdate(boolean notCheckUpdate) {
        this.notCheckUpdate = notCheckUpdate;
    }

    public static void putExtra(Intent intent, AppLoadRequest request) {
        intent.putExtra(EXTRA_APP_LOAD_REQUEST, request);
    }

    public static boolean hasResult(Intent intent) {
        return intent.hasExtra(EXTRA_APP_LOAD_REQUEST);
    }

    /**
     * Yields null when the intent carries no request, so callers check hasResult first.
     */
    public static AppLoadRequest extractResult(Intent intent) {
        return (AppLoadRequest) intent.getSerializableExtra(EXTRA_APP_LOAD_REQUEST);
    }

    @Override
    public String toString() {
        return "AppLoadRequest{appId=" + appId + ", branch=" + branch + ", updateState=" + updateState
                + ", branchSelected=" + branchSelected + ", notCheckUpdate=" + notCheckUpdate + "}";
    }
}
