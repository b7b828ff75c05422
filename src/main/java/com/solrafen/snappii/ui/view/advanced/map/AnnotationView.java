package com.solrafen.snappii.ui.view.advanced.map;

import android.content.Context;
import android.widget.LinearLayout;

import com.google.android.gms.maps.model.Marker;
import com.solrafen.snappii.ui.view.SClickable;
import com.solrafen.snappii.ui.view.SView;
import com.solrafen.snappii.values.SFormValue;

import java.util.List;

/**
 * The bubble of a pin: the map's annotation controls showing the pin's record; a tap on the
 * bubble opens the record, a tap on one of its buttons runs the button.
 */
public class AnnotationView extends LinearLayout {

    public interface Listener {
        void onClickAnnotationView(Marker marker);

        void onViewClick(SView view, SFormValue parentFormValue);
    }

    private final Marker marker;

    @SuppressWarnings("unchecked")
    public AnnotationView(Context context, Marker marker, List<SView> views, SFormValue formValue, Listener listener) {
        super(context);
        this.marker = marker;
        setOrientation(VERTICAL);
        setBackgroundColor(0xFFFFFFFF);
        for (SView view : views) {
            // Only controls whose id has a value in the record get one; the others keep what the
            // view already shows.
            if (formValue.getValueByControlId(view.getControlId()) != null) {
                view.setValue(formValue.getValueByControlId(view.getControlId()));
            }
            if (view instanceof SClickable) {
                ((SClickable) view).setSButtonClickListener(clicked -> listener.onViewClick(clicked, formValue));
            }
            addView((android.view.View) view);
        }
        // A tap anywhere on the bubble outside a button reports the pin.
        setOnClickListener(v -> listener.onClickAnnotationView(marker));
    }

    public Marker getMarker() {
        return marker;
    }
}
