package com.solrafen.snappii.draw.tools.interfaces;

import android.graphics.Canvas;
import android.graphics.Point;

import java.util.List;

/**
 * A tool of the drawing screen: a touch starts it, the moves go on with it, the lift stops it;
 * what it made is drawn on the canvas, and kept in the history when it says so.
 */
public interface DrawTool {
    void draw(Canvas canvas);

    boolean shouldDraw();

    void start(Point point);

    /**
     * DrawingView passes one point per call, including the lift point.
     */
    void progress(List<Point> coords);

    void stop();

    /**
     * When this is true after stop, DrawingView adds the tool to the history and clears the redo
     * stack.
     */
    boolean saveInHistory();
}
