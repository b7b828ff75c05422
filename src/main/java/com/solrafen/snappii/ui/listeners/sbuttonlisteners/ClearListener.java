package com.solrafen.snappii.ui.listeners.sbuttonlisteners;

import com.solrafen.snappii.ui.view.SCanBeCleared;
import com.solrafen.snappii.utils.Utils;

/**
 * The "clear" entry of a media input's menu: empties the view's value.
 */
public class ClearListener implements ChooseActionListener.Action {
    private final SCanBeCleared view;

    public ClearListener(SCanBeCleared view) {
        this.view = view;
    }

    @Override
    public String getTitle() {
        return Utils.getLocalString("clearButton", "Clear");
    }

    @Override
    public void execute() {
        view.clear();
    }
}
