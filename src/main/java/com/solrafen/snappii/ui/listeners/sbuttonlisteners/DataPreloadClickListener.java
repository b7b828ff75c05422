/*
 * The view's progress feedback for the shared preload logic: updateLoadingProgress turns the
 * view's spinner on or off, or, for a view without one, disables it while progressStart is true
 * and enables it again when it is false.
 */
package com.solrafen.snappii.ui.listeners.sbuttonlisteners;

import android.content.Context;

import com.solrafen.snappii.config.controls.DataPreloadButton;
import com.solrafen.snappii.ui.view.SView;
import com.solrafen.snappii.ui.view.SViewProgressWrapper;

/**
 * Preloads the button's data sources; the button shows a spinner (or is disabled) meanwhile.
 */
public class DataPreloadClickListener extends DataPreloadClickListenerBase {
    private final SView view;

    public DataPreloadClickListener(Context context, DataPreloadButton button, SView view) {
        super(context, button);
        this.view = view;
    }

    @Override
    void updateLoadingProgress(boolean progressStart) {
        // Only a progress wrapper can show a spinner; any other view falls back to being disabled.
        if (view instanceof SViewProgressWrapper) {
            ((SViewProgressWrapper) view).showLoadingIndicator(progressStart);
        } else {
            view.setViewEnabled(!progressStart);
        }
    }
}
