package com.solrafen.snappii.ui.view;

import java.util.ArrayList;
import java.util.List;

/**
 * Listeners of one kind, each told of an event by a FireHandler.
 */
public class ListenerList<L> {
    /**
     * There is no duplicate check, so a listener added twice hears each event twice.
     */
    private final List<L> listenerList = new ArrayList<>();

    public interface FireHandler<L> {
        void fireEvent(L listener);
    }

    public void add(L listener) {
        listenerList.add(listener);
    }

    public void fireEvent(FireHandler<L> fireHandler) {
        // A copy, so a listener may add another while being told.
        List<L> copy = new ArrayList<>(listenerList);
        // A listener added during this loop hears only later events.
        for (L listener : copy) {
            fireHandler.fireEvent(listener);
        }
    }
}
