package com.solrafen.snappii.storage;

import java.io.File;

/**
 * Holds the app's storage under the root that the subclass takes from the configuration; set up
 * again by init for each app that loads.
 */
public abstract class StorageProvider {
    private AppStorage appStorage;

    /**
     * Builds new storage each time, so a later init replaces the folders set up before.
     */
    public void init(StorageConfiguration configuration) {
        appStorage = new AppStorage(getRoot(configuration), new FilenameGenerator());
    }

    /**
     * Null until init has run.
     */
    public AppStorage getAppStorage() {
        return appStorage;
    }

    protected abstract File getRoot(StorageConfiguration configuration);
}
