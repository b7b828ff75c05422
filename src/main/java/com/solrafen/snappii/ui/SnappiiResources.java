package com.solrafen.snappii.ui;

import android.util.DisplayMetrics;

import com.solrafen.snappii.config.CanvasSettings;
import com.solrafen.snappii.config.controls.SnappiiFrame;

/**
 * Scales the definition's canvas to the screen width: the frames and font sizes of the definition
 * are in canvas units.
 */
public class SnappiiResources {
    private final float scale;

    public SnappiiResources(DisplayMetrics metrics, CanvasSettings canvasSettings) {
        // Without a canvas width the definition's units are taken as dp.
        if (canvasSettings != null && canvasSettings.getWidth() > 0) {
            scale = (float) (metrics.widthPixels / canvasSettings.getWidth());
        } else {
            scale = metrics.density;
        }
    }

    public float getScale() {
        return scale;
    }

    public float getFontSize(float fontSize) {
        return fontSize * scale;
    }

    public SnappiiFrame getSnappiiFrame(SnappiiFrame frame) {
        // The constructor takes top, left, width, height. All four are scaled alike, so the frame
        // keeps its shape.
        return new SnappiiFrame(frame.getTop() * scale, frame.getLeft() * scale,
                frame.getWidth() * scale, frame.getHeight() * scale);
    }
}
