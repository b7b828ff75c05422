package com.solrafen.snappii.config.controls.dynamic;

import com.solrafen.snappii.config.Config;
import com.solrafen.snappii.config.controls.Control;

/**
 * A control made when it is first looked up, from the config of the loaded app.
 */
public interface DynamicControl {
    /**
     * The config is passed at lookup, so the control reflects the loaded app.
     */
    Control getControl(Config config);
}
