/*
 * Draws a single stroked segment from the start point to the latest progress point. Each draw
 * resets the path, adds the segment only when both points exist, passes the untransformed path to
 * an overridable hook, then scales it about its center and moves it by the MoveHelper offset
 * before stroking. MoveHelper holds selection, hiding, move and scale state, and the Paint holds
 * color and width. The selection outline and the hit test read the last drawn path, widened by the
 * stroke width.
 */
package com.solrafen.snappii.draw.tools;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;

import com.solrafen.snappii.draw.ViewUtils;
import com.solrafen.snappii.draw.helpers.MoveHelper;
import com.solrafen.snappii.draw.helpers.SelectionDrawer;
import com.solrafen.snappii.draw.tools.interfaces.DrawTool;
import com.solrafen.snappii.draw.tools.interfaces.HasColor;
import com.solrafen.snappii.draw.tools.interfaces.Movable;
import com.solrafen.snappii.draw.tools.interfaces.StrokeWidth;

import java.util.List;

public class LineTool extends BaseTool implements DrawTool, HasColor, Movable, StrokeWidth {
    private Paint paint;
    public Path currentPath;
    MoveHelper moveHelper;
    public Point firstPoint, lastPoint;
    private SelectionDrawer selectionDrawer;

    public LineTool() {
        init();
    }

    @Override
    public void draw(Canvas canvas) {
        // Runs before the reset, so the outline reflects the previous frame's transformed path.
        if (isSelected()) {
            drawSelected(canvas);
        }
        currentPath.reset();
        // Without both points the path stays empty and draw strokes nothing, instead of returning
        // early.
        if (firstPoint != null && lastPoint != null) {
            currentPath.moveTo(firstPoint.x, firstPoint.y);
            currentPath.lineTo(lastPoint.x, lastPoint.y);
        }
        // This package-private hook is empty here; an override can add to the path before the
        // transform is applied.
        drawToCurrentPath(currentPath, canvas);
        Matrix matrix = new Matrix();
        RectF rect = new RectF();
        currentPath.computeBounds(rect, true);

        // A line from (0,0) to (100,0) at scale 0.5 is scaled about (50,0) and shrinks to
        // (25,0)–(75,0); the translation is added only when MoveHelper reports an offset.
        matrix.setScale(moveHelper.getScale(), moveHelper.getScale(), rect.centerX(), rect.centerY());
        if (moveHelper.hasOffset()) {
            matrix.postTranslate(moveHelper.getOffsetX(), moveHelper.getOffsetY());
        }
        currentPath.transform(matrix);
        canvas.drawPath(currentPath, paint);
    }

    @Override
    public boolean shouldDraw() {
        return super.shouldDraw() && !moveHelper.isHidden();
    }

    @Override
    public void start(Point point) {
        firstPoint = point;
    }

    public void init() {
        selectionDrawer = new SelectionDrawer();
        moveHelper = new MoveHelper();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(10f);
        paint.setColor(Color.BLACK);
        currentPath = new Path();
    }

    @Override
    public void progress(List<Point> coords) {
        // Keeps the newest point. An empty batch before any motion falls back to the start point,
        // and a later empty batch keeps the previous end.
        if (coords.size() > 0) {
            lastPoint = coords.get(coords.size() - 1);
        } else if (lastPoint == null) {
            lastPoint = firstPoint;
        }
    }

    @Override
    public void stop() {
    }

    @Override
    public Point move(Point point) {
        moveHelper.move(point);
        return moveHelper.getOffset();
    }

    @Override
    public float scale(float scale) {
        moveHelper.scale(scale);
        return moveHelper.getScale();
    }

    @Override
    public void setColor(int color) {
        paint.setColor(color);
    }

    @Override
    public int getColor() {
        return paint.getColor();
    }

    @Override
    public void setStrokeWidth(float newWidth) {
        paint.setStrokeWidth(newWidth);
    }

    @Override
    public float getStrokeWidth() {
        return paint.getStrokeWidth();
    }

    @Override
    public boolean isSelected() {
        return moveHelper.isSelected();
    }

    @Override
    public void setSelected(boolean selected) {
        moveHelper.setSelected(selected);
    }

    @Override
    public boolean contains(float x, float y) {
        // A null selection rectangle counts as a miss.
        RectF r = getSelectionRect();
        return r != null && r.contains(x, y);
    }

    @Override
    public boolean saveInHistory() {
        return true;
    }

    public void drawSelected(Canvas canvas) {
        RectF r = getSelectionRect();
        selectionDrawer.setRect(r);
        selectionDrawer.draw(canvas);
    }

    /**
     * Widens the path bounds by the whole stroke width per side, so even a perfectly horizontal
     * line, whose bounds have zero height, gets a tappable band twice the width tall.
     */
    public RectF getSelectionRect() {
        RectF r = ViewUtils.getPathRect(currentPath);
        r.inset(-getStrokeWidth(), -getStrokeWidth());
        return r;
    }

    public void setHidden(boolean hidden) {
        moveHelper.setHidden(hidden);
    }

    public boolean isHidden() {
        return moveHelper.isHidden();
    }

    void drawToCurrentPath(Path currentPath, Canvas canvas) {
    }
}
