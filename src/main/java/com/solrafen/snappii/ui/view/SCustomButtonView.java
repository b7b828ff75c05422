/*
 * Shows a control's value as a button: setValue puts the value's text in as the title and, for a
 * file value, loads that file's picture with Glide as the drawable above the title. The last image
 * path is kept, so a repeated value with the same path starts no new load, and a blank path
 * removes the drawable. A tap goes to the button listener only while the view is enabled. The
 * view-change listener is ignored, because nothing in this view changes its value.
 */
package com.solrafen.snappii.ui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.solrafen.snappii.config.controls.Control;
import com.solrafen.snappii.interfaces.SViewListener;
import com.solrafen.snappii.ui.view.styled.SystemButton;
import com.solrafen.snappii.utils.ViewUtils;
import com.solrafen.snappii.values.SFileValue;
import com.solrafen.snappii.values.SValue;

import org.apache.commons.lang3.StringUtils;

/**
 * View of a button control: the value's text as title and its image above it. A click goes to
 * the button listener, which picks the button's action.
 */
public class SCustomButtonView<V extends SValue, C extends Control> extends SystemButton
        implements SView<V>, SClickable, View.OnClickListener {
    /**
     * The control this view was built from. Its id seeds controlId, which setControlId can later
     * replace without touching the control.
     */
    private final C control;
    private String controlId;
    private V value;
    /**
     * Path of the picture shown or being loaded, or null when there is none. showImage compares
     * against it to skip repeated loads.
     */
    private String imagePath;
    /**
     * Set through setSButtonClickListener; while it is null, taps do nothing.
     */
    private SButtonListener sButtonClickListener;

    public SCustomButtonView(Context context, C control) {
        super(context);
        this.control = control;
        this.controlId = control.getControlId();
        // The view is its own click listener, so every tap goes through onClick.
        setOnClickListener(this);
    }

    public C getControl() {
        return control;
    }

    @Override
    public void onClick(View v) {
        // A tap before a listener is set, or while the button is disabled, is dropped.
        if (sButtonClickListener != null && isViewEnabled()) {
            sButtonClickListener.onViewClick(this);
        }
    }

    @Override
    public V getValue() {
        return value;
    }

    @Override
    public void setValue(V value) {
        this.value = value;
        // Any value supplies its text here, not only a file value; a null value empties the title.
        setText(value != null ? value.getTextValue() : null);
        // Only an SFileValue carries a picture; any other value, or null, passes null so the
        // current picture is removed.
        showImage(value instanceof SFileValue ? ((SFileValue) value).getPath() : null);
    }

    private void showImage(String path) {
        // StringUtils.equals treats two nulls as equal. For example, two setValue calls with the
        // path "/a.png" start only one Glide load, and clearing twice does nothing the second
        // time.
        if (StringUtils.equals(path, imagePath)) {
            return;
        }
        // Recorded before the load starts, so a second call with the same path made during the
        // load is skipped.
        imagePath = path;
        if (StringUtils.isBlank(path)) {
            setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            return;
        }
        // The target binds the request to this button, and the loaded drawable is placed in the
        // top slot, above the title.
        Glide.with(getContext()).load(path).into(new CustomViewTarget<SCustomButtonView<V, C>, Drawable>(this) {
            @Override
            protected void onResourceCleared(@Nullable Drawable placeholder) {
                // When Glide releases the drawable, it is taken off the button so the released
                // image is not drawn again.
                getView().setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
            }

            @Override
            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                getView().setCompoundDrawablesWithIntrinsicBounds(null, resource, null, null);
            }
        });
    }

    @Override
    public String getControlId() {
        return controlId;
    }

    @Override
    public void setControlId(String controlId) {
        // Replaces only the stored id; the control keeps its own id.
        this.controlId = controlId;
    }

    @Override
    public void setSViewListener(SViewListener listener) {
        // A button has no value the user changes.
    }

    @Override
    public void setSButtonClickListener(SButtonListener buttonClickListener) {
        this.sButtonClickListener = buttonClickListener;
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
