/*
 * Holds a list of businesses alongside a query string and exposes them to the map view as markers.
 * The query is kept in the base class's text value rather than in a separate field.
 * getMarkerOptions turns each business into a red marker titled by its name. The info-window
 * listener maps a tapped marker back to a business by that title, wraps it in a form value and
 * pushes a nearby-item form. Clones share the same business list.
 */
package com.solrafen.snappii.values;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.snappii_corp.equipment_inventory_app.R;
import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.config.controls.Business;
import com.solrafen.snappii.navigation.NavigationAction;
import com.solrafen.snappii.ui.view.MapView;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class SBusinessListValue extends SValue implements MapView.MapData {

    private static final long serialVersionUID = -6503228849439112522L;

    private List<Business> data;

    /**
     * Copies the list reference, not its elements, so a clone and its source see the same business
     * list.
     */
    protected final void copyTo(SBusinessListValue valueTo) {
        super.copyTo(valueTo);
        valueTo.data = data;
    }

    public String getQuery() {
        return getTextValue();
    }

    public void setQuery(String query) {
        setTextValue(query);
    }

    public List<Business> getData() {
        return data;
    }

    public void setData(List<Business> data) {
        this.data = data;
    }

    @Override
    public List<MarkerOptions> getMarkerOptions() {
        List<MarkerOptions> result = new ArrayList<MarkerOptions>();
        if (data != null) {
            for (Business business : data) {
                // Only the first address is used; each business must have at least one address, or
                // get(0) throws.
                LatLng position = new LatLng(business.getAddresses().get(0).getLatitude(),
                        business.getAddresses().get(0).getLongitude());
                MarkerOptions options = new MarkerOptions()
                        .position(position)
                        .title(business.getName())
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.map_marker_red));
                // A blank description is left off, so the marker gets no snippet rather than an
                // empty one.
                if (StringUtils.isNotBlank(business.getDescription())) {
                    options.snippet(business.getDescription());
                }
                result.add(options);
            }
        }
        return result;
    }

    @Override
    public GoogleMap.OnInfoWindowClickListener getOnInfoWindowClickListener(final Context context) {
        return new GoogleMap.OnInfoWindowClickListener() {

            @Override
            public void onInfoWindowClick(Marker marker) {
                if (data == null) {
                    return;
                }
                Business selectedBusiness = null;
                // Matching compares the business name with the marker title; because the loop has
                // no break, the last business sharing that name is the one chosen.
                for (Business business : data) {
                    if (business.getName().equals(marker.getTitle())) {
                        selectedBusiness = business;
                    }
                }
                if (selectedBusiness == null) {
                    return;
                }
                // The selected business is wrapped under fixed ids, "nearby-item" inside
                // "nearby-item-wrapper", before being pushed as a new form.
                SBusinessValue businessValue = new SBusinessValue();
                businessValue.setControlId("nearby-item");
                businessValue.setBusiness(selectedBusiness);

                SFormValue formValue = new SFormValue("nearby-item-wrapper");
                formValue.addControlValue(businessValue);

                SnappiiApplication.getFormManager().pushForm(formValue, NavigationAction.NEAR_BY_ITEM_ENTER);
            }
        };
    }

    @Override
    public SBusinessListValue clone(String controlId) {
        SBusinessListValue businessListValue = new SBusinessListValue();
        copyTo(businessListValue);
        businessListValue.setControlId(controlId);
        return businessListValue;
    }
}
