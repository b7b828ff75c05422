/*
 * Displays the picture of an image control. createView sets the id and the control's scale type,
 * and setValue loads the value's path into this view with Glide. The last path is kept, so a value
 * with the same path does not reload. A null or blank path cancels any load and empties the view.
 * The view listener is ignored, because nothing in this view changes its value.
 */
package com.solrafen.snappii.ui.view;

import android.content.Context;

import androidx.appcompat.widget.AppCompatImageView;

import com.bumptech.glide.Glide;
import com.solrafen.snappii.config.controls.Image;
import com.solrafen.snappii.interfaces.SViewListener;
import com.solrafen.snappii.utils.ViewUtils;
import com.solrafen.snappii.values.SImageValue;

import org.apache.commons.lang3.StringUtils;

/**
 * View of an image control: loads the picture at the value's path, scaled as the control says.
 */
public class SImageView extends AppCompatImageView implements SView<SImageValue> {
    private String controlId;
    private SImageValue value;
    /**
     * Path last handed to Glide, or null; setValue compares new paths against it.
     */
    private String path;

    public SImageView(Context context) {
        super(context);
    }

    public static SImageView createView(Context context, Image control) {
        SImageView view = new SImageView(context);
        view.setControlId(control.getControlId());
        view.setScaleType(control.getImageScaleType().getScaleType());
        return view;
    }

    @Override
    public SImageValue getValue() {
        return value;
    }

    @Override
    public void setValue(SImageValue value) {
        // The value is stored even when its path is unchanged, so getValue returns the latest
        // object.
        this.value = value;
        String newPath = value != null ? value.getPath() : null;
        // Two nulls count as equal, so a second null value returns here without clearing again.
        if (StringUtils.equals(newPath, path)) {
            return;
        }
        path = newPath;
        if (StringUtils.isBlank(newPath)) {
            // Clearing cancels a pending load, so it cannot place a picture after the view has
            // been emptied.
            Glide.with(getContext()).clear(this);
            // Also removes a drawable that was set outside Glide.
            setImageDrawable(null);
        } else {
            Glide.with(getContext()).load(newPath).into(this);
        }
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
        // An image has no value the user changes.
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
