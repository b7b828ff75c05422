package com.solrafen.snappii.config.themes.common;

/**
 * A colour as the app definition writes it: 0-255 channels and an alpha from 0 to 1.
 */
public class Color {
    private int red;
    private int green;
    private int blue;
    /**
     * Alpha defaults to 1, so a colour written without alpha is opaque.
     */
    private double alpha = 1;

    public Color() {
    }

    public Color(int color) {
        red = android.graphics.Color.red(color);
        green = android.graphics.Color.green(color);
        blue = android.graphics.Color.blue(color);
        // For example, an alpha channel of 128 becomes about 0.502.
        alpha = android.graphics.Color.alpha(color) / 255.0;
    }

    public int getIntColor() {
        // An alpha of 0.5 gives round(127.5) = 128, and 0.502 gives 128 back.
        return android.graphics.Color.argb((int) Math.round(alpha * 255), red, green, blue);
    }
}
