package com.solrafen.snappii.application;

import android.content.Context;

import com.solrafen.snappii.application.configloader.ConfigCache;
import com.solrafen.snappii.application.location.LocationProvider;
import com.solrafen.snappii.config.Config;
import com.solrafen.snappii.network.NewSnappiiRequestor;
import com.solrafen.snappii.ui.view.LayoutBuilder;

/**
 * A loaded app: its definition and the services built for it (AbstractAppModule shows the whole
 * shape; the members are added as their users come in).
 */
public interface SnappiiAppModule<T extends AppInfo> {

    Context getApplicationContext();

    NewSnappiiRequestor getRequestor();

    /** The app's id on the server (its db id), as the load request names it. */
    long getAppId();

    /**
     * The server's answer about the app; its type follows the kind of module.
     */
    T getAppInfo();

    void updateAppInfo();

    AppLoadRequest getAppLoadRequest();

    AppRestarter getAppRestarter();

    Config getConfig();

    /**
     * The loader sets it once the definition is parsed; getConfig returns null before that.
     */
    void setConfig(Config config);

    LocalizationProvider getLocalizationProvider();

    void setLocalizationsProvider(LocalizationProvider localizationProvider);

    FontsProvider getFontsProvider();

    void setFontsProvider(FontsProvider fontsProvider);

    UserCredentialsProvider getUserCredentialsProvider();

    AppPrefsProvider getAppPrefsProvider();

    void setAppPrefsProvider(AppPrefsProvider appPrefsProvider);

    LocationProvider getLocationProvider();

    void setLocationProvider(LocationProvider locationProvider);

    ConfigCache getConfigCache();

    void setConfigCache(ConfigCache configCache);

    /**
     * SnappiiApplication.isPreview reads this for the loaded module.
     */
    boolean isPreviewProductionModule();

    /**
     * Builds the views of the loaded app.
     */
    LayoutBuilder getLayoutBuilder();
}
