/*
 * Keeps an address input's value and drives its editing. listInputClick opens a dialog with a text
 * field filled from the view, and OK passes the text to onAddressTyped. Blank text clears the
 * view, and other text goes to AsyncGeocoder. A match, an error or completion without a match each
 * lead to onAddressFound, which builds a new SAddressInputValue for the view. setView must be
 * called before setValue or a click, since both use the view.
 */
package com.solrafen.snappii.ui.view;

import android.app.AlertDialog;
import android.content.Context;
import android.location.Address;
import android.widget.EditText;

import com.solrafen.snappii.preferences.AsyncGeocoder;
import com.solrafen.snappii.utils.Utils;
import com.solrafen.snappii.values.SAddressInputValue;

import org.apache.commons.lang3.StringUtils;

/**
 * Holds the value of an address input: a tap asks for the address, the typed text is geocoded
 * into its parts (street, city, state, zip, country), or kept as the first line when the geocoder
 * finds nothing.
 */
public class AddressInputPresenter {
    private final Context context;
    private final AsyncGeocoder geocoder;
    private SAddressInputView view;
    private SAddressInputValue value;

    public AddressInputPresenter(Context context) {
        this.context = context;
        this.geocoder = new AsyncGeocoder(context);
    }

    void setView(SAddressInputView view) {
        this.view = view;
    }

    public SAddressInputValue getValue() {
        return value;
    }

    public void setValue(SAddressInputValue value) {
        this.value = value;
        // A null or empty value shows as "" in the view.
        view.setTextSilently(value != null && !value.isEmpty() ? value.getTextValue() : "");
    }

    public void listInputClick() {
        final EditText input = new EditText(context);
        input.setText(view.getText());
        new AlertDialog.Builder(context)
                .setTitle(view.getHint())
                .setView(input)
                .setPositiveButton(Utils.getLocalString("okButton", "OK"), (dialog, which) -> onAddressTyped(input.getText().toString()))
                .setNegativeButton(Utils.getLocalString("cancelButton", "Cancel"), null)
                .show();
    }

    void onAddressTyped(final String text) {
        if (StringUtils.isBlank(text)) {
            view.clear();
            return;
        }
        geocoder.fromLocationName(text).subscribe(found -> onAddressFound(text, found),
                error -> onAddressFound(text, null), () -> onAddressFound(text, null));
    }

    private void onAddressFound(String text, Address found) {
        SAddressInputValue.Address address = new SAddressInputValue.Address();
        // A match without a street name is treated like no match, and only the typed text is kept.
        if (found != null && StringUtils.isNotBlank(found.getThoroughfare())) {
            // defaultString turns a missing house number into "", and trim then drops the leading
            // space: "12" and "Main St" give "12 Main St", and no number gives "Main St".
            address.setLine1(StringUtils.joinWith(" ", StringUtils.defaultString(found.getSubThoroughfare()), found.getThoroughfare()).trim())
                    .setCity(found.getLocality())
                    .setState(found.getAdminArea())
                    .setZip(found.getPostalCode())
                    .setCountry(found.getCountryName());
        } else {
            address.setLine1(text.trim());
        }
        // The held value is not edited here; a new value for the view's control id is handed to
        // the view.
        SAddressInputValue newValue = new SAddressInputValue(view.getControlId());
        newValue.setAddress(address);
        view.setValue(newValue);
    }
}
