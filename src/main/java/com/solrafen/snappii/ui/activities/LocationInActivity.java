/*
 * Lets the user pick a point on a map and returns it as the activity result. The MapView is built
 * in code with an OK button laid over it. The map is configured only once getMapAsync delivers it;
 * from then on, taps create or move a single marker. The activity forwards its lifecycle calls to
 * the MapView, which needs them to draw and to keep its state.
 */
package com.solrafen.snappii.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Button;
import android.widget.FrameLayout;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.solrafen.snappii.utils.Utils;

/**
 * Picks a location on a map: a tap sets the marker, "OK" returns its "latitude" and "longitude".
 * The extras latitude/longitude place the first marker, mapType sets the GoogleMap map type.
 */
public class LocationInActivity extends Activity {
    private MapView mapView;
    /**
     * Null until a start point was given or the map was tapped. finishWithLocation treats null as
     * nothing picked.
     */
    private Marker marker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout layout = new FrameLayout(this);
        mapView = new MapView(this);
        // The MapView gets the saved state here and the later lifecycle calls below so that it can
        // restore and render itself.
        mapView.onCreate(savedInstanceState);
        layout.addView(mapView);
        Button done = new Button(this);
        done.setText(Utils.getLocalString("okButton", "OK"));
        done.setOnClickListener(v -> finishWithLocation());
        layout.addView(done, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        setContentView(layout);
        mapView.getMapAsync(this::onMapReady);
    }

    private void onMapReady(GoogleMap map) {
        Intent intent = getIntent();
        if (intent.hasExtra("mapType")) {
            map.setMapType(intent.getIntExtra("mapType", GoogleMap.MAP_TYPE_NORMAL));
        }
        // Both coordinates must be present. With only one of them, the map opens with no marker.
        if (intent.hasExtra("latitude") && intent.hasExtra("longitude")) {
            LatLng start = new LatLng(intent.getDoubleExtra("latitude", 0), intent.getDoubleExtra("longitude", 0));
            marker = map.addMarker(new MarkerOptions().position(start));
            // Zoom level 15 centers the camera closely on the starting marker.
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(start, 15));
        }
        map.setOnMapClickListener(latLng -> {
            // At most one marker exists: the first tap creates it when no start point was given,
            // and every later tap moves it.
            if (marker == null) {
                marker = map.addMarker(new MarkerOptions().position(latLng));
            } else {
                marker.setPosition(latLng);
            }
        });
    }

    private void finishWithLocation() {
        if (marker == null) {
            // Pressing OK with no marker returns a cancelled result rather than a made-up
            // coordinate.
            setResult(RESULT_CANCELED);
        } else {
            Intent data = new Intent();
            data.putExtra("latitude", marker.getPosition().latitude);
            data.putExtra("longitude", marker.getPosition().longitude);
            setResult(RESULT_OK, data);
        }
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        mapView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        mapView.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }
}
