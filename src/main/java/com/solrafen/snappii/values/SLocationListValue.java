/*
 * Holds a list of locations and shows them on the map view as red markers titled by each
 * location's description. Tapping a marker's info window opens a maps directions URL from the
 * device's current location to that marker. Clones share the same location list.
 */
package com.solrafen.snappii.values;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.snappii_corp.equipment_inventory_app.R;
import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.ui.view.MapView;

import java.util.ArrayList;
import java.util.List;

public class SLocationListValue extends SValue implements MapView.MapData {

    private static final long serialVersionUID = -8003211653296881860L;

    private List<SLocationValue> data;

    protected final void copyTo(SLocationListValue valueTo) {
        super.copyTo(valueTo);
        // The list reference is shared, so adding to a clone's list also changes the source's
        // list.
        valueTo.data = data;
    }

    public SLocationListValue() {
    }

    public SLocationListValue(String controlId) {
        super(controlId);
    }

    public List<SLocationValue> getData() {
        return data;
    }

    public void setData(List<SLocationValue> data) {
        this.data = data;
    }

    @Override
    public SLocationListValue clone(String controlId) {
        SLocationListValue locationListValue = new SLocationListValue();
        copyTo(locationListValue);
        locationListValue.setControlId(controlId);
        return locationListValue;
    }

    @Override
    public List<MarkerOptions> getMarkerOptions() {
        List<MarkerOptions> markers = new ArrayList<MarkerOptions>();
        // A null list yields no markers rather than failing.
        if (data != null) {
            for (SLocationValue location : data) {
                markers.add(new MarkerOptions().position(location.toLatLng())
                        .title(location.getDescription())
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.map_marker_red)));
            }
        }

        return markers;
    }

    @Override
    public GoogleMap.OnInfoWindowClickListener getOnInfoWindowClickListener(final Context context) {
        return new GoogleMap.OnInfoWindowClickListener() {

            @Override
            public void onInfoWindowClick(Marker marker) {
                Location currentLocation = SnappiiApplication.getInstance().getLocation();
                // Directions open only when a current location is known and both its latitude and
                // its longitude differ from the marker's; a match on either coordinate alone skips
                // the intent.
                if (currentLocation != null && currentLocation.getLatitude() != marker.getPosition().latitude
                        && currentLocation.getLongitude() != marker.getPosition().longitude) {
                    String saddr = currentLocation.getLatitude() + "," + currentLocation.getLongitude();
                    String daddr = marker.getPosition().latitude + "," + marker.getPosition().longitude;
                    // Start and destination are each written as "lat,lng", for example 40.0,-74.0,
                    // using the default string form of the doubles.
                    String url = "http://maps.google.com/maps?saddr=" + saddr + "&daddr=" + daddr;

                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    // The intent is started with the context passed in when the listener was
                    // created.
                    context.startActivity(intent);
                }
            }
        };
    }

}
