package com.solrafen.snappii.config;

/**
 * When an input shows its help page: never, the first time, or each time.
 */
public enum HelpMessageMode {
    NONE, FIRST_TIME, ALWAYS;

    public static HelpMessageMode fromInt(int value) {
        return value >= 0 && value < values().length ? values()[value] : NONE;
    }
}
