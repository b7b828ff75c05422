/*
 * Recomputes the formulas of every row in a table input value, using the table config's control
 * list for each row. fullRecalculateTableRows only delegates to the private worker, which builds
 * one FormulasHandler and shares it across all rows.
 */
package com.solrafen.snappii.utils.view;

import com.solrafen.snappii.config.controls.AbstractTableInput;
import com.solrafen.snappii.config.controls.Control;
import com.solrafen.snappii.formulas.ControlValueFormulasManager;
import com.solrafen.snappii.formulas.tasks.FormulasCurrentThreadScheduler;
import com.solrafen.snappii.formulas.tasks.FormulasHandler;
import com.solrafen.snappii.values.SFormValue;
import com.solrafen.snappii.values.STableInputValue;

import java.util.List;

public class TableUtils {

    public static void fullRecalculateTableRows(STableInputValue tableValue, AbstractTableInput tableInputConfig) {
        recalculateTableRows(tableValue, tableInputConfig);
    }

    private static void recalculateTableRows(STableInputValue tableValue, AbstractTableInput tableInputConfig) {
        List<Control> controls = tableInputConfig.getControls();
        // One handler with a current-thread scheduler is shared by every row's formula manager
        // rather than being built per row.
        FormulasHandler formulasHandler = new FormulasHandler(new FormulasCurrentThreadScheduler());

        List<SFormValue> formValues = tableValue.getRows();
        for (SFormValue formValue : formValues) {
            // Each row gets the table's own parent before recalculateAll runs, so the row carries
            // that parent link while its formulas are computed.
            formValue.setParentValue(tableValue.getParentValue());
            new ControlValueFormulasManager(controls, formValue, formulasHandler).recalculateAll();
        }
    }
}
