/*
 * A date and time input whose format starts as DATETIME. When it is built from JSON, the format is
 * replaced by whatever DataType.resolveType returns for "dateType".
 */
package com.solrafen.snappii.config.controls;

import com.google.gson.JsonObject;

public class DatetimeInput extends FormInput {
    private String placeHolder;
    private DataType format = DataType.DATETIME;

    public DatetimeInput() {
    }

    /**
     * "dateType" picks date, time or both; see DataType.resolveType.
     */
    public DatetimeInput(SnappiiButton button, JsonObject json) {
        // Only "dateType" is read from the JSON here; placeHolder stays null until setPlaceHolder
        // is called.
        super(button);
        if (json.has("dateType")) {
            format = DataType.resolveType(json.get("dateType").getAsString());
        }
    }

    public String getPlaceHolder() {
        return placeHolder;
    }

    public void setPlaceHolder(String placeHolder) {
        this.placeHolder = placeHolder;
    }

    public DataType getFormat() {
        return format;
    }

    public void setFormat(DataType format) {
        this.format = format;
    }
}
