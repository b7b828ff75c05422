/*
 * Lays out one form page. It is a vertically scrolling view that holds a single layout from the
 * LayoutBuilder; addView places each SView in it by its control's frame and size spec and records
 * it. getViews returns the recorded views in the order they were added.
 */
package com.solrafen.snappii.ui.view.form;

import android.content.Context;
import android.view.ViewGroup;

import com.solrafen.snappii.config.controls.Control;
import com.solrafen.snappii.ui.view.LayoutBuilder;
import com.solrafen.snappii.ui.view.LockableScrollView;
import com.solrafen.snappii.ui.view.SView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One page of a form: the views of the page's controls at their frames, scrolled vertically.
 */
public class FormLayout extends LockableScrollView {
    private final LayoutBuilder layoutBuilder;
    private final ViewGroup layout;
    private final List<SView> views = new ArrayList<>();

    public FormLayout(Context context, LayoutBuilder layoutBuilder) {
        super(context);
        this.layoutBuilder = layoutBuilder;
        // Lets the inner layout stretch to the scroll view's height when the page is shorter than
        // the screen.
        setFillViewport(true);
        layout = layoutBuilder.createLayout(context);
        addView(layout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void addView(SView view, Control control, int sizeSpec) {
        layoutBuilder.addView(layout, view, control, sizeSpec);
        views.add(view);
    }

    public List<SView> getViews() {
        // A read-only wrapper over the live list: callers cannot add to it, but later addView
        // calls still show through it.
        return Collections.unmodifiableList(views);
    }
}
