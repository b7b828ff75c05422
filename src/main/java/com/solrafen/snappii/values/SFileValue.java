/*
 * Abstract base for values backed by a file path. The path is carried over by copyTo and alone
 * decides equality and hashing. It also fills in the text value when the base text is empty, and
 * it is written to JSON as the "value" field.
 */
package com.solrafen.snappii.values;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class SFileValue extends SValue {

    private static final long serialVersionUID = -9070424222514367102L;

    private String path;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    protected final void copyTo(SFileValue valueTo) {
        super.copyTo(valueTo);
        valueTo.path = path;
    }

    public SFileValue() {
    }

    public SFileValue(String controlId) {
        super(controlId);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Only the path is compared, so base-class fields play no part, and both objects must be
        // of exactly the same class.
        if (o == null || getClass() != o.getClass()) return false;
        SFileValue that = (SFileValue) o;
        return this.path != null ? this.path.equals(that.path) : that.path == null;
    }

    @Override
    public int hashCode() {
        return path != null ? path.hashCode() : 0;
    }

    @Override
    public String getTextValue() {
        String textValue = super.getTextValue();
        // The double negation means the path, or "" when it is null, is used only when the base
        // text is null or empty.
        if (!StringUtils.isNotEmpty(textValue)) {
            textValue = path != null ? path : "";
        }
        return textValue;
    }

    @Override
    protected void addValueFieldToJSON(JSONObject json) throws JSONException {
        json.put("value", getPath());
    }
}
