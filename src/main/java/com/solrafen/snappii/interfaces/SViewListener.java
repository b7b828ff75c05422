package com.solrafen.snappii.interfaces;

import com.solrafen.snappii.values.SValue;

/**
 * Receives the value of a view when it changes.
 */
public interface SViewListener {

    /**
     * Listener set on views that nobody listens to yet, so they need no null checks.
     */
    SViewListener DUMMY = new SViewListener() {
        // False says nobody listens, which matches onValueChanged below dropping the value.
        @Override
        public boolean wantReceive() {
            return false;
        }

        @Override
        public void onValueChanged(SValue value) {
        }
    };

    boolean wantReceive();

    void onValueChanged(SValue value);
}
