package com.solrafen.snappii.ui.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.snappii_corp.equipment_inventory_app.R;
import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.config.controls.Control;
import com.solrafen.snappii.ui.listeners.sbuttonlisteners.Executor;
import com.solrafen.snappii.ui.view.form.FormView;
import com.solrafen.snappii.ui.view.form.FormViewLayout;
import com.solrafen.snappii.values.SFormValue;
import com.solrafen.snappii.values.STableInputValue;

import java.io.Serializable;

/**
 * Shows the form on top of the current tab's stack; the AppDispatcher gives it the form's control
 * id, the state it was left in and the result of a form it opened for one.
 */
public class FormFragment extends Fragment {
    private FormView formView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        Control control = SnappiiApplication.getConfig().getControlById(args.getString("controlId"));
        // The value is the form manager's, not the arguments'. Changes made to it below stay
        // there.
        SFormValue formValue = SnappiiApplication.getFormManager().getCurrentValue();
        SFormValue formResult = (SFormValue) args.getSerializable("formResult");
        Bundle returned = args.getBundle("returned_start_arguments");
        String tableId = returned != null ? returned.getString("tableInputControlId") : null;
        // The instanceof check also covers a table id with no value in this form.
        if (formResult != null && tableId != null && formValue.getValueByControlId(tableId) instanceof STableInputValue) {
            // a table's row came back from its form: added, or set in its place when it was edited
            STableInputValue table = (STableInputValue) formValue.getValueByControlId(tableId);
            // With 3 rows, index 1 replaces the second row. Index 3, or the default -1, appends.
            int row = returned.getInt("tableRowIndex", -1);
            if (row >= 0 && row < table.size()) {
                table.set(row, formResult);
            } else {
                table.add(formResult);
            }
            table.setEmpty(false);
        } else if (formResult != null) {
            // A result with no table to go to becomes a value of the form itself.
            formValue.addControlValue(formResult);
        }

        FormViewLayout layout = new FormViewLayout(getActivity());
        formView = new FormView(getActivity());
        formView.setId(R.id.form_view);
        formView.init(control, 1);
        Serializable state = args.getSerializable("mainSaveState");
        if (state != null) {
            formView.loadState(state);
        }
        formView.setValue(formValue);
        // This runs whenever a table id came back, with or without a result.
        if (tableId != null && formView.getFormulasManager() != null) {
            formView.getFormulasManager().recalculateDependentCalc(formValue.getValueByControlId(tableId));
        } else if (state != null && formResult == null) {
            // back on a form that was left: its tables show their data sources' records anew
            formView.refreshTables();
        }
        layout.addView(formView, new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return layout;
    }

    @Override
    public void onDestroyView() {
        if (formView != null) {
            formView.onDestroyView();
        }
        super.onDestroyView();
    }

    /**
     * Stores the form's draft, then runs the executor.
     */
    public void saveFormData(Executor executor) {
        // Call only while the view exists: formView is null before onCreateView.
        formView.saveFormData(executor, true);
    }

    public FormView.State getFormState() {
        // Null before the view is created.
        return formView != null ? (FormView.State) formView.getState() : null;
    }
}
