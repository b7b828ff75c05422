/*
 * Stores picked records as two parallel lists: the rows, and the hash codes of the records they
 * came from. add, removeWithItemHashCode and clear keep the two lists index-aligned and keep the
 * empty flag in step. The field mappings and the condition flag are carried along unchanged. Clone
 * gives the copy its own lists, but they hold the same row objects, and the copy shares the same
 * mapping list.
 */
package com.solrafen.snappii.values;

import com.solrafen.snappii.config.controls.TableSelectionDataMapping;

import java.util.ArrayList;
import java.util.List;

/**
 * The records picked into a table selection: rows of the shown fields.
 */
public class STableSelectionValue extends STableValueBase {
    private List<TableSelectionDataMapping> fields = new ArrayList<>();
    private boolean hasCondition;
    private final List<SFormValue> rows = new ArrayList<>();
    // the hash code of the record each row was picked from, in row order
    private final List<Integer> itemsHashCodes = new ArrayList<>();

    public STableSelectionValue() {
    }

    public STableSelectionValue(String controlId) {
        super(controlId);
    }

    public void setFields(List<TableSelectionDataMapping> fields) {
        this.fields = fields;
    }

    /**
     * An invisible selection is a condition of the form's filter rather than a visible table.
     */
    public void setHasCondition(boolean hasCondition) {
        this.hasCondition = hasCondition;
    }

    @Override
    public List<SFormValue> getRows() {
        return rows;
    }

    @Override
    public void set(int i, SFormValue row) {
        // Replaces only the row; its hash code stays, so the new row is still matched by the old
        // record's code.
        rows.set(i, row);
    }

    @Override
    public int size() {
        return rows.size();
    }

    public void add(SFormValue row, int itemHashCode) {
        rows.add(row);
        itemsHashCodes.add(itemHashCode);
        setEmpty(false);
    }

    public void removeWithItemHashCode(int itemHashCode) {
        // indexOf boxes the int and finds the first equal code; with codes [7, 9, 7], removing 7
        // drops index 0 and leaves [9, 7].
        int index = itemsHashCodes.indexOf(itemHashCode);
        if (index >= 0) {
            // index is an int, so this is List.remove by position, not by value, which matches the
            // row removed on the next line.
            itemsHashCodes.remove(index);
            rows.remove(index);
        }
        // Runs even when the code was not found, so the flag follows the current row count after
        // every call.
        setEmpty(rows.isEmpty());
    }

    public void clear() {
        rows.clear();
        itemsHashCodes.clear();
        setEmpty(true);
    }

    public List<Integer> getItemsHashCodes() {
        return itemsHashCodes;
    }

    protected final void copyTo(STableSelectionValue dest) {
        super.copyTo(dest);
        dest.fields = fields;
        dest.hasCondition = hasCondition;
        dest.rows.addAll(rows);
        dest.itemsHashCodes.addAll(itemsHashCodes);
    }

    @Override
    public STableSelectionValue clone(String controlId) {
        STableSelectionValue clone = new STableSelectionValue();
        copyTo(clone);
        clone.setControlId(controlId);
        return clone;
    }
}
