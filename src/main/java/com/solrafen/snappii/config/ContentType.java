package com.solrafen.snappii.config;

/**
 * The kind of a file kept in the app's storage; it names the storage folder the file goes to.
 */
public enum ContentType {
    IMAGE("images"),
    AUDIO("audio"),
    VIDEO("video"),
    PHOTO_SET("photosets"),
    UNKNOWN("files");

    private final String folder;

    ContentType(String folder) {
        this.folder = folder;
    }

    public String getFolder() {
        return folder;
    }
}
