package com.solrafen.snappii.interfaces;

/**
 * A view that loads its content again on request.
 */
public interface Refreshable {
    void refresh();
}
