package com.solrafen.snappii.common;

import com.solrafen.snappii.utils.Utils;

/**
 * A text of the app by its key, with the text to show when the app has none.
 */
public class LocalizedString {
    private final String key;
    private final String fallback;

    private LocalizedString(String key, String fallback) {
        this.key = key;
        this.fallback = fallback;
    }

    public static LocalizedString from(String key, String fallback) {
        return new LocalizedString(key, fallback);
    }

    @Override
    public String toString() {
        return Utils.getLocalString(key, fallback);
    }
}
