/*
 * Each make() call replaces the shared static report map with the current app's values. The first
 * call also installs a process-wide uncaught-exception handler, which logs that map and then
 * passes the crash on to whatever handler was there before.
 */
package com.solrafen.snappii.application;

import com.solrafen.snappii.config.Config;
import com.solrafen.snappii.utils.Utils;

import java.util.LinkedHashMap;
import java.util.Map;

import timber.log.Timber;

/**
 * Puts the loaded app's data (app, version, branch, user, device) into the crash report: a crash
 * is logged with it before the previous handler takes over.
 */
public class CrashReportDataMaker {

    /**
     * Static and read by the handler at crash time, so a crash logs whatever the latest make()
     * stored, and insertion order keeps the keys in the logged order.
     */
    private static Map<String, String> reportData = new LinkedHashMap<>();
    private static boolean handlerInstalled;

    private final SnappiiAppModule appModule;

    public CrashReportDataMaker(SnappiiAppModule appModule) {
        this.appModule = appModule;
    }

    public void make() {
        // The module's config must already be set, since a null config fails on getAppName.
        Config config = appModule.getConfig();
        Map<String, String> data = new LinkedHashMap<>();
        data.put("appDbId", String.valueOf(appModule.getAppId()));
        data.put("appName", config.getAppName());
        data.put("appVersion", config.getAppVersion());
        data.put("appState", config.getAppState());
        data.put("userId", String.valueOf(appModule.getUserCredentialsProvider().getUserInfo().getID()));
        data.put("deviceId", Utils.getDeviceId());
        reportData = data;
        installHandler();
    }

    private static synchronized void installHandler() {
        if (handlerInstalled) {
            return;
        }
        handlerInstalled = true;
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
            Timber.e(e, "Crash in %s %s", thread.getName(), reportData);
            if (previous != null) {
                previous.uncaughtException(thread, e);
            }
        });
    }
}
