/*
 * Lists a table value's rows as one text line each, above an add button, and lets the user open an
 * existing or a new row, or remove one. Opening a row stores its index in editedRow and hands this
 * view to the button listener, which can read getEditedRow to know which row to edit; the edited
 * value comes back through setValue, which rebuilds all lines. Removing asks for confirmation,
 * changes the value in place, redraws, and tells the view listener. The nested RefreshTask builds
 * a new table value from a data-source select, one form row per record, and keeps the old value
 * when that fails.
 */
package com.solrafen.snappii.ui.view;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.config.controls.AbstractTableInput;
import com.solrafen.snappii.config.controls.Control;
import com.solrafen.snappii.config.controls.TableInput;
import com.solrafen.snappii.database.DataSourceManager;
import com.solrafen.snappii.database.DatasourceItem;
import com.solrafen.snappii.database.query.DataSourceSelectResult;
import com.solrafen.snappii.database.query.SelectDataQuery;
import com.solrafen.snappii.interfaces.SViewListener;
import com.solrafen.snappii.ui.view.styled.SystemButton;
import com.solrafen.snappii.utils.Utils;
import com.solrafen.snappii.utils.ViewUtils;
import com.solrafen.snappii.values.SFormValue;
import com.solrafen.snappii.values.STableInputValue;
import com.solrafen.snappii.values.SValue;
import com.solrafen.snappii.values.SValueFactory;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * View of a table input: one line per row of the value, and an add button whose click goes to
 * the button listener (which opens the row's form).
 */
public class STableInputView extends LinearLayout implements SView<STableInputValue>, SClickable {
    private String controlId;
    private STableInputValue value;
    private final LinearLayout rowsLayout;
    private final SystemButton addButton;
    /**
     * Receives every row or add click; without it no form opens.
     */
    private SButtonListener sButtonClickListener;
    /**
     * Starts as DUMMY so removeRow can notify without a null check.
     */
    private SViewListener sViewListener = SViewListener.DUMMY;
    /**
     * Index of the row last handed to the button listener; -1 means a new row.
     */
    private int editedRow = -1;

    public STableInputView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        rowsLayout = new LinearLayout(context);
        rowsLayout.setOrientation(VERTICAL);
        addView(rowsLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addButton = new SystemButton(context);
        addButton.setText(Utils.getLocalString("addButton", "Add"));
        addButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The add button opens a new row, index -1.
                openRow(-1);
            }
        });
        addView(addButton, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /** Opens the form of the row (-1: a new row) through the button listener. */
    private void openRow(int row) {
        // Nothing happens without a listener or while disabled, and editedRow is left as it was,
        // so getEditedRow still names the last click that was delivered.
        if (sButtonClickListener != null && isViewEnabled()) {
            // Set before the call because the listener may read getEditedRow while handling
            // onViewClick.
            editedRow = row;
            sButtonClickListener.onViewClick(this);
        }
    }

    /** The row whose form the last click opens, or -1 for a new row. */
    public int getEditedRow() {
        return editedRow;
    }

    private void removeRow(int row) {
        // A disabled view ignores the long press as well, before any dialog is shown.
        if (!isViewEnabled()) {
            return;
        }
        new AlertDialog.Builder(getContext())
                .setMessage(Utils.getLocalString("removeRowMessage", "Remove this row?"))
                .setPositiveButton(Utils.getLocalString("okButton", "OK"), (dialog, which) -> {
                    // The held value itself is changed, so anyone holding the same object sees the
                    // row gone.
                    value.remove(row);
                    // The empty flag follows the row count: removing the only row marks the table
                    // empty.
                    value.setEmpty(value.size() == 0);
                    // Redraws so each line's captured index matches the shifted rows; removing row
                    // 1 of 3 moves old row 2 to index 1, and its new line opens and removes index
                    // 1.
                    setValue(value);
                    sViewListener.onValueChanged(value);
                })
                .setNegativeButton(Utils.getLocalString("cancelButton", "Cancel"), null)
                .show();
    }

    /**
     * Only the control id is taken from the control; rows arrive later through setValue.
     */
    public static STableInputView createView(Context context, AbstractTableInput control) {
        STableInputView view = new STableInputView(context);
        view.setControlId(control.getControlId());
        return view;
    }

    /**
     * Text of a row: the texts of its non-empty values, in order.
     */
    static String getRowText(SFormValue row) {
        List<String> texts = new ArrayList<>();
        // in the order of the table's columns
        Control table = SnappiiApplication.getConfig().getControlById(row.getControlId());
        List<SValue> cells = new ArrayList<>();
        for (Control column : table instanceof AbstractTableInput ? table.getControls() : new ArrayList<Control>()) {
            if (row.getValueByControlId(column.getControlId()) != null) {
                cells.add(row.getValueByControlId(column.getControlId()));
            }
        }
        // Example: columns A, B, C with A="x", B empty and C="y" give "x | y"; when no column
        // matched, every value of the row is used in the row's own order.
        for (SValue cell : cells.isEmpty() ? row.getValues() : cells) {
            if (!cell.isEmpty() && cell.getTextValue() != null && !cell.getTextValue().isEmpty()) {
                texts.add(cell.getTextValue());
            }
        }
        return android.text.TextUtils.join(" | ", texts);
    }

    @Override
    public STableInputValue getValue() {
        return value;
    }

    @Override
    public void setValue(STableInputValue value) {
        this.value = value;
        // Old lines are removed before the null check, so a null value leaves the list empty.
        rowsLayout.removeAllViews();
        if (value == null) {
            return;
        }
        List<SFormValue> rows = value.getRows();
        for (int i = 0; i < rows.size(); i++) {
            // A final copy for the click lambdas; each line keeps the index it had when drawn.
            final int row = i;
            TextView rowView = new TextView(getContext());
            rowView.setText(getRowText(rows.get(i)));
            // a row tapped opens for edit, held long it can be removed
            rowView.setOnClickListener(v -> openRow(row));
            rowView.setOnLongClickListener(v -> {
                removeRow(row);
                return true;
            });
            rowsLayout.addView(rowView);
        }
    }

    @Override
    public void setSButtonClickListener(SButtonListener buttonClickListener) {
        this.sButtonClickListener = buttonClickListener;
    }

    @Override
    public String getControlId() {
        return controlId;
    }

    @Override
    public void setControlId(String controlId) {
        this.controlId = controlId;
    }

    @Override
    public void setSViewListener(SViewListener listener) {
        // Rows are added and edited through the row form, which sets the whole value again; a
        // removed row is told to the listener.
        this.sViewListener = listener;
    }

    @Override
    public boolean isViewEnabled() {
        // The enabled state lives on the add button, and openRow and removeRow read it through
        // here.
        return addButton.isEnabled();
    }

    @Override
    public void setViewEnabled(boolean enabled) {
        addButton.setEnabled(enabled);
    }

    @Override
    public boolean isVisible() {
        return ViewUtils.isVisible(this);
    }

    @Override
    public void setVisible(boolean visible) {
        ViewUtils.setVisible(this, visible);
    }

    /**
     * Selects the table's rows again with its server filter (the formulas call it when a filter
     * variable changes): one row per record, its values made as a new form makes them.
     */
    public static class RefreshTask {
        /**
         * The table value being refreshed; its control id names the table, and it is returned
         * unchanged when the select fails.
         */
        private final SValue value;

        public RefreshTask(SValue value) {
            this.value = value;
        }

        public SValue refresh(String filterName, DatasourceItem parentItem) {
            // The control found for the value's id is taken as a TableInput; its columns shape
            // every new row.
            TableInput table = SnappiiApplication.getConfig().getControlById(value.getControlId());
            STableInputValue result = new STableInputValue(value.getControlId());
            try {
                SelectDataQuery query = table.getSelectQuery(filterName, parentItem);
                // The cache is not used, so the select runs again with the filter's current
                // variables.
                query.setAllowSelectFromCache(false);
                DataSourceSelectResult selected = DataSourceManager.getInstance().selectSync(query);
                for (DatasourceItem item : selected.getItems()) {
                    SFormValue row = new SFormValue(table.getControlId());
                    for (Control control : table.getControls()) {
                        // every column is filled from the record
                        SValue input = SValueFactory.createControlValue(control, item, true);
                        if (input != null) {
                            // The column's id is set on the value, so later lookups by column id,
                            // as in getRowText, find it.
                            input.setControlId(control.getControlId());
                            row.addControlValue(input);
                        }
                    }
                    // Each row keeps the record it came from.
                    row.setDatasourceItem(item);
                    result.add(row);
                }
            } catch (Exception e) {
                Timber.e(e);
                // Any failure, from building the query to reading the records, keeps the old rows
                // instead of an empty table.
                return value;
            }
            // A select with no records gives an empty table value.
            result.setEmpty(result.getRows().isEmpty());
            return result;
        }
    }
}
