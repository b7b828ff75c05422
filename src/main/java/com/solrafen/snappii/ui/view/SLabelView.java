/*
 * Builds a text label from a Label definition and shows a value's text in it. createView applies
 * the colour, a font size that an SnappiiContext may adjust, the custom typeface and style, and
 * the combined horizontal and vertical alignment. It then shows the definition's own text, which
 * setValue later replaces with the value's text.
 */
package com.solrafen.snappii.ui.view;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;

import com.solrafen.snappii.config.controls.Label;
import com.solrafen.snappii.interfaces.SViewListener;
import com.solrafen.snappii.ui.SnappiiContext;
import com.solrafen.snappii.utils.StylingUtils;
import com.solrafen.snappii.utils.ViewUtils;
import com.solrafen.snappii.values.SValue;

/**
 * View of a label: shows the text of its value in the label's colour, size and font.
 */
public class SLabelView extends SSimpleLabelView implements SView<SValue> {
    private String controlId;
    private SValue value;
    /**
     * DUMMY rather than null, so a listener is always present.
     */
    private SViewListener sViewListener = SViewListener.DUMMY;

    public SLabelView(Context context) {
        super(context);
    }

    public static SLabelView createView(Context context, Label label) {
        SLabelView view = new SLabelView(context);
        view.setControlId(label.getControlId());
        view.setTextColor(label.getColor());
        // The size is applied with COMPLEX_UNIT_PX, so it is treated as pixels with no sp scaling
        // here.
        float fontSize = (float) label.getFontSize();
        if (context instanceof SnappiiContext) {
            // Only an SnappiiContext adjusts the size; any other context uses the definition's
            // number as it is.
            fontSize = ((SnappiiContext) context).getFontSize(fontSize);
        }
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        view.setTypeface(StylingUtils.getTypeFaceOneOf(label.getCustomFontName()),
                StylingUtils.getStyleByName(label.getCustomFontStyle()));
        // The two alignments are OR'd together. For example, "right" and "bottom" give END|BOTTOM.
        // A null or unknown part adds NO_GRAVITY, which is 0, so it has no effect.
        view.setGravity(getGravity(label.getTextAlignment()) | getGravity(label.getVerticalAlign()));
        // The definition's text stays shown until setValue replaces it.
        view.setText(label.getText());
        return view;
    }

    /**
     * Gravity of an alignment of the definition ("left", "center", "right", "top", "middle",
     * "bottom"); none for anything else.
     */
    static int getGravity(String alignment) {
        if (alignment == null) {
            return Gravity.NO_GRAVITY;
        }
        // Lowercased first, so "Center" and "CENTER" also match.
        switch (alignment.toLowerCase()) {
            case "left":
                return Gravity.START;
            case "center":
                // Horizontal centering only; the vertical part comes from the other alignment.
                return Gravity.CENTER_HORIZONTAL;
            case "right":
                return Gravity.END;
            case "top":
                return Gravity.TOP;
            case "middle":
                return Gravity.CENTER_VERTICAL;
            case "bottom":
                return Gravity.BOTTOM;
            default:
                return Gravity.NO_GRAVITY;
        }
    }

    @Override
    public SValue getValue() {
        return value;
    }

    @Override
    public void setValue(SValue value) {
        this.value = value;
        // A null value empties the label, including the definition's text.
        setText(value != null ? value.getTextValue() : null);
    }

    @Override
    public String getControlId() {
        return controlId;
    }

    @Override
    public void setControlId(String controlId) {
        this.controlId = controlId;
    }

    @Override
    public void setSViewListener(SViewListener listener) {
        // A null listener is replaced by DUMMY.
        sViewListener = listener != null ? listener : SViewListener.DUMMY;
    }

    @Override
    public boolean isViewEnabled() {
        return isEnabled();
    }

    @Override
    public void setViewEnabled(boolean enabled) {
        setEnabled(enabled);
    }

    @Override
    public boolean isVisible() {
        return ViewUtils.isVisible(this);
    }

    @Override
    public void setVisible(boolean visible) {
        ViewUtils.setVisible(this, visible);
    }
}
