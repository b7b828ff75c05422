/*
 * Holds how a label looks and what it shows: its colour, font size and alignment strings, plus
 * either fixed text or the id of a field to read text from. Each value is set on its own through a
 * setter after construction. Nothing here checks the values or chooses between text and
 * textFieldId.
 */
package com.solrafen.snappii.config.controls;

import com.solrafen.snappii.config.FieldId;

/**
 * A text on the page, fixed or taken from a field of the current record.
 */
public class Label extends SnappiiButton {
    private int color;
    private double fontSize;
    private String text;
    /**
     * Starts as FieldId.EMPTY, so getTextFieldId returns EMPTY rather than null until a field is
     * set.
     */
    private FieldId textFieldId = FieldId.EMPTY;
    private String textAlignment;
    private String verticalAlign;
    /**
     * dataSourceId starts at 0 and forButton at false; dataSourceId has a setter but no getter
     * here.
     */
    private int dataSourceId;
    private boolean forButton;

    public Label() {
    }

    public Label(SnappiiButton button) {
        super(button);
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setFontSize(double fontSize) {
        this.fontSize = fontSize;
    }

    public int getColor() {
        return color;
    }

    public double getFontSize() {
        return fontSize;
    }

    public String getTextAlignment() {
        return textAlignment;
    }

    public String getVerticalAlign() {
        return verticalAlign;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public FieldId getTextFieldId() {
        return textFieldId;
    }

    public void setTextFieldId(FieldId textFieldId) {
        this.textFieldId = textFieldId;
    }

    public void setTextAlignment(String textAlignment) {
        this.textAlignment = textAlignment;
    }

    public void setVerticalAlign(String verticalAlign) {
        this.verticalAlign = verticalAlign;
    }

    public void setDataSourceId(int dataSourceId) {
        this.dataSourceId = dataSourceId;
    }

    public void setForButton(boolean forButton) {
        this.forButton = forButton;
    }

    public boolean isForButton() {
        return forButton;
    }
}
