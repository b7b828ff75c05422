package com.solrafen.snappii.ui.listeners.sbuttonlisteners;

import android.content.Context;
import android.view.View;

import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.config.controls.StopTrackingButton;
import com.solrafen.snappii.ui.view.form.FormView;

/**
 * Stops the tracking a tracking button started: the app's location updates are switched off.
 * The form is submitted when the button asks for it.
 */
public class StopTrackingButtonListener implements Executor {
    private final StopTrackingButton button;
    private final View parentView;

    public StopTrackingButtonListener(StopTrackingButton button, Context context, View parentView) {
        this.button = button;
        this.parentView = parentView;
    }

    @Override
    public void execute() {
        // When nothing is tracking, the tap does nothing at all, and the form is not submitted
        // either.
        if (!TrackingButtonListener.isTracking()) {
            return;
        }
        // Updates are switched off before the flag is cleared. setTracking(false) also resets the
        // view of the button that started tracking.
        SnappiiApplication.getInstance().getAppModule().getLocationProvider().getStrategy().unsubscribeToUpdates();
        TrackingButtonListener.setTracking(false);
        if (button.isNeedSubmitForm() && parentView instanceof FormView) {
            ((FormView) parentView).formSubmit();
        }
    }
}
