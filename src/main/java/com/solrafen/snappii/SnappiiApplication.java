package com.solrafen.snappii;

import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;

import com.solrafen.snappii.application.SnappiiAppModule;
import com.solrafen.snappii.application.location.LocationStrategy;
import com.solrafen.snappii.config.Config;
import com.solrafen.snappii.config.UserLoginInfo;
import com.solrafen.snappii.config.themes.AppTheme;
import com.solrafen.snappii.iap.PurchasesInfo;
import com.solrafen.snappii.navigation.FormManager;
import com.solrafen.snappii.service.LocalDataSourceSynchronizeService;
import com.solrafen.snappii.utils.LocationUtils;
import com.solrafen.snappii.utils.Utils;

import java.util.Locale;

import stubs.billing.BillingStandIn;
import timber.log.Timber;

/**
 * The app: holds the loaded app module (its config) and the one FormManager.
 */
public class SnappiiApplication extends Application {
    private static SnappiiApplication instance;
    /**
     * Created when the class loads: one form manager for the whole process, kept across every app
     * that gets loaded.
     */
    private static final FormManager formManager = new FormManager();

    private SnappiiAppModule<?> appModule;
    /**
     * Starts as EMPTY_USER, so getUserInfo is not null before a login unless setUserInfo(null) is
     * called.
     */
    private UserLoginInfo userInfo = UserLoginInfo.EMPTY_USER;
    private PurchasesInfo purchasesInfo;
    private int adBoundsCount;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before anything else so the static getters work from here on; getConfig stays null
        // until an app module is set.
        instance = this;
        // Registered for the life of the process, so connectivity changes reach the synchronize
        // service's receiver whatever screen is shown.
        registerReceiver(new LocalDataSourceSynchronizeService.ConnectivityReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public static SnappiiApplication getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    public UserLoginInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserLoginInfo userInfo) {
        this.userInfo = userInfo;
    }

    /**
     * The setting (default preferences) with the server's processor URL, used until an app's
     * definition is loaded.
     */
    public static final String PREF_PROCESSOR_URL = "processorUrl";

    /**
     * The loaded definition's requestProcessorUrl; before an app is loaded, the PREF_PROCESSOR_URL
     * setting.
     */
    public String getProcessorUrl() {
        Config config = getConfig();
        // A loaded app without its own URL still falls back to the setting; null when neither has
        // one.
        if (config != null && config.getRequestProcessorUrl() != null) {
            return config.getRequestProcessorUrl();
        }
        return PreferenceManager.getDefaultSharedPreferences(this).getString(PREF_PROCESSOR_URL, null);
    }

    /**
     * Whether the loaded app runs as a preview of its production version.
     */
    public boolean isPreview() {
        return appModule != null && appModule.isPreviewProductionModule();
    }

    /**
     * Where the geotracking data sources' DynamoDB is reached; the system property
     * "snappii.dynamodb.endpoint" points it elsewhere (at the server stand-in, for example).
     */
    public String getDynamoDbEndpoint() {
        // Read on every call, so setting the property takes effect without restarting.
        return System.getProperty("snappii.dynamodb.endpoint", "https://dynamodb.us-east-1.amazonaws.com");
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
        // Null both before onCreate has run and before an app is loaded.
        return instance == null || instance.appModule == null ? null : instance.appModule.getConfig();
    }

    /**
     * What the store says the user has bought: asked of the billing stand-in once an app is
     * loaded, and again after setPurchasesInfo(null).
     */
    public PurchasesInfo getPurchasesInfo() {
        Config config = getConfig();
        // Asked once and kept; setPurchasesInfo(null) makes the next call ask again. Before an app
        // is loaded this returns whatever was set, possibly null.
        if (purchasesInfo == null && config != null) {
            purchasesInfo = BillingStandIn.queryPurchases(config.getPurchaseConfig());
        }
        return purchasesInfo;
    }

    public void setPurchasesInfo(PurchasesInfo purchasesInfo) {
        this.purchasesInfo = purchasesInfo;
    }

    /** Screens shown since the last interstitial ad (tabs, buttons, detail views). */
    public int getAdBoundsCount() {
        return adBoundsCount;
    }

    public void setAdBoundsCount(int adBoundsCount) {
        this.adBoundsCount = adBoundsCount;
    }

    public static AppTheme getAppTheme() {
        // Call only once an app is loaded: getConfig is null before that.
        return getConfig().getAppTheme();
    }

    public static FormManager getFormManager() {
        return formManager;
    }

    /**
     * The device's last known location, or null when there is none or it may not be read.
     */
    public Location getLocation() {
        LocationStrategy strategy = getLocationStrategy();
        // The strategy's fix wins unless it is empty; otherwise the system's last fix is used.
        if (strategy != null && !Utils.isLocationEmpty(strategy.getLocation())) {
            return strategy.getLocation();
        }
        try {
            // The passive provider gives the last fix any provider got without starting one;
            // without location permission this throws SecurityException.
            LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
            return locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
        } catch (SecurityException e) {
            Timber.w(e);
            return null;
        }
    }

    public Address getAddress() {
        LocationStrategy strategy = getLocationStrategy();
        // The strategy's address first; otherwise it is looked up from getLocation, and is null
        // when there is no location.
        if (strategy != null && strategy.getAddress() != null) {
            return strategy.getAddress();
        }
        Location location = getLocation();
        return location == null ? null : LocationUtils.getAddressByLocation(location.getLatitude(), location.getLongitude());
    }

    /**
     * "Miles" where distances are told in miles (US, UK, Liberia, Myanmar), else "Kilometers".
     */
    public String getDistanceUnits() {
        LocationStrategy strategy = getLocationStrategy();
        if (strategy != null && strategy.getDistanceUnits() != null) {
            // The unit the strategy holds overrides the one from the locale.
            return strategy.getDistanceUnits();
        }
        String country = Locale.getDefault().getCountry();
        // Goes by the default locale's country code, not by where the device is.
        return "US".equals(country) || "GB".equals(country) || "LR".equals(country) || "MM".equals(country) ? "Miles" : "Kilometers";
    }

    /**
     * The loaded app's location strategy (the fix and address it keeps, the unit the user chose).
     */
    private LocationStrategy getLocationStrategy() {
        // Null when no app is loaded or the app has no location provider.
        return appModule == null || appModule.getLocationProvider() == null ? null : appModule.getLocationProvider().getStrategy();
    }
}
