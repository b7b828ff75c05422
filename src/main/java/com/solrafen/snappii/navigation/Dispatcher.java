package com.solrafen.snappii.navigation;

import com.solrafen.snappii.navigation.transaction.Transition;

/**
 * Carries out the transitions of the FormManager on the screen.
 */
public interface Dispatcher {
    /**
     * Gets one transition per form change, either a Forward or a Back.
     */
    void dispatch(Transition transition);
}
