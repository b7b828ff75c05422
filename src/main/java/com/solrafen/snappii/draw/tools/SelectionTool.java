/*
 * Moves, recolors, resizes and rescales one previously drawn item, and records those changes so
 * they can be undone and redone. The constructor snapshots the visible selectable items in reverse
 * drawing order. start hit-tests them and snapshots the chosen item's color, text size and stroke
 * width. progress moves it by drag deltas while summing the total offset, and the setters change
 * it and remember the new values. undo applies the negated offset, the snapshot and the inverse
 * scale; redo reapplies the remembered values.
 */
package com.solrafen.snappii.draw.tools;

import android.graphics.Canvas;
import android.graphics.Point;

import com.solrafen.snappii.draw.tools.interfaces.DrawTool;
import com.solrafen.snappii.draw.tools.interfaces.HasColor;
import com.solrafen.snappii.draw.tools.interfaces.HasText;
import com.solrafen.snappii.draw.tools.interfaces.Movable;
import com.solrafen.snappii.draw.tools.interfaces.Revertable;
import com.solrafen.snappii.draw.tools.interfaces.SelectableTool;
import com.solrafen.snappii.draw.tools.interfaces.StrokeWidth;

import java.util.ArrayList;
import java.util.List;

/**
 * Selection tool is responsible for moving of the selected item.
 * It keeps changes in revertable state to give opportunity to undo selection move.
 */
public class SelectionTool extends BaseTool implements DrawTool, HasColor, HasText, Revertable, StrokeWidth {

    private int color;
    private int fontSize;
    private SelectableTool selectedItem;
    private float strokeWidth;
    private Point offset;

    /** state before selected item changes */
    private int oldColor;
    private int oldFontSize;
    private float oldStrokeWidth;
    /**
     * Largest per-event drag step, in either axis, that progress will apply.
     */
    private int maxMove = 100;
    private float scale = 1;

    private boolean reverted = false;

    private Point firstPoint, lastPoint;


    public SelectionTool(List<DrawTool> items) {
        offset = new Point();
        // Walking backwards puts the last drawn, topmost item first, so start picks it when shapes
        // overlap; hidden items are left out.
        for (int i = items.size() - 1; i >= 0; i--) {
            DrawTool tool = items.get(i);
            if (tool instanceof SelectableTool && !((SelectableTool) tool).isHidden()) {
                this.items.add((Movable) tool);
            }
        }
    }

    /**
     * Field initializers run before the constructor body, so this list already exists when the
     * constructor fills it.
     */
    private final ArrayList<Movable> items = new ArrayList<Movable>();

    @Override
    public void draw(Canvas canvas) {

    }

    @Override
    public boolean shouldDraw() {
        return true;
    }

    @Override
    public void start(Point startCoords) {
        // Every item has its flag reset: only the first item whose area holds the point becomes
        // selected, and all the others are cleared.
        selectedItem = null;
        firstPoint = startCoords;
        boolean selected = false;
        for (SelectableTool item : items) {
            if (!selected) {
                selected = item.contains(startCoords.x, startCoords.y);
                item.setSelected(selected);
                if (selected) {
                    selectItem(item);
                }
            } else {
                item.setSelected(false);
            }
        }
    }

    /**
     * Records the item's current values as the undo state, for each aspect the item implements.
     */
    private void selectItem(SelectableTool item) {
        selectedItem = item;
        if (selectedItem instanceof HasColor) {
            oldColor = ((HasColor) selectedItem).getColor();
        }
        if (selectedItem instanceof HasText) {
            oldFontSize = ((HasText) selectedItem).getTextSize();
        }
        if (selectedItem instanceof StrokeWidth) {
            oldStrokeWidth = ((StrokeWidth) selectedItem).getStrokeWidth();
        }
    }

    @Override
    public void progress(List<Point> coords) {
        if (!(selectedItem instanceof Movable)) return;
        Movable movable = (Movable) selectedItem;
        if (firstPoint == null) return;

        // A multi-point batch restarts from its own first point; otherwise the delta runs from the
        // previous event's end.
        if (coords.size() > 1) {
            firstPoint = coords.get(0);
        }

        lastPoint = coords.get(coords.size() - 1);

        int dx = lastPoint.x - firstPoint.x;
        int dy = lastPoint.y - firstPoint.y;

        // Steps of 100 or more in either axis are dropped. From (10,10) to (40,25) the item moves
        // by (30,15), but to (150,10) it moves nothing, though the start still advances.
        if (Math.abs(dx) < maxMove && Math.abs(dy) < maxMove) {
            movable.move(new Point(dx, dy));
            offset.x += dx;
            offset.y += dy;
        }
        firstPoint = lastPoint;
    }

    @Override
    public void stop() {

    }

    @Override
    public boolean saveInHistory() {
        // Only a net move counts; changes of color, width, size or scale alone return false.
        return selectedItem != null && (offset.x != 0 || offset.y != 0);
    }

    public SelectableTool getSelectedItem() {
        return selectedItem;
    }

    @Override
    public void undo() {
        // The scale is undone by its reciprocal, e.g. 0.5 after a total scale of 2.
        applyState(new Point(-offset.x, -offset.y), oldFontSize, oldStrokeWidth, oldColor, 1 / scale);
        reverted = true;
    }

    @Override
    public void redo() {
        applyState(offset, fontSize, strokeWidth, color, scale);
        reverted = false;
    }

    @Override
    public boolean reverted() {
        return reverted;
    }

    private void applyState(Point offset, int fontSize, float strokeWidth, int color, float scale) {
        if (selectedItem instanceof Movable) {
           Movable m = (Movable) selectedItem;
            m.move(offset);
            m.scale(scale);
        }
        if (selectedItem instanceof HasText) {
            ((HasText) selectedItem).setTextSize(fontSize);
        }
        if (selectedItem instanceof StrokeWidth) {
            ((StrokeWidth) selectedItem).setStrokeWidth(strokeWidth);
        }
        if (selectedItem instanceof HasColor) {
            ((HasColor) selectedItem).setColor(color);
        }

    }

    @Override
    public void setColor(int color) {
        // Stored for redo and applied to the selected item at once.
        this.color = color;
        if (selectedItem instanceof HasColor) {
            ((HasColor) selectedItem).setColor(color);
        }
    }

    @Override
    public int getColor() {
        return this.color;
    }

    @Override
    public void setStrokeWidth(float newWidth) {
        this.strokeWidth = newWidth;
        if (selectedItem instanceof StrokeWidth) {
            ((StrokeWidth) selectedItem).setStrokeWidth(newWidth);
        }
    }

    @Override
    public float getStrokeWidth() {
        return strokeWidth;
    }

    @Override
    public void setTextSize(int fontSize) {
        this.fontSize = fontSize;
        if (selectedItem instanceof HasText) {
            ((HasText) selectedItem).setTextSize(fontSize);
        }
    }

    /**
     * Factors multiply: setScale(2) then setScale(1.5) leaves a total of 3, while the item
     * receives each step separately.
     */
    public void setScale(float s) {
        scale *= s;
        if (selectedItem instanceof Movable) {
            ((Movable) selectedItem).scale(s);
        }
    }

    @Override
    public int getTextSize() {
        return this.fontSize;
    }
}
