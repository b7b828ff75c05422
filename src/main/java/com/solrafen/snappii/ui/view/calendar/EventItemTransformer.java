package com.solrafen.snappii.ui.view.calendar;

import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.calendar.CellViewAdapterItem.EventItem;
import com.solrafen.snappii.config.AdvancedSearchCondition;
import com.solrafen.snappii.config.WhereItem;
import com.solrafen.snappii.config.controls.CalendarButton;
import com.solrafen.snappii.database.DataField;
import com.solrafen.snappii.database.DataSource;
import com.solrafen.snappii.database.DatasourceItem;
import com.solrafen.snappii.ui.view.advanced.list.presenter.DataSourceDataProvider;
import com.solrafen.snappii.utils.DateTimeUtils;

import java.util.Calendar;
import java.util.Date;

/**
 * Records to calendar events and back: the fields the calendar button names, and the conditions
 * that keep a month's events.
 */
public class EventItemTransformer {

    private EventItemTransformer() {
    }

    /**
     * The record's event; null when it has no start in the stored date-time form.
     */
    public static EventItem transform(DatasourceItem item, CalendarButton control) {
        // The start field must hold the stored date-time form; a record without a readable start
        // gives no event.
        Calendar start = DateTimeUtils.parseUTCDateTime(item.getRawValues().get(control.getEventStartFieldId()));
        if (start == null) {
            return null;
        }
        Calendar end = DateTimeUtils.parseUTCDateTime(item.getRawValues().get(control.getEventEndFieldId()));
        // The description is null when the calendar button names no description field.
        String description = control.getEventDescFieldId() != null ? item.getRawValues().get(control.getEventDescFieldId()) : null;
        // Long.parseLong throws on a primary key that isn't a decimal number. A missing or
        // unreadable end makes an event of no length at its start.
        return new EventItem(Long.parseLong(item.getPrimaryKey()), item.getRawValues().get(control.getEventTitleFieldId()),
                description, start, end != null ? end : start);
    }

    /**
     * The record the event was made from, or null.
     */
    public static DatasourceItem findItem(EventItem event, DataSourceDataProvider dataProvider) {
        for (DatasourceItem item : dataProvider.getItems()) {
            // The id is matched as its decimal string, so a key written "007" never matches id 7.
            if (Long.toString(event.getId()).equals(item.getPrimaryKey())) {
                return item;
            }
        }
        return null;
    }

    /** Events that start at or after the time. */
    public static WhereItem getStartWhereItem(CalendarButton control, Date from) {
        // Both month conditions test the start field. An event that starts before the month but
        // ends inside it is not kept.
        return new WhereItem(field(control), AdvancedSearchCondition.GREATER_OR_EQUAL,
                DateTimeUtils.formatLocalDateTimeToUTC("datetime", from), "AND");
    }

    /** Events that start at or before the time. */
    public static WhereItem getStopWhereItem(CalendarButton control, Date to) {
        return new WhereItem(field(control), AdvancedSearchCondition.LESS_OR_EQUAL,
                DateTimeUtils.formatLocalDateTimeToUTC("datetime", to), "AND");
    }

    private static DataField field(CalendarButton control) {
        DataSource dataSource = SnappiiApplication.getConfig().getDataSourceById(control.getDataSourceId());
        // Without the data source or its field, a bare field carrying only the start field's id
        // stands in for the condition.
        DataField field = dataSource != null ? dataSource.getFieldById(control.getEventStartFieldId()) : null;
        if (field == null) {
            field = new DataField();
            field.setId(control.getEventStartFieldId());
        }
        return field;
    }
}
