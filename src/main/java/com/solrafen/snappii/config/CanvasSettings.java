package com.solrafen.snappii.config;

/**
 * The size of the canvas the definition's frames are drawn on ("canvasSettings").
 */
public class CanvasSettings {
    private double width;
    private double height;

    public double getWidth() {
        return width;
    }
}
