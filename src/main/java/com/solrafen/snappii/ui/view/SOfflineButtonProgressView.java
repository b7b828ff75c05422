package com.solrafen.snappii.ui.view;

import com.solrafen.snappii.config.controls.DataPreloadButton;
import com.solrafen.snappii.values.SImageValue;

/**
 * A data preload button with an offline mode: spins while its data loads.
 */
public class SOfflineButtonProgressView extends SViewProgressWrapper<SImageValue, SCustomButtonView<SImageValue, DataPreloadButton>, DataPreloadButton> {

    public SOfflineButtonProgressView(SCustomButtonView<SImageValue, DataPreloadButton> view, DataPreloadButton control) {
        super(view, control);
    }
}
