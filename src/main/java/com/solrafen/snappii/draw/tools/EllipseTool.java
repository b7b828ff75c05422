/*
 * Draws a stroked oval inscribed in the box spanned by the touch-down point from start and the
 * latest point from progress. Each draw rebuilds the path from those two points, scales it about
 * its own center by the MoveHelper scale and shifts it by the MoveHelper offset, so the transform
 * never compounds across frames. Selection, hiding, move and scale state live in MoveHelper, while
 * color and width live in the Paint. Hit testing and the selection outline both use the last drawn
 * path widened by the stroke width.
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

public class EllipseTool extends BaseTool implements DrawTool, HasColor, Movable, StrokeWidth {
    private Paint paint;
    private Path currentPath;
    private Point firstPoint, lastPoint;
    private MoveHelper moveHelper;
    private SelectionDrawer selectionDrawer;

    public EllipseTool() {
        init();
    }

    @Override
    public void draw(Canvas canvas) {
        // Nothing exists until start and progress have both supplied a point.
        if (firstPoint == null || lastPoint == null) return;
        // The outline is drawn before the path is rebuilt, so it uses the path left by the
        // previous frame.
        if (isSelected()) {
            drawSelected(canvas);
        }
        currentPath.reset();
        RectF r = new RectF(firstPoint.x, firstPoint.y, lastPoint.x, lastPoint.y);
        currentPath.addOval(r, Path.Direction.CCW);
        Matrix matrix = new Matrix();
        RectF rect = new RectF();
        currentPath.computeBounds(rect, true);

        // Scale about the oval's center, then translate: with corners (0,0) and (100,50), scale 2
        // and offset (10,0), the box becomes (-50,-25) to (150,75) and then (-40,-25) to (160,75).
        matrix.setScale(moveHelper.getScale(), moveHelper.getScale(), rect.centerX(), rect.centerY());
        matrix.postTranslate(moveHelper.getOffsetX(), moveHelper.getOffsetY());
        currentPath.transform(matrix);
        canvas.drawPath(currentPath, paint);
    }

    @Override
    public boolean shouldDraw() {
        return super.shouldDraw() && !moveHelper.isHidden();
    }

    @Override
    public void start(Point startCoords) {
        firstPoint = startCoords;
    }

    @Override
    public void stop() {

    }

    private void init() {
        moveHelper = new MoveHelper();
        selectionDrawer = new SelectionDrawer();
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
        // Only the newest point matters. An empty batch before any motion falls back to the start
        // point, giving a zero-size oval; a later empty batch keeps the previous end.
        if (coords.size() > 0) {
            lastPoint = coords.get(coords.size() - 1);
        } else if (lastPoint == null) {
            lastPoint = firstPoint;
        }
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
    public boolean isSelected() {
        return moveHelper.isSelected();
    }

    @Override
    public void setSelected(boolean selected) {
        moveHelper.setSelected(selected);
    }

    @Override
    public boolean contains(float x, float y) {
        return getSelectionRect().contains(x, y);
    }

    @Override
    public boolean saveInHistory() {
        return true;
    }

    public void drawSelected(Canvas canvas) {
        selectionDrawer.setRect(getSelectionRect());
        selectionDrawer.draw(canvas);
    }

    /**
     * Widens the drawn path's bounds by the full stroke width on each side, e.g. 0..100 becomes
     * -10..110 at width 10, so taps on a thick edge still hit.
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
}
