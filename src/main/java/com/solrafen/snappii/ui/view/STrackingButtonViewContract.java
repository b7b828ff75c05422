package com.solrafen.snappii.ui.view;

/**
 * The view of a tracking button: spins while tracking starts and shows whether it runs.
 */
public interface STrackingButtonViewContract {
    /**
     * true while tracking is starting.
     */
    void showLoadingIndicator(boolean show);

    /**
     * true while tracking runs.
     */
    void setTrackingActive(boolean active);
}
