package com.solrafen.snappii.ui.view;

import android.content.Context;
import android.content.Intent;

import com.solrafen.snappii.values.SLocationValue;

/**
 * Location input: the place picked on the map comes back (activityResultType chooseLocation) as
 * the extras latitude and longitude, and optionally the address.
 */
public class SLocationInputView extends SDeviceInputView<SLocationValue> {
    /**
     * The map type returned by the last pick; it stays -1 until a result carries one.
     */
    private int mapType = -1;

    public SLocationInputView(Context context) {
        super(context);
    }

    public boolean isEmpty() {
        return getValue() == null || getValue().isEmpty();
    }

    /** The map type the picker opens with; -1 for its default. */
    public int getMapType() {
        return mapType;
    }

    @Override
    protected void show(SLocationValue value) {
        showIcon(true);
    }

    @Override
    protected SLocationValue readResult(SBundle bundle) {
        Intent data = bundle.getData();
        // Only a result of the map picker with both coordinates counts. Without the hasExtra
        // checks, the 0 defaults below would make a place at 0, 0.
        if (!"chooseLocation".equals(bundle.getBundle().getString("activityResultType")) || data == null
                || !data.hasExtra("latitude") || !data.hasExtra("longitude")) {
            return null;
        }
        // Without a mapType extra, the earlier type is kept for the next opening.
        mapType = data.getIntExtra("mapType", mapType);
        SLocationValue value = new SLocationValue(data.getDoubleExtra("latitude", 0), data.getDoubleExtra("longitude", 0),
                data.getStringExtra("address"));
        value.setControlId(getControlId());
        // A picked place counts as set even when it has no address.
        value.setEmpty(false);
        return value;
    }

    public void onClearInput() {
        // Clearing is reported as a user's change: an empty value carrying this control's id.
        SLocationValue value = SLocationValue.createEmpty();
        value.setControlId(getControlId());
        onUserValue(value);
    }
}
