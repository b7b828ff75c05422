package com.solrafen.snappii.application.configloader;

/**
 * Where a loaded app keeps its settings, per app and user.
 */
public interface ConfigCache {
}
