package com.solrafen.snappii.interfaces;

/**
 * A view that lets go of its listeners when its form's view is destroyed.
 */
public interface ViewLifecycleListener {
    void onDestroyView();
}
