package com.solrafen.snappii.ui;

import com.solrafen.snappii.config.controls.SnappiiFrame;

/**
 * The context (the host activity) that knows how the definition's canvas maps onto the screen.
 */
public interface SnappiiContext {
    /**
     * Holds the scale from canvas units to screen pixels.
     */
    SnappiiResources getSnappiiResources();

    /**
     * The frame in screen pixels.
     */
    SnappiiFrame getSnappiiFrame(SnappiiFrame frame);

    /**
     * A definition font size in screen pixels.
     */
    float getFontSize(float fontSize);

    /**
     * Whether the last configuration change turned the screen.
     */
    boolean isOrientationChanged();
}
