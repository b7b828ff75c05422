/*
 * Records a pop: the form being left, the form revealed beneath it, and a flag that the dispatcher
 * reads.
 */
package com.solrafen.snappii.navigation.transaction;

import com.solrafen.snappii.navigation.NavigationStackItem;

public class Back implements Transition {
    public final NavigationStackItem from;
    public final NavigationStackItem to;
    /**
     * Whether the left form's result is stored in a bundle for the revealed form.
     */
    public final boolean saveFormResultToBundle;

    public Back(NavigationStackItem from, NavigationStackItem to, boolean saveFormResultToBundle) {
        this.from = from;
        this.to = to;
        this.saveFormResultToBundle = saveFormResultToBundle;
    }
}
