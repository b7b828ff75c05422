package com.solrafen.snappii.draw;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.solrafen.snappii.utils.Utils;

import java.io.FileOutputStream;
import java.io.IOException;

import timber.log.Timber;

/**
 * Draws with a finger, over the picture of EXTRA_BACKGROUND if given; "Save" writes a PNG to
 * EXTRA_OUTPUT. The canvas is transparent with EXTRA_TRANSPARENT, else white; with
 * EXTRA_KEEP_ASPECT_RATIO the background keeps its proportions instead of filling the canvas.
 */
public class DrawActivity extends Activity {
    public static final String EXTRA_OUTPUT = "output";
    public static final String EXTRA_BACKGROUND = "background";
    public static final String EXTRA_TRANSPARENT = "transparent";
    public static final String EXTRA_KEEP_ASPECT_RATIO = "keepAspectRatio";

    private DrawingView drawingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String background = getIntent().getStringExtra(EXTRA_BACKGROUND);
        drawingView = new DrawingView(this, background != null ? BitmapFactory.decodeFile(background) : null,
                getIntent().getBooleanExtra(EXTRA_TRANSPARENT, false),
                getIntent().getBooleanExtra(EXTRA_KEEP_ASPECT_RATIO, false));
        Button save = new Button(this);
        save.setText(Utils.getLocalString("saveButton", "Save"));
        save.setOnClickListener(v -> save());
        Button cancel = new Button(this);
        cancel.setText(Utils.getLocalString("cancelButton", "Cancel"));
        cancel.setOnClickListener(v -> finish());
        LinearLayout buttons = new LinearLayout(this);
        buttons.addView(cancel);
        buttons.addView(save);
        FrameLayout layout = new FrameLayout(this);
        layout.addView(drawingView);
        layout.addView(buttons, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        setContentView(layout);
    }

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

    private static class DrawingView extends View {
        private final Bitmap background;
        private final boolean transparent;
        private final boolean keepAspectRatio;
        private final Path path = new Path();
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        DrawingView(Context context, Bitmap background, boolean transparent, boolean keepAspectRatio) {
            super(context);
            this.background = background;
            this.transparent = transparent;
            this.keepAspectRatio = keepAspectRatio;
            paint.setColor(Color.BLACK);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(6f);
            paint.setStrokeCap(Paint.Cap.ROUND);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (!transparent) {
                canvas.drawColor(Color.WHITE);
            }
            if (background != null) {
                canvas.drawBitmap(background, null, backgroundBounds(), null);
            }
            canvas.drawPath(path, paint);
        }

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

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                path.moveTo(event.getX(), event.getY());
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                path.lineTo(event.getX(), event.getY());
            }
            invalidate();
            return true;
        }

        Bitmap toBitmap() {
            Bitmap bitmap = Bitmap.createBitmap(Math.max(1, getWidth()), Math.max(1, getHeight()), Bitmap.Config.ARGB_8888);
            draw(new Canvas(bitmap));
            return bitmap;
        }
    }
}
