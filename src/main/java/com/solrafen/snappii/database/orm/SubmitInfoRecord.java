/*
 * Carries, unchanged, the server address and the app and user identity that a queued form
 * submission is sent with. Every field is final and set only by the constructor. It is
 * Serializable because FormSubmitTaskRecord stores it as a serialized column, and that record's
 * constructor copies appDbId and branch from it.
 */
package com.solrafen.snappii.database.orm;

import java.io.Serializable;

/**
 * Who submits a form and to which server, taken when the submit starts and kept with a queued
 * submission.
 */
public class SubmitInfoRecord implements Serializable {
    private final String processorUrl;
    /**
     * Boxed, so it can be null; FormSubmitTaskRecord's constructor reads it into an int column.
     */
    private final Integer appDbId;
    private final String appId;
    private final int userId;
    private final boolean subscriber;
    private final long appVersion;
    private final String appState;
    /**
     * Also copied into FormSubmitTaskRecord's own branch column.
     */
    private final int branch;

    public SubmitInfoRecord(String processorUrl, Integer appDbId, String appId, int userId, boolean subscriber,
                            long appVersion, String appState, int branch) {
        this.processorUrl = processorUrl;
        this.appDbId = appDbId;
        this.appId = appId;
        this.userId = userId;
        this.subscriber = subscriber;
        this.appVersion = appVersion;
        this.appState = appState;
        this.branch = branch;
    }

    public String getProcessorUrl() {
        return processorUrl;
    }

    public Integer getAppDbId() {
        return appDbId;
    }

    public String getAppId() {
        return appId;
    }

    public int getUserId() {
        return userId;
    }

    public boolean isSubscriber() {
        return subscriber;
    }

    public long getAppVersion() {
        return appVersion;
    }

    public String getAppState() {
        return appState;
    }

    public int getBranch() {
        return branch;
    }
}
