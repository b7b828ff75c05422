package com.solrafen.snappii.ui.listeners.sbuttonlisteners;

import android.content.Context;
import android.os.Bundle;

import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.config.controls.TableInput;
import com.solrafen.snappii.database.DatasourceItem;
import com.solrafen.snappii.navigation.NavigationAction;
import com.solrafen.snappii.ui.view.STableInputView;
import com.solrafen.snappii.values.SFormValue;

/**
 * Opens the form of a new table row, or of the row tapped (its index in "tableRowIndex"), for a
 * result: the filled row comes back to the form that holds the table (as "formResult", with the
 * table's id in "returned_start_arguments").
 */
public class TableInputAddClick implements Executor {
    private final STableInputView view;
    private final TableInput tableInput;
    private final SFormValue formValue;

    public TableInputAddClick(Context context, STableInputView view, TableInput tableInput, SFormValue formValue) {
        this.view = view;
        this.tableInput = tableInput;
        this.formValue = formValue;
    }

    @Override
    public void execute() {
        // Taps on a disabled table are ignored.
        if (!view.isViewEnabled()) {
            return;
        }
        Bundle extras = new Bundle();
        int edited = view.getEditedRow();
        SFormValue row;
        // Only an index inside the current rows, from 0 to size - 1, opens that row. A negative or
        // out-of-range index opens a new row.
        if (edited >= 0 && view.getValue() != null && edited < view.getValue().size()) {
            // a tapped row opens for edit, on a copy: Back leaves the table's row as it was
            SFormValue old = view.getValue().getRows().get(edited);
            row = old.clone(old.getControlId());
            // A row not yet saved stays in add mode; any other row opens in edit mode.
            row.setMode(old.getMode() == SFormValue.MODE_ADD ? SFormValue.MODE_ADD : SFormValue.MODE_EDIT);
            extras.putInt("tableRowIndex", edited);
        } else {
            row = new SFormValue(tableInput.getControlId());
            row.setMode(SFormValue.MODE_ADD);
            row.setDatasourceItem(DatasourceItem.createEmpty());
        }
        if (formValue != null) {
            // The parent links and the key tie the row to the form that holds the table.
            row.setParentValue(formValue);
            row.setParentControlId(formValue.getControlId());
            row.setKey(formValue.getKey());
        }
        extras.putString("tableInputControlId", tableInput.getControlId());
        SnappiiApplication.getFormManager().pushFormForResult(row, NavigationAction.DEFAULT, extras);
    }
}
