/*
 * Stacks a control's view and an indeterminate spinner in one frame, so the spinner sits centred
 * over the view while it is shown. showLoadingIndicator toggles the spinner and disables the inner
 * view for that time. Value, id, listener and enabled calls are passed straight to the inner view,
 * while button clicks are re-reported with the wrapper as their source. getLinkedLabel looks among
 * the wrapper's siblings for the view whose id the control names as linked.
 */
package com.solrafen.snappii.ui.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.solrafen.snappii.config.controls.Control;
import com.solrafen.snappii.interfaces.SViewListener;
import com.solrafen.snappii.utils.ViewUtils;
import com.solrafen.snappii.values.SValue;

/**
 * Wraps the view of a control whose action takes a while (an invisible submit, a select, a
 * favorites lookup) and shows a spinner over it meanwhile; the view is disabled while it spins.
 */
public class SViewProgressWrapper<V extends SValue, VIEW extends View & SView<V>, C extends Control> extends FrameLayout
        implements SView<V>, SClickable {
    /**
     * The wrapped view; it is both an Android view and an SView, so it can be laid out here and
     * asked for its value.
     */
    private final VIEW view;
    private final C control;
    private ProgressBar progressBar;
    private SButtonListener sButtonClickListener;

    public SViewProgressWrapper(VIEW view, C control) {
        super(view.getContext());
        this.view = view;
        this.control = control;
        init();
    }

    protected void init() {
        // Added first, so the spinner added next is drawn above it; it fills the wrapper, so the
        // wrapper's size is the view's size.
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        progressBar = new ProgressBar(getContext());
        progressBar.setIndeterminate(true);
        progressBar.setVisibility(GONE);
        // Starts hidden and stays centred at its natural size over the view.
        addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        if (view instanceof SClickable) {
            // Clicks are reported as clicks of the wrapper, which is the view the container knows.
            ((SClickable) view).setSButtonClickListener(new SButtonListener() {
                @Override
                public void onViewClick(SView clicked) {
                    // The inner listener is set once in init, but it reads the field at click
                    // time, so a listener set later through setSButtonClickListener still gets the
                    // clicks.
                    if (sButtonClickListener != null) {
                        sButtonClickListener.onViewClick(SViewProgressWrapper.this);
                    }
                }
            });
        }
    }

    public C getControl() {
        return control;
    }

    public VIEW getView() {
        return view;
    }

    /**
     * Showing disables the inner view and hiding enables it again, so hiding also enables a view
     * that was disabled before the spinner showed.
     */
    public void showLoadingIndicator(boolean show) {
        progressBar.setVisibility(show ? VISIBLE : GONE);
        view.setEnabled(!show);
    }

    /**
     * The label linked to the control, found among the views beside this one; null if none.
     */
    public SView getLinkedLabel() {
        // With no linked id, or no ViewGroup parent (before the wrapper is attached), there is
        // nothing to search.
        String labelId = control.getLinkedControlId();
        ViewParent parent = getParent();
        if (labelId == null || !(parent instanceof ViewGroup)) {
            return null;
        }
        ViewGroup group = (ViewGroup) parent;
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            // Siblings are scanned in child order and the first SView whose control id matches is
            // returned.
            if (child instanceof SView && labelId.equals(((SView) child).getControlId())) {
                return (SView) child;
            }
        }
        return null;
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Both the frame and the inner view are switched, so the inner view's own enabled look
        // follows the wrapper.
        super.setEnabled(enabled);
        view.setEnabled(enabled);
    }

    @Override
    public V getValue() {
        return view.getValue();
    }

    @Override
    public void setValue(V value) {
        view.setValue(value);
    }

    @Override
    public String getControlId() {
        return view.getControlId();
    }

    @Override
    public void setControlId(String controlId) {
        view.setControlId(controlId);
    }

    @Override
    public void setSViewListener(SViewListener listener) {
        view.setSViewListener(listener);
    }

    @Override
    public void setSButtonClickListener(SButtonListener buttonClickListener) {
        // Only stored here; the forwarding listener made in init reads it on each click.
        this.sButtonClickListener = buttonClickListener;
    }

    @Override
    public boolean isViewEnabled() {
        return view.isViewEnabled();
    }

    @Override
    public void setViewEnabled(boolean enabled) {
        view.setViewEnabled(enabled);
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
