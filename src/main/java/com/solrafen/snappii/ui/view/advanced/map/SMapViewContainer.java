/*
 * Hosts a MapView that fills the container and shows the tapped pin's bubble on top of it.
 * Attaching runs the map view's create and resume and requests the map. When the map arrives, it
 * is kept, marker taps show the bubble and notify the listener, map taps hide the bubble, and the
 * map is handed to the advanced map view. Detaching pauses and destroys the map view and drops the
 * map. setAdvancedMapView has to be called before the map is ready, since the ready callback and
 * showAnnotationView use it without a null check.
 */
package com.solrafen.snappii.ui.view.advanced.map;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Marker;
import com.solrafen.snappii.values.SFormValue;

/**
 * Holds Google's map view (Play services draw it) and, above it, the bubble of the tapped pin.
 * The map view lives while the container is attached; once the map is ready the map view is told.
 */
public class SMapViewContainer extends FrameLayout {

    public interface OnMapContainerListener {
        void onMarkerClick(Marker marker);
    }

    private final AnnotationViewFactory annotationViewFactory;
    private final MapView mapView;
    /**
     * Null until the map is ready and again after detach, so getGoogleMap returns null at those
     * times.
     */
    private GoogleMap googleMap;
    private AdvancedMapView advancedMapView;
    private OnMapContainerListener listener;
    private AnnotationView annotationView;
    /**
     * Stays zero until setMarkerHeight is called, which leaves the bubble exactly centered.
     */
    private int markerHeight;

    public SMapViewContainer(Context context, AnnotationViewFactory annotationViewFactory) {
        super(context);
        this.annotationViewFactory = annotationViewFactory;
        mapView = new MapView(context);
        addView(mapView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setAdvancedMapView(AdvancedMapView advancedMapView) {
        this.advancedMapView = advancedMapView;
    }

    public void setMapContainerListener(OnMapContainerListener listener) {
        this.listener = listener;
    }

    /** The pin's height: the bubble shows above it. */
    public void setMarkerHeight(int markerHeight) {
        this.markerHeight = markerHeight;
    }

    public GoogleMap getGoogleMap() {
        return googleMap;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Passing null to onCreate means no saved map state is restored.
        mapView.onCreate(null);
        mapView.onResume();
        mapView.getMapAsync(map -> {
            googleMap = map;
            map.setOnMarkerClickListener(marker -> {
                showAnnotationView(marker);
                if (listener != null) {
                    listener.onMarkerClick(marker);
                }
                // Returning false keeps the map's default marker handling, which moves the camera
                // to the marker and shows its info window, alongside the bubble.
                return false;
            });
            map.setOnMapClickListener(point -> hideAnnotationView());
            advancedMapView.mapCreated(map);
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        mapView.onPause();
        mapView.onDestroy();
        googleMap = null;
        super.onDetachedFromWindow();
    }

    /** The bubble of the pin's record; none for a pin without one (the position, a search area). */
    private void showAnnotationView(Marker marker) {
        // The old bubble is removed first, so at most one bubble is shown, and a pin without a
        // record still clears it.
        hideAnnotationView();
        SFormValue formValue = advancedMapView.getAnnotationFormValue(marker.getId());
        if (formValue == null || advancedMapView.advancedMapControl.getAnnotationControls().isEmpty()) {
            return;
        }
        annotationView = annotationViewFactory.create(marker, formValue);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        // In a FrameLayout, center gravity with a bottom margin raises the child by that margin;
        // for a pin 40 px tall the bubble's center sits 80 px above the container's center, so it
        // lands over the pin only while the pin is centered.
        params.bottomMargin = markerHeight * 2;
        addView(annotationView, params);
    }

    public void hideAnnotationView() {
        if (annotationView != null) {
            removeView(annotationView);
            annotationView = null;
        }
    }
}
