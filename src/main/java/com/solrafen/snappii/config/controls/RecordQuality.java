package com.solrafen.snappii.config.controls;

/**
 * Quality of a recorded video or sound.
 */
public enum RecordQuality {
    LOW, MEDIUM, HIGH;

    /**
     * Matches the name ignoring case; anything else records at medium quality.
     */
    public static RecordQuality fromString(String value) {
        for (RecordQuality quality : values()) {
            if (quality.name().equalsIgnoreCase(value)) {
                return quality;
            }
        }
        // Also returned for null, because equalsIgnoreCase returns false for a null argument.
        return MEDIUM;
    }
}
