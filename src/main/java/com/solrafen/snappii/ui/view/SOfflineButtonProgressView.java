package com.solrafen.snappii.ui.view;

import com.solrafen.snappii.config.controls.DataPreloadButton;
import com.solrafen.snappii.values.SValue;

import org.apache.commons.lang3.StringUtils;

/**
 * A data preload button with an offline mode: spins while its data loads. Its value (whether the
 * app is offline) has no text, so the button shows the control's title.
 */
public class SOfflineButtonProgressView extends SViewProgressWrapper<SValue, SCustomButtonView<SValue, DataPreloadButton>, DataPreloadButton> {

    public SOfflineButtonProgressView(SCustomButtonView<SValue, DataPreloadButton> view, DataPreloadButton control) {
        super(view, control);
    }

    @Override
    public void setValue(SValue value) {
        // Only a value without text gets the title; an existing text is kept. This writes into the
        // value itself, and null passes through unchanged.
        if (value != null && StringUtils.isEmpty(value.getTextValue())) {
            value.setTextValue(getControl().getTitle());
        }
        super.setValue(value);
    }
}
