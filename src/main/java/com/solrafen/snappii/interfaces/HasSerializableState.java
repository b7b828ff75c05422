package com.solrafen.snappii.interfaces;

import java.io.Serializable;

/**
 * A view whose state (scroll, page, map camera...) is kept while its form is off screen.
 */
public interface HasSerializableState {
    Serializable getState();

    /**
     * Takes a state that getState returned earlier.
     */
    void loadState(Serializable state);
}
