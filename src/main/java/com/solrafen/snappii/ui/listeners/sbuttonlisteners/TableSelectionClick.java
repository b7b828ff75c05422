package com.solrafen.snappii.ui.listeners.sbuttonlisteners;

import com.solrafen.snappii.config.controls.Control;
import com.solrafen.snappii.values.SFormValue;
import com.solrafen.snappii.values.STableSelectionValue;
import com.solrafen.snappii.values.SValue;
import com.solrafen.snappii.values.SValueFactory;

/**
 * Opens the table selection's list of records, on which the user checks the rows to take. The
 * rows checked are the value of the form that holds the selection: the list writes into that
 * value, so it stays after Back, shows checked when the list opens again and is submitted with
 * the form.
 */
public class TableSelectionClick extends SFormButtonClick {

    public TableSelectionClick(Control control, SFormValue parentFormValue) {
        super(control, parentFormValue);
    }

    @Override
    SFormValue createFormValue() {
        SFormValue formValue = super.createFormValue();
        SFormValue parent = getParentFormValue();
        // The wrapped control, when present, is the table selection whose value is kept.
        Control selection = getControl().getWrappedControl() != null ? getControl().getWrappedControl() : getControl();
        if (parent != null) {
            SValue picked = parent.getValueByControlId(selection.getControlId());
            // A missing value, or one of another type, is replaced by a new one. It is added to
            // the parent first.
            if (!(picked instanceof STableSelectionValue)) {
                picked = SValueFactory.createNewSValue(selection);
                parent.addControlValue(picked);
            }
            // The same value object sits in both the parent and the list form, so checks made on
            // the list land in the parent.
            formValue.addControlValue(picked);
        }
        return formValue;
    }
}
