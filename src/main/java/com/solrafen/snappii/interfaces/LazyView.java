package com.solrafen.snappii.interfaces;

import com.solrafen.snappii.values.SValue;

/**
 * A view whose value is only ready after some work; the form asks for it before it saves.
 */
public interface LazyView {
    /**
     * The value arrives through the callback, possibly after this method returns.
     */
    void getLazyValue(LazyValueCallback callback);

    interface LazyValueCallback {
        void onValueReceived(SValue value);
    }
}
