package com.solrafen.snappii.config.controls;

/**
 * Where a control sits on its page, in the units of the definition's canvas.
 */
public class SnappiiFrame {
    private double top;
    private double left;
    private double width;
    private double height;

    /**
     * All four values are 0 when the frame is built empty.
     */
    public SnappiiFrame() {
    }

    /**
     * The argument order is top, left, width, height, so x is not the first argument.
     */
    public SnappiiFrame(double top, double left, double width, double height) {
        this.top = top;
        this.left = left;
        this.width = width;
        this.height = height;
    }

    public double getTop() {
        return top;
    }

    public double getLeft() {
        return left;
    }

    public double getWidth() {
        return width;
    }

    public double getHeight() {
        return height;
    }
}
