package com.solrafen.snappii.ui.view;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Label that fits its text into its frame: once laid out, text taller than the frame is cut at
 * the last line that fits and ends with an ellipsis.
 */
public abstract class SBaseLabelView extends AppCompatTextView {
    // Set while the label puts in its own shortened text, so that does not start another pass.
    private boolean transforming;

    public SBaseLabelView(Context context) {
        super(context);
    }

    /**
     * Fits the current text into the given inner size.
     */
    protected abstract void applyTransformation(int availableWidth, int availableHeight);

    /**
     * Minimum height in unscaled units of the definition.
     */
    public abstract void setCustomMinHeight(int minHeight);

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Only a changed frame is fitted again. The flag stops the setText in ellipsizeText, which
        // asks for a new layout, from starting another pass.
        if (changed && !transforming) {
            // The inner size is the frame less the compound padding, which includes any drawables.
            // For example, a 200 px frame with 10 px on each side gives 180.
            applyTransformation(right - left - getCompoundPaddingLeft() - getCompoundPaddingRight(),
                    bottom - top - getCompoundPaddingTop() - getCompoundPaddingBottom());
        }
    }

    protected StaticLayout createStaticLayout(CharSequence text, TextPaint paint, int width, float textSize) {
        // This sets the size on the caller's paint itself, so that paint keeps this size
        // afterwards.
        paint.setTextSize(textSize);
        return StaticLayout.Builder.obtain(text, 0, text.length(), paint, width)
                .setAlignment(Layout.Alignment.ALIGN_NORMAL)
                .setLineSpacing(getLineSpacingExtra(), getLineSpacingMultiplier())
                .setIncludePad(getIncludeFontPadding())
                .build();
    }

    /**
     * Keeps the lines before endLine and ends the last kept line with an ellipsis. An endLine of 0
     * means the text fits, and it is left as it is.
     */
    protected void ellipsizeText(int endLine, CharSequence text, StaticLayout layout, int width, TextPaint paint) {
        // A negative endLine is also treated as "fits".
        if (endLine <= 0) {
            return;
        }
        // Line endLine - 1 is the last kept line. Everything from its start to the end of the text
        // is squeezed into one line's width.
        int lastLineStart = layout.getLineStart(endLine - 1);
        CharSequence lastLine = text.subSequence(lastLineStart, text.length());
        CharSequence fitted = TextUtils.ellipsize(lastLine, paint, width, TextUtils.TruncateAt.END);
        transforming = true;
        try {
            setText(TextUtils.concat(text.subSequence(0, lastLineStart), fitted));
        } finally {
            transforming = false;
        }
    }
}
