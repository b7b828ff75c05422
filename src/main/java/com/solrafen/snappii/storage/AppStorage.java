/*
 * Creates three StorageDir folders, downloads, codes and media, under one root when constructed,
 * all sharing the same FilenameGenerator, and returns those same instances on every call.
 */
package com.solrafen.snappii.storage;

import java.io.File;

/**
 * The app's folders under one root: downloaded files, rendered codes and recorded media.
 */
public class AppStorage {
    private final StorageDir downloads;
    private final StorageDir codes;
    private final StorageDir media;

    AppStorage(File root, FilenameGenerator generator) {
        downloads = StorageDirImpl.create(root, "downloads", generator);
        codes = StorageDirImpl.create(root, "codes", generator);
        media = StorageDirImpl.create(root, "media", generator);
    }

    public StorageDir downloads() {
        return downloads;
    }

    public StorageDir codes() {
        return codes;
    }

    public StorageDir media() {
        return media;
    }
}
