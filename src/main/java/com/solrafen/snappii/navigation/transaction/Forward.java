/*
 * Records a push: the form that stays underneath and the newly pushed form, both fixed at
 * construction.
 */
package com.solrafen.snappii.navigation.transaction;

import com.solrafen.snappii.navigation.NavigationStackItem;

public class Forward implements Transition {
    public final NavigationStackItem from;
    public final NavigationStackItem to;

    public Forward(NavigationStackItem from, NavigationStackItem to) {
        this.from = from;
        this.to = to;
    }
}
