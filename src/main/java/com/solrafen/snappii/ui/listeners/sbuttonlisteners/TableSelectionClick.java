package com.solrafen.snappii.ui.listeners.sbuttonlisteners;

import com.solrafen.snappii.config.controls.Control;
import com.solrafen.snappii.values.SFormValue;

/**
 * Opens the table selection's list of records, on which the user checks the rows to take.
 */
public class TableSelectionClick extends SFormButtonClick {

    public TableSelectionClick(Control control, SFormValue parentFormValue) {
        super(control, parentFormValue);
    }
}
