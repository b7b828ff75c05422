/*
 * Sums a shape's moves into one offset and multiplies its scale, alongside selected and hidden
 * flags. getOffset returns a copy, so callers cannot change the stored offset.
 */
package com.solrafen.snappii.draw.helpers;

import android.graphics.Point;

/**
 * The move state of a shape: the sum of its moves, its scale, and whether it is selected or
 * hidden.
 */
public class MoveHelper {
    private final Point offset = new Point();
    private float scale = 1;
    private boolean selected;
    private boolean hidden;

    public void move(Point point) {
        // Moves add up: (5, 0) then (-2, 3) leave the offset at (3, 3).
        offset.offset(point.x, point.y);
    }

    public Point getOffset() {
        return new Point(offset);
    }

    public int getOffsetX() {
        return offset.x;
    }

    public int getOffsetY() {
        return offset.y;
    }

    public boolean hasOffset() {
        return offset.x != 0 || offset.y != 0;
    }

    public void scale(float scale) {
        // Factors multiply: scaling by 2 and then by 0.5 brings the scale back to 1.
        this.scale *= scale;
    }

    public float getScale() {
        return scale;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }
}
