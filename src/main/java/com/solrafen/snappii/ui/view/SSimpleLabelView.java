/*
 * A label that scales a custom minimum height at each measure and fits its text into the given
 * area by finding the last line that fits in the height and ellipsizing from there.
 */
package com.solrafen.snappii.ui.view;

import android.content.Context;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.solrafen.snappii.ui.SnappiiContext;

public class SSimpleLabelView extends SBaseLabelView {

    /**
     * The minimum height before scaling, as given to setCustomMinHeight.
     */
    private int minHeight;

    public SSimpleLabelView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final float scale = ((SnappiiContext) getContext()).getSnappiiResources()
                .getScale();
        // Example: a minimum of 40 at scale 1.5 gives 60; it is set only when it differs, because
        // setMinHeight requests a new layout.
        final int newMinHeight = (int) (minHeight * scale);
        if (newMinHeight != getMinHeight()) {
            setMinHeight(newMinHeight);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void applyTransformation(int availableWidth, int availableHeight) {

        CharSequence currentText = this.getText();
        float currentTextSize = getTextSize();
        // With no text, no room or a zero text size there is nothing to fit.
        if (currentText == null || currentText.length() == 0 ||
                availableHeight <= 0 || availableWidth <= 0 ||
                currentTextSize == 0) {
            return;
        }

        CharSequence newText = currentText;
        // The text is transformed first, so the layout measures what is actually drawn.
        if (getTransformationMethod() != null) {
            newText = getTransformationMethod().getTransformation(currentText, this);
        }

        TextPaint textPaint = new TextPaint(getPaint());

        StaticLayout layout = createStaticLayout(newText, textPaint, availableWidth, currentTextSize);

        //Make sure that there is fit in the height
        int totalTextHeight = layout.getHeight();
        int endLine = totalTextHeight > 0 && totalTextHeight > availableHeight ?
                layout.getLineForVertical(availableHeight) : 0;

        //Do Ellipsizing
        ellipsizeText(endLine, newText, layout, availableWidth, textPaint);
    }

    @Override
    public void setCustomMinHeight(int minHeight) {
        this.minHeight = minHeight;
    }
}
