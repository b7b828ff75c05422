package com.solrafen.snappii.storage;

import java.io.File;

/**
 * A folder of the app's storage. Mode 0 replaces an existing file, mode 1 picks a free name, any
 * other mode hands the file back as it is. Cached files are named from their key.
 */
public interface StorageDir {

    File newFile(String filename);

    /**
     * mode follows the rule above: 0 replaces, 1 picks a free name.
     */
    File newFile(String filename, int mode);

    File newCachedFile(String cacheKey);

    File newCachedFile(String cacheKey, int mode);

    File newCachedFile(String cacheKey, String extension);

    File newCachedFile(String cacheKey, String extension, int mode);

    /**
     * The folder itself.
     */
    File get();
}
