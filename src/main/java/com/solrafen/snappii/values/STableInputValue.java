/*
 * Stores the rows of an input table, each an SFormValue paired with an optional item hash code.
 * Rows from add carry no hash code, while rows from addRowFromTableSelection carry the selected
 * item's hash. That lets clearRowsFromTableSelection drop just the selection rows and keep the
 * others. getRows and getTableSelectionHashCodes return lists in the same row order, and toJson
 * writes each row's non-empty values under "values".
 */
package com.solrafen.snappii.values;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class STableInputValue extends STableValueBase implements Serializable {
    /**
     * Links a row's form value to the hash code of the selected item it came from, or to null for
     * a row added directly.
     */
    public static class TableRow implements Serializable {
        private static final long serialVersionUID = 5826639958495391315L;
        private SFormValue row;
        public Integer itemHashCode;

        public TableRow(){}

        public TableRow(SFormValue row, Integer itemHashCode) {
            this.row = row;
            this.itemHashCode = itemHashCode;
        }

        public SFormValue getRow() {
            return row;
        }

        public void setRow(SFormValue row) {
            this.row = row;
        }

        public Integer getItemHashCode() {
            return itemHashCode;
        }

        public void setItemHashCode(Integer itemHashCode) {
            this.itemHashCode = itemHashCode;
        }

        public static long getSerialVersionUID() {
            return serialVersionUID;
        }
    }

    private ArrayList<TableRow> rowsValues;
    private static final long serialVersionUID = -6764439511208259168L;

    public STableInputValue(String controlId) {
        super(controlId);
        rowsValues = new ArrayList<>();
    }

    public final void copyTo(STableInputValue dest) {
        super.copyTo(dest);
        // ArrayList.clone copies only the list. The clone can add or remove rows on its own but
        // shares each TableRow and its SFormValue with the source.
        dest.rowsValues = (ArrayList<TableRow>) rowsValues.clone();
    }

    @Override
    protected void addValueFieldToJSON(JSONObject json) throws JSONException {
        // Writes a "values" array instead of the base "value" key. Each entry is {"row": [...]}
        // holding the JSON of that row's non-empty values, so a row of only empty values becomes
        // {"row": []}.
        JSONArray tableRows = new JSONArray();
        for (TableRow row : rowsValues) {
            JSONObject tableRowObj = new JSONObject();
            JSONArray elementsArray = new JSONArray();
            for (SValue rowValue : row.row.getValues()) {
                if (!rowValue.isEmpty()) {
                    elementsArray.put(rowValue.toJson());
                }
            }
            tableRowObj.put("row", elementsArray);
            tableRows.put(tableRowObj);
        }
        json.put("values", tableRows);
    }

    public STableInputValue(){
        // Uses an empty controlId.
        this("");
    }

    @Override
    public STableInputValue clone(String controlId) {
        STableInputValue clone = new STableInputValue();
        copyTo(clone);
        clone.setControlId(controlId);
        return clone;
    }

    @Override
    public List<SFormValue> getRows() {
        // Builds a new list on each call without copying the rows; index i here matches index i of
        // getTableSelectionHashCodes.
        final List<SFormValue> formValues = new ArrayList<>();
        for(TableRow r : rowsValues){
            formValues.add(r.row);
        }
        return formValues;
    }

    public String toString() {
        // Returns just the text of the "values" array; a JSONException is logged and yields an
        // empty string.
        try {
            JSONObject json = toJson();
            return json.get("values").toString();
        } catch (JSONException e) {
            Timber.e(e.getMessage());
            return "";
        }
    }

    public void clear() {
        rowsValues.clear();
    }

    public void add(SFormValue row) {
        addNewRow(row, null);
    }

    @Override
    public void set(int i, SFormValue row) {
        // Replaces row i and clears its hash code, so clearRowsFromTableSelection will then keep
        // it; an index outside 0..size-1 throws IndexOutOfBoundsException.
        rowsValues.set(i, new TableRow(row, null));
    }

    public boolean isEmpty() {
        // Depends only on the row count, not on the inherited empty flag.
        return rowsValues.isEmpty();
    }

    @Override
    public int size() {
        return rowsValues.size();
    }

    public ArrayList<Integer> getTableSelectionHashCodes(){
        // Holds null for each row added directly.
        final ArrayList<Integer> hashCodes = new ArrayList<>();
        for(TableRow r : rowsValues){
            hashCodes.add(r.itemHashCode);
        }
        return hashCodes;
    }

    public List<TableRow> getTableRow() {
        // Returns the live list, so changes the caller makes alter this value.
        return rowsValues;
    }

    public void clearRowsFromTableSelection() {
        // Walks with the iterator so removing each row that has a hash code does not break the
        // loop.
        final Iterator<TableRow> iterator = rowsValues.iterator();
        while (iterator.hasNext()){
            final TableRow r = iterator.next();
            if(r.itemHashCode != null){
                iterator.remove();
            }
        }
    }

    public void addRowFromTableSelection(SFormValue row, int itemHashCode) {
        addNewRow(row, itemHashCode);
    }

    private void addNewRow(SFormValue row, Integer itemHashCode){
        rowsValues.add(new TableRow(row, itemHashCode));
    }

    public void remove(int i) {
        // Removes by position, so an out-of-range index throws.
        rowsValues.remove(i);
    }
}
