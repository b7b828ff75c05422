/*
 * Builds a nested form's child views in a single frame layout and keeps them in one flat list for
 * lookups. init joins the controls of all pages in page order. bindContent then gives the form
 * value a fresh control value for any control that lacks one, makes a view for each control the
 * factory can build, and places it with the frame size spec. Finally it binds them all through
 * onPageCreated. Every control sits on the one layout, so the same list serves as both the
 * attached views and the page views.
 */
package com.solrafen.snappii.ui.view.form;

import android.content.Context;
import android.view.ViewGroup;

import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.config.controls.Control;
import com.solrafen.snappii.config.controls.SnappiiPage;
import com.solrafen.snappii.network.NewSnappiiRequestor;
import com.solrafen.snappii.ui.view.LayoutBuilder;
import com.solrafen.snappii.ui.view.RadioInputManager;
import com.solrafen.snappii.ui.view.SView;
import com.solrafen.snappii.ui.view.SViewFactory;
import com.solrafen.snappii.values.SFormValue;
import com.solrafen.snappii.values.SValueFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * A form framed inside another form: its controls laid out in its frame, its value kept in its
 * own form value inside the outer one, its clicks handed to the outer form.
 */
public class ContainerView extends AbstractContainerView<Control, SFormValue> {
    /**
     * Views made by the last bindContent, in control order; cleared and refilled on each bind.
     */
    private final List<SView> views = new ArrayList<>();
    /**
     * Controls of every page joined in page order; a control with no page list leaves this empty.
     */
    private final List<Control> controls = new ArrayList<>();

    public ContainerView(Context context) {
        super(context);
    }

    @Override
    public void init(Control control, double scale) {
        super.init(control, scale);
        controls.clear();
        if (control.getPages() != null) {
            for (SnappiiPage page : control.getPages()) {
                controls.addAll(page.getControls());
            }
        }
    }

    @Override
    public void bindContent(SFormValue value) {
        // The old children and their list are cleared first, so a second setValue does not leave
        // duplicate views.
        removeAllViews();
        views.clear();
        LayoutBuilder layoutBuilder = SnappiiApplication.getInstance().getAppModule().getLayoutBuilder();
        ViewGroup layout = layoutBuilder.createLayout(getContext());
        SViewFactory factory = new SViewFactory(getContext(), NewSnappiiRequestor.getSharedInstance());
        for (Control control : controls) {
            // Only missing entries are filled, so values already in the form value are kept.
            if (value.getValueByControlId(control.getControlId()) == null) {
                value.addControlValue(SValueFactory.createControlValue(control, value.getDatasourceItem(), false, value));
            }
            SView view = factory.createView(control, value);
            // The factory may return null for a control it has no view for; that control keeps its
            // value but gets no view.
            if (view != null) {
                layoutBuilder.addView(layout, view, control, LayoutBuilder.SIZE_FRAME);
                views.add(view);
            }
        }
        addView(layout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Every view is both attached and on the page, hence the same list twice.
        onPageCreated(views, views);
    }

    public void updateRadioInputValue(String groupId, String controlId, boolean checked) {
        // Works on this container's current value and attached views, so it needs setValue to have
        // run.
        RadioInputManager.updateRadioInputValue(getValue(), getVisibleViews(), groupId, controlId, checked);
    }

    @Override
    List<SView> getVisibleViews() {
        return views;
    }

    @Override
    SView getVisibleViewById(String controlId) {
        for (SView view : views) {
            // Compared with equals on the argument, so controlId must not be null; views whose id
            // is null never match.
            if (controlId.equals(view.getControlId())) {
                return view;
            }
        }
        return null;
    }

    @Override
    List<Control> getAllVisibleControls() {
        return controls;
    }
}
