/*
 * Tracks the device location through ReactiveLocationProvider and stores each accepted fix, with
 * its looked-up address, in AppPrefs via the inherited setters. init builds one location request
 * from the settings and one long-lived update stream, and subscribeToUpdates and
 * unsubscribeToUpdates start and end the single subscription to it. checkLocation asks for
 * location permissions first and then checks the device location settings. singleUpdate serves a
 * one-off caller from the stored fix, or fetches one fix when nothing is stored. Each new fix is
 * also posted on the default EventBus as an UpdateLocation message.
 */
package com.solrafen.snappii.application.location;

import android.Manifest;
import android.content.Context;
import android.location.Address;
import android.location.Location;
import android.widget.Toast;

import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.snappii_corp.equipment_inventory_app.R;
import com.solrafen.snappii.application.BusMessages;
import com.solrafen.snappii.preferences.AppPrefs;
import com.solrafen.snappii.preferences.AsyncGeocoder;
import com.solrafen.snappii.utils.LocationUtils;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

import pl.charmas.android.reactivelocation2.ReactiveLocationProvider;
import pl.charmas.android.reactivelocation2.ReactiveLocationProviderConfiguration;

import snappii.store2phone.com.permissiondispatcher.RxPermissionDispatcher;
import snappii.store2phone.com.permissiondispatcher.RxPermissionDispatcherActivity;

import timber.log.Timber;

/**
 * The subscriber built in subscribeToUpdates gets this object as its only listener.
 */
public class SavedCurrentLocationStrategy extends AbstractLocationStrategy implements OnLocationUpdatedListener {

    /**
     * Supplies the accuracy, the intervals, the timeout and the retry count; it is fixed at
     * construction.
     */
    private final LocationProviderSettings settings;

    private ReactiveLocationProvider locationProvider;
    private LocationSettingsRequest locationSettingsRequest;

    private AsyncGeocoder geocoder;

    private Observable<Location> locationUpdatesObservable;

    /**
     * Null until the first subscribeToUpdates call, and isConnected decides from its state whether
     * a subscription is live.
     */
    private Disposable disposable;

    private CompositeDisposable geoDisposal;

    public SavedCurrentLocationStrategy(Context context, AppPrefs appPrefs) {
        // Uses LocationProviderSettings.DEFAULT for all request parameters.
        this(context, LocationProviderSettings.DEFAULT, appPrefs);
    }

    public SavedCurrentLocationStrategy(Context context, LocationProviderSettings settings, AppPrefs appPrefs) {
        super(appPrefs);
        this.settings = settings;

        geoDisposal = new CompositeDisposable();
        geocoder = new AsyncGeocoder(context);

        // The provider gets the application context, while the geocoder above gets the context as
        // it was passed in.
        init(context.getApplicationContext());
    }

    private void init(Context context) {
        locationProvider = new ReactiveLocationProvider(context,
                ReactiveLocationProviderConfiguration.builder()
                        .setRetryOnConnectionSuspended(true)
                        .build());

        // The same request feeds both the settings check and the update stream, so the settings
        // dialog asks for the accuracy that updates will use.
        LocationRequest locationRequest = LocationRequest.create()
                .setPriority(settings.getRequestAccuracy())
                .setInterval(settings.getRequestUpdateInterval())
                .setFastestInterval(settings.getRequestFastestUpdateInterval());
        locationSettingsRequest = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest).setAlwaysShow(true).build();

        // If no fix arrives within the maximum update interval, timeout raises an error, and retry
        // then resubscribes up to the retry count. Only after those retries does an error reach
        // the subscriber. Only fixes that BetterLocation accepts pass on. The request runs on the
        // io scheduler and results arrive on the main thread.
        locationUpdatesObservable =
                locationProvider.getUpdatedLocation(locationRequest)
                        .timeout(settings.getRequestMaxUpdateInterval(),
                                TimeUnit.MILLISECONDS,
                                AndroidSchedulers.mainThread())
                        .retry(settings.getRequestRetryCount())
                        .filter(new BetterLocation(appPrefs))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Emits false when a location permission is absent from the manifest (and shows a toast) or is
     * not granted. Otherwise it emits the result of the settings check. singleOrError fails unless
     * the report stream gives exactly one item.
     */
    @Override
    public Single<Boolean> checkLocation(final RxPermissionDispatcherActivity activity) {
        return new RxPermissionDispatcher(activity)
                .requestReport(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
                .flatMapSingle(report -> {
                    if (!report.isAllPermissionsContainsInManifest()) {
                        Toast.makeText(activity, R.string.permissionsErrorMessage, Toast.LENGTH_LONG).show();
                        return Single.just(false);
                    }

                    if (!report.isAllPermissionsGranted()) {
                        return Single.just(false);
                    }

                    return checkLocationSettings(activity);
                }).singleOrError();
    }

    /**
     * Only the first settings result is used. SUCCESS gives true, RESOLUTION_REQUIRED gives
     * whatever the resolution dialog reports, and any other status code gives false.
     */
    public Single<Boolean> checkLocationSettings(final RxPermissionDispatcherActivity activity) {
        return Single.fromObservable(locationProvider.checkLocationSettings(locationSettingsRequest).take(1))
                .flatMap(result -> {
                    switch (result.getStatus().getStatusCode()) {
                        case LocationSettingsStatusCodes.SUCCESS:
                            return Single.just(true);
                        case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                            return new RxPermissionDispatcher(activity)
                                    .requestLocationSettings(result)
                                    .singleOrError();
                    }
                    return Single.just(false);
                });
    }

    @Override
    public void subscribeToUpdates() {
        // Repeated calls do nothing while a subscription is live, so only one update stream is
        // ever active.
        if (isConnected()) {
            return;
        }

        disposable = locationUpdatesObservable
                .subscribeWith(new LocationSubscriber(Collections.singletonList(this)));
    }

    @Override
    public Single<Location> singleUpdate() {
        final Location lastLocation = getLocation();
        // A latitude of exactly 0 is treated as no stored fix, and one fresh fix is requested.
        // That fix is saved and emitted; without one the stored location is emitted.
        if (lastLocation.getLatitude() == 0) {
            // This uses a default request with no timeout, so the Single waits until a fix arrives
            // or the stream ends. getLocation must not return null here.
            LocationRequest locationRequest = LocationRequest.create();

            return locationProvider.getUpdatedLocation(locationRequest)
                    .subscribeOn(Schedulers.io())
                    .flatMap(location -> {
                        setLocation(location);
                        return Single.just(location).toObservable();
                    }).first(lastLocation);
        }
        return Single.just(lastLocation);
    }

    @Override
    public void unsubscribeToUpdates() {
        // After dispose, isConnected reports false, so a later subscribeToUpdates can start a new
        // subscription.
        if (isConnected()) {
            disposable.dispose();
        }
    }

    private boolean isConnected() {
        return disposable != null && !disposable.isDisposed();
    }

    @Override
    public void onLocationUpdated(Location location) {
        Address address = LocationUtils.getAddressByLocation(location);

        // Both values are saved before posting, so a bus subscriber that reads AppPrefs sees the
        // new fix.
        setLocation(location);
        setAddress(address);

        EventBus.getDefault().post(new BusMessages.UpdateLocation(location, address));
    }

    @Override
    public void onError(Throwable t) {
        // Errors are only logged; nothing here restarts updates.
        Timber.d(t, "Error occurred");
    }
}
