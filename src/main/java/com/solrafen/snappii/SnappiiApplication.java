package com.solrafen.snappii;

import android.app.Application;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;

import com.solrafen.snappii.application.SnappiiAppModule;
import com.solrafen.snappii.config.Config;
import com.solrafen.snappii.config.themes.AppTheme;
import com.solrafen.snappii.navigation.FormManager;
import com.solrafen.snappii.utils.LocationUtils;

import java.util.Locale;

import timber.log.Timber;

/**
 * The app: holds the loaded app module (its config) and the one FormManager.
 */
public class SnappiiApplication extends Application {
    private static SnappiiApplication instance;
    private static final FormManager formManager = new FormManager();

    private SnappiiAppModule<?> appModule;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static SnappiiApplication getInstance() {
        return instance;
    }

    public SnappiiAppModule<?> getAppModule() {
        return appModule;
    }

    public void setAppModule(SnappiiAppModule<?> appModule) {
        this.appModule = appModule;
    }

    /**
     * The config of the loaded app, or null before an app is loaded.
     */
    public static Config getConfig() {
        return instance == null || instance.appModule == null ? null : instance.appModule.getConfig();
    }

    public static AppTheme getAppTheme() {
        return getConfig().getAppTheme();
    }

    public static FormManager getFormManager() {
        return formManager;
    }

    /**
     * The device's last known location, or null when there is none or it may not be read.
     */
    public Location getLocation() {
        try {
            LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
            return locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
        } catch (SecurityException e) {
            Timber.w(e);
            return null;
        }
    }

    public Address getAddress() {
        Location location = getLocation();
        return location == null ? null : LocationUtils.getAddressByLocation(location.getLatitude(), location.getLongitude());
    }

    /**
     * "Miles" where distances are told in miles (US, UK, Liberia, Myanmar), else "Kilometers".
     */
    public String getDistanceUnits() {
        String country = Locale.getDefault().getCountry();
        return "US".equals(country) || "GB".equals(country) || "LR".equals(country) || "MM".equals(country) ? "Miles" : "Kilometers";
    }
}
