/*
 * Keeps the frame rectangle its caller sets and strokes it as a 2-pixel blue dashed outline. Until
 * a non-null rect is set, draw does nothing.
 */
package com.solrafen.snappii.draw.helpers;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * Draws the dashed frame around the selected shape.
 */
public class SelectionDrawer {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF rect;

    public SelectionDrawer() {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2f);
        paint.setColor(Color.BLUE);
        // Dashes are 10 on and 6 off, starting at phase 0.
        paint.setPathEffect(new DashPathEffect(new float[]{10f, 6f}, 0));
    }

    public void setRect(RectF rect) {
        // Stores the caller's RectF itself, so later changes to that object show on the next draw.
        this.rect = rect;
    }

    public void draw(Canvas canvas) {
        if (rect != null) {
            canvas.drawRect(rect, paint);
        }
    }
}
