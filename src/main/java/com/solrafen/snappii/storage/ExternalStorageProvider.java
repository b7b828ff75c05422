/*
 * Keeps one shared provider whose root is the configuration's external folder; init from
 * StorageProvider must run before getAppStorage returns anything but null.
 */
package com.solrafen.snappii.storage;

import java.io.File;

/** The app's storage on external (shared) memory. */
public class ExternalStorageProvider extends StorageProvider {
    private static final ExternalStorageProvider instance = new ExternalStorageProvider();

    public static ExternalStorageProvider getInstance() {
        return instance;
    }

    @Override
    protected File getRoot(StorageConfiguration configuration) {
        return configuration.getExternalDir();
    }
}
