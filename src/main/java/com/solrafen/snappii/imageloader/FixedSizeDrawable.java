package com.solrafen.snappii.imageloader;

import android.graphics.drawable.Drawable;

import androidx.appcompat.graphics.drawable.DrawableWrapper;

/**
 * A drawable that reports a fixed size whatever the size of the drawable it wraps.
 */
public class FixedSizeDrawable extends DrawableWrapper {
    private final int width;
    private final int height;

    public FixedSizeDrawable(Drawable drawable, int width, int height) {
        super(drawable);
        this.width = width;
        this.height = height;
    }

    /**
     * Layouts that size by the intrinsic size see these numbers. Drawing still fills whatever
     * bounds are set on the wrapper.
     */
    @Override
    public int getIntrinsicWidth() {
        return width;
    }

    @Override
    public int getIntrinsicHeight() {
        return height;
    }
}
