package com.solrafen.snappii.ui.view;

/**
 * A view whose value can be cleared from a menu.
 */
public interface SCanBeCleared {
    void clear();
}
