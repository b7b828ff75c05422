package com.solrafen.snappii.values;

/**
 * The state of an offline data preload button.
 */
public class SOfflineDataPreloadValue extends SValue {
    public SOfflineDataPreloadValue() {
    }
}
