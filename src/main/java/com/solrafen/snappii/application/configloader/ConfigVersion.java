package com.solrafen.snappii.application.configloader;

/** The version number of an app's definition on the server. */
public class ConfigVersion {
    private final long version;

    public ConfigVersion(long version) {
        this.version = version;
    }

    @Override
    public String toString() {
        // For messages, e.g. "version 7".
        return "version " + version;
    }
}
