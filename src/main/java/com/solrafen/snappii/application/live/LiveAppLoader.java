/*
 * Loading runs in a fixed order inside loadConfig: the info loader fetches and stores the app
 * info, checkAppInfo may reject it, and then the device's definition file is fetched, parsed and
 * put on the module. The other factories build the crash data, localizations, fonts and storage
 * folders from that module. The fonts factory reads the config, so it depends on loadConfig having
 * set it.
 */
package com.solrafen.snappii.application.live;

import android.content.Context;

import com.solrafen.snappii.application.AppInfo;
import com.solrafen.snappii.application.AppLoadRequest;
import com.solrafen.snappii.application.AppLoader;
import com.solrafen.snappii.application.CrashReportDataMaker;
import com.solrafen.snappii.application.FontsProvider;
import com.solrafen.snappii.application.LocalizationProvider;
import com.solrafen.snappii.application.ServerLocalizationProvider;
import com.solrafen.snappii.application.exceptions.CustomizableAppException;
import com.solrafen.snappii.config.Config;
import com.solrafen.snappii.config.parsers.ConfigParser;
import com.solrafen.snappii.network.SyncCallResult;
import com.solrafen.snappii.network.commands.GetAppConfigCommand;
import com.solrafen.snappii.storage.InternalStorageProvider;
import com.solrafen.snappii.storage.StorageConfiguration;
import com.solrafen.snappii.utils.Utils;

import java.io.File;

/**
 * Loads the app the request names: its info, then its definition for this kind of device.
 */
public class LiveAppLoader<M extends LiveAppModule> extends AppLoader<M> {

    private final LiveAppInfoLoader infoLoader;

    public LiveAppLoader(M appModule, LiveAppInfoLoader infoLoader) {
        super(appModule);
        this.infoLoader = infoLoader;
    }

    @Override
    protected Config loadConfig() throws Exception {
        // Subclasses throw from checkAppInfo to stop here, before any definition request is sent.
        checkAppInfo(infoLoader.load());

        AppLoadRequest request = getAppLoadRequest();
        // Picks the definition file for this device type, using the entry at 0 when the type has
        // none.
        String configFile = Config.configFiles.get(Utils.getDeviceType(), Config.configFiles.get(0));
        SyncCallResult result = getRequestor().getAppConfigExt(new GetAppConfigCommand.Builder()
                .setAppDbId(request.getAppId())
                .setAppState(request.getBranch())
                .setFile(configFile)
                .build());
        Config config = ConfigParser.parse(SyncCallResult.getStringResult(result));
        // Stored on the module as well as returned, since createFontsProvider and
        // CrashReportDataMaker read the config from the module.
        getAppModule().setConfig(config);
        return config;
    }

    /** Every app the server answers for may be loaded here. */
    protected void checkAppInfo(AppInfo appInfo) throws CustomizableAppException {
    }

    @Override
    protected CrashReportDataMaker createCrashReportDataMaker() {
        return new CrashReportDataMaker(getAppModule());
    }

    @Override
    protected LocalizationProvider createLocalizationsProvider() {
        return new ServerLocalizationProvider(getAppModule());
    }

    @Override
    protected FontsProvider createFontsProvider() {
        return new FontsProvider(getAppModule().getConfig().getFontsUrl(),
                InternalStorageProvider.getInstance().getAppStorage().downloads());
    }

    /** Each app keeps its files in its own folder. */
    @Override
    protected StorageConfiguration getStorageConfiguration() {
        // For app id 42 the folder is app_42 under both the internal and the external roots.
        String appFolder = "app_" + getAppModule().getAppId();
        Context context = getApplicationContext();
        File external = context.getExternalFilesDir(null);
        // getExternalFilesDir gives null when shared storage is unavailable, and the external side
        // then falls back to the internal directory.
        return new StorageConfiguration(new File(getInternalFileDir(), appFolder),
                new File(external != null ? external : getInternalFileDir(), appFolder));
    }
}
