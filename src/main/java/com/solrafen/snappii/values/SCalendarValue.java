/*
 * Wraps a Calendar as a control value, rendering and parsing it as local text through
 * DateTimeUtils according to a DataType format that defaults to DATETIME. Empty values and a null
 * calendar both render as an empty string, and blank text clears the calendar. Equality and
 * hashing consider the base fields and the calendar, not the format.
 */
package com.solrafen.snappii.values;

import com.solrafen.snappii.config.controls.DataType;
import com.solrafen.snappii.utils.DateTimeUtils;

import java.util.Calendar;
import java.util.Date;

import org.apache.commons.lang3.StringUtils;

public class SCalendarValue extends SValue {

    private static final long serialVersionUID = 1404995303733324210L;

    private Calendar calendar;

    private DataType format = DataType.DATETIME;

    public SCalendarValue() {
    }

    public SCalendarValue(String controlId) {
        super(controlId);
    }

    /**
     * This constructor sets only the format; no control id is assigned.
     */
    public SCalendarValue(DataType dataType) {
        format = dataType;
    }

    /**
     * The Calendar object is shared with the copy, not duplicated.
     */
    protected final void copyTo(SCalendarValue valueTo) {
        super.copyTo(valueTo);
        valueTo.format = format;
        valueTo.calendar = calendar;
    }

    public Calendar getCalendar() {
        return calendar;
    }

    public void setCalendar(Calendar calendar) {
        this.calendar = calendar;
    }

    public DataType getFormat() {
        return format;
    }

    public void setFormat(DataType format) {
        this.format = format;
    }

    @Override
    public SCalendarValue clone(String controlId) {
        SCalendarValue calendarValue = new SCalendarValue();
        copyTo(calendarValue);
        calendarValue.setControlId(controlId);
        return calendarValue;
    }

    @Override
    public String getTextValue() {
        Calendar calendar = getCalendar();
        // Either the empty flag or a null calendar yields "".
        return (!isEmpty() && calendar != null) ? DateTimeUtils.convertDateToLocalString(calendar.getTime(), getFormat()) : "";
    }

    @Override
    public void setTextValue(String textValue) {
        if (StringUtils.isNotBlank(textValue)) {
            // Parsing uses the field type derived from the current format, so the format must
            // already be set when text is parsed for the parse to follow it.
            Date date = DateTimeUtils.localStringToDate(textValue, DateTimeUtils.convertDateTypeToDataFieldType(getFormat()));
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            setCalendar(calendar);
        } else {
            setCalendar(null);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof SCalendarValue)) return false;
        if (!super.equals(o)) return false;

        SCalendarValue that = (SCalendarValue) o;
        return calendar != null ? calendar.equals(that.calendar) : that.calendar == null;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (calendar != null ? calendar.hashCode() : 0);
        return result;
    }

    /**
     * The result has no calendar and is flagged empty, so getTextValue returns "".
     */
    public static SCalendarValue createEmpty() {
        SCalendarValue sCalendarValue = new SCalendarValue();
        sCalendarValue.setEmpty(true);
        return sCalendarValue;
    }
}
