/*
 * Turns a location list or a business list value into map pins shown as list rows, and opens a
 * tapped pin in a maps app through a geo intent. load flattens the value into pins and hands them
 * to the list base class, which then asks getTitle and getSubtitle for each row and calls
 * onItemClick on a tap.
 */
package com.solrafen.snappii.ui.view;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.solrafen.snappii.config.controls.Address;
import com.solrafen.snappii.config.controls.Business;
import com.solrafen.snappii.utils.Utils;
import com.solrafen.snappii.values.SBusinessListValue;
import com.solrafen.snappii.values.SLocationListValue;
import com.solrafen.snappii.values.SLocationValue;
import com.solrafen.snappii.values.SValue;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import timber.log.Timber;

/**
 * The places of a map button ("nearby-map-view"): one row per pin, with its coordinates; a tapped
 * pin opens in the device's maps app. The value is the button's locations or a list of businesses.
 */
public class SMapView extends SListScreenView<SValue, SLocationValue> {

    public SMapView(Context context, String controlId) {
        super(context, controlId);
    }

    @Override
    protected void load(SValue value) {
        // Any other value type, or a list whose data is null, leaves this empty, so the "no
        // places" text shows.
        List<SLocationValue> pins = new ArrayList<>();
        if (value instanceof SLocationListValue && ((SLocationListValue) value).getData() != null) {
            for (SLocationValue location : ((SLocationListValue) value).getData()) {
                if (location != null) {
                    pins.add(location);
                }
            }
        } else if (value instanceof SBusinessListValue && ((SBusinessListValue) value).getData() != null) {
            for (Business business : ((SBusinessListValue) value).getData()) {
                // A business gives one pin per address, each labelled with the business name, so a
                // business with three addresses gives three rows.
                for (Address address : business.getAddresses()) {
                    pins.add(new SLocationValue(address.getLatitude(), address.getLongitude(), business.getName()));
                }
            }
        }
        showItems(pins, Utils.getLocalString("noLocations", "No places to show"));
    }

    @Override
    protected String getTitle(SLocationValue item) {
        return item.getDescription();
    }

    @Override
    protected String getSubtitle(SLocationValue item) {
        // Locale.US keeps the decimal point whatever the device locale; 48.8566, 2.3522 shows as
        // "48.85660, 2.35220".
        return String.format(Locale.US, "%.5f, %.5f", item.getLatitude(), item.getLongitude());
    }

    @Override
    protected void onItemClick(SLocationValue item) {
        // Builds for example geo:48.856600,2.352200?q=48.856600,2.352200(Cafe), where the q part
        // places a labelled pin; the label is URI-encoded so spaces or parentheses in it keep the
        // URI parseable.
        Uri uri = Uri.parse(String.format(Locale.US, "geo:%1$.6f,%2$.6f?q=%1$.6f,%2$.6f(%3$s)",
                item.getLatitude(), item.getLongitude(), Uri.encode(String.valueOf(item.getDescription()))));
        try {
            // With no app to handle geo URIs, the tap is only logged.
            getContext().startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (ActivityNotFoundException e) {
            Timber.e(e);
        }
    }
}
