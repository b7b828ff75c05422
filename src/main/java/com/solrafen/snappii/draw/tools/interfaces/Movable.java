package com.solrafen.snappii.draw.tools.interfaces;

import android.graphics.Point;

/**
 * A shape that moves by an offset and scales; each returns the total so far.
 */
public interface Movable extends SelectableTool {
    /**
     * The point is the step to add; the returned point is the running sum.
     */
    Point move(Point point);

    float scale(float scale);
}
