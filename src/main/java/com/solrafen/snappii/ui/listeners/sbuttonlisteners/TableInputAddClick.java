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
 * Opens the form of a new table row, for a result: the filled row comes back to the form that
 * holds the table (as "formResult", with the table's id in "returned_start_arguments").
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
        if (!view.isViewEnabled()) {
            return;
        }
        SFormValue row = new SFormValue(tableInput.getControlId());
        row.setMode(SFormValue.MODE_ADD);
        row.setDatasourceItem(DatasourceItem.createEmpty());
        if (formValue != null) {
            row.setParentValue(formValue);
            row.setParentControlId(formValue.getControlId());
            row.setKey(formValue.getKey());
        }
        Bundle extras = new Bundle();
        extras.putString("tableInputControlId", tableInput.getControlId());
        SnappiiApplication.getFormManager().pushFormForResult(row, NavigationAction.DEFAULT, extras);
    }
}
