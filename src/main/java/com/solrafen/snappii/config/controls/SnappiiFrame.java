package com.solrafen.snappii.config.controls;

/**
 * Where a control sits on its page, in the units of the definition's canvas.
 */
public class SnappiiFrame {
    private double top;
    private double left;
    private double width;
    private double height;

    public SnappiiFrame() {
    }

    public SnappiiFrame(double top, double left, double width, double height) {
        this.top = top;
        this.left = left;
        this.width = width;
        this.height = height;
    }
}
