package com.solrafen.snappii.draw;

import android.graphics.Path;
import android.graphics.RectF;

/**
 * Geometry of the drawing tools' paths.
 */
public final class ViewUtils {

    private ViewUtils() {
    }

    /** The bounds of the path as drawn. */
    public static RectF getPathRect(Path path) {
        // A new RectF is returned on each call, so callers may change it.
        RectF rect = new RectF();
        path.computeBounds(rect, true);
        return rect;
    }
}
