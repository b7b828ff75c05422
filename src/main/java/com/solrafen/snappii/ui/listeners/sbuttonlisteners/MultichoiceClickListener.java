/*
 * Shows a dialog of the configured list's choices, read from the app config by control id. The
 * pick is written into an SListValue that becomes the view's value and, when there is a form, the
 * form's value for that control. A MULTIPLE list shows checkboxes and commits only on OK; any
 * other selection type shows plain items and commits the tapped one at once. After a pick,
 * onChosen collects the ids of the server-filtered controls among buttons and has the parent
 * FormView refresh those views.
 */
package com.solrafen.snappii.ui.listeners.sbuttonlisteners;

import android.app.AlertDialog;
import android.view.View;

import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.config.controls.Control;
import com.solrafen.snappii.config.controls.MultipleChoiceList;
import com.solrafen.snappii.interfaces.ServerFilteredControl;
import com.solrafen.snappii.ui.view.SView;
import com.solrafen.snappii.ui.view.form.FormView;
import com.solrafen.snappii.utils.Utils;
import com.solrafen.snappii.values.SFormValue;
import com.solrafen.snappii.values.SListValue;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * A choice list whose choices filter other controls: the chosen items become its value in the
 * form, and the form's server-filtered controls are refreshed with the new filter.
 */
public class MultichoiceClickListener implements Executor {
    private final String controlId;
    private final List<Control> buttons;
    private final View parentView;
    private final SView view;
    private final SFormValue formValue;

    public MultichoiceClickListener(String controlId, List<Control> buttons, View parentView, SView view, SFormValue formValue) {
        this.controlId = controlId;
        this.buttons = buttons;
        this.parentView = parentView;
        this.view = view;
        this.formValue = formValue;
    }

    @Override
    public void execute() {
        MultipleChoiceList list = SnappiiApplication.getConfig().getControlById(controlId);
        // The choices are copied to an array once, so dialog indexes map to the same strings in
        // both modes.
        final String[] items = list.getChoices().toArray(new String[0]);
        // The view's current list value is reused and edited in place; a view with no list value
        // starts from a new one.
        final SListValue value = view.getValue() instanceof SListValue ? (SListValue) view.getValue() : new SListValue();
        value.setControlId(controlId);
        AlertDialog.Builder builder = new AlertDialog.Builder(((View) view).getContext()).setTitle(list.getTitle());
        if (MultipleChoiceList.SelectionType.MULTIPLE.equals(list.getSelectionType())) {
            // Pre-ticks each choice already in the value, e.g. a value holding B with choices A,
            // B, C gives checked = false, true, false.
            final boolean[] checked = new boolean[items.length];
            for (int i = 0; i < items.length; i++) {
                checked[i] = value.getData().contains(items[i]);
            }
            // The click listener only records ticks; unticking everything and pressing OK commits
            // an empty set.
            builder.setMultiChoiceItems(items, checked, (dialog, which, isChecked) -> checked[which] = isChecked)
                    .setPositiveButton(Utils.getLocalString("okButton", "OK"), (dialog, which) -> {
                        // LinkedHashSet keeps the picks in list order and drops duplicates.
                        Set<String> selected = new LinkedHashSet<>();
                        for (int i = 0; i < items.length; i++) {
                            if (checked[i]) {
                                selected.add(items[i]);
                            }
                        }
                        onChosen(value, selected);
                    })
                    .setNegativeButton(Utils.getLocalString("cancelButton", "Cancel"), null);
        } else {
            builder.setItems(items, (dialog, which) -> {
                Set<String> selected = new LinkedHashSet<>();
                selected.add(items[which]);
                onChosen(value, selected);
            });
        }
        builder.show();
    }

    @SuppressWarnings("unchecked")
    private void onChosen(SListValue value, Set<String> selected) {
        value.setData(selected);
        // The empty flag follows the data, so an all-unticked list counts as having no value.
        value.setEmpty(selected.isEmpty());
        view.setValue(value);
        if (formValue != null) {
            formValue.addControlValue(value);
        }
        if (parentView instanceof FormView && buttons != null) {
            List<String> filtered = new ArrayList<>();
            for (Control control : buttons) {
                // A control counts when it, or the control it wraps, is server-filtered.
                if (control instanceof ServerFilteredControl || control.getWrappedControl() instanceof ServerFilteredControl) {
                    filtered.add(control.getControlId());
                }
            }
            ((FormView) parentView).refreshViews(filtered);
        }
    }
}
