/*
 * Shows a PDF button whose top image tells whether its PDF is already in the download cache.
 * setValue stores the value and calls refresh, which sets the title, checks the cache file and
 * loads the matching image with Glide; clicks are passed to the button listener only while the
 * view is enabled.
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
import com.solrafen.snappii.interfaces.Refreshable;
import com.solrafen.snappii.interfaces.SViewListener;
import com.solrafen.snappii.storage.InternalStorageProvider;
import com.solrafen.snappii.ui.view.styled.SystemButton;
import com.solrafen.snappii.utils.ViewUtils;
import com.solrafen.snappii.values.SPdfButtonValue;

import org.apache.commons.lang3.StringUtils;

/**
 * View of a PDF button: its title, and the loaded or the not-loaded image as its PDF is in the
 * download cache or not. A click goes to the button listener.
 */
public class SPDFButtonView extends SystemButton implements SView<SPdfButtonValue>, SClickable, Refreshable, View.OnClickListener {
    private String controlId;
    private SPdfButtonValue value;
    private SButtonListener sButtonClickListener;

    public SPDFButtonView(Context context) {
        super(context);
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // A click with no listener set, or while disabled, is dropped.
        if (sButtonClickListener != null && isViewEnabled()) {
            sButtonClickListener.onViewClick(this);
        }
    }

    @Override
    public void refresh() {
        // Before any value is set, refresh does nothing, so it may be called at any time.
        if (value == null) {
            return;
        }
        setText(value.getTextValue());
        String url = value.getPdfUrl();
        // The same cache file the PDF listener opens or downloads into.
        boolean loaded = StringUtils.isNotBlank(url)
                && InternalStorageProvider.getInstance().getAppStorage().downloads().newCachedFile(url, "pdf", 2).exists();
        // The loaded image when the cache file exists, else the not-loaded one; a blank PDF URL
        // also counts as not loaded.
        String image = loaded ? value.getLoadedImageUrl() : value.getNotLoadedImageUrl();
        if (StringUtils.isBlank(image)) {
            // No image for this state clears any image left from an earlier refresh.
            setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            return;
        }
        Glide.with(getContext()).load(image).into(new CustomViewTarget<SPDFButtonView, Drawable>(this) {
            @Override
            protected void onResourceCleared(@Nullable Drawable placeholder) {
                // When Glide clears the request, the image is removed from the button as well.
                getView().setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }

            // On failure nothing changes and the button keeps its current drawables.
            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
            }

            @Override
            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                // The top slot puts the image above the title text.
                getView().setCompoundDrawablesWithIntrinsicBounds(null, resource, null, null);
            }
        });
    }

    @Override
    public SPdfButtonValue getValue() {
        return value;
    }

    @Override
    public void setValue(SPdfButtonValue value) {
        this.value = value;
        // Each new value redraws the title and the image at once.
        refresh();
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
