package com.solrafen.snappii.config.controls.dynamic;

import com.solrafen.snappii.config.Config;
import com.solrafen.snappii.config.controls.Control;
import com.solrafen.snappii.config.controls.SnappiiButton;

/**
 * The screen that shows one item of an RSS feed.
 */
public class RSSItemControl extends SnappiiButton implements DynamicControl {

    public RSSItemControl(String controlId) {
        setControlId(controlId);
    }

    @Override
    public Control getControl(Config config) {
        // Returns itself and ignores the config, so every lookup yields the same instance.
        return this;
    }
}
