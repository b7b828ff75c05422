/*
 * Builds a screen with a DrawingView that takes all spare height above a horizontally scrolling
 * bar of buttons. The buttons switch the tool kind, cycle colour and stroke width through fixed
 * arrays, undo, redo, cancel or save. DrawingView keeps two stacks, the finished tools in history
 * and the undone ones. A touch creates a tool, feeds it points and, on lift, may push it onto
 * history. Save renders the view into a bitmap and writes it as PNG to the output path, then
 * finishes with a result code.
 */
package com.solrafen.snappii.draw;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.solrafen.snappii.draw.tools.EllipseTool;
import com.solrafen.snappii.draw.tools.LineTool;
import com.solrafen.snappii.draw.tools.RectangleTool;
import com.solrafen.snappii.draw.tools.SelectionTool;
import com.solrafen.snappii.draw.tools.interfaces.DrawTool;
import com.solrafen.snappii.draw.tools.interfaces.HasColor;
import com.solrafen.snappii.draw.tools.interfaces.Revertable;
import com.solrafen.snappii.draw.tools.interfaces.SelectableTool;
import com.solrafen.snappii.draw.tools.interfaces.StrokeWidth;
import com.solrafen.snappii.utils.Utils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import timber.log.Timber;

/**
 * Draws lines, rectangles and ellipses over the picture of EXTRA_BACKGROUND if given; the
 * selection tool moves and restyles a drawn shape; undo and redo go through the history; "Save"
 * writes a PNG to EXTRA_OUTPUT. The canvas is transparent with EXTRA_TRANSPARENT, else white; with
 * EXTRA_KEEP_ASPECT_RATIO the background keeps its proportions instead of filling the canvas.
 */
public class DrawActivity extends Activity {
    public static final String EXTRA_OUTPUT = "output";
    public static final String EXTRA_BACKGROUND = "background";
    public static final String EXTRA_TRANSPARENT = "transparent";
    public static final String EXTRA_KEEP_ASPECT_RATIO = "keepAspectRatio";

    /** The tools offered. */
    enum ToolKind { LINE, RECTANGLE, ELLIPSE, SELECTION }

    /**
     * Index 0 of each array is DrawingView's starting style, which matches colorIndex and
     * strokeWidthIndex starting at 0.
     */
    private static final int[] COLORS = {Color.BLACK, Color.RED, Color.BLUE, Color.GREEN};
    /**
     * With the index starting at 0, successive presses give 4, 20, then 10 again.
     */
    private static final float[] STROKE_WIDTHS = {10f, 4f, 20f};

    private DrawingView drawingView;
    /**
     * Both start at 0, so the first Colour press gives RED (index 1) and the first Width press
     * gives 4.
     */
    private int colorIndex;
    private int strokeWidthIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String background = getIntent().getStringExtra(EXTRA_BACKGROUND);
        // BitmapFactory.decodeFile returns null for a file it cannot decode, and a null background
        // is then simply not drawn.
        drawingView = new DrawingView(this, background != null ? BitmapFactory.decodeFile(background) : null,
                getIntent().getBooleanExtra(EXTRA_TRANSPARENT, false),
                getIntent().getBooleanExtra(EXTRA_KEEP_ASPECT_RATIO, false));
        LinearLayout buttons = new LinearLayout(this);
        addButton(buttons, "drawLine", "Line", v -> drawingView.setToolKind(ToolKind.LINE));
        addButton(buttons, "drawRectangle", "Rectangle", v -> drawingView.setToolKind(ToolKind.RECTANGLE));
        addButton(buttons, "drawEllipse", "Ellipse", v -> drawingView.setToolKind(ToolKind.ELLIPSE));
        addButton(buttons, "drawSelect", "Select", v -> drawingView.setToolKind(ToolKind.SELECTION));
        addButton(buttons, "drawColor", "Colour", v -> {
            colorIndex = (colorIndex + 1) % COLORS.length;
            drawingView.setColor(COLORS[colorIndex]);
        });
        addButton(buttons, "drawStrokeWidth", "Width", v -> {
            strokeWidthIndex = (strokeWidthIndex + 1) % STROKE_WIDTHS.length;
            drawingView.setStrokeWidth(STROKE_WIDTHS[strokeWidthIndex]);
        });
        addButton(buttons, "undoButton", "Undo", v -> drawingView.undo());
        addButton(buttons, "redoButton", "Redo", v -> drawingView.redo());
        addButton(buttons, "cancelButton", "Cancel", v -> finish());
        addButton(buttons, "saveButton", "Save", v -> save());
        HorizontalScrollView bar = new HorizontalScrollView(this);
        bar.addView(buttons);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        // Height 0 with weight 1 gives the drawing view all the height the button bar leaves.
        layout.addView(drawingView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        layout.addView(bar);
        setContentView(layout);
    }

    private void addButton(LinearLayout buttons, String key, String label, View.OnClickListener listener) {
        Button button = new Button(this);
        button.setText(Utils.getLocalString(key, label));
        button.setOnClickListener(listener);
        buttons.addView(button);
    }

    /**
     * toBitmap clears the selection and the in-progress tool before rendering. An IOException from
     * opening, writing or closing the stream gives RESULT_CANCELED instead of RESULT_OK, and the
     * activity finishes in both cases.
     */
    private void save() {
        String output = getIntent().getStringExtra(EXTRA_OUTPUT);
        try (FileOutputStream out = new FileOutputStream(output)) {
            drawingView.toBitmap().compress(Bitmap.CompressFormat.PNG, 100, out);
            setResult(RESULT_OK);
        } catch (IOException e) {
            Timber.e(e);
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    /**
     * The canvas: a touch goes to the current tool's start, progress and stop; the shapes kept in
     * the history are drawn in their order.
     */
    private static class DrawingView extends View {
        /**
         * The background is null when there was no extra or the file could not be decoded.
         */
        private final Bitmap background;
        private final boolean transparent;
        private final boolean keepAspectRatio;
        /**
         * Finished tools in drawing order. SelectionTool receives this same list from newTool, so
         * selection works on these shapes.
         */
        private final List<DrawTool> history = new ArrayList<>();
        /**
         * The redo stack. It is cleared whenever a new tool enters history, so redo only follows
         * undo directly.
         */
        private final List<DrawTool> undone = new ArrayList<>();
        private ToolKind toolKind = ToolKind.LINE;
        /**
         * The tool under the finger. A SelectionTool stays here after the lift so the colour and
         * width buttons can restyle its shape; other tools are dropped.
         */
        private DrawTool currentTool;
        private int color = COLORS[0];
        private float strokeWidth = STROKE_WIDTHS[0];

        DrawingView(Context context, Bitmap background, boolean transparent, boolean keepAspectRatio) {
            super(context);
            this.background = background;
            this.transparent = transparent;
            this.keepAspectRatio = keepAspectRatio;
        }

        /**
         * Drops the current tool and deselects every shape, so no selection outlives a tool
         * change.
         */
        void setToolKind(ToolKind toolKind) {
            this.toolKind = toolKind;
            currentTool = null;
            deselectAll();
            invalidate();
        }

        /** The colour of the next shape, and of the selected one. */
        void setColor(int color) {
            this.color = color;
            // Only a current SelectionTool is restyled at once; otherwise the colour waits for the
            // next shape, through styled.
            if (currentTool instanceof SelectionTool) {
                ((SelectionTool) currentTool).setColor(color);
                invalidate();
            }
        }

        void setStrokeWidth(float strokeWidth) {
            this.strokeWidth = strokeWidth;
            if (currentTool instanceof SelectionTool) {
                ((SelectionTool) currentTool).setStrokeWidth(strokeWidth);
                invalidate();
            }
        }

        /** The last step is taken back: a shape leaves the canvas, a move is reverted. */
        void undo() {
            // The last history entry moves to the undone stack. A Revertable one reverts its
            // change; any other simply stops being drawn, since onDraw walks history.
            if (!history.isEmpty()) {
                DrawTool tool = history.remove(history.size() - 1);
                if (tool instanceof Revertable) {
                    ((Revertable) tool).undo();
                }
                undone.add(tool);
                invalidate();
            }
        }

        /**
         * Mirrors undo. Example: after drawing A and B, undo leaves history [A] and undone [B],
         * and redo restores [A, B]. Drawing C instead of redo clears undone, so B is gone.
         */
        void redo() {
            if (!undone.isEmpty()) {
                DrawTool tool = undone.remove(undone.size() - 1);
                if (tool instanceof Revertable) {
                    ((Revertable) tool).redo();
                }
                history.add(tool);
                invalidate();
            }
        }

        /**
         * Builds a fresh tool for each touch. The selection tool gets the live history list and no
         * style; default covers LINE.
         */
        private DrawTool newTool() {
            switch (toolKind) {
                case RECTANGLE:
                    return styled(new RectangleTool());
                case ELLIPSE:
                    return styled(new EllipseTool());
                case SELECTION:
                    return new SelectionTool(history);
                default:
                    return styled(new LineTool());
            }
        }

        /**
         * The casts require every drawing tool passed here to implement HasColor and StrokeWidth,
         * or a ClassCastException follows.
         */
        private DrawTool styled(DrawTool tool) {
            ((HasColor) tool).setColor(color);
            ((StrokeWidth) tool).setStrokeWidth(strokeWidth);
            return tool;
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Coordinates are rounded to whole pixels, so x 12.6 becomes 13.
            Point point = new Point(Math.round(event.getX()), Math.round(event.getY()));
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // Each down replaces any current tool, including a previous SelectionTool.
                    currentTool = newTool();
                    currentTool.start(point);
                    // This runs after start, so the selected item is read once start has run.
                    if (currentTool instanceof SelectionTool) {
                        keepSelectedStyle((SelectionTool) currentTool);
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    // A move after setToolKind cleared the tool, with no new down, is ignored.
                    if (currentTool != null) {
                        currentTool.progress(Collections.singletonList(point));
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (currentTool != null) {
                        // The lift point is fed in as a last progress before stop, so the final
                        // position counts.
                        currentTool.progress(Collections.singletonList(point));
                        currentTool.stop();
                        // Only tools that ask to be saved become undoable, and each one saved
                        // clears the redo stack.
                        if (currentTool.saveInHistory()) {
                            history.add(currentTool);
                            undone.clear();
                        }
                        if (!(currentTool instanceof SelectionTool)) {
                            currentTool = null;
                        }
                    }
                    break;
                // Other actions, such as ACTION_CANCEL, are not handled and cause no redraw.
                default:
                    return false;
            }
            invalidate();
            return true;
        }

        /** A restyle of the selected shape starts from its own colour and width. */
        private static void keepSelectedStyle(SelectionTool selection) {
            SelectableTool selected = selection.getSelectedItem();
            // With nothing selected, the item is null and fails both checks, so the selection's
            // style stays as it was.
            if (selected instanceof HasColor) {
                selection.setColor(((HasColor) selected).getColor());
            }
            if (selected instanceof StrokeWidth) {
                selection.setStrokeWidth(((StrokeWidth) selected).getStrokeWidth());
            }
        }

        private void deselectAll() {
            for (DrawTool tool : history) {
                if (tool instanceof SelectableTool) {
                    ((SelectableTool) tool).setSelected(false);
                }
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // With transparent set, nothing fills the canvas under the background and the shapes.
            if (!transparent) {
                canvas.drawColor(Color.WHITE);
            }
            if (background != null) {
                // A null source rect draws the whole bitmap, scaled into the bounds.
                canvas.drawBitmap(background, null, backgroundBounds(), null);
            }
            for (DrawTool tool : history) {
                if (tool.shouldDraw()) {
                    tool.draw(canvas);
                }
            }
            // The in-progress shape is drawn on top only while it is not yet in history, so after
            // the lift it is not drawn twice.
            if (currentTool != null && !history.contains(currentTool) && currentTool.shouldDraw()) {
                currentTool.draw(canvas);
            }
        }

        /**
         * Without keepAspectRatio the background is stretched over the whole view. Otherwise the
         * smaller scale fits and centres it: a 1000x500 view and a 400x400 bitmap give scale
         * min(2.5, 1.25) = 1.25, size 500x500, left 250, top 0, so Rect(250, 0, 750, 500).
         */
        private Rect backgroundBounds() {
            if (!keepAspectRatio) {
                return new Rect(0, 0, getWidth(), getHeight());
            }
            float scale = Math.min((float) getWidth() / background.getWidth(), (float) getHeight() / background.getHeight());
            int width = Math.round(background.getWidth() * scale);
            int height = Math.round(background.getHeight() * scale);
            int left = (getWidth() - width) / 2;
            int top = (getHeight() - height) / 2;
            return new Rect(left, top, left + width, top + height);
        }

        Bitmap toBitmap() {
            // Clears the selection and the in-progress tool so the saved picture holds only
            // finished shapes.
            deselectAll();
            currentTool = null;
            // At least 1x1, because createBitmap rejects a zero size, as for a view not yet laid
            // out.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(1, getWidth()), Math.max(1, getHeight()), Bitmap.Config.ARGB_8888);
            draw(new Canvas(bitmap));
            return bitmap;
        }
    }
}
