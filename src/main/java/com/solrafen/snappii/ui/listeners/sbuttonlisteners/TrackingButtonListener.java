package com.solrafen.snappii.ui.listeners.sbuttonlisteners;

import android.content.Context;
import android.location.Location;
import android.view.View;

import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.application.location.LocationStrategy;
import com.solrafen.snappii.config.controls.TrackingButton;
import com.solrafen.snappii.database.DataField;
import com.solrafen.snappii.database.DataSource;
import com.solrafen.snappii.database.DataSourceManager;
import com.solrafen.snappii.utils.DateTimeUtils;
import com.solrafen.snappii.ui.view.STrackingButtonViewContract;
import com.solrafen.snappii.ui.view.form.FormView;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import io.reactivex.Completable;
import io.reactivex.schedulers.Schedulers;
import snappii.store2phone.com.permissiondispatcher.RxPermissionDispatcherActivity;
import timber.log.Timber;

/**
 * Starts tracking the device's location once the location permission and settings are given:
 * the app's location updates are switched on and the button shows tracking as running; until a
 * StopTrackingButton ends it, each update is written to the button's data source. The form is
 * submitted when the button asks for it.
 */
public class TrackingButtonListener implements Executor {
    /**
     * Tracking state is static: at most one tracking runs app-wide, shared with
     * StopTrackingButtonListener.
     */
    private static boolean tracking;
    private static int dataSourceId;
    /**
     * A weak reference keeps this static field from holding on to a view that is gone. A stop
     * after that updates no view.
     */
    private static WeakReference<STrackingButtonViewContract> trackingView = new WeakReference<>(null);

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

    /** Tracking stopped, the button that started it can be used again. */
    static void setTracking(boolean value) {
        tracking = value;
        STrackingButtonViewContract view = trackingView.get();
        // Only stopping touches the view here. Starting marks the view active in execute.
        if (!value && view != null) {
            view.setTrackingActive(false);
        }
    }

    /**
     * While tracking runs, writes the location (its position into the data source's location
     * fields, its time into the date-time fields) to the tracking data source; the data source
     * adds the user.
     */
    public static void onLocationUpdated(Location location) {
        // Updates are dropped when tracking is off or the data source id is unknown.
        DataSource dataSource = tracking ? SnappiiApplication.getConfig().getDataSourceById(dataSourceId) : null;
        if (dataSource == null || location == null) {
            return;
        }
        Map<String, String> values = new HashMap<>();
        for (DataField field : dataSource.getFields().values()) {
            if ("location".equals(field.getFieldType())) {
                // The position is stored as "latitude,longitude", e.g. 51.5 and -0.12 give
                // "51.5,-0.12".
                values.put(field.getId(), location.getLatitude() + "," + location.getLongitude());
            } else if ("datetime".equals(field.getFieldType())) {
                // Location time is in milliseconds since the epoch and is stored as a UTC
                // date-time.
                values.put(field.getId(), DateTimeUtils.formatLocalDateTimeToUTC("datetime", new Date(location.getTime())));
            }
        }
        // The id is copied now, so a later start with another data source cannot redirect this
        // write.
        int id = dataSourceId;
        Completable.fromAction(() -> DataSourceManager.getInstance().add(id, values))
                .subscribeOn(Schedulers.io())
                .subscribe(() -> { }, Timber::e);
    }

    @Override
    public void execute() {
        final LocationStrategy strategy = SnappiiApplication.getInstance().getAppModule().getLocationProvider().getStrategy();
        view.showLoadingIndicator(true);
        strategy.checkLocation((RxPermissionDispatcherActivity) context)
                .subscribe(granted -> {
                    view.showLoadingIndicator(false);
                    // Refused permission or settings only hide the indicator. Tracking does not
                    // start.
                    if (!granted) {
                        return;
                    }
                    // The id is set before updates are switched on. Updates that arrive before
                    // setTracking(true) are dropped by onLocationUpdated.
                    dataSourceId = button.getDatasourceId();
                    strategy.subscribeToUpdates();
                    setTracking(true);
                    // The view is kept so a later stop can show tracking as ended.
                    trackingView = new WeakReference<>(view);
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
