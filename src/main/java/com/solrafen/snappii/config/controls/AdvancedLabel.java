/*
 * Holds the content and look of a styled text control, and the data field it is bound to through
 * HasFieldId. Most settings can only be written through setters. The text, the text theme and the
 * field id can also be read back.
 */
package com.solrafen.snappii.config.controls;

import com.solrafen.snappii.config.FieldId;
import com.solrafen.snappii.config.themes.BackgroundLabelTheme;
import com.solrafen.snappii.config.themes.TextLabelTheme;

/**
 * A styled text; built by Gson through AdvancedLabelTypeAdapter.
 */
public class AdvancedLabel extends SnappiiButton implements HasFieldId {
    private String text;
    private int lines;
    private boolean autoHeight;
    private boolean html;
    private boolean autoShrink;
    private boolean autoLink;
    private int alignment;
    /**
     * Starts at 1, so a label whose definition never sets alpha keeps 1 rather than Java's default
     * of 0.
     */
    private double alpha = 1;
    private TextLabelTheme textLabelTheme;
    private BackgroundLabelTheme backgroundLabelTheme;
    /**
     * Starts as FieldId.EMPTY rather than null, so getFieldId returns EMPTY for a label bound to
     * no field, unless setFieldId was given null.
     */
    private FieldId fieldId = FieldId.EMPTY;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setLines(int lines) {
        this.lines = lines;
    }

    public void setAutoHeight(boolean autoHeight) {
        this.autoHeight = autoHeight;
    }

    public void setHtml(boolean html) {
        this.html = html;
    }

    public void setAutoShrink(boolean autoShrink) {
        this.autoShrink = autoShrink;
    }

    public void setAutoLink(boolean autoLink) {
        this.autoLink = autoLink;
    }

    public void setAlignment(int alignment) {
        this.alignment = alignment;
    }

    public void setAlpha(double alpha) {
        this.alpha = alpha;
    }

    public TextLabelTheme getTextLabelTheme() {
        return textLabelTheme;
    }

    public void setTextLabelTheme(TextLabelTheme textLabelTheme) {
        this.textLabelTheme = textLabelTheme;
    }

    public void setBackgroundLabelTheme(BackgroundLabelTheme backgroundLabelTheme) {
        this.backgroundLabelTheme = backgroundLabelTheme;
    }

    public FieldId getFieldId() {
        return fieldId;
    }

    public void setFieldId(FieldId fieldId) {
        this.fieldId = fieldId;
    }
}
