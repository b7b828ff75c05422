/*
 * Resolves a destination string from the form and opens a maps directions URL with it as the
 * destination query parameter. getDestination prefers the value stored in the form's record and
 * falls back to the form's value for the control of the same id. execute stops with a toast when
 * nothing is found, and also when no app can open the URL.
 */
package com.solrafen.snappii.ui.listeners.sbuttonlisteners;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.solrafen.snappii.config.FieldId;
import com.solrafen.snappii.config.controls.GetDirectionsButton;
import com.solrafen.snappii.database.DataSourceUtils;
import com.solrafen.snappii.values.SFormValue;
import com.solrafen.snappii.values.SLocationValue;
import com.solrafen.snappii.values.SValue;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

/**
 * Opens the maps app with directions to the location of the button's field: a location value
 * gives its coordinates, any other value its text (an address).
 */
public class GetDirectionsButtonListener implements Executor {
    private final Context context;
    private final SFormValue formValue;
    private final GetDirectionsButton button;

    public GetDirectionsButtonListener(Context context, SFormValue formValue, GetDirectionsButton button) {
        this.context = context;
        this.formValue = formValue;
        this.button = button;
    }

    @Override
    public void execute() {
        String destination = getDestination();
        if (StringUtils.isBlank(destination)) {
            Toast.makeText(context, "No location to go to", Toast.LENGTH_SHORT).show();
            return;
        }
        // appendQueryParameter encodes the destination, so coordinates such as "12.5,-3.25" or an
        // address with spaces can be passed as raw text.
        Uri uri = Uri.parse("https://www.google.com/maps/dir/?api=1").buildUpon()
                .appendQueryParameter("destination", destination).build();
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (ActivityNotFoundException e) {
            Timber.e(e);
            Toast.makeText(context, "No maps app found on device", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The field's value in the record, or else the form's value of the control with that id.
     */
    private String getDestination() {
        FieldId fieldId = button.getLocationFieldId();
        // A missing form, no configured field, or a field marked as not used each mean there is no
        // destination.
        if (formValue == null || fieldId == null || fieldId.isDontUse()) {
            return null;
        }
        SValue value = null;
        // The record's value wins when the record has the field; only a null from it tries the
        // form's controls, so an empty record value is not replaced and ends in no destination.
        if (formValue.getDatasourceItem() != null) {
            value = DataSourceUtils.getValueFromDSByFieldId(formValue.getDatasourceItem(), fieldId.getId());
        }
        if (value == null) {
            value = formValue.getValueByControlId(fieldId.getId());
        }
        if (value == null || value.isEmpty()) {
            return null;
        }
        if (value instanceof SLocationValue) {
            SLocationValue location = (SLocationValue) value;
            // Coordinates are joined as latitude,longitude, e.g. 48.85 and 2.35 give "48.85,2.35".
            return location.getLatitude() + "," + location.getLongitude();
        }
        return value.getTextValue();
    }
}
