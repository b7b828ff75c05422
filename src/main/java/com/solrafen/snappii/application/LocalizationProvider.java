package com.solrafen.snappii.application;

/**
 * The app's texts in the user's language, by key.
 */
public abstract class LocalizationProvider {
    /**
     * Null for a key it has no text for.
     */
    public abstract String get(String key);

    /**
     * Fetches the texts that get answers from.
     */
    public abstract void load();
}
