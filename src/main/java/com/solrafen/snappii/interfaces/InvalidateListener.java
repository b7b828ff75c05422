package com.solrafen.snappii.interfaces;

/**
 * Told when something it shows was changed by the source.
 */
public interface InvalidateListener {
    void invalidated(Object source);
}
