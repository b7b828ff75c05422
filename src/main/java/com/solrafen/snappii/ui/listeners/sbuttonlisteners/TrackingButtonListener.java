package com.solrafen.snappii.ui.listeners.sbuttonlisteners;

import android.content.Context;
import android.view.View;

import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.application.location.LocationStrategy;
import com.solrafen.snappii.config.controls.TrackingButton;
import com.solrafen.snappii.ui.view.STrackingButtonViewContract;
import com.solrafen.snappii.ui.view.form.FormView;

import snappii.store2phone.com.permissiondispatcher.RxPermissionDispatcherActivity;
import timber.log.Timber;

/**
 * Starts tracking the device's location once the location permission and settings are given:
 * the app's location updates are switched on and the button shows tracking as running. The form
 * is submitted when the button asks for it.
 */
public class TrackingButtonListener implements Executor {
    private static boolean tracking;

    private final Context context;
    private final View parentView;
    private final STrackingButtonViewContract view;
    private final TrackingButton button;

    public TrackingButtonListener(Context context, View parentView, STrackingButtonViewContract view, TrackingButton button) {
        this.context = context;
        this.parentView = parentView;
        this.view = view;
        this.button = button;
    }

    /** Whether tracking runs (started and not yet stopped). */
    public static boolean isTracking() {
        return tracking;
    }

    static void setTracking(boolean value) {
        tracking = value;
    }

    @Override
    public void execute() {
        final LocationStrategy strategy = SnappiiApplication.getInstance().getAppModule().getLocationProvider().getStrategy();
        view.showLoadingIndicator(true);
        strategy.checkLocation((RxPermissionDispatcherActivity) context)
                .subscribe(granted -> {
                    view.showLoadingIndicator(false);
                    if (!granted) {
                        return;
                    }
                    strategy.subscribeToUpdates();
                    setTracking(true);
                    view.setTrackingActive(true);
                    if (button.isNeedSubmitForm() && parentView instanceof FormView) {
                        ((FormView) parentView).formSubmit();
                    }
                }, e -> {
                    Timber.e(e);
                    view.showLoadingIndicator(false);
                });
    }
}
