package com.solrafen.snappii.storage;

import java.io.File;

/**
 * The folders under which the internal and the external storage providers keep the app's files.
 */
public class StorageConfiguration {
    private final File internalDir;
    private final File externalDir;

    /**
     * Each folder becomes the root of one provider's downloads, codes and media folders.
     */
    public StorageConfiguration(File internalDir, File externalDir) {
        this.internalDir = internalDir;
        this.externalDir = externalDir;
    }

    public File getInternalDir() {
        return internalDir;
    }

    public File getExternalDir() {
        return externalDir;
    }
}
