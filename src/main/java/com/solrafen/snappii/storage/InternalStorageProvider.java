/*
 * Keeps one shared provider whose root is the configuration's internal folder; init from
 * StorageProvider must run before getAppStorage returns anything but null.
 */
package com.solrafen.snappii.storage;

import java.io.File;

/** The app's storage in the device's private memory. */
public class InternalStorageProvider extends StorageProvider {
    private static final InternalStorageProvider instance = new InternalStorageProvider();

    public static InternalStorageProvider getInstance() {
        return instance;
    }

    @Override
    protected File getRoot(StorageConfiguration configuration) {
        return configuration.getInternalDir();
    }
}
