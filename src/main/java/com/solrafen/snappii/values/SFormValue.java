/*
 * Represents a form as a map from control id to child value, so a form can nest other forms.
 * Children are added, replaced and looked up by control id, and a later value with the same id
 * replaces the earlier one. Cloning deep-copies every child through its own clone, while the
 * datasource item is shared. toString builds a summary from the text of filled, enabled children
 * whose control is configured as a FormInput.
 */
package com.solrafen.snappii.values;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.config.Config;
import com.solrafen.snappii.config.controls.FormInput;
import com.solrafen.snappii.database.DatasourceItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class SFormValue extends SValue implements Serializable {

    /**
     * Possible values of mode; this class only stores and copies them.
     */
    public static final int MODE_DEFAULT = 0;

    public static final int MODE_ADD = 1;

    public static final int MODE_EDIT = 2;

    private static final long serialVersionUID = -4419973875388733133L;

    private int mode = MODE_DEFAULT;

    @JsonIgnore
    private DatasourceItem datasourceItem = DatasourceItem.createEmpty();

    private String parentControlId = "";

    /**
     * Keyed by each child's control id; the map is wrapped as synchronized for individual calls.
     */
    private final Map<String, SValue> values = Collections.synchronizedMap(new HashMap<String, SValue>());

    protected final void copyTo(SFormValue valueTo) {
        super.copyTo(valueTo);
        valueTo.mode = mode;
        // The target's children are cleared first, so the copy holds only clones of this form's
        // children.
        valueTo.values.clear();
        for (SValue valueFrom : values.values()) {
            String controlIdFrom = valueFrom.getControlId();
            // Each child is cloned under its own id, so nested forms are copied recursively.
            valueTo.values.put(controlIdFrom, valueFrom.clone(controlIdFrom));
        }
        valueTo.datasourceItem = datasourceItem;
        valueTo.parentControlId = parentControlId;
    }

    public SFormValue(String controlId) {
        super(controlId);
    }

    public SFormValue() {
        this("");
    }

    /**
     * Searches depth-first through nested forms and returns true on the first match at any level.
     */
    public boolean containsValueForControl(String wantedControlId) {
        for (SValue value : this.values.values()) {
            String controlId = value.getControlId();
            if (wantedControlId.equals(controlId)) {
                return true;
            }
            if (value instanceof SFormValue && ((SFormValue) value).containsValueForControl(wantedControlId)) {
                return true;
            }
        }
        return false;
    }

    public void addControlValue(SValue controlValue) {
        if (controlValue != null) {
            // A null value is ignored; a value with an id already present replaces the old entry.
            values.put(controlValue.getControlId(), controlValue);
        }
    }

    public void addControlValues(Collection<SValue> controlValues) {
        for (SValue controlValue : controlValues) {
            this.addControlValue(controlValue);
        }
    }

    /**
     * @return all nested values (top-level only). to get values for specific control, use {@link #getValueByControlId(String)}
     */
    public List<SValue> getValues() {
        // Returns a snapshot that cannot be modified, and later changes to the form do not show in
        // it. The order follows HashMap iteration and is not fixed.
        return Collections.unmodifiableList(new ArrayList<>(this.values.values()));
    }

    /**
     * use this instead of {@link #getValues()} {@link List#isEmpty()}
     */
    @Override
    public boolean isEmpty() {
        // A form is empty when it has no child values, whatever those children hold.
        return values == null || values.isEmpty();
    }

    /**
     * Adds to the existing children rather than replacing them; entries under other ids stay.
     */
    public void setValues(List<SValue> values) {
        for (SValue value : values) {
            this.values.put(value.getControlId(), value);
        }
    }

    public void clearValues() {
        values.clear();
    }

    public DatasourceItem getDatasourceItem() {
        return datasourceItem;
    }

    public void setDatasourceItem(DatasourceItem datasourceItem) {
        this.datasourceItem = datasourceItem;
    }

    /**
     * @return value for control with controlId or null if value not found
     */
    public SValue getValueByControlId(String controlId) {
        return getValueByControlId(controlId, false);
    }

    /**
     * @return value for control with controlId or null if value not found
     */
    public SValue getValueByControlId(String controlId, boolean deep) {
        // With deep set and a nested form stored under this id, the nested form is searched for
        // the same id one level down, and that result, possibly null, is returned instead.
        SValue value = values.get(controlId);
        if (deep && value instanceof SFormValue) {
            value = ((SFormValue) value).getValueByControlId(controlId);
        }
        return value;
    }

    /**
     * @return value for control with controlId or null if value not found
     */
    public SValue removeValueByControlId(String controlId) {
        // When the removed value is a form, the same id is also removed from inside it, and that
        // inner result is what gets returned.
        SValue value = values.remove(controlId);
        if (value instanceof SFormValue) {
            value = ((SFormValue) value).removeValueByControlId(controlId);
        }
        return value;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    @Override
    public SFormValue clone(String controlId) {
        SFormValue formClone = new SFormValue();
        copyTo(formClone);
        formClone.setControlId(controlId);
        return formClone;
    }

    @Override
    public String toString() {
        // Without a loaded config no control type can be checked, so an empty string is returned.
        Config config = SnappiiApplication.getConfig();
        if (config == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        for (SValue v : getValues()) {
            if (!v.isEmpty() && v.isEnabled() && StringUtils.isNotBlank(v.getTextValue())
                    && config.getControlById(v.getControlId()) instanceof FormInput) {
                builder.append(v.getTextValue());
                builder.append(", ");
            }
        }
        // Trims the trailing separator; for example "Ann, 42, " becomes "Ann, 42".
        if (builder.length() > ", ".length()) {
            builder.delete(builder.length() - ", ".length(), builder.length());
        }
        return builder.toString();
    }

    public String getParentControlId() {
        return parentControlId;
    }

    public void setParentControlId(String parentControlId) {
        this.parentControlId = parentControlId;
    }
}
