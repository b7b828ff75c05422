/*
 * Holds the per-app services that the loading sequence fills in, and exposes them through getters
 * and setters to the rest of the app. The constructor takes the request client, application
 * context and load request, and builds the layout builder once. Fonts, localization, preferences,
 * location, config cache, config and app info stay null until their setters run, so callers must
 * not read them before loading has set them. Only the credentials provider is created on demand,
 * through a subclass factory, the first time it is asked for.
 */
package com.solrafen.snappii.application;

import android.content.Context;

import com.solrafen.snappii.application.configloader.ConfigCache;
import com.solrafen.snappii.application.location.LocationProvider;
import com.solrafen.snappii.config.Config;
import com.solrafen.snappii.network.NewSnappiiRequestor;
import com.solrafen.snappii.ui.LayoutBuilderFactoryImpl;
import com.solrafen.snappii.ui.view.LayoutBuilder;

public abstract class AbstractAppModule<T extends AppInfo> implements SnappiiAppModule<T> {

    /**
     * Lock object used only to guard the lazy creation of the credentials provider.
     */
    private final Object credentialsLocker = new Object();
    private final LayoutBuilder layoutBuilder;
    private NewSnappiiRequestor requestor;
    private Context applicationContext;
    private FontsProvider fontsProvider;
    private LocalizationProvider localizationProvider;
    private UserCredentialsProvider credentialsProvider;
    private AppPrefsProvider appPrefsProvider;
    private LocationProvider locationProvider;
    private ConfigCache configCache;
    private Config config;
    /**
     * App description of the subclass's chosen type; null until setAppInfo is called.
     */
    private T appInfo;
    private AppLoadRequest loadRequest;

    public AbstractAppModule(Context applicationContext, NewSnappiiRequestor requestor,
            AppLoadRequest loadRequest) {
        this.requestor = requestor;
        this.applicationContext = applicationContext;
        this.loadRequest = loadRequest;
        this.layoutBuilder = new LayoutBuilderFactoryImpl().create();
    }

    @Override
    public Context getApplicationContext() {
        return applicationContext;
    }

    @Override
    public NewSnappiiRequestor getRequestor() {
        return requestor;
    }

    @Override
    public LocalizationProvider getLocalizationProvider() {
        return localizationProvider;
    }

    @Override
    public FontsProvider getFontsProvider() {
        return fontsProvider;
    }

    @Override
    public void updateAppInfo() {

    }

    @Override
    public UserCredentialsProvider getUserCredentialsProvider() {
        // Builds the provider on the first request through createCredentialsProvider. The second
        // null check inside the lock stops two threads that both passed the outer check from each
        // creating one. Later calls return the same instance.
        if (credentialsProvider == null) {
            synchronized (credentialsLocker) {
                if (credentialsProvider == null) {
                    credentialsProvider = createCredentialsProvider();
                }
            }
        }
        return credentialsProvider;
    }

    /**
     * Subclass factory; the recheck under the lock means it runs at most once per module instance.
     */
    protected abstract UserCredentialsProvider createCredentialsProvider();

    @Override
    public AppPrefsProvider getAppPrefsProvider() {
        return appPrefsProvider;
    }

    @Override
    public LocationProvider getLocationProvider() {
        return locationProvider;
    }

    @Override
    public void setLocationProvider(LocationProvider locationProvider) {
        this.locationProvider = locationProvider;
    }

    @Override
    public ConfigCache getConfigCache() {
        return configCache;
    }

    @Override
    public Config getConfig() {
        return config;
    }

    @Override
    public void setConfig(Config config) {
        this.config = config;
    }

    @Override
    public void setFontsProvider(FontsProvider fontsProvider) {
        this.fontsProvider = fontsProvider;
    }

    @Override
    public void setLocalizationsProvider(LocalizationProvider localizationProvider) {
        this.localizationProvider = localizationProvider;
    }

    @Override
    public void setAppPrefsProvider(AppPrefsProvider appPrefsProvider) {
        this.appPrefsProvider = appPrefsProvider;
    }

    @Override
    public void setConfigCache(ConfigCache configCache) {
        this.configCache = configCache;
    }

    @Override
    public boolean isPreviewProductionModule() {
        // Base modules never report themselves as preview production modules; this returns false
        // unless a subclass overrides it.
        return false;
    }

    @Override
    public AppLoadRequest getAppLoadRequest() {
        return loadRequest;
    }

    public void setAppInfo(T appInfo) {
        this.appInfo = appInfo;
    }

    @Override
    public T getAppInfo() {
        return appInfo;
    }

    @Override
    public LayoutBuilder getLayoutBuilder() {
        return layoutBuilder;
    }
}
