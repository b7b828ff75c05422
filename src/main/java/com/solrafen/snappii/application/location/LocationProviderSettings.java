/*
 * Holds the fixed parameters for requesting location fixes: the priority constant for a
 * LocationRequest, the normal and fastest update intervals, the longest wait for a fix, and the
 * retry count. DEFAULT asks for high accuracy every 10 s, no faster than every 5 s, waits up to 60
 * s and retries 3 times.
 */
package com.solrafen.snappii.application.location;

import com.google.android.gms.location.LocationRequest;

/**
 * How location fixes are requested: accuracy, intervals (ms), the longest wait for a fix before
 * retrying, and how often to retry.
 */
public class LocationProviderSettings {

    /**
     * The arguments follow the constructor order: accuracy, interval, fastest interval, longest
     * wait, retry count.
     */
    public static final LocationProviderSettings DEFAULT = new LocationProviderSettings(
            LocationRequest.PRIORITY_HIGH_ACCURACY, 10_000, 5_000, 60_000, 3);

    private final int requestAccuracy;
    private final long requestUpdateInterval;
    private final long requestFastestUpdateInterval;
    private final long requestMaxUpdateInterval;
    private final int requestRetryCount;

    public LocationProviderSettings(int requestAccuracy, long requestUpdateInterval,
            long requestFastestUpdateInterval, long requestMaxUpdateInterval, int requestRetryCount) {
        this.requestAccuracy = requestAccuracy;
        this.requestUpdateInterval = requestUpdateInterval;
        this.requestFastestUpdateInterval = requestFastestUpdateInterval;
        this.requestMaxUpdateInterval = requestMaxUpdateInterval;
        this.requestRetryCount = requestRetryCount;
    }

    public int getRequestAccuracy() {
        return requestAccuracy;
    }

    public long getRequestUpdateInterval() {
        return requestUpdateInterval;
    }

    public long getRequestFastestUpdateInterval() {
        return requestFastestUpdateInterval;
    }

    public long getRequestMaxUpdateInterval() {
        return requestMaxUpdateInterval;
    }

    public int getRequestRetryCount() {
        return requestRetryCount;
    }
}
