/*
 * Builds the bubble for a tapped pin. For each annotation control of the map control, it makes a
 * value from the record's datasource item, adds it to the record's form value, and has the view
 * factory build that control's view from the form value. Controls whose view comes back null are
 * left out. The remaining views, the marker and the shared listener go into a new AnnotationView.
 */
package com.solrafen.snappii.ui.view.advanced.map;

import android.content.Context;

import com.google.android.gms.maps.model.Marker;
import com.solrafen.snappii.config.Config;
import com.solrafen.snappii.config.controls.AdvancedMapControl;
import com.solrafen.snappii.config.controls.Control;
import com.solrafen.snappii.ui.view.SView;
import com.solrafen.snappii.ui.view.SViewFactory;
import com.solrafen.snappii.values.SFormValue;
import com.solrafen.snappii.values.SValueFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * Makes the bubble of a pin from the map's annotation controls, their values taken from the pin's
 * record.
 */
public class AnnotationViewFactory {
    private final Context context;
    /**
     * The map control whose annotation controls make up every bubble this factory builds.
     */
    private final AdvancedMapControl control;
    private final Config config;
    private final SViewFactory viewFactory;
    private final AnnotationView.Listener listener;

    public AnnotationViewFactory(Context context, AdvancedMapControl control, Config config, SViewFactory viewFactory,
                                 AnnotationView.Listener listener) {
        this.context = context;
        this.control = control;
        this.config = config;
        this.viewFactory = viewFactory;
        this.listener = listener;
    }

    public AnnotationView create(Marker marker, SFormValue formValue) {
        List<SView> views = new ArrayList<>();
        for (Control annotationControl : control.getAnnotationControls()) {
            // The value is added before createView so the view is built with it, and so
            // AnnotationView finds it by control id afterwards; the passed form value is changed
            // by this call.
            formValue.addControlValue(SValueFactory.createControlValue(annotationControl, formValue.getDatasourceItem()));
            SView view = viewFactory.createView(annotationControl, formValue);
            if (view != null) {
                views.add(view);
            }
        }
        return new AnnotationView(context, marker, views, formValue, listener);
    }
}
