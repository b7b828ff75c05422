/*
 * Loads one app module in a fixed order and then publishes it as the application's current module.
 * load first clears global state. loadInternal then sets up storage, localizations, config and
 * fonts, stores a config cache, applies crash report data and installs the module on the
 * application. onLoaded then adds preferences, the AWS wrapper, a local data source sync service
 * and a location provider. Subclasses supply the config loader and the factories for crash data,
 * localizations, fonts and storage settings.
 */
package com.solrafen.snappii.application;

import android.content.Context;
import android.content.Intent;

import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.application.configloader.ConfigCache;
import com.solrafen.snappii.application.configloader.SettingsConfigCache;
import com.solrafen.snappii.application.exceptions.CustomizableAppBlockedException;
import com.solrafen.snappii.application.exceptions.CustomizableAppException;
import com.solrafen.snappii.application.location.LocationProvider;
import com.solrafen.snappii.config.Config;
import com.solrafen.snappii.network.NewSnappiiRequestor;
import com.solrafen.snappii.network.amazon.AmazonConfiguration;
import com.solrafen.snappii.network.amazon.AmazonConfigurationProvider;
import com.solrafen.snappii.network.amazon.AwsWrapper;
import com.solrafen.snappii.preferences.PreferenceManager;
import com.solrafen.snappii.service.LocalDataSourceSynchronizeService;
import com.solrafen.snappii.storage.ExternalStorageProvider;
import com.solrafen.snappii.storage.InternalStorageProvider;
import com.solrafen.snappii.storage.StorageConfiguration;
import com.solrafen.snappii.ui.view.DataPreloadManager;
import com.solrafen.snappii.utils.Utils;

import java.io.File;
import java.io.IOException;

import timber.log.Timber;

public abstract class AppLoader<APP_MODULE extends SnappiiAppModule> {

    private APP_MODULE appModule;

    public AppLoader(APP_MODULE appModule) {
        this.appModule = appModule;
    }

    /**
     * Sets the global purchases info and current module to null and clears the preload cache, so
     * nothing from a previously loaded app carries into this load.
     */
    public void prepareLoading() throws Exception {
        SnappiiApplication.getInstance().setPurchasesInfo(null);
        SnappiiApplication.getInstance().setAppModule(null);
        DataPreloadManager.getInstance().clear();
    }

    /**
     * Any exception from the three steps is logged and rethrown unchanged. Steps that already ran
     * are not undone, so if onLoaded fails, the module is already set on the application.
     */
    public final void load() throws Exception {
        try {
            prepareLoading();
            loadInternal();
            onLoaded();
        } catch (Exception e) {
            Timber.e(e);
            throw e;
        }
    }

    protected void loadInternal() throws Exception {
        SnappiiApplication app = SnappiiApplication.getInstance();

        // Order matters: loadFonts reads the config from the module, not from loadConfig's return
        // value, so loadConfig must store its config on the module before fonts load.
        initStorageProviders();
        loadLocalizations();
        loadConfig();
        loadFonts();

        appModule.setConfigCache(getConfigCache());
        applyCrashReportData();
        // The module is installed last, and only after every earlier step has succeeded.
        app.setAppModule(appModule);
    }

    public ConfigCache getConfigCache() {
        // The cache lives in preferences keyed by app and user, so each pair gets its own stored
        // config settings.
        return new SettingsConfigCache(PreferenceManager.getConfigStoragePreferences(getAppKeyForCache()));
    }

    protected File getInternalFileDir() {
        return getApplicationContext().getFilesDir();
    }

    public AppLoadRequest getAppLoadRequest() {
        return appModule.getAppLoadRequest();
    }

    protected void initStorageProviders() {
        StorageConfiguration storageConfiguration = getStorageConfiguration();
        InternalStorageProvider.getInstance().init(storageConfiguration);
        ExternalStorageProvider.getInstance().init(storageConfiguration);
    }

    /**
     * Runs after the module is already installed. initAwsWrapper needs the config loaded earlier,
     * and the location provider is built from the preferences created first in this method.
     */
    protected void onLoaded() throws IOException {
        @SuppressWarnings("rawtypes")
        AppPrefsProvider appPrefsProvider = new DefaultAppPrefsProvider(appModule);
        appModule.setAppPrefsProvider(appPrefsProvider);

        initAwsWrapper();

        syncLocalDatasources(appModule);

        LocationProvider locationProvider = new LocationProvider(appPrefsProvider.getAppPrefs());
        appModule.setLocationProvider(locationProvider);
    }

    private void initAwsWrapper() throws IOException {
        // The app id is turned into text with String.valueOf before it goes to the AWS
        // configuration provider along with the device id.
        String appId = String.valueOf(appModule.getAppId());
        String deviceId = Utils.getDeviceId();
        AmazonConfiguration amazonConfiguration = appModule.getConfig().getAmazonConfiguration();
        NewSnappiiRequestor requestor = getRequestor();

        AmazonConfigurationProvider configurationProvider =
                new AmazonConfigurationProvider(getApplicationContext(),
                        amazonConfiguration, requestor, appId, deviceId);
        AwsWrapper.init(configurationProvider);
    }

    protected void applyCrashReportData() {
        createCrashReportDataMaker().make();
    }

    protected void loadFonts() {
        FontsProvider fontsProvider = createFontsProvider();
        fontsProvider.load(appModule.getConfig().getFonts());
        appModule.setFontsProvider(fontsProvider);
    }

    protected abstract Config loadConfig() throws Exception;

    protected String getAppKeyForCache() {
        APP_MODULE appModule = getAppModule();
        // Joins the app id and user ID with an underscore; for example, app 42 and user 7 give
        // "42_7". Asking the module for its credentials provider here may create that provider.
        return appModule.getAppId() + "_" + appModule.getUserCredentialsProvider().getUserInfo().getID();
    }

    protected void throwAppException(boolean isAllowed) throws CustomizableAppException {
        // Throws the blocked exception when isAllowed is false; returns normally when it is true.
        if (!isAllowed) {
            throw new CustomizableAppBlockedException("App is blocked");
        }
    }

    public APP_MODULE getAppModule() {
        return appModule;
    }

    protected Context getApplicationContext() {
        return appModule.getApplicationContext();
    }

    protected NewSnappiiRequestor getRequestor() {
        return appModule.getRequestor();
    }

    private void loadLocalizations() {
        LocalizationProvider localizationProvider = createLocalizationsProvider();
        localizationProvider.load();
        appModule.setLocalizationsProvider(localizationProvider);
    }

    private void syncLocalDatasources(SnappiiAppModule appModule) {
        // Starts the local data source sync service through the module's application context; this
        // call does not wait for the sync to finish.
        Intent syncLDSIntent = LocalDataSourceSynchronizeService.createIntent(appModule.getApplicationContext());
        appModule.getApplicationContext().startService(syncLDSIntent);
    }

    protected abstract CrashReportDataMaker createCrashReportDataMaker();

    protected abstract LocalizationProvider createLocalizationsProvider();

    protected abstract FontsProvider createFontsProvider();

    protected abstract StorageConfiguration getStorageConfiguration();

}
